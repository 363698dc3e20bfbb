/*
 * Feeds a RecyclerView with trip cards and, through the HeaderAdapter contract, with section
 * headers between them. setTrips replaces the list and setShowTripArchive switches between two
 * layouts of the same data, and both redraw everything. Outside archive mode every row is usable,
 * and headers only split off trips whose end date has passed. In archive mode the first row and
 * every trip the current user does not own stay usable, while other owned trips are greyed by an
 * overlay, and headers group rows as shared, archived or none. TripViewHolder wires each card's
 * taps, including a popup menu whose entries depend on ownership and usability.
 */
package tech.drarivo.travelbudget.trips;

import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.adapters.HeaderAdapter;
import tech.drarivo.travelbudget.common.extension.ContextKt;
import tech.drarivo.travelbudget.model.Traveler;
import tech.drarivo.travelbudget.model.TravelerKt;
import tech.drarivo.travelbudget.model.Trip;
import tech.drarivo.travelbudget.model.TripWithTransactions;
import tech.drarivo.travelbudget.util.MoneyFormatter;

class TripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HeaderAdapter<RecyclerView.ViewHolder> {

	/**
	 * Receives taps on a whole card; it is passed to every bind call, so a newly set listener
	 * reaches each card on its next bind.
	 */
	@Nullable private OnTripClickListener onTripClickListener;

	/**
	 * The edit, delete and activate listeners are handed to each TripViewHolder when it is
	 * created, so setting them after holders exist does not reach those holders.
	 */
	@Nullable private OnEditTripClickListener onEditTripClickListener;
	@Nullable private OnDeleteTripClickListener onDeleteTripClickListener;
	@Nullable private OnActivateTripClickListener onActivateTripClickListener;
	private final MoneyFormatter moneyFormatter;
	private final UserSession userSession;
	/**
	 * Adapter-owned list; setTrips copies into it, so later changes to the caller's list are not
	 * seen here.
	 */
	private List<TripWithTransactions> trips = new ArrayList<>();
	/**
	 * Switches both the usability rule in onBindViewHolder and the header rule in getHeaderId.
	 */
	private boolean showTripArchive = false;

	TripsAdapter(MoneyFormatter moneyFormatter, UserSession userSession) {
		this.moneyFormatter = moneyFormatter;
		this.userSession = userSession;
	}

	void setOnTripClickListener(@Nullable OnTripClickListener onTripClickListener) {
		this.onTripClickListener = onTripClickListener;
	}

	void setOnEditTripClickListener(@Nullable OnEditTripClickListener onEditTripClickListener) {
		this.onEditTripClickListener = onEditTripClickListener;
	}

	void setOnDeleteTripClickListener(@Nullable OnDeleteTripClickListener onDeleteTripClickListener) {
		this.onDeleteTripClickListener = onDeleteTripClickListener;
	}

	void setOnActivateTripClickListener(@Nullable OnActivateTripClickListener onActivateTripClickListener) {
		this.onActivateTripClickListener = onActivateTripClickListener;
	}

	/**
	 * Clears and refills the existing list, then redraws every row because no diff is computed.
	 */
	void setTrips(List<TripWithTransactions> trips) {
		this.trips.clear();
		this.trips.addAll(trips);
		notifyDataSetChanged();
	}

	/**
	 * Usability flags and header ids both depend on this flag, so every row and header has to be
	 * redrawn.
	 */
	void setShowTripArchive(boolean showTripArchive) {
		this.showTripArchive = showTripArchive;
		notifyDataSetChanged();
	}

	@NonNull @Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_trip, parent, false);
		// All rows share one layout, so viewType is ignored, and the holder keeps the item
		// listeners that are current at creation time.
		return new TripViewHolder(itemView, moneyFormatter, userSession, onEditTripClickListener, onDeleteTripClickListener, onActivateTripClickListener);
	}

	/**
	 * Example: in archive mode an owned trip at position 2 gets false and is greyed, while a
	 * shared trip at position 2 gets true.
	 */
	@Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		TripWithTransactions tripWithTransactions = trips.get(position);
		// In the archive only the first item and trips shared with the user stay usable
		boolean isActiveList = !showTripArchive || position == 0 || !tripWithTransactions.getTrip().isOwnedBy(userSession.getCurrentUserId());
		((TripViewHolder) holder).bind(tripWithTransactions, tripWithTransactions.getTrip().getTravelers(), onTripClickListener, isActiveList);
	}

	/**
	 * The id is the hash of the trip uid, so the same trip keeps its id across setTrips calls
	 * whatever its position.
	 */
	@Override public long getItemId(int position) {
		return trips.get(position)
					.getTrip()
					.getUid()
					.hashCode();
	}

	@Override public int getItemCount() {
		return trips.size();
	}

	/**
	 * Header ids are TripHeaderType ordinals that onBindHeaderViewHolder decodes again. In archive
	 * mode ownership is checked first, so a shared trip gives SHARED (1) even at position 0. An
	 * owned trip at position 0 gives NONE (0), and any other owned trip gives ARCHIVED (2).
	 */
	@Override public long getHeaderId(int position) {
		Trip trip = trips.get(position).getTrip();
		if (showTripArchive) {
			return !trip.isOwnedBy(userSession.getCurrentUserId())
				   ? TripHeaderType.SHARED.ordinal()
				   : position == 0
					 ? TripHeaderType.NONE.ordinal()
					 : TripHeaderType.ARCHIVED.ordinal();
		}
		else {
			// Compared with the current time on each call, so a trip can move into PAST between
			// two redraws.
			return (trip.getEndDate().before(new Date()) ? TripHeaderType.PAST : TripHeaderType.NONE).ordinal();
		}

	}

	@Override public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_trip_header, parent, false);
		return new HeaderViewHolder(itemView);
	}

	/**
	 * The long id is narrowed to int; getHeaderId only returns ordinals 0 to 3.
	 */
	@Override public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		((HeaderViewHolder) holder).bind(TripHeaderType.fromOrdinal((int) getHeaderId(position)));
	}

	/**
	 * Tells the HeaderAdapter logic that position 0 gets no header of its own.
	 */
	@Override public boolean hasHeaderOnFirstItem() {
		return false;
	}

	/**
	 * Besides the trip, onClicked receives whether its row was usable; TripsPresenter uses this
	 * flag to either activate the trip or ask for premium.
	 */
	interface OnTripClickListener {
		void onClicked(Trip trip, boolean isSelectedList);
	}

	interface OnEditTripClickListener {
		void onEditClicked(String tripUid);
	}

	/**
	 * Each of the three menu callbacks receives only the trip uid.
	 */
	interface OnActivateTripClickListener {
		void onActivateClicked(String tripUid);
	}

	interface OnDeleteTripClickListener {
		void onDeleteClicked(String tripUid);
	}

	/**
	 * Static, so it holds no adapter reference; everything it uses arrives through the constructor
	 * or bind.
	 */
	private static class TripViewHolder extends RecyclerView.ViewHolder {

		private final ImageButton moreButton;
		private final ImageView countryImageView;
		private final TextView tripNameView;
		private final TextView datesView;
		private final TextView collaboratorsView;
		private final TextView budgetView;
		private final View overlayView;
		@Nullable private final OnEditTripClickListener onEditTripClickListener;
		@Nullable private final OnDeleteTripClickListener onDeleteTripClickListener;
		@Nullable private final OnActivateTripClickListener onActivateTripClickListener;
		private final MoneyFormatter moneyFormatter;
		private final UserSession userSession;

		TripViewHolder(
			View itemView,
			MoneyFormatter moneyFormatter,
			UserSession userSession,
			@Nullable OnEditTripClickListener onEditTripClickListener,
			@Nullable OnDeleteTripClickListener onDeleteTripClickListener,
			@Nullable OnActivateTripClickListener onActivateTripClickListener) {
			super(itemView);
			moreButton = itemView.findViewById(R.id.more_button);
			countryImageView = itemView.findViewById(R.id.country_image);
			tripNameView = itemView.findViewById(R.id.trip_name);
			datesView = itemView.findViewById(R.id.dates);
			collaboratorsView = itemView.findViewById(R.id.collaborators);
			budgetView = itemView.findViewById(R.id.budget);
			overlayView = itemView.findViewById(R.id.overlay);
			this.moneyFormatter = moneyFormatter;
			this.userSession = userSession;
			this.onEditTripClickListener = onEditTripClickListener;
			this.onDeleteTripClickListener = onDeleteTripClickListener;
			this.onActivateTripClickListener = onActivateTripClickListener;
		}

		/**
		 * Holders are reused for different trips, so every listener and view is set again here,
		 * and the lambdas capture this bind's trip and usability flag.
		 */
		void bind(TripWithTransactions tripWithTransactions, List<Traveler> travelers, OnTripClickListener onTripClickListener, boolean isSelectedTripsListItem) {
			moreButton.setOnClickListener(v -> {
				// A new popup is built on each tap. Unusable rows get the disabled menu, usable
				// owned trips the active menu, and usable shared trips the shared menu.
				PopupMenu popupMenu = new PopupMenu(moreButton.getContext(), moreButton);
				if (!isSelectedTripsListItem) {
					popupMenu.inflate(R.menu.trip_menu_disabled);
				}
				else if (tripWithTransactions.getTrip().isOwnedBy(userSession.getCurrentUserId())) {
					popupMenu.inflate(R.menu.trip_menu_active);
				}
				else {
					popupMenu.inflate(R.menu.trip_shared_menu_active);
				}
				popupMenu.setOnMenuItemClickListener(item -> {
					// When no edit listener is set, every item tap returns false and no callback
					// is called.
					if (onEditTripClickListener == null) return false;
					if (item.getItemId() == R.id.action_menu_edit_trip) {
						onEditTripClickListener.onEditClicked(tripWithTransactions.getTrip().getUid());
						return true;
					}
					else if (item.getItemId() == R.id.action_menu_delete_trip) {
						onDeleteTripClickListener.onDeleteClicked(tripWithTransactions.getTrip().getUid());
						return true;
					}
					else if (item.getItemId() == R.id.action_menu_select_trip) {
						onActivateTripClickListener.onActivateClicked(tripWithTransactions.getTrip().getUid());
						return true;
					}
					// Item ids not matched above return false, so the tap is not reported as
					// handled.
					return false;
				});
				popupMenu.show();
			});

			// An empty image URL selects a stock picture, which ContextKt.getRandomStockImage
			// picks from the trip name. Any other value, null included, is passed to Glide as the
			// model.
			if ("".equals(tripWithTransactions.getTrip().getImageUrl())) {
				// Stock images are center-cropped and get rounded top corners with the card corner
				// radius, while the URL branch only center-crops.
				MultiTransformation transformation = new MultiTransformation<>(
					new CenterCrop(),
					new RoundedCornersTransformation(
						itemView.getResources().getDimensionPixelSize(R.dimen.card_corner_radius),
						0,
						RoundedCornersTransformation.CornerType.TOP)
				);
				RequestManager requestManager = Glide.with(itemView.getContext());
				int randomStockImage = ContextKt.getRandomStockImage(itemView.getContext(), tripWithTransactions.getTrip().getName());
				requestManager.load(randomStockImage)
							  .apply(RequestOptions.bitmapTransform(transformation))
							  .into(countryImageView);
			}
			else {
				RequestManager requestManager = Glide.with(itemView.getContext());
				RequestBuilder<Drawable> requestBuilder = requestManager.load(tripWithTransactions.getTrip().getImageUrl());
				requestBuilder.centerCrop()
							  .into(countryImageView);
			}
			tripNameView.setText(tripWithTransactions.getTrip().getName());
			// The range starts at the TripWithTransactions start date but ends at the trip's own
			// end date. It is shown numerically, with the year.
			datesView.setText(DateUtils.formatDateRange(
				itemView.getContext(),
				tripWithTransactions.getStartDate().getTime(),
				tripWithTransactions.getTrip().getEndDate().getTime(),
				DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE)
			);
			overlayView.setVisibility(View.GONE);

			collaboratorsView.setText(formatCollaborators(travelers));
			// With a budget the text is the total, a slash, then the budget amount, each formatted
			// by MoneyFormatter; without one, only the total is shown.
			if (tripWithTransactions.getHasBudget()) {
				budgetView.setText(tripWithTransactions.getTotal().format(moneyFormatter) + "/" + tripWithTransactions.getBudgetAmount().format(moneyFormatter));
			}
			else {
				budgetView.setText(tripWithTransactions.getTotal().format(moneyFormatter));
			}
			// The usability flag travels with the tap so the receiver can decide what a tap on a
			// greyed row means.
			itemView.setOnClickListener(view -> onTripClickListener.onClicked(tripWithTransactions.getTrip(), isSelectedTripsListItem));
			// The overlay marks rows that are not usable in the current mode.
			if (isSelectedTripsListItem) {
				overlayView.setVisibility(View.GONE);
			}
			else {
				overlayView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Joins each traveler's user name or email with ", ". Two travelers give "A, B", and an
		 * empty list gives an empty string.
		 */
		private String formatCollaborators(List<Traveler> travelers) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < travelers.size(); i++) {
				builder.append(TravelerKt.getUserNameOrEmail(travelers.get(i)));
				if (i < travelers.size() - 1) {
					builder.append(", ");
				}
			}
			return builder.toString();
		}

	}

	/**
	 * Binds one section header from its TripHeaderType.
	 */
	private class HeaderViewHolder extends RecyclerView.ViewHolder {

		private final TextView titleView;

		HeaderViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(io.smooch.ui.R.id.title);
		}

		/**
		 * ARCHIVED, SHARED and PAST show their own title string, and NONE hides the title view.
		 */
		void bind(TripHeaderType tripHeaderType) {
			switch (tripHeaderType) {
				case ARCHIVED:
					titleView.setText(titleView.getContext().getString(R.string.trips_header_archived_trips));
					titleView.setVisibility(View.VISIBLE);
					break;
				case SHARED:
					titleView.setText(titleView.getContext().getString(R.string.trips_header_shared_trips));
					titleView.setVisibility(View.VISIBLE);
					break;
				case PAST:
					titleView.setText(itemView.getContext().getString(R.string.trips_header_inactive_trips));
					titleView.setVisibility(View.VISIBLE);
					break;
				case NONE:
					titleView.setVisibility(View.GONE);
					break;
			}
		}
	}

	/**
	 * getHeaderId returns these ordinals and fromOrdinal maps them back, so reordering the
	 * constants changes the header ids.
	 */
	enum TripHeaderType {
		NONE, SHARED, ARCHIVED, PAST;

		/**
		 * Any ordinal that matches none of the other three, including out-of-range values, falls
		 * back to NONE.
		 */
		static TripHeaderType fromOrdinal(int ordinal) {
			if(ordinal == SHARED.ordinal()) return SHARED;
			if(ordinal == ARCHIVED.ordinal()) return ARCHIVED;
			if(ordinal == PAST.ordinal()) return PAST;
			return NONE;
		}
	}
}
