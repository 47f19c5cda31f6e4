/*
 * Lists Order3 sales in a RecyclerView, each row showing a header with the currency and notes plus
 * one of three layouts chosen by the sale's contact sort key. onCreateViewHolder inflates a row
 * whose holder finds every view once, and onBindViewHolder passes the sale and its position to
 * bindSale, which fills the header, the matching layout and the row index. A tap reports the sale
 * at the holder's current adapter position to the SaleSelectListener given to setListener. That
 * listener has to be set before any row is tapped, because onClick calls it without a null check.
 */
package com.sg.norsalor.ui.payment;

import app.model2.Order2;
import app.model2.Order3;

import app.util.DateTimeUtils;
import app.util.AppUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class SaleListAdapter extends RecyclerView.Adapter<SaleListAdapter.SaleViewHolder> {

	private List<Order3> sales;
	private SaleSelectListener listener;

	/**
	 * The list is kept as given, so later changes to it show up only after the adapter is
	 * notified.
	 */
	SaleListAdapter(List<Order3> sales) {
		this.sales = sales;
	}

	/**
	 * Finds all views once in the constructor and registers itself as the row's click handler.
	 */
	class SaleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView headerFirst;
		TextView headerSecond;
		TextView headerDate;

		ViewGroup layoutType1;
		TextView type1Date;
		TextView type1Customer;
		TextView type1Note;

		RelativeLayout layoutType2;
		TextView type2Date;
		TextView type2Customer;
		TextView type2Number;
		TextView type2Note;

		RelativeLayout layoutType3;
		TextView type3Date;
		TextView type3Customer;
		TextView type3Number;
		TextView type3Code;
		TextView type3Description;
		TextView type3Address;
		TextView type3Contact;
		TextView type3Total;
		TextView type3Note;
		DmTextView rowIndex;

		public SaleViewHolder(View itemView) {
			super(itemView);

			headerFirst = itemView.findViewById(R.id.header_first);
			headerSecond = itemView.findViewById(R.id.header_second);
			headerDate = itemView.findViewById(R.id.layout_header_date);

			layoutType1 = itemView.findViewById(R.id.layout_type_1);
			type1Date = itemView.findViewById(R.id.type_1_date);
			type1Customer = itemView.findViewById(R.id.type_1_customer);
			type1Note = itemView.findViewById(R.id.type_1_note);

			layoutType2 = itemView.findViewById(R.id.layout_type_2);
			type2Date = itemView.findViewById(R.id.type_2_date);
			type2Customer = itemView.findViewById(R.id.type_2_customer);
			type2Number = itemView.findViewById(R.id.type_2_number);
			type2Note = itemView.findViewById(R.id.type_2_note);

			layoutType3 = itemView.findViewById(R.id.layout_type_3);
			type3Date = itemView.findViewById(R.id.type_3_date);
			type3Customer = itemView.findViewById(R.id.type_3_customer);
			type3Number = itemView.findViewById(R.id.type_3_number);
			type3Code = itemView.findViewById(R.id.type_3_code);
			type3Description = itemView.findViewById(R.id.type_3_description);
			type3Address = itemView.findViewById(R.id.type_3_address);
			type3Contact = itemView.findViewById(R.id.type_3_contact);
			type3Total = itemView.findViewById(R.id.type_3_total);
			type3Note = itemView.findViewById(R.id.type_3_note);

			rowIndex = itemView.findViewById(R.id.row_index);

			itemView.setOnClickListener(this);
		}

		/**
		 * Contact keys "1", "2" and "3" pick a layout; any other key updates only the header and
		 * the index.
		 */
		private void bindSale(Order3 sale, int position) {

			bindHeader(sale);

			if (sale.getContact().getSortKey().equals("1"))
				bindType1Sale(sale);
			else if (sale.getContact().getSortKey().equals("2"))
				bindType2Sale(sale);
			else if (sale.getContact().getSortKey().equals("3"))
				bindType3Sale(sale);

			// Positions count from 0, so the first row shows "1".
			rowIndex.setText(position + 1 + "");
		}

		private void bindType1Sale(Order3 sale) {

			// The header date is set by each type binder from the ship date and is null when there
			// is none.
			headerDate.setText(sale.getShippedAt() == null ? null : DateTimeUtils
					.formatDate(sale.getShippedAt()));

			layoutType1.setVisibility(View.VISIBLE);
			layoutType2.setVisibility(View.GONE);
			layoutType3.setVisibility(View.GONE);

			type1Date.setText(AppUtils.formatDecimal(sale.getType()));
			// A sale without an address shows the owner string instead of a customer title.
			Order2 customer = sale.getAddress();
			if (customer != null)
				type1Customer.setText(customer.getTitle());
			else
				type1Customer.setText(itemView.getContext().getString(R.string.owner));
			// The note line appears, with the note prefix, only when the code is non-blank.
			if (sale.getCode() != null && !sale.getCode().trim().equals("")) {
				type1Note.setText(itemView.getContext().getString(R.string.note) + " " +
						sale.getCode());
				type1Note.setVisibility(View.VISIBLE);
			} else
				type1Note.setVisibility(View.GONE);
		}

		private void bindType3Sale(Order3 sale) {

			headerDate.setText(sale.getShippedAt() == null ? null : DateTimeUtils
					.formatDate(sale.getShippedAt()));

			layoutType3.setVisibility(View.VISIBLE);
			layoutType2.setVisibility(View.GONE);
			layoutType1.setVisibility(View.GONE);

			type3Date.setText(AppUtils.formatDecimal(sale.getType()));
			Order2 customer = sale.getAddress();
			if (customer != null)
				type3Customer.setText(customer.getTitle());
			else
				type3Customer.setText(itemView.getContext().getString(R.string.owner));
			type3Number.setText(sale.getNumber());
			// A null status gives null text.
			type3Code.setText(sale.getStatus() == null ? null : sale.getStatus().getName());
			type3Description.setText(sale.getShippingNote());
			type3Address.setText(sale.getBillingNote());

			type3Contact.setText(sale.getReference());

			if (sale.getCode() != null && !sale.getCode().trim().equals("")) {
				type3Note.setText(itemView.getContext().getString(R.string.note) + " " +
						sale.getCode());
				type3Note.setVisibility(View.VISIBLE);
			} else
				type3Note.setVisibility(View.GONE);

			// The field with the total id shows the creation date, or null when it is absent.
			type3Total.setText(
					sale.getCreatedAt() == null ? null : DateTimeUtils
							.formatDate(sale.getCreatedAt()));

		}

		private void bindType2Sale(Order3 sale) {

			headerDate.setText(sale.getShippedAt() == null ? null : DateTimeUtils
					.formatDate(sale.getShippedAt()));

			layoutType2.setVisibility(View.VISIBLE);
			layoutType1.setVisibility(View.GONE);
			layoutType3.setVisibility(View.GONE);
			type2Date.setText(AppUtils.formatDecimal(sale.getType()));
			Order2 customer = sale.getAddress();

			if (customer != null)
				type2Customer.setText(customer.getTitle());
			else
				type2Customer.setText(itemView.getContext().getString(R.string.owner));

			type2Number.setText(sale.getNumber());
			if (sale.getCode() != null && !sale.getCode().trim().equals("")) {
				type2Note.setText(itemView.getContext().getString(R.string.note) + " " +
						sale.getCode());
				type2Note.setVisibility(View.VISIBLE);
			} else
				type2Note.setVisibility(View.GONE);

		}

		private void bindHeader(Order3 sale) {
			headerFirst.setText(sale.getCurrency());
			headerSecond.setText(sale.getNotes());
		}

		@Override
		public void onClick(View v) {
			// NO_POSITION comes back while the holder is removed or waiting for layout, so the tap
			// is ignored.
			int position = getAdapterPosition();
			if (position == RecyclerView.NO_POSITION)
				return;
			listener.onSaleSelected(sales.get(position));
		}
	}

	@Override
	public SaleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with attachToRoot false because the RecyclerView attaches the row itself.
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sales_order_list, parent, false);
		return new SaleViewHolder(row);
	}

	@Override
	public void onBindViewHolder(SaleViewHolder holder, int position) {
		holder.bindSale(sales.get(position), position);
	}

	@Override
	public int getItemCount() {
		return sales.size();
	}

	/**
	 * Must be called before the first tap, since onClick uses it without checking for null.
	 */
	public void setListener(SaleSelectListener listener) {
		this.listener = listener;
	}

	public interface SaleSelectListener {
		void onSaleSelected(Order3 sale);
	}
}
