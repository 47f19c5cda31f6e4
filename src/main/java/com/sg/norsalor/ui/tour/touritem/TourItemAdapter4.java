/*
 * Abstract RecyclerView adapter that shows a list of invoice summaries as swipeable rows, each
 * offering one detail action. The item list and parent assignment come from the constructor, and
 * setItems replaces the list. The context used while binding is captured when the adapter is
 * attached to a RecyclerView. Choosing the detail action is forwarded to the registered
 * ItemSelectionListener as onDetail with the row position.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.action.ActionItem;
import app.model2.Assignment2;
import app.model2.InvoiceSummary;
import app.model2.OrderData;
import app.selection.SelectableList;
import app.swipe.SwipeViewHolder;
import app.ui.base.DelegatingRecyclerAdapter;
import app.ui.base.ItemSelectionListener;
import helpers.DialogHelper;
import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TourItemAdapter4<T extends InvoiceSummary> extends
		DelegatingRecyclerAdapter<TourItemAdapter4.TourItemViewHolder>
		implements
		SelectableList {

	/**
	 * Backing list read by getItemCount, getItem and bind; setItems replaces the reference, so the
	 * caller must notify the adapter after swapping it.
	 */
	protected List<T>		items;
	protected Assignment2	parentDoc;
	/**
	 * Set only in onAttachedToRecyclerView and read through getContext during bind, so it is null
	 * until the adapter is attached.
	 */
	private Context			context;
	private ItemSelectionListener listener;

	public TourItemAdapter4(final List<T> items, final Assignment2 parentDoc) {
		this.parentDoc = parentDoc;
		this.items = items;
	}

	@Override
	public void onBindViewHolder(@NonNull final TourItemAdapter4.TourItemViewHolder holder,
			final int position) {
		// The base adapter's binding runs first, then the row's views are filled from the item at
		// this position.
		super.onBindViewHolder(holder, position);
		holder.bind(position);
	}

	/**
	 * Stores the reference only and sends no change notification, so callers follow it with
	 * notifyDataSetChanged or a similar call.
	 */
	public void setItems(final List<T> items) {
		this.items = items;
	}

	public void setItemListener(ItemSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public void removeItem(int position) {

	}

	/**
	 * Only DETAIL is handled, and it is forwarded as onDetail(position) only when a listener is
	 * set; other action types and a null listener are ignored.
	 */
	@Override
	public void setItemType(int position, ActionItem.ActionType actionType) {
		if (actionType == ActionItem.ActionType.DETAIL) {
			if (listener != null) {
				listener.onDetail(position);
			}
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public SelectableList getMenu() {
		return this;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		context = recyclerView.getContext();
	}

	@Override
	public int getLayoutRes(final int viewType) {
		return R.layout.tour_item;
	}

	/**
	 * Builds a new one-element list on each call, holding the same detail action whatever the
	 * position, so every row offers exactly that action.
	 */
	@Nullable
	@Override
	public List<ActionItem> getItems(int position) {
		List<ActionItem> items = new ArrayList<>();
		items.add(new ActionItem(ActionItem.ActionType.DETAIL,
				R.string.detail_action_title, R.drawable.ic_details,
				R.color.text_details_color));
		return items;
	}

	T getItem(final int position) {
		return items.get(position);
	}

	@Override
	public TourItemViewHolder createViewHolder(final LinearLayout llayout,
	                                              final int viewType) {
		return new TourItemViewHolder(llayout);
	}

	class TourItemViewHolder extends SwipeViewHolder {

		private final TextView	indexText;
		private final TextView	nameText;
		private final TextView	countText;
		private final ImageView	iconView;
		private final TextView	amountText;
		private final TextView	numberText;
		private final TextView titleText;
		private final View container;

		public TourItemViewHolder(final View view) {
			super(view);

			indexText =
					view.findViewById(R.id.tour_item_index);
			nameText =
					view.findViewById(R.id.tour_item_name);
			countText =
					view.findViewById(R.id.tour_item_count);
			iconView =
					view.findViewById(R.id.icon_image_view);
			numberText =
					view.findViewById(R.id.tour_item_number);
			amountText =
					view.findViewById(R.id.tour_item_amount);
			titleText =
					view.findViewById(R.id.tour_item_title);
			container =
					view.findViewById(R.id.item_container);
		}

		/**
		 * Fills the row at position. The index shown is one-based, so position 0 shows "1", and
		 * the name is the start date or, when that is null, the create date.
		 */
		protected void bind(final int position) {
			final InvoiceSummary item = items.get(position);
			indexText.setText(String.valueOf(position + 1));
			if (item.getStartDate() != null)
				nameText.setText(DateTimeUtils.formatDate(item.getStartDate()));
			else
				nameText.setText(DateTimeUtils.formatDate(item.getCreateDate()));

			// Appends the pos string from the attached context, so binding needs
			// onAttachedToRecyclerView to have run first.
			countText.setText(item.getItemCount() + " " + getContext(TourItemAdapter4.this).getString(R.string.pos));
			// The icon is shown only for an OrderData with a non-null order id; INVISIBLE still
			// keeps its space in the layout.
			if(item instanceof OrderData && ((OrderData)item).getOrderId() != null) {
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.INVISIBLE);
			}
			// Formats getName, or "0" when it is null, as a decimal for the amount field.
			amountText.setText(
					AppUtils.formatDecimal(item.getName() != null ? item.getName()
							: "0"));
			titleText.setText(item.getPaymentAgreement() != null ? item.getPaymentAgreement().getTitle() : null);
			numberText.setText(item.getNumber());
			DialogHelper.setStatusBackgroundColor(item.getStatus(), container);
		}
	}

	/**
	 * Static accessor for the private context field; it returns null if called before
	 * onAttachedToRecyclerView.
	 */
	static Context getContext(TourItemAdapter4 tourItemAdapter) {
		return tourItemAdapter.context;
	}

	boolean isEmpty() {
		return items.isEmpty();
	}
}
