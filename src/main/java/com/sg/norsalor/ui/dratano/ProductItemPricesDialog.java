/*
 * Base dialog that lists a product's price records, followed by derived profit-margin rows.
 * Subclasses are created through static factories that set the protected drataNo field directly.
 * They supply the header price line through getPriceText and turn on margin rows by overriding
 * isProfitMarginEnabled. onCreateView fills the header from the product, builds the list from the
 * product's own prices plus whatever addProfitMarginItems returns, and hands it to a
 * DocItemAdapter.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.Product2;
import app.model2.PricingRecord;

import app.util.SessionManager;
import app.util.AppUtils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.service.SettingsService;

import app.sales.ServiceLocator;

import app.product.expiry.DocItemAdapter;

public abstract class ProductItemPricesDialog extends DialogFragment {

	/**
	 * Assigned by the subclass factories, not through fragment arguments. A fragment that the
	 * system recreates therefore has this field null, and onCreateView then dismisses the dialog.
	 */
	protected Product2 drataNo;
	private ListView listView;
	private View rootView;
	private SettingsService settings = ServiceLocator.getSettingsService();

	/**
	 * builds the profit margin items for the given prices
	 *
	 * @param prices product prices
	 * @return item that should added to list view
	 */
	private List<PricingRecord> addProfitMarginItems(List<PricingRecord> prices) {
		// Records are grouped by batch id: unit "1" factors go in one map, unit "2" factors in
		// another, and the warehouse of each batch in a third.
		Map<Long, String> productSellPrices = new HashMap<>();
		Map<Long, String> productDefaultBuyPrices = new HashMap<>();
		Map<Long, String> productBatchWarehouses = new HashMap<>();
		Set<Long> duplicateProductSellPrices = new HashSet<>();
		Set<Long> duplicateProductDefaultBuyPrices = new HashSet<>();
		List<PricingRecord> profitMarginList = new ArrayList<>();
		// Subclasses that keep the default false get an empty ArrayList, and onCreateView still
		// inserts the prices into it.
		if (!isProfitMarginEnabled()) {
			return profitMarginList;
		}
		for (PricingRecord pricingRecord : prices) {
			if (pricingRecord.getUnit().equals("1")) {
				// A batch seen twice with the same unit is marked as a duplicate. The removal
				// loops below then drop it: a duplicate unit "1" batch gets no margin row, and a
				// duplicate unit "2" batch passes null as the first argument to
				// calculateDiscountPercent.
				if (productSellPrices.containsKey(pricingRecord.getBatchId())) {
					duplicateProductSellPrices.add(pricingRecord.getBatchId());
				} else {
					productSellPrices.put(pricingRecord.getBatchId(), pricingRecord.getFactor());
				}
			} else if (pricingRecord.getUnit().equals("2")) {
				if (productDefaultBuyPrices.containsKey(pricingRecord.getBatchId())) {
					duplicateProductDefaultBuyPrices.add(pricingRecord.getBatchId());
				} else {
					productDefaultBuyPrices.put(pricingRecord.getBatchId(), pricingRecord.getFactor());
				}
			}
			// This is overwritten on every record, so each batch keeps the warehouse of its last
			// record, whatever that record's unit.
			productBatchWarehouses.put(pricingRecord.getBatchId(), pricingRecord.getWarehouse());
		}
		for (Long batchId : duplicateProductSellPrices) {
			productSellPrices.remove(batchId);
		}
		for (Long batchId : duplicateProductDefaultBuyPrices) {
			productDefaultBuyPrices.remove(batchId);
		}
		// Only batches left with a single unit "1" record can produce a row. For example, batch 7
		// with one "1" record and one "2" record yields one margin row, while batch 8 with two "1"
		// records yields none.
		for (Map.Entry<Long, String> productSellPriceItem : productSellPrices.entrySet()) {
			Long batchId = productSellPriceItem.getKey();
			String sellPrice = productSellPriceItem.getValue();
			// A batch with no unit "2" record passes null as the first argument here.
			String profitMargin = AppUtils.calculateDiscountPercent(productDefaultBuyPrices.get(batchId), sellPrice);
			boolean showProfitMargin = false;
			try {
				// The setting is read for the current user on each batch. If the check throws,
				// that batch gets no margin row.
				showProfitMargin = settings.checkSettingValue("showProfitMargin", SessionManager.getInstance().getCurrentUserId());
			} catch (BusinessException e) {
				showProfitMargin = false;
			}
			if (showProfitMargin && profitMargin != null && !profitMargin.equals("")) {

				PricingRecord pricingRecord = new PricingRecord();
				pricingRecord.setFactor(profitMargin);
				pricingRecord.setWarehouse(productBatchWarehouses.get(batchId));
				pricingRecord.setUnit("3");//used for showing profit margin in showing prices

				profitMarginList.add(pricingRecord);
			}
		}
		return profitMarginList;
	}

	/**
	 * @return price text. subclass must implement it
	 */
	protected abstract String getPriceText();

	/**
	 * @param view View
	 */
	private void onCloseClicked(View view) {
		dismiss();
	}

	/**
	 * @return true if profit margin item enabled in list, subclass must override by default false
	 */
	protected boolean isProfitMarginEnabled() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature has to run before the dialog's content view is set, which is why the
		// title is removed here, before onCreateView's layout is attached.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (drataNo == null) {
			// else the platform DialogFragment hands its dismissed (null) dialog the activity
			setShowsDialog(false);
			dismissAllowingStateLoss();
			// Subclasses that call super receive null in this case.
			return null;
		}

		rootView = inflater.inflate(R.layout.sales_doc_item_price_dialog, container, false);

		listView = rootView.findViewById(R.id.sales_doc_item_price_list_view);

		TextView prodNameTextView = rootView.findViewById(R.id.product_name);
		TextView prodCodeTextView = rootView.findViewById(R.id.product_code);
		TextView prodPriceTextView = rootView.findViewById(R.id.product_price);
		ImageButton closeButton = rootView.findViewById(R.id.close_button);
		TextView commentTextView = rootView.findViewById(R.id.comment);

		closeButton.setOnClickListener(this::onCloseClicked);

		prodCodeTextView.setText(drataNo.getCode());
		prodNameTextView.setText(drataNo.getName());
		// The header price line comes from the subclass, and an empty string leaves it blank.
		prodPriceTextView.setText(getPriceText());
		// The comment is taken from the first price, when the product has one.
		if (!drataNo.getPrices().isEmpty()) {
			commentTextView.setText(String.format(getResources().getString(R.string.comment_item), (drataNo.getPrices().get(0)).getComment()));
		}

		// Margin rows are computed first and the product's prices are then inserted at index 0.
		// The list therefore shows every price record, followed by the margin rows in HashMap
		// iteration order.
		List<PricingRecord> pricingRecords = addProfitMarginItems(drataNo.getPrices());
		pricingRecords.addAll(0, drataNo.getPrices());
		DocItemAdapter adapter = new DocItemAdapter(pricingRecords);
		listView.setAdapter(adapter);

		return rootView;
	}
}
