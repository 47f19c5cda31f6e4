/*
 * Supplies city suggestions for an AutoCompleteTextView by querying StockService for the current
 * user's sales office. The constructor loads a first list with no search tokens. After that,
 * typing goes through the inner filter, which normalizes the text into tokens, queries again and
 * swaps the list in publishResults. The adapter keeps its own items list and total in place of
 * ArrayAdapter's storage, so getCount and getItem read those fields. getView renders each
 * AutoCompleteItem into a reused highlight row.
 */
package com.sg.norsalor.ui.customerinfo;

import app.model2.AutoCompleteItem;

import app.sales.ServiceLocator;

import app.service.StockService;

import app.util.SessionManager;

import app.util.AppUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

public class CustomerAutoCompleteAdapter extends
		ArrayAdapter<AutoCompleteItem> {

	private List<AutoCompleteItem> items;
	private CustomerAutoCompleteFilter filter;
	private LayoutInflater inflater;
	protected StockService stockService;
	String[] searchTokens = null;
	/**
	 * Mirrors items.size() after each load or filter, and getCount returns it.
	 */
	private int total = 0;

	public CustomerAutoCompleteAdapter(Context context, int resource) {
		super(context, resource);
		this.inflater = LayoutInflater.from(getContext());
		stockService = ServiceLocator.getStockService();
		loadItems();
	}

	/**
	 * A BusinessException from the service leaves an empty list and a count of 0 instead of
	 * propagating.
	 */
	private void loadItems() {
		try {
			Long searchOrgId = SessionManager.getInstance()
					.getCurrentUserSalesOfficeId();
			List<AutoCompleteItem> result = stockService.searchAutoCompleteItems(searchOrgId,
					searchTokens);
			items = result;
			setTotal(items.size());
		} catch (BusinessException e) {
			items = new ArrayList<AutoCompleteItem>();
			setTotal(0);
		}
	}

	/**
	 * Reads the adapter's own list; a position at or beyond its size throws from List.get.
	 */
	public AutoCompleteItem getItem(int position) {
		return items.get(position);

	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public int getCount() {
		return getTotal();
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new CustomerAutoCompleteFilter();
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused; the holder stored in the view's tag saves
		// repeated findViewById calls.
		View view = convertView != null ? convertView
				: (ViewGroup) inflater.inflate(
						R.layout.dropdown_highlight_item, parent, false);
		CustomerAutoCompleteViewHolder holder;
		if (convertView == null) {
			holder = new CustomerAutoCompleteViewHolder();
			holder.codeView = (TextView) view
					.findViewById(R.id.dm_highlight_code);
			holder.textView = (TextView) view
					.findViewById(R.id.dm_highlight_text);
			holder.summaryView = (TextView) view
					.findViewById(R.id.dm_highlight_summary);
			holder.flagView = ((TextView) view
					.findViewById(R.id.dm_highlight_flag));
			view.setTag(holder);
		} else {
			holder = (CustomerAutoCompleteViewHolder) view.getTag();
		}
		holder.codeView.setText(getItem(position).getAutoCompleteCode());
		holder.textView.setText(getItem(position).getAutoCompleteText());
		String summary = getItem(position).getAutoCompleteSummary();
		// A row without a summary is hidden, and a row with one is made visible again, so a
		// recycled row shows the summary of its new item.
		if (summary != null) {
			holder.summaryView.setText(summary);
			holder.summaryView.setVisibility(View.VISIBLE);
		} else
			holder.summaryView.setVisibility(View.GONE);

		// Selected items are drawn in red and others in black, with the flag in gray. Colors are
		// set on every bind, so a reused row loses its previous coloring.
		if (getItem(position).isSelected()) {
			holder.codeView.setTextColor(Color.RED);
			holder.textView.setTextColor(Color.RED);
			holder.summaryView.setTextColor(Color.RED);
		} else {
			holder.codeView.setTextColor(Color.BLACK);
			holder.textView.setTextColor(Color.BLACK);
			holder.summaryView.setTextColor(Color.BLACK);
		}
		if (getItem(position).isSelected())
			holder.flagView.setTextColor(Color.RED);
		else
			holder.flagView.setTextColor(Color.GRAY);
		String code = getItem(position).getAutoCompleteCode();
		String text = getItem(position).getAutoCompleteText();

		// The code view is cleared and the text rewritten, so each row finally shows only the
		// item's text and its optional summary.
		holder.codeView.setText("");
		holder.textView.setText(text);
		return view;
	}

	protected static class CustomerAutoCompleteViewHolder {
		TextView codeView;
		TextView textView;
		TextView summaryView;
		TextView flagView;
	}

	private class CustomerAutoCompleteFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults flt = new FilterResults();

			searchTokens = null;

			String constraintStr = constraint == null ? "" : constraint
					.toString().toLowerCase();
			constraintStr = AppUtils.toEnglishDigits(AppUtils
					.normalizePersianChars(constraintStr));
			String[] searchTokens = constraintStr.split("\\s+");

			// The tokens are also stored on the adapter, so a later loadItems call repeats the
			// last search.
			CustomerAutoCompleteAdapter.this.searchTokens = searchTokens;
			List<AutoCompleteItem> result;
			try {
				result = stockService.searchAutoCompleteItems(SessionManager
						.getInstance().getCurrentUserSalesOfficeId(), searchTokens);
			} catch (BusinessException e) {
				result = new ArrayList<AutoCompleteItem>();
			}
			flt.values = result;
			flt.count = result.size();
			return flt;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread. A non-null result list replaces items and total. Views are
			// always invalidated, and are also refreshed when there is at least one result.
			if (results != null && results.values != null) {
				items = (List<AutoCompleteItem>) results.values;
				setTotal(items.size());
			}
			if (results != null && results.count > 0) {
				notifyDataSetInvalidated();
				notifyDataSetChanged();
			} else
				notifyDataSetInvalidated();
		}
	}
}
