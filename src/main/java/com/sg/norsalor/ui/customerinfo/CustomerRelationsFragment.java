/*
 * Shows a customer's relation fields in a tab, one row per form item from StockService.
 * syncRelations makes sure the customer's child-customer list has an entry for every form item
 * before setupRecycler builds the adapter. Both run when the view is created and again on each
 * visibility change. getStatus blocks saving while a mandatory entry has no value.
 */
package com.sg.norsalor.ui.customerinfo;

import app.model2.ChildCustomer;
import app.model2.FormItem;

import helpers.DialogHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

import java.util.List;

import app.service.StockService;

import app.sales.ServiceLocator;

public class CustomerRelationsFragment extends CustomerInfoTabFragment {

	RecyclerView recyclerView;
	CustomerFieldAdapter adapter;
	StockService stockService = ServiceLocator.getStockService();

	/**
	 * Matches each form item's id against the id of each relation's parent, and appends a new
	 * empty ChildCustomer for every unmatched item. Running it again adds nothing, since the added
	 * entries now match.
	 */
	private void syncRelations() {
		List<FormItem> allTypes = stockService.listFormItems();
		List<ChildCustomer> relations = customer.getChildCustomers();

		for (FormItem type : allTypes) {
			boolean find = false;
			for (ChildCustomer relation : relations) {
				if (type.getId().equals(
						relation.getParentCustomer().getId())) {
					find = true;
					break;
				}
			}
			if (!find) {
				ChildCustomer relation = new ChildCustomer();
				relation.setParentCustomer(type);
				relations.add(relation);
			}
		}
	}

	private void setupRecycler() {
		recyclerView = (RecyclerView) view.findViewById(R.id.customer_info_recycler);
		adapter = new CustomerFieldAdapter(stockService.listFormItems(), customer, isEditable());
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);
		// Because the list takes focus before its children, no row's input grabs focus when the
		// list is rebuilt.
		recyclerView.setFocusableInTouchMode(true);
		recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	}

	@Override
	public int getTitleRes() {
		return R.string.tab_title_customer_relations_representation;
	}

	@Override
	public ResultStatus getStatus() {
		// Stops at the first mandatory entry whose value is null or empty, and names its title and
		// this tab in the message.
		for (ChildCustomer relation : customer.getChildCustomers()) {
            if (relation.getParentCustomer().getMandatory() && (relation.getValue() == null
                    || relation.getValue().isEmpty())) {
				String message = String.format(getString(R.string.error_when_empty), relation.getParentCustomer().getTitle(),
                        getString(R.string.tab_title_customer_relations_representation));
				DialogHelper.showSimpleMessageDialog(getActivity(), R.string.title_required, message);
				return ResultStatus.ERROR;
			}
		}
		return ResultStatus.SUCCESS;
	}

	@Override
	public void onUserVisibilityChanged(boolean isVisibleToUser) {
		super.onUserVisibilityChanged(isVisibleToUser);
		syncRelations();
		// The adapter is rebuilt with a fresh form item list whether the tab is shown or hidden;
		// the activity's relations view is updated only when it is shown.
		setupRecycler();
		if (isVisibleToUser)
			((CustomerRegisterAndEditActivity) getActivity()).updateRelationsView();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initData();
		this.view = inflater.inflate(R.layout
				.customer_info_carriages_fragment_layout, container, false);
		syncRelations();
		setupRecycler();
		((CustomerRegisterAndEditActivity) getActivity()).updateRelationsView();
		// Resizing the window for the soft keyboard keeps rows with focus above it.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return this.view;
	}
}
