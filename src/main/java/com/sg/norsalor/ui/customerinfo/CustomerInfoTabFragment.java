/*
 * Abstract base for customer-info tabs. onAttach keeps the host only when it is a
 * CustomerRegisterAndEditActivity. initData fetches two services and copies the customer and its
 * address, phone and edit flags from that host. Because loadFromActivity reads activity, initData
 * must run after onAttach with such a host. Becoming visible copies these values again, so a tab
 * sees changes made elsewhere in the activity.
 */
package com.sg.norsalor.ui.customerinfo;

import app.model2.Customer2;
import app.sales.ServiceLocator;
import app.service.AttachmentService;
import app.service.StockService;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.sg.norsalor.ui.base.BaseFragment;

public abstract class CustomerInfoTabFragment extends BaseFragment {
	protected enum ResultStatus {
		SUCCESS, WARNING, ERROR;

		int titleResId;
		int messageResId;
	}

	public abstract ResultStatus getStatus();

	protected CustomerInfoTabFragment() {
	}

	protected CustomerRegisterAndEditActivity activity;
	protected View view;
	protected AttachmentService settings;
	protected StockService userInfo;
	protected Customer2 customer;
	private boolean showAddress;
	private boolean showPhone;
	private boolean editable;

	private void loadFromActivity() {
		customer = activity.getCustomer();
		showAddress = activity.isShowAddress();
		showPhone = activity.isShowPhone();
		editable = activity.isEditable();
	}


	public boolean isEditable() {
		return editable;
	}

	public void initData() {
		settings = ServiceLocator.getAttachmentService();
		userInfo = ServiceLocator.getStockService();
		loadFromActivity();
	}

	public boolean isShowAddress() {
		return showAddress;
	}

	public boolean isShowPhone() {
		return showPhone;
	}

	public void onUserVisibilityChanged(boolean isVisible) {
		if (isVisible) {
			loadFromActivity();
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		if (context instanceof CustomerRegisterAndEditActivity)
			this.activity = ((CustomerRegisterAndEditActivity) context);
	}

}
