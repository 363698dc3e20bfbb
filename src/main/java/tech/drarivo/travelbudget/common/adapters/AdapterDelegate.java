/*
 * Defines the contract for a helper that keeps items keyed by string id, creates and binds
 * RecyclerView view holders for them, and reports inserts, changes and removals by id to a
 * registered listener.
 */
package tech.drarivo.travelbudget.common.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

public interface AdapterDelegate<T> {
    void putItemAndNotifyListener(String itemId, T item, boolean updateData);

    void remove(String key);

    void setItemsAndNotifyListener(Map<String, T> items);

    boolean hasItemForId(String itemId);

    T getItemForId(String itemId);

    void onBindViewHolder(RecyclerView.ViewHolder holder, String itemId);


    interface DelegateUpdatedListener {
        void onItemInserted(String id);

        void onItemChanged(String id);

        void onItemRemoved(String id);
    }

    void setDelegateUpdatedListener(DelegateUpdatedListener delegateUpdatedListener);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);
}
