/*
 * Feeds an autocomplete list with past transactions, each row showing the notes and the category's
 * name, icon and color. Typing triggers the nested Filter. It loads the latest transactions for an
 * empty query, searches notes on the active trip otherwise, and then replaces the adapter's
 * contents with the results. Rows reuse recycled views through a holder stored in the view tag.
 */
package tech.drarivo.travelbudget.transaction;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;

import java.util.List;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.model.Transaction;
import tech.drarivo.travelbudget.repositories.TransactionRepository;

class TransactionAutocompleteAdapter extends ArrayAdapter<Transaction> implements Filterable{

	private final TransactionRepository transactionRepository;
	private final Filter filter = new TransactionFilter();
	private final int viewResourceId;

	TransactionAutocompleteAdapter(@NonNull Context context, int viewResourceId, TransactionRepository transactionRepository) {
		super(context,  viewResourceId);
		this.viewResourceId = viewResourceId;
		this.transactionRepository = transactionRepository;
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		TransactionViewHolder viewHolder;
		// A new row is inflated from viewResourceId only when no recycled view is given. Otherwise
		// the holder saved in the view's tag avoids repeating the findViewById lookups.
		if(convertView == null){
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(viewResourceId, parent, false);
			viewHolder = new TransactionViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TransactionViewHolder)convertView.getTag();
		}

		viewHolder.bind(getItem(position));
		return convertView;
	}

	@NonNull
	@Override
	public Filter getFilter() {
		return filter;
	}

	private class TransactionViewHolder{

		private final TextView notesView;
		private final ImageView categoryIconView;
		private final TextView categoryNameView;

		TransactionViewHolder(View parent){
			notesView = parent.findViewById(R.id.transaction_notes);
			categoryNameView = parent.findViewById(R.id.category_name);
			categoryIconView = parent.findViewById(R.id.category_icon);
		}

		/**
		 * Every transaction bound here must have a category, since the name, icon and tint all
		 * come from it. The tint applies the category color to all icon states.
		 */
		void bind(Transaction transaction){
			notesView.setText(transaction.getNotes());
			categoryNameView.setText(transaction.getCategory().getName());
			categoryIconView.setImageResource(transaction.getCategory().getIconResource());
			ImageViewCompat.setImageTintList(
				categoryIconView,
				ColorStateList.valueOf(transaction.getCategory().getColor())
			);
		}
	}

	private class TransactionFilter extends Filter{

		@Override
		protected FilterResults performFiltering(@Nullable CharSequence charSequence) {
			List<Transaction> filteredTransactions;
			final FilterResults filterResults = new FilterResults();
			if(charSequence==null || charSequence.length() == 0){
				filteredTransactions = transactionRepository.getLatestTransactionsSync();
			} else {
				filteredTransactions = transactionRepository.searchByNotesOnActiveTrip(charSequence.toString());
			}
			filterResults.values = filteredTransactions;
			filterResults.count = filteredTransactions.size();
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			// The list is cleared first, so a null or empty result leaves the adapter empty and
			// invalidated. Otherwise addAll refills it with the matches.
			clear();
			if(filterResults.values == null){
				notifyDataSetInvalidated();
			} else {
				//noinspection unchecked
				List<Transaction> filterList = (List<Transaction>)filterResults.values;
				if(filterResults.count > 0){
					addAll(filterList);
				}else{
					notifyDataSetInvalidated();
				}
			}

		}
	}

}
