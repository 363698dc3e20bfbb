/*
 * Shows travelers as text rows labelled with the name and/or email that TravelerKt derives,
 * replacing ArrayAdapter's default text.
 */
package tech.drarivo.travelbudget.transaction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.model.Traveler;
import tech.drarivo.travelbudget.model.TravelerKt;

class UserAdapter extends ArrayAdapter<Traveler> {
	/**
	 * A private copy taken at construction. Rows index into it, so labels follow the list as it
	 * was passed in.
	 */
	private final List<Traveler> travelers =  new ArrayList<>();
	UserAdapter(Context context, List<Traveler> travelers) {
		super(context, R.layout.list_item_user, travelers);
		this.travelers.addAll(travelers);
	}

	@NonNull
	@Override
	public TextView getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		// super.getView inflates list_item_user, whose root must be a TextView for this cast. Only
		// its text is then replaced.
		TextView text = (TextView) super.getView(position, convertView, parent);
		text.setText(TravelerKt.getUserNameAndOrEmail(travelers.get(position), getContext()));
		return text;
	}

	@NonNull
	@Override
	public TextView getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		// Drop-down rows reuse the getView layout and label.
		TextView text = (TextView) super.getView(position, convertView, parent);
		text.setText(TravelerKt.getUserNameAndOrEmail(travelers.get(position), getContext()));
		return text;
	}
}
