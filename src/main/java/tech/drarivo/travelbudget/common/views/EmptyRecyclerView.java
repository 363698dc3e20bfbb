/*
 * Shows either the list or a separate empty view: checkIfEmpty reads the adapter's item count and
 * flips both visibilities, and setEmptyView runs it right away. Nothing here watches the adapter,
 * so callers must call checkIfEmpty after the data changes.
 */
package tech.drarivo.travelbudget.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its empty view instead of itself while its adapter has no items.
 */
public class EmptyRecyclerView extends RecyclerView {
    @Nullable private View emptyView;

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(@Nullable View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    public void checkIfEmpty() {
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        // With no empty view set, both visibilities are left as they are.
        if (emptyView != null) {
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
