/*
 * Supplies customer suggestions for an AutoCompleteTextView by querying
 * AttachmentService.listCustomersByCodes. The constructor loads a first list with no tokens. After
 * that, the inner filter turns typed text into tokens, searches again on its worker thread and
 * swaps the list and count in publishResults. The adapter keeps its own items and total in place
 * of ArrayAdapter's storage. getView shows each customer as its code in parentheses followed by
 * its name.
 */
package com.sg.norsalor.ui.customerinfo;

import app.model2.Customer2;

import app.service.AttachmentService;

import app.sales.ServiceLocator;

import app.util.AppUtils;

import android.content.Context;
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

public class RegionalDivisionsAdapter extends ArrayAdapter<Customer2> {

	private final LayoutInflater inflater;
	private final Context context;
	private int resource;
	private List<Customer2> items;
	private int total = 0;
	private RegionalDivisionsFilter filter;
	String[] searchTokens = null;
	private AttachmentService searchService;

	private final String tag = "RegionalDivisionsAdapter";

	public RegionalDivisionsAdapter(Context context, int resource) {
		super(context, resource);
		searchService = ServiceLocator.getAttachmentService();
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.context = context;
		loadItems();
	}

	/**
	 * A BusinessException from the search yields an empty list and a total of 0.
	 */
	private void loadItems() {
		try {
			List<Customer2> result = searchService.listCustomersByCodes(searchTokens);
			items = result;
			setTotal(items.size());
		} catch (BusinessException e) {
			items = new ArrayList<Customer2>();
			setTotal(0);
		}
	}

	/**
	 * Any exception from the lookup, such as one from an out-of-range position, is caught, and
	 * null is returned.
	 */
	public Customer2 getItem(int position) {
		Customer2 result = null;
		try {
			result = items.get(position);
		} catch (Exception e) {
		}

		return result;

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
			filter = new RegionalDivisionsFilter();
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: (ViewGroup) inflater.inflate(
						R.layout.dropdown_item_regional_divisions, parent,
						false);
		RegionalDivisionsViewHolder holder;
		if (convertView == null) {
			holder = new RegionalDivisionsViewHolder();
			holder.nameView = (TextView) view
					.findViewById(R.id.customer_suggestion_name);
			view.setTag(holder);
		} else {
			holder = (RegionalDivisionsViewHolder) view.getTag();
		}
		// Unlike getItem, this reads the list directly, so the position must lie within items.
		Customer2 item = items.get(position);

		String name = "";
		// Example: code A1 and name North give "(A1) - North".
		name = String.format("(%s) - %s", item.getCode(),
				item.getName());
		holder.nameView.setText(name);
		return view;
	}

	protected static class RegionalDivisionsViewHolder {
		TextView nameView;
	}

	private class RegionalDivisionsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults flt = new FilterResults();

			searchTokens = null;

			String constraintStr = constraint == null ? "" : constraint
					.toString().toLowerCase();
			constraintStr = AppUtils.toEnglishDigits(AppUtils
					.normalizePersianChars(constraintStr));
			String[] searchTokens = constraintStr.split("\\s+");

			RegionalDivisionsAdapter.this.searchTokens = searchTokens;
			List<Customer2> result;
			try {
				result = searchService.listCustomersByCodes(searchTokens);
			} catch (BusinessException e) {
				result = new ArrayList<Customer2>();
			}
			flt.values = result;
			flt.count = result.size();
			return flt;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The total comes from results.count, which performFiltering sets to the list size.
			// Views are always invalidated, and are also refreshed when there is at least one
			// result.
			if (results != null) {
				items = (List<Customer2>) results.values;
				setTotal(results.count);
			}
			if (results != null && results.count > 0) {
				notifyDataSetInvalidated();
				notifyDataSetChanged();
			} else
				notifyDataSetInvalidated();
		}
	}
}
