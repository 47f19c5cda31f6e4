/*
 * Shows the items of one sale document and then a separate list of extra tickets, all in a single
 * list adapter. getView reuses a cached row holder and works out whether the document kind locks
 * editing. It then sends each document item, by its product sort key "1", "2" or "3", to a binder
 * that shows one of three layouts; positions past the document items get a ticket row instead.
 * setSale and setExtraItems must both be called before the list asks for a count or a view,
 * because getCount reads both lists. On rows that are neither locked nor printed, a popup menu
 * offers delete, which runs through createMenuListener and the hosting PaymentActivity.
 */
package com.sg.norsalor.ui.payment;

import app.model2.BaseEntity;
import app.model2.Document3;
import app.model2.DocumentItem;
import app.model2.Enrollment;
import app.model2.InvoiceSummary;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.ProcessRecord;
import app.model2.Ticket;

import app.util.DateTimeUtils;
import app.util.AppUtils;

import helpers.DialogHelper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

import app.service.OrderService;

import app.sales.ServiceLocator;

public class SaleItemAdapter extends BaseAdapter {

	/**
	 * Used for strings and popup menus, and cast to Activity and PaymentActivity when an item is
	 * deleted, so it must be a PaymentActivity.
	 */
	private Context context;
	/**
	 * Only its title is used, and every document item row shows it whatever the item is.
	 */
	private Order2 customer;
	/**
	 * May be null, in which case deleting skips the permission check.
	 */
	private Enrollment user;
	/**
	 * Null until setSale is called; every method except the setters reads it.
	 */
	private Document3 sale;
	private List<Ticket> extraItems;
	protected OrderService settings = ServiceLocator.getOrderService();

	public SaleItemAdapter(Context context, Order2 customer, Enrollment user) {
		this.context = context;
		this.customer = customer;
		this.user = user;
	}

	@Override
	public int getCount() {
		// Document items come first, then extra items; for example 3 items and 2 tickets give 5
		// rows.
		return sale.getItems().size() + extraItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the document items map into extraItems: with 3 items, position 4 becomes
		// extraItems index 1.
		if (position < sale.getItems().size())
			return sale.getItems().get(position);
		position -= sale.getItems().size();
		return extraItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		RowHolder holder = null;

		// Views are looked up once per inflated row and kept in a holder in the row's tag; a
		// recycled row gets its holder back from that tag.
		if (row == null) {
			holder = new RowHolder();
			LayoutInflater vi = LayoutInflater.from(parent.getContext());
			row = vi.inflate(R.layout.item_sale, parent, false);
			holder.a = (RelativeLayout) row.findViewById(R.id.layout_type_1);
			holder.e = (TextView) row.findViewById(R.id.type_1_date);
			holder.f = (TextView) row.findViewById(R.id.type_1_customer);
			holder.g = (TextView) row.findViewById(R.id.type_1_note);
			holder.b = (RelativeLayout) row.findViewById(R.id.layout_type_2);
			holder.h = (TextView) row.findViewById(R.id.type_2_date);
			holder.i = (TextView) row.findViewById(R.id.type_2_customer);
			holder.j = (TextView) row.findViewById(R.id.type_2_number);
			holder.k = (TextView) row.findViewById(R.id.type_2_note);
			holder.c = (RelativeLayout) row.findViewById(R.id.layout_type_3);
			holder.l = (TextView) row.findViewById(R.id.type_3_date);
			holder.m = (TextView) row.findViewById(R.id.type_3_customer);
			holder.n = (TextView) row.findViewById(R.id.type_3_number);
			holder.o = (TextView) row.findViewById(R.id.type_3_code);
			holder.p = (TextView) row.findViewById(R.id.type_3_description);
			holder.q = (TextView) row.findViewById(R.id.type_3_address);
			holder.r = (TextView) row.findViewById(R.id.type_3_contact);
			holder.s = (TextView) row.findViewById(R.id.type_3_total);
			holder.t = (TextView) row.findViewById(R.id.type_3_note);

			holder.d = (RelativeLayout) row.findViewById(R.id.layout_return);
			holder.u = (TextView) row.findViewById(R.id.return_date);
			holder.v = (TextView) row.findViewById(R.id.return_customer);
			holder.w = (TextView) row.findViewById(R.id.return_number);

			holder.y = (ImageButton) row.findViewById(R.id.type_1_button);
			holder.x = (ImageButton) row.findViewById(R.id.type_2_button);
			holder.z = (ImageButton) row.findViewById(R.id.type_3_button);
			holder.A = (ImageButton) row.findViewById(R.id.return_button);

			holder.B = (DmTextView) row.findViewById(R.id.row_index);

			row.setTag(holder);
		} else {
			holder = (RowHolder) row.getTag();
		}

		Document3 s = sale;
		// Items can't be removed when the document kind is "2" or "5"
		boolean locked = false;
		// A null kind leaves the rows unlocked.
		NamedEntry kind = s.getKind();
		if (kind != null
				&& (kind.getSortKey().equals("2") || kind.getSortKey().equals("5")))
			locked = true;

		if (position < sale.getItems().size()) {
			DocumentItem t = s.getItems().get(position);

			// A product key other than "1", "2" or "3" runs no binder, so that row's layouts and
			// texts are not set here.
			if (t.getProduct().getSortKey().equals("1")) {
				bindType1Row(holder, position, t, locked);

			}
			else if (t.getProduct().getSortKey().equals("2")) {
				bindType2Row(holder, position, t, locked);

			} else if (t.getProduct().getSortKey().equals("3")) {
				bindType3Row(holder, position, t, locked);

			}
		} else {
			// Rows after the document's items show the extra items, numbered from 1 again
			position -= sale.getItems().size();
			Ticket ticket = extraItems.get(position);
			bindReturnItemRow(holder, position, ticket);
		}

		// With 3 document items, position 0 shows "1" and position 3, the first extra item, also
		// shows "1".
		holder.B.setText(position + 1 + "");

		return row;
	}

	/**
	 * Shows the first layout and hides the other three, since a recycled row may last have shown a
	 * different type. The label line appears, prefixed with the note string, only when the label
	 * is non-blank.
	 */
	private void bindType1Row(RowHolder holder, final int position, DocumentItem t, boolean locked) {
		holder.a.setVisibility(View.VISIBLE);
		holder.b.setVisibility(View.GONE);
		holder.c.setVisibility(View.GONE);
		holder.d.setVisibility(View.GONE);
		holder.e.setText(AppUtils.formatDecimal(t.getCode()));
		holder.f.setText(customer.getTitle());
		if (t.getLabel() != null && !t.getLabel().trim().equals("")) {
			holder.g.setText(context.getString(R.string.note) + " " + t.getLabel());
			holder.g.setVisibility(View.VISIBLE);
		} else
			holder.g.setVisibility(View.GONE);

		// When locked or printed, the button is made INVISIBLE so the layout keeps its space, and
		// its listener is cleared so a recycled row cannot still open the menu.
		if (locked || sale.isPrinted()) {
			holder.y.setVisibility(View.INVISIBLE);
			holder.y.setOnClickListener(null);
		} else {
			holder.y.setVisibility(View.VISIBLE);
			holder.y.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is the final document item index, which the menu listener uses to
					// find the item to delete.
					PopupMenu popup = new PopupMenu(context, v, Gravity.RIGHT);
					popup.setOnMenuItemClickListener(createMenuListener(position));
					popup.getMenuInflater().inflate(R.menu.sale_item_action, popup.getMenu());
					popup.show();
				}
			});
		}
	}

	/**
	 * Same steps as bindType1Row on the second layout, plus the item's number.
	 */
	private void bindType2Row(RowHolder holder, final int position, DocumentItem t, boolean locked) {
		holder.b.setVisibility(View.VISIBLE);
		holder.a.setVisibility(View.GONE);
		holder.c.setVisibility(View.GONE);
		holder.d.setVisibility(View.GONE);
		holder.h.setText(AppUtils.formatDecimal(t.getCode()));
		holder.i.setText(customer.getTitle());
		holder.j.setText(t.getNumber());

		if (t.getLabel() != null && !t.getLabel().trim().equals("")) {
			holder.k.setText(context.getString(R.string.note) + " " + t.getLabel());
			holder.k.setVisibility(View.VISIBLE);
		} else
			holder.k.setVisibility(View.GONE);
		if (locked || sale.isPrinted()) {
			holder.x.setVisibility(View.INVISIBLE);
			holder.x.setOnClickListener(null);
		} else {
			holder.x.setVisibility(View.VISIBLE);
			holder.x.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(context, v, Gravity.RIGHT);
					popup.setOnMenuItemClickListener(createMenuListener(position));
					popup.getMenuInflater().inflate(R.menu.sale_item_action, popup.getMenu());
					popup.show();
				}
			});
		}
	}

	/**
	 * The third layout adds the unit name, note, remark and summary, and shows the item's date,
	 * formatted, in the field with the total id.
	 */
	private void bindType3Row(RowHolder holder, final int position, DocumentItem t, boolean locked) {

		holder.c.setVisibility(View.VISIBLE);
		holder.b.setVisibility(View.GONE);
		holder.a.setVisibility(View.GONE);
		holder.d.setVisibility(View.GONE);
		holder.l.setText(AppUtils.formatDecimal(t.getCode()));
		holder.m.setText(customer.getTitle());
		holder.n.setText(t.getNumber());
		// An item without a unit gets null text.
		holder.o.setText(t.getUnit() == null ? null : t.getUnit().getName());
		holder.p.setText(t.getNote());
		holder.q.setText(t.getRemark());

		holder.r.setText(t.getSummary());

		if (t.getLabel() != null && !t.getLabel().trim().equals("")) {
			holder.t.setText(context.getString(R.string.note) + " " + t.getLabel());
			holder.t.setVisibility(View.VISIBLE);
		} else
			holder.t.setVisibility(View.GONE);

		// A null date gives null text instead of a formatted date.
		holder.s.setText(t.getDate() == null ? null : DateTimeUtils.formatDate(t.getDate()));

		if (locked || sale.isPrinted()) {
			holder.z.setVisibility(View.INVISIBLE);
			holder.z.setOnClickListener(null);
		} else {
			holder.z.setVisibility(View.VISIBLE);
			holder.z.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(context, v, Gravity.RIGHT);
					popup.setOnMenuItemClickListener(createMenuListener(position));
					popup.getMenuInflater().inflate(R.menu.sale_item_action, popup.getMenu());
					popup.show();
				}
			});

		}
	}

	/**
	 * The return button stays hidden, so extra item rows never offer the delete menu. The customer
	 * title comes from the ticket's own document, not from the adapter's customer.
	 */
	private void bindReturnItemRow(RowHolder holder, int position, Ticket ticket) {

		holder.c.setVisibility(View.GONE);
		holder.b.setVisibility(View.GONE);
		holder.a.setVisibility(View.GONE);
		holder.d.setVisibility(View.VISIBLE);
		holder.A.setVisibility(View.INVISIBLE);
		holder.u.setText(AppUtils.formatDecimal(ticket.getCode()));
		holder.v.setText(((BaseEntity<?>) ticket.getDocument()).getCustomer().getTitle());
		ProcessRecord p = (ProcessRecord) ticket.getRecord();
		// The first linked document that exists gives the number
		String number = "";
		// Order checked: invoice, order, delivery, then return document; if none is set the number
		// stays empty.
		if (p.getInvoice() != null)
			number = ((InvoiceSummary) p.getInvoice()).getNumber();
		else if (p.getOrder() != null)
			number = ((InvoiceSummary) p.getOrder()).getNumber();
		else if (p.getDelivery() != null)
			number = ((InvoiceSummary) p.getDelivery()).getNumber();
		else if (p.getReturnDocument() != null)
			number = ((InvoiceSummary) p.getReturnDocument()).getNumber();

		holder.w.setText(number);

	}

	/**
	 * Holds the views that getView finds once per inflated row: four layouts, their text fields,
	 * one button per layout and the index view.
	 */
	static class RowHolder {
		public RelativeLayout a;
		public RelativeLayout b;
		public RelativeLayout c;
		public RelativeLayout d;
		public TextView e;
		public TextView f;
		public TextView g;
		public TextView h;
		public TextView i;
		public TextView j;
		public TextView k;
		public TextView l;
		public TextView m;
		public TextView n;
		public TextView o;
		public TextView p;
		public TextView q;
		public TextView r;
		public TextView s;
		public TextView t;
		public TextView u;
		public TextView v;
		public TextView w;

		public ImageButton x;
		public ImageButton y;
		public ImageButton z;
		public ImageButton A;

		public DmTextView B;
	}

	/**
	 * Nothing is refreshed here; the caller must call notifyDataSetChanged after changing the
	 * list.
	 */
	public void setExtraItems(List<Ticket> extraItems) {
		this.extraItems = extraItems;
	}

	/**
	 * Nothing is refreshed here either; both setters must run before the list first draws.
	 */
	public void setSale(Document3 sale) {
		this.sale = sale;
	}

	/**
	 * Only the delete entry is handled; any other entry, or a delete the permission check denies,
	 * returns false.
	 */
	private PopupMenu.OnMenuItemClickListener createMenuListener(final int position) {

		PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.delete) {

					DocumentItem item1 = sale.getItems().get(position);
					// With no user, deleting is allowed without asking.
					boolean isOrderLimit = true;
					if (user != null) {
						isOrderLimit = DialogHelper.checkReturnAllowed((Activity) context, user.getStatus()
								.getSortKey());
					}
					if (isOrderLimit) {
						// The item is removed from the in-memory list before the activity is told.
						// If the activity throws a BusinessException, the item is put back at its
						// position and the document is not marked modified.
						sale.getItems().remove(position);
						try {
							((PaymentActivity) context).removeDocumentItem(item1);
							((PaymentActivity) context).setModified(true);
						} catch (BusinessException e) {
							e.printStackTrace();
							sale.getItems().add(position, item1);
						}
						// The list is refreshed on both success and rollback so the rows match
						// sale's items.
						SaleItemAdapter.this.notifyDataSetChanged();
						return true;
					}
				}
				return false;
			}
		};
		return menuListener;
	}

}
