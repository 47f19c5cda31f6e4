/*
 * Pages open sales items for a customer and channel and leaves display and filtering to the base
 * adapter. The total and the search counts both come from the open-sales count, while pages and
 * searches come from the sale-item search. The first page loads in the constructor.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.Product2;
import app.model2.DrataNoItem;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.List;

public class SearchDrataNoAdapter extends BaseDrataNoItemAdapter {

	public SearchDrataNoAdapter(Context context,
			int resource, List<DrataNoItem> selectedLines,
			@Nullable Long customerId,
			@Nullable Long channelId) {
		super(context, resource, selectedLines, customerId, channelId);
		ensureLoaded(0, false);
	}

	@Override
	protected void onItemsLoaded(List<Product2> aItems) {

	}

	@Override
	protected int computeTotalCount() {
		return repository.countOpenSales(searchTokens, useExtendedSearch(),
				customerId, channelId);
	}

	@Override
	protected int countSearchResults(String[] constraint) {
		return repository.countOpenSales(constraint, useExtendedSearch(),
				customerId, channelId);
	}

	@Override
	protected List<Product2> searchItems(String[] constraint) {
		// Starts at offset 0 with no previous fetch, so a new search returns only its first page.
		return repository.searchSaleItemsByFilter(false, constraint, 0,
				null, useExtendedSearch(),
				customerId, channelId, "50", 2);
	}

	@Override
	protected List<Product2> fetchPage(int start, List<Product2> lastFetch) {
		return repository.searchSaleItemsByFilter(false, searchTokens, start,
				lastFetch, useExtendedSearch(),
				customerId, channelId, "50", 2);
	}

	@Override
	protected boolean useExtendedSearch() {
		return true;
	}


}
