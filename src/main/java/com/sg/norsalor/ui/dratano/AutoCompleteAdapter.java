/*
 * Shows document records as autocomplete rows: each row has its name text, red when the record is
 * selected and black otherwise, and a quantity label looked up by record id. The constructor fills
 * the label map once, before any row is drawn, by running the label task's loop directly on the
 * calling thread; for each record the loop asks the resolver for product units and formats them.
 * getView then reads that map, and a record with no label shows an empty string. The list view is
 * captured from the parent when position 0 is drawn, for use by the visible-row label refresh.
 */
package com.sg.norsalor.ui.dratano;

import app.distribution.query.ProductUnits;
import app.model2.DocumentRecord;
import app.ui.numeric.BaseArrayAdapter;
import app.ui.vehicle.VehicleQuantityFormatter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;

import java.util.Objects;

import java.util.HashMap;
import java.util.List;

public class AutoCompleteAdapter extends BaseArrayAdapter<DocumentRecord> {

	/**
	 * Supplies the product units for a line; a null return leaves that line without a label.
	 */
	public interface ItemResolver {
		ProductUnits resolveLine(DocumentRecord line);
	}

	/**
	 * Quantity label per record id; it may start null and is created lazily by getLabelMap.
	 */
	private HashMap<Long, String> labels;
	private ItemResolver resolver;

	public AutoCompleteAdapter(Context context, List<DocumentRecord> items,
			HashMap<Long, String> labels, ItemResolver resolver) {
		super(context, R.layout.list_view_doc_record, items);
		this.labels = labels;
		this.resolver = resolver;

		// labels are computed synchronously on the calling thread
		if (resolver != null) {
			// A null resolver skips this step, so every row shows an empty label.
			new LabelLoadTask().doInBackground(this.items);
		}
	}

	/**
	 * Creates an empty map if the constructor received null, so callers never get null back.
	 */
	public HashMap<Long, String> getLabelMap() {
		if (labels == null) {
			labels = new HashMap<Long, String>();
		}
		return labels;
	}

	@Override
	@NonNull
	public DocumentRecord getItem(int position) {
		// Throws NullPointerException instead of returning null, to keep the NonNull contract that
		// getView relies on.
		return Objects.requireNonNull(super.getItem(position));
	}

	private ListView listView;

	@Override
	@NonNull
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position 0 is drawn with the list as its parent, so the list is recorded here for the
		// on-screen label refresh.
		if (position == 0)
			listView = (ListView) parent;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_view_doc_record_row,
					parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.codeView = (TextView) convertView
					.findViewById(R.id.sales_item_code);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.sales_item_name);
			viewHolder.summaryView = (TextView) convertView
					.findViewById(R.id.sales_item_price);
			viewHolder.labelView = (TextView) convertView
					.findViewById(R.id.sales_item_qnty);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		viewHolder.codeView.setText(getItem(position).getAutoCompleteCode());
		// The code view and the summary view are hidden, so only the name text and the quantity
		// label are visible.
		viewHolder.codeView.setVisibility(View.GONE);

		String label = getLabelMap().get(getItem(position).getId());
		if (label != null)
			viewHolder.labelView.setText(label);
		else
			viewHolder.labelView.setText("");

		viewHolder.summaryView.setVisibility(View.GONE);

		// Both branches set the same text; selection only switches the color between red and
		// black.
		if (getItem(position).isSelected()) {
			viewHolder.textView
					.setText(getItem(position).getAutoCompleteText());
			viewHolder.codeView.setTextColor(Color.RED);
			viewHolder.textView.setTextColor(Color.RED);
			viewHolder.summaryView.setTextColor(Color.RED);
		} else {
			viewHolder.textView
					.setText(getItem(position).getAutoCompleteText());
			viewHolder.codeView.setTextColor(Color.BLACK);
			viewHolder.textView.setTextColor(Color.BLACK);
			viewHolder.summaryView.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	private class LabelLoadTask extends
			AsyncTask<List<DocumentRecord>, Void, Void> {

		@Override
		protected Void doInBackground(List<DocumentRecord>... params) {
			List<DocumentRecord> items;
			items = params[0];
			for (DocumentRecord item : items) {
				// Skips ids that already have a label, so only records without a label are
				// resolved.
				if (getLabelMap().get(item.getId()) == null) // needs computation
				{
					ProductUnits unit = resolver.resolveLine(item);
					if (unit != null) {
						String quantityLabel = VehicleQuantityFormatter
								.formatQuantityWithoutPrefix(unit);
						getLabelMap().put(item.getId(), quantityLabel);
					}
				}
			}
			return null;
		}

		// refresh the quantity labels of the rows currently on screen
		@Override
		protected void onPostExecute(Void result) {
			if (listView != null) {
				int visibleRange = listView.getLastVisiblePosition()
						- listView.getFirstVisiblePosition();
				for (int i = listView.getFirstVisiblePosition(); i <= listView
						.getLastVisiblePosition(); i++) {
					// Maps position to child index: with first visible 10 and last visible 15,
					// visibleRange is 5, and position 12 gives child 5 - (15 - 12) = 2.
					int childIndex = visibleRange
							- (listView.getLastVisiblePosition() - i);
					View listItem = listView.getChildAt(childIndex);
					if (listItem != null) {
						// Skips positions beyond the current item list.
						if (items == null || i >= items.size()) {
							continue;
						}
						DocumentRecord item = getItem(i);
						TextView view = (TextView) listItem
								.findViewById(R.id.sales_item_qnty);
						String label = getLabelMap().get(item.getId());
						if (label != null)
							view.setText(label);
						else
							view.setText("");
					}
				}
			}

		}
	}

	private class ViewHolder extends BaseViewHolder {
		public TextView labelView;
	}
}
