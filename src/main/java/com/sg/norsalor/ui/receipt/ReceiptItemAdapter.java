/*
 * Shows a list of invoices in a RecyclerView, one row per invoice, each inflated from a single
 * layout that holds four alternative sections. The holder picks the section from the sort key of
 * the invoice's contact ("1" to "4"), shows it, hides the other three and fills only that
 * section's views. The list and the click listener come from outside through setItems and
 * setListener, and a tap hands the invoice at the row's current position to the listener. Rows are
 * recycled, so each bind method sets the visibility of every view it toggles on both branches.
 */
package com.sg.norsalor.ui.receipt;

import app.model2.Invoice;
import app.model2.Order2;

import app.util.DateTimeUtils;
import app.util.AppUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class ReceiptItemAdapter extends RecyclerView.Adapter<ReceiptItemAdapter.ItemViewHolder> {
	/**
	 * Stays null until setItems is called; getItemCount reports 0 rows meanwhile, so
	 * onBindViewHolder never reads the null list.
	 */
	private List<Invoice>items = null;
	private ItemActionListener listener;

	@Override
	public int getItemCount() {
		if (items != null)
			return items.size();
		return 0;
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		// The holder also receives the position so it can print a 1-based row number.
		holder.bindItem(items.get(position), position);
	}

	@NonNull
	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = inflater.inflate(R.layout.list_item_receipt, parent, false);
		return new ItemViewHolder(view);
	}

	/**
	 * Caches every view of the row once, so binding never searches the view tree again, and
	 * handles taps on the whole row.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private final TextView titleText;
		private final TextView subtitleText;
		private final TextView dateText;
		private final ViewGroup container;
		private final TextView type1AmountText;
		private final TextView type1NameText;
		private final TextView type1NoteText;
		private final RelativeLayout type2Layout;
		private final ImageView type2CheckIcon;
		private final TextView type2AmountText;
		private final TextView type2NameText;
		private final TextView type2NumberText;
		private final TextView type2NoteText;
		private final DmTextView positionText;
		private final RelativeLayout type3Layout;
		private final ImageView type3CheckIcon;
		private final TextView type3AmountText;
		private final TextView type3NameText;
		private final TextView type3NumberText;
		private final TextView type3DueText;
		private final TextView customerText;
		private final TextView codeText;
		private final TextView statusText;
		private final TextView referenceText;
		private final TextView deliveryDateText;
		private final TextView type3NoteText;
		private final RelativeLayout type4Layout;
		private final ImageView type4CheckIcon;
		private final TextView type4AmountText;
		private final TextView type4NameText;
		private final TextView type4NumberText;
		private final TextView type4NoteText;

		/**
		 * Each of the four sections keeps its own views; the date, title, subtitle and row number
		 * views are shared by all sections.
		 */
		public ItemViewHolder(View itemView) {
			super(itemView);

			titleText = itemView.findViewById(R.id.list_item_receipt_title);
			subtitleText = itemView.findViewById(R.id.list_item_receipt_subtitle);
			dateText = itemView.findViewById(R.id.list_item_receipt_text);
			container = itemView.findViewById(R.id.list_item_receipt_container);

			//1
			type1AmountText = itemView.findViewById(R.id.list_item_receipt_amount);
			type1NameText = itemView.findViewById(R.id.list_item_receipt_name);
			type1NoteText = itemView.findViewById(R.id.list_item_receipt_note);

			//2
			type2Layout = itemView.findViewById(R.id.list_item_receipt_warehouse_container);
			type2CheckIcon = itemView.findViewById(R.id.list_item_receipt_warehouse_check);
			type2AmountText = itemView.findViewById(R.id.list_item_receipt_warehouse_amount);
			type2NameText = itemView.findViewById(R.id.list_item_receipt_warehouse_name);
			type2NumberText = itemView.findViewById(R.id.list_item_receipt_warehouse_number);
			type2NoteText = itemView.findViewById(R.id.list_item_receipt_warehouse_note);

			//3
			type3Layout = itemView.findViewById(R.id.list_item_receipt_paycheck_container);
			type3CheckIcon = itemView.findViewById(R.id.list_item_receipt_paycheck_check);
			type3AmountText = itemView.findViewById(R.id.list_item_receipt_paycheck_amount);
			type3NameText = itemView.findViewById(R.id.list_item_receipt_paycheck_name);
			type3NumberText = itemView.findViewById(R.id.list_item_receipt_paycheck_number);
			type3DueText = itemView.findViewById(R.id.list_item_receipt_paycheck_due);
			customerText = itemView.findViewById(R.id.cheque_creditor_text);
			codeText = itemView.findViewById(R.id.cheque_code_text);
			statusText = itemView.findViewById(R.id.cheque_status_text);
			referenceText = itemView.findViewById(R.id.cheque_reference_text);
			deliveryDateText = itemView.findViewById(R.id.cheque_delivery_date_text);
			type3NoteText = itemView.findViewById(R.id.list_item_receipt_paycheck_note);

			//4
			type4Layout = itemView.findViewById(R.id.list_item_invoice_container);
			type4CheckIcon = itemView.findViewById(R.id.list_item_invoice_check);
			type4AmountText = itemView.findViewById(R.id.list_item_invoice_amount);
			type4NameText = itemView.findViewById(R.id.list_item_invoice_name);
			type4NumberText = itemView.findViewById(R.id.list_item_invoice_number);
			type4NoteText = itemView.findViewById(R.id.list_item_invoice_note);
			positionText = itemView.findViewById(R.id.list_item_receipt_position);

			// The holder listens to the whole row, so a tap anywhere on it calls onClick.
			itemView.setOnClickListener(this);
		}

		/**
		 * Common fields are written first, then exactly one section when the sort key is "1", "2",
		 * "3" or "4". With any other key no section method runs, so section visibility and texts
		 * stay as a recycled row last left them.
		 */
		private void bindItem(Invoice item, int position) {
			bindCommonFields(item);

			if (item.getContact().getSortKey().equals("1"))
				bindType1(item);
			else if (item.getContact().getSortKey().equals("2"))
				bindType2(item);
			else if (item.getContact().getSortKey().equals("3"))
				bindType3(item);
			else if (item.getContact().getSortKey().equals("4"))
				bindType4(item);

			// Position 0 is printed as "1", position 4 as "5".
			positionText.setText(String.valueOf(position + 1));

		}

		private void bindCommonFields(Invoice item) {
			titleText.setText(item.getCurrency());
			subtitleText.setText(item.getNotes());
		}

		/**
		 * Fills the first section; the due date goes to the shared date view, and a null due date
		 * clears it rather than leaving the previous row's date.
		 */
		private void bindType1(Invoice item) {
			dateText.setText(item.getDueDate() == null ? null : DateTimeUtils.formatDate(item.getDueDate()));

			container.setVisibility(View.VISIBLE);
			type2Layout.setVisibility(View.GONE);
			type3Layout.setVisibility(View.GONE);
			type4Layout.setVisibility(View.GONE);
			// An amount of "0" hides the amount and name; any other amount shows them again.
			// The name text is still set just below, even when hidden.
			if (item.getType().equals("0")) {
				type1AmountText.setVisibility(View.GONE);
				type1NameText.setVisibility(View.GONE);
			} else {
				type1AmountText.setVisibility(View.VISIBLE);
				type1NameText.setVisibility(View.VISIBLE);
				type1AmountText.setText(AppUtils.formatDecimal(item.getType()));
			}
			// Without an address the name shows a fixed string resource instead of an empty text.
			Order2 customer = item.getAddress();
			if (customer != null) {
				type1NameText.setText(customer.getTitle());
			} else {
				type1NameText.setText(itemView.getContext().getString(R.string.null_customer));
			}

			// A code of only blanks counts as absent: "  " trims to empty and hides the note,
			// while "A1" shows the visit summary title, a space and "A1".
			if (item.getCode() != null && !item.getCode().trim().isEmpty()) {
				type1NoteText.setText(itemView.getContext().getString(R.string.visit_summary_title) + " " + item.getCode());
				type1NoteText.setVisibility(View.VISIBLE);
			} else {
				type1NoteText.setVisibility(View.GONE);
			}
		}

		/**
		 * Same pattern as the first section, adding a paid mark and the invoice number.
		 */
		private void bindType2(Invoice item) {
			dateText.setText(item.getDueDate() == null ? null : DateTimeUtils.formatDate(item.getDueDate()));

			type2Layout.setVisibility(View.VISIBLE);
			container.setVisibility(View.GONE);
			type3Layout.setVisibility(View.GONE);
			type4Layout.setVisibility(View.GONE);
			// getPaid returns a Boolean, so null is tested first and treated like false: the mark
			// shows only for a true value.
			if (item.getPaid() != null && item.getPaid())
				type2CheckIcon.setVisibility(View.VISIBLE);
			else
				type2CheckIcon.setVisibility(View.GONE);
			if (item.getType().equals("0")) {
				type2AmountText.setVisibility(View.GONE);
				type2NameText.setVisibility(View.GONE);
			} else {
				type2AmountText.setVisibility(View.VISIBLE);
				type2NameText.setVisibility(View.VISIBLE);
				type2AmountText.setText(AppUtils.formatDecimal(item.getType()));
			}
			Order2 warehouse = item.getAddress();
			if (warehouse != null) {
				type2NameText.setText(warehouse.getTitle());
			} else {
				type2NameText.setText(itemView.getContext().getString(R.string.null_customer));
			}
			type2NumberText.setText(item.getNumber());

			if (item.getCode() != null && !item.getCode().trim().isEmpty()) {
				type2NoteText.setText(itemView.getContext().getString(R.string.visit_summary_title) + " " + item.getCode());
				type2NoteText.setVisibility(View.VISIBLE);
			} else {
				type2NoteText.setVisibility(View.GONE);
			}
		}

		/**
		 * Fills the third section, which besides the shared fields writes the tracking number and
		 * the cheque detail views.
		 */
		private void bindType3(Invoice item) {
			dateText.setText(item.getDueDate() == null ? null : DateTimeUtils.formatDate(item.getDueDate()));

			type3Layout.setVisibility(View.VISIBLE);
			type2Layout.setVisibility(View.GONE);
			container.setVisibility(View.GONE);
			type4Layout.setVisibility(View.GONE);
			if (item.getPaid() != null && item.getPaid())
				type3CheckIcon.setVisibility(View.VISIBLE);
			else
				type3CheckIcon.setVisibility(View.GONE);
			if (item.getType().equals("0")) {
				type3AmountText.setVisibility(View.GONE);
				type3NameText.setVisibility(View.GONE);
			} else {
				type3AmountText.setVisibility(View.VISIBLE);
				type3NameText.setVisibility(View.VISIBLE);
				type3AmountText.setText(AppUtils.formatDecimal(item.getType()));
			}

			Order2 payer = item.getAddress();
			if (payer != null) {
				type3NameText.setText(payer.getTitle());
			} else {
				type3NameText.setText(itemView.getContext().getString(R.string.null_customer));
			}
			type3NumberText.setText(item.getNumber());

			String dueDate;
			// A null tracking number falls back to a string resource so the view is never blank.
			if (item.getTrackingNumber() != null) {
				dueDate = item.getTrackingNumber();
			} else {
				dueDate = itemView.getContext().getString(R.string.text_decapitate);
			}
			type3DueText.setText(dueDate);
			// A null status clears the view instead of throwing on getName.
			customerText.setText(item.getStatus() == null ? null : item.getStatus().getName());
			codeText.setText(item.getShippingNote());
			statusText.setText(item.getBillingNote());
			referenceText.setText(item.getReference());

			if (item.getCode() != null && !item.getCode().trim().isEmpty()) {
				type3NoteText.setText(itemView.getContext().getString(R.string.visit_summary_title) + " " + item.getCode());
				type3NoteText.setVisibility(View.VISIBLE);
			} else {
				type3NoteText.setVisibility(View.GONE);
			}

			// shippedAt goes through the same date formatter; null clears the delivery date view.
			deliveryDateText.setText(item.getShippedAt() != null ? DateTimeUtils.formatDate(item.getShippedAt()) : null);
		}

		/**
		 * Unlike the other sections, the amount here is always shown and formatted, with no "0"
		 * check, and the number comes from the invoice's shipment, not from the invoice itself.
		 */
		private void bindType4(Invoice item) {
			dateText.setText(item.getDueDate() == null ? null : DateTimeUtils.formatDate(item.getDueDate()));

			type4Layout.setVisibility(View.VISIBLE);
			container.setVisibility(View.GONE);
			type2Layout.setVisibility(View.GONE);
			type3Layout.setVisibility(View.GONE);
			if (item.getPaid() != null && item.getPaid())
				type4CheckIcon.setVisibility(View.VISIBLE);
			else
				type4CheckIcon.setVisibility(View.GONE);
			type4AmountText.setText(AppUtils.formatDecimal(item.getType()));
			Order2 selectedOrder = item.getAddress();
			if (selectedOrder != null) {
				type4NameText.setText(selectedOrder.getTitle());
			} else {
				type4NameText.setText(itemView.getContext().getString(R.string.null_customer));
			}
			type4NumberText.setText(item.getShipment().getNumber());

			if (item.getCode() != null && !item.getCode().trim().isEmpty()) {
				type4NoteText.setText(itemView.getContext().getString(R.string.visit_summary_title) + " " + item.getCode());
				type4NoteText.setVisibility(View.VISIBLE);
			} else {
				type4NoteText.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			// The position is read at tap time rather than at bind time, so it follows inserts and
			// removals made after the row was bound.
			int adapterPosition = getAdapterPosition();
			// NO_POSITION means the row is no longer tied to an item, for example during a pending
			// layout, and the tap is dropped.
			if (adapterPosition == RecyclerView.NO_POSITION)
				return;
			listener.onItemAction(items.get(adapterPosition));
		}
	}

	/**
	 * Must be set before the first tap, because onClick calls the listener without checking it.
	 */
	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the reference is stored; the caller has to notify the adapter for the rows to redraw.
	 */
	public void setItems(List<Invoice> items) {
		this.items = items;
	}

	public interface ItemActionListener {
		void onItemAction(Invoice item);
	}
}
