/*
 * Shows a tour item's delivery documents in a RecyclerView and opens the delivery editor activity
 * when a row is chosen. Documents come from the document service, keyed by the host's survey id
 * and the tour item, and loadDocuments either builds the adapter or replaces its items. The host
 * context must implement SurveyHost, because it is cast in onAttach and both fetching and the
 * guide tip read from it. While resumed, a local broadcast receiver listens for delete results and
 * reloads the list, and onResume also reloads on every return.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.OrderGroupData;
import app.model2.ServiceOrder;
import app.service.DocumentService2;
import app.ui.base.AdapterHelper;
import app.ui.base.ItemSelectionListener;
import app.ui.helpers.UiHelper;
import app.sales.ServiceLocator;
import app.sales.action.DeleteOnlyActions;
import app.action.ActionItem;
import showcase.GuideConfig;
import showcase.GuideHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.container.delivery.DeliveryLanriMexActivity;

import java.util.ArrayList;
import java.util.List;

public class TourItemDeliveryFragment extends BaseFragment implements ItemSelectionListener,
		VisibleItemsProvider {

	/**
	 * Set in onAttach; supplies the ServiceOrder whose id keys the document query, and the guide
	 * used for tips.
	 */
	private SurveyHost listener;

	private DeliveryListAdapter adapter;
	private RecyclerView recyclerView;
	/**
	 * Set by newInstance or restored in onCreate from the saved id; while it is null,
	 * fetchDocuments returns an empty list.
	 */
	private Assignment2 tourItem;

	/**
	 * Created on the first onResume and reused; it is registered in onResume and unregistered in
	 * onPause.
	 */
	private DeliveryResultReceiver resultReceiver;
	private DocumentService2 documentService = ServiceLocator.getDocumentService();

	/**
	 * Handles the two local broadcast actions registered in onResume and reloads the list for
	 * them.
	 */
	private class DeliveryResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// For "REQUEST_RESULT", only the container delivery document delete is handled; its
			// result code defaults to 2 when the extra is absent.
			if (intent.getAction().equals(
					"REQUEST_RESULT")) {

				String actionResult = intent
						.getStringExtra("ACTION_TYPE");
				if (actionResult != null
						&& actionResult
						.equalsIgnoreCase("ACTION_TYPE_DELETE_CONTAINER_DELIVERY_DOCUMENT")) {
					int resultCode = intent.getIntExtra(
							"EXTRA_RESULT_CODE",
							2);
					// Code 1 reloads only if a callback intent came with it; code 2 reloads at
					// once and shows an error dialog only for a non-empty message.
					if (resultCode == 1) {
						Intent callbackIntent = intent
								.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
						if (callbackIntent != null) {
							reloadDocs(intent);
						}
					} else if (resultCode == 2) {
						loadDocuments();
						String errorMsg = intent
								.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
						if (errorMsg != null && !errorMsg.equalsIgnoreCase("")) {
							String detailedErrMsg = intent
									.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
							UiHelper.showDetailedDialog(getActivity(),
									R.string.title_order_delete, errorMsg,
									detailedErrMsg);
						}
					}
				}
			} else if (intent.getAction().equals("com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC")) {
				// The after-delete broadcast reloads without checking any extras.
				reloadDocs(intent);
			}
		}
	}

	/**
	 * Passes the customer, the tour item activity id and this document's id to the delivery
	 * editor; a document without a tour item activity sends -1 as the id.
	 */
	private void openLanriMex(OrderGroupData item) {
		Intent mIntent = new Intent(getActivity(), DeliveryLanriMexActivity.class);
		mIntent.putExtra("CUSTOMER_DATA",
				item.getCustomer());
		mIntent.putExtra("TOUR_ITEM_ACTIVITY_ID",
				item.getTourItemActivity() != null ? item.getTourItemActivity().getId().longValue() : -1L);
		mIntent.putExtra("DELIVERY_CONTAINER_DOC_ID",
				item.getId());
		startActivity(mIntent);
	}

	private ServiceOrder getCustomerData() {
		return listener.getSurvey();
	}

	/**
	 * Stores the tour item only in a field, not in arguments, so after recreation the fragment
	 * relies on the saved id read back in onCreate.
	 */
	public static TourItemDeliveryFragment newInstance(Assignment2 tourItem) {
		TourItemDeliveryFragment fragment = new TourItemDeliveryFragment();
		fragment.tourItem = tourItem;

		return fragment;
	}

	/**
	 * The intent is not read; the full list is fetched again.
	 */
	private void reloadDocs(Intent intent) {
		loadDocuments();
	}

	/**
	 * Shows the first-document tip only when hosted by TourItemOperationActivity and the attached
	 * row is the only child.
	 */
	private void attachScrollListener() {
		recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				if (getActivity() instanceof TourItemOperationActivity &&
						recyclerView.getChildCount() == 1) {
					View item = recyclerView.getChildAt(0);
					GuideHelper.showSequence(listener.getGuide(), item,
							R.string.tip_first_doc_in_list,
							new GuideConfig.Builder().setText("tabDeliveryContainerActivity")
									.build());
				}
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
			}
		});
	}

	@Override
	public void updateItems(int requestCode, ActionItem.ActionType... types) {
		// Delegates binding of the given action types to AdapterHelper, with this fragment as the
		// target.
		AdapterHelper.bindItems(this, requestCode, types);
	}

	@Nullable
	@Override
	public List<TourItemAction> getVisibleItems() {
		// Returns null for an empty list; otherwise one TourItemAction with code 7 on the date
		// view of the first fully visible row, or of the first partly visible row when none is
		// fully visible.
		List<TourItemAction> actions = null;
		View item = null;
		if (adapter.getItemCount() > 0) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() != -1)
			{
				item = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstCompletelyVisibleItemPosition());
			} else {
				item = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
			}
			actions = new ArrayList<>();

			actions.add(new TourItemAction(7, item.findViewById(R.id.sales_doc_date)));
		}
		return actions;
	}

	@Override
	public int getTitleRes() {
		return R.string.tourItem_delivery;
	}

	@Override
	public void onDetail(int index) {
		OrderGroupData item = adapter.getItem(index);
		openLanriMex(item);
	}

	/**
	 * Returns an empty list when no tour item is set; a BusinessException shows a dialog and
	 * leaves the input empty, so the result is empty too.
	 */
	protected List<OrderGroupData> fetchDocuments() {
		List<BaseEntity> in = new ArrayList<>();
		if (tourItem == null) {
			return new ArrayList<>();
		}
		try {
			in = ServiceLocator.getDocumentService().getTourItemDocuments(
					getCustomerData().getId(), tourItem.getId(), tourItem.getActivityType());
		} catch (BusinessException e) {
			UiHelper.showDetailedDialog(getActivity(),
					R.string.tourItem_delivery, e.getMessage(), null);
		}
		List<OrderGroupData> out = new ArrayList<>();
		for (BaseEntity be : in) {
			// Each entity is cast to OrderGroupData, so the service must return only that type for
			// this query.
			out.add((OrderGroupData) be);
		}
		return out;
	}

	/**
	 * Builds and attaches the adapter on the first call; later calls refetch, replace the items
	 * and notify a full data change.
	 */
	public void loadDocuments() {
		if (adapter == null) {
			adapter = new DeliveryListAdapter(fetchDocuments(),
					tourItem, new DeleteOnlyActions(getActivity()));
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setItems(fetchDocuments());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host does not implement SurveyHost.
		listener = (SurveyHost) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the tour item from the id written in onSaveInstanceState; if no id was saved,
		// getLong yields 0, and a failed lookup leaves tourItem as it was.
		if (savedInstanceState != null) {
			Long tourItemId = savedInstanceState
					.getLong("TOUR_ITEM_ACTIVITY_ID");
			try {
				tourItem = this.documentService.getActivity(tourItemId);
			} catch (BusinessException e) {
			}
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the shared simple list layout; the RecyclerView found here is configured later,
		// in onActivityCreated.
		View v = inflater.inflate(R.layout.fragment_simple_item_list,
				container, false);
		recyclerView = (RecyclerView) v
				.findViewById(R.id.item_list);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Sets the vertical layout and dividers, builds the adapter, then registers this fragment
		// as the row listener that onDetail depends on and adds the tip listener.
		super.onActivityCreated(savedInstanceState);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getContext(), LinearLayoutManager.VERTICAL, false);
		DividerItemDecoration deco = new DividerItemDecoration(
				getContext(), DividerItemDecoration.VERTICAL);
		recyclerView.addItemDecoration(deco);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new DeliveryListAdapter(fetchDocuments(), tourItem,
				new DeleteOnlyActions(getActivity()));
		recyclerView.setAdapter(adapter);
		adapter.setItemListener(this);
		attachScrollListener();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Skips unregistering when onResume never created the receiver.
		if (resultReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(resultReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The filter is rebuilt and the receiver registered on each resume, balanced by onPause,
		// and the list then reloads so changes made in other screens appear.
		if (resultReceiver == null) {
			resultReceiver = new DeliveryResultReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("REQUEST_RESULT");
		filter.addAction("com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				resultReceiver, filter);

		loadDocuments();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// The id is saved only when tourItem is available.
		if (tourItem != null) {
			outState.putLong("TOUR_ITEM_ACTIVITY_ID",
					tourItem.getId());
		}
	}
}
