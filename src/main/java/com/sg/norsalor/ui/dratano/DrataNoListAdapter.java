/*
 * Pages sales products for a customer and channel from the repository, leaving display and
 * filtering to the base adapter. It supplies only the total count, the first search page and later
 * pages for the current tokens, and it loads the first page in its constructor.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.Product2;
import app.model2.DrataNoItem;

import android.content.Context;
import android.widget.Filter;

import androidx.annotation.Nullable;

import java.util.List;

public class DrataNoListAdapter extends BaseDrataNoItemAdapter {

	public DrataNoListAdapter(Context context, int resource,
			List<DrataNoItem> selectedLines, @Nullable Long customerId,
			@Nullable Long channelId) {
		super(context, resource, selectedLines, customerId, channelId);
		ensureLoaded(0, false);
	}

	@Override
	protected void onItemsLoaded(List<Product2> aItems) {

	}

	@Override
	protected int computeTotalCount() {
		return repository.countSalesByFilter(searchTokens, useExtendedSearch(),
				customerId, channelId);
	}

	@Override
	protected List<Product2> searchItems(String[] constraint) {
		// Uses offset 0 and no previous fetch, so each search returns only its first page.
		return repository.searchSalesByFilter(false,
				constraint, 0, null, useExtendedSearch(),
				customerId, channelId, "50", 2);
	}

	@Override
	public Filter getFilter() {
		return super.getFilter();
	}

	@Override
	protected List<Product2> fetchPage(int start, List<Product2> lastFetch) {
		return repository.searchSalesByFilter(false, searchTokens, start,
				lastFetch, useExtendedSearch(),
				customerId, channelId, "50", 2);
	}

	@Override
	protected boolean useExtendedSearch() {
		return true;
	}

}
