/*
 * Lists a tour item's orders on top of TourItemBaseFragment, overriding the document type,
 * reasons, adapter and editor class it uses. A chosen row opens OrderActivity with the order id,
 * customer place, route and tour item id. While resumed, a local broadcast receiver handles send
 * and delete results, shows error or warning dialogs, and refreshes the list through
 * updateAdapter. After the activity is created, guide tips are queued for the action buttons
 * according to actionMode, and for the first row and its status view when that row attaches.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.sales.ServiceLocator;
import app.sales.action.DrataNoActionHandler;
import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.InvoiceSummary;
import app.model2.OrderData;
import app.model2.SalesResponse;
import app.model2.ServiceOrder;
import app.model2.ProductRef;
import app.service.DocumentService2;
import app.service.SummaryRepository;
import app.ui.helpers.UiHelper;
import app.location.policy.OrderLocationPolicy;
import app.state.ReadinessChecks;
import app.documents.ui.SurveyDialogHelper;
import app.garlato.orderdialog.CSOrderDialogs;
import showcase.GuideConfig;
import showcase.GuideHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;

import java.util.ArrayList;
import java.util.List;

public class TourItemOrderFragment extends
		TourItemBaseFragment<OrderData> implements VisibleItemsProvider {

	/**
	 * Used only by loadReasons to fetch the reason list.
	 */
	private DocumentService2 orderService = ServiceLocator.getDocumentService();
	private SummaryRepository tourItemService = ServiceLocator.getSummaryRepository();
	/**
	 * Created on the first onResume, registered there and unregistered in onPause.
	 */
	private OrderResultReceiver resultReceiver;
	/**
	 * Set in createAdapter to the same handler that the list adapter receives.
	 */
	DrataNoActionHandler adapter2;

	/**
	 * Handles "REQUEST_RESULT" broadcasts for order sends and deletes; any other action returns at
	 * once.
	 */
	private class OrderResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals(
					"REQUEST_RESULT")) {
				return;
			}

			String actionResult = intent
					.getStringExtra("ACTION_TYPE");
			// Single and batch sends share one path, and the result code defaults to 2 when the
			// extra is absent.
			if (actionResult != null
					&& (actionResult
							.equalsIgnoreCase("SEND_SINGLE_ORDER") || actionResult
							.equalsIgnoreCase("SEND_TOUR_ITEM_REGISTERED_ORDERS"))) {
				int resultCode = intent.getIntExtra(
						"EXTRA_RESULT_CODE",
						2);
				// Code 1 with a callback intent is passed to onDrataNoCancelled, and a missing
				// callback leaves only the list refresh.
				if (resultCode == 1) {
					Intent callbackIntent = intent
							.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
					if (callbackIntent != null) {
						onDrataNoCancelled(callbackIntent);
					} else if (intent.getAction().equals(
							"REQUEST_RESULT")) {
					}
				} else if (resultCode == 2) {

					// A non-empty message shows the error dialog; otherwise the callback's first
					// SalesResponse is checked for warnings.
					String errorMsg = intent
							.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
					if (errorMsg != null && !errorMsg.equalsIgnoreCase("")) {

						String detailedErrMsg = intent
								.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
						UiHelper.showDetailedDialog(getActivity(),
								R.string.order_send_failed, errorMsg,
								detailedErrMsg);
					} else {
						Intent callbackIntent = intent
								.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
						if (callbackIntent != null) {

							SalesResponse response = getOrdersFromIntent(
									callbackIntent,
									"SEND_MULTIPLE_ORDERS_RESULT");
							if (response != null) {
								// Only status 1 with warnings shows a dialog, and only the first
								// warning: status 1 with warnings [a, b] shows a, while status 1
								// with no warnings shows nothing.
								if (response.getStatus() == 1
										&& response.getWarnings() != null
										&& !response.getWarnings().isEmpty()) {
									String[] warningsArray = response
											.getWarnings().toArray(
													new String[response
															.getWarnings()
															.size()]);
									UiHelper.showSimpleMessageDialog(
											getActivity(),
											R.string.order_send_failed,
											warningsArray[0]);
								}
							}
						}
					}
				}
				// Runs for every send result, whatever the code, so the list is refreshed after
				// each send attempt.
				updateAdapter();
			} else if (actionResult != null
					&& actionResult
							.equalsIgnoreCase("DELETE_ORDER")) {
				// Delete results also default to code 2; code 1 with a callback goes to
				// onDrataNoDeleted, and code 2 shows a dialog only for a non-empty message.
				int resultCode = intent.getIntExtra(
						"EXTRA_RESULT_CODE",
						2);
				if (resultCode == 1) {
					Intent callbackIntent = intent
							.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
					if (callbackIntent != null) {
						onDrataNoDeleted(callbackIntent);
					} else if (intent.getAction().equals(
							"REQUEST_RESULT")) {
					}
				} else if (resultCode == 2) {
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
				// Refreshes the list after every delete result.
				updateAdapter();
			}
		}
	}

	/**
	 * Returns the first element of the named SalesResponse array extra, or null when it is missing
	 * or empty, or when reading it throws, since any exception is caught.
	 */
	private SalesResponse getOrdersFromIntent(Intent intent, String name) {
		SalesResponse[] response = null;
		try {
			response = (SalesResponse[]) intent.getSerializableExtra(name);
		} catch (Exception e) {
		}
		if (response != null && response.length > 0) {
			return response[0];
		}
		return null;
	}

	/**
	 * Stores the tour item only in the field, not in fragment arguments.
	 */
	public static TourItemOrderFragment newInstance(Assignment2 tourItem) {
		TourItemOrderFragment fragment = new TourItemOrderFragment();
		fragment.tourItem = tourItem;

		return fragment;
	}

	@Override
	protected void onTourItemSelected(InvoiceSummary entityItem) {
		Intent intent = new Intent(getActivity(), OrderActivity.class);

		ServiceOrder customer = getCustomer();
		Assignment2 tourItem = getTourItem();
		intent.putExtra("ORDER_ID", entityItem.getId());
		intent.putExtra("CUSTOMER_DATA", customer.getPlace());
		intent.putExtra("CUSTOMER_ADDRESS_DATA",
				customer.getRoute());
		intent.putExtra("TOUR_ITEM_ACTIVITY_ID",
				tourItem.getId());
		intent.putExtra("IS_FROM_TOUR", true);

		startActivity(intent);
	}

	@Override
	protected String getDocumentType() {
		return "1";
	}

	@Override
	protected int getCancelErrorTitleId() {
		return R.string.order_cancel_failed;
	}

	@Override
	protected SurveyDialogHelper createGuard() {
		return new CSOrderDialogs();
	}

	@Override
	protected int getDeleteErrorTitleId() {
		return 2131886698;
	}

	@Override
	public Class<? extends DrataNoActivity> getDrataNoClass() {
		return OrderActivity.class;
	}

	@Nullable
	@Override
	public List<TourItemAction> getVisibleItems() {
		List<TourItemAction> actions = null;
		View item = null;
		if (adapter.getItemCount() > 0) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) itemList
					.getLayoutManager();
			if (linearLayoutManager
					.findFirstCompletelyVisibleItemPosition() != -1) {
				item = linearLayoutManager
						.findViewByPosition(linearLayoutManager
								.findFirstCompletelyVisibleItemPosition());
			} else {
				item = linearLayoutManager
						.findViewByPosition(linearLayoutManager
								.findFirstVisibleItemPosition());
			}
			actions = new ArrayList<>();

			actions.add(new TourItemAction(
					1, item.findViewById(R.id.sales_doc_date)));

		} else if (resultLayout.getVisibility() == View.VISIBLE) {
			actions = new ArrayList<>();
			actions.add(new TourItemAction(
					10, statusView));
		}
		return actions;
	}

	@Override
	protected List<OrderData> getItems() {
		// A BusinessException shows an error dialog and yields an empty list.
		List<BaseEntity> in = new ArrayList<>();
		try {
			in = ServiceLocator.getDocumentService().getTourItemDocuments(
					getCustomer().getId(), tourItem.getId(), tourItem.getActivityType());
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(),
					R.string.title_error_dialog, e);
		}
		List<OrderData> out = new ArrayList<>();
		for (BaseEntity be : in) {
			// Each entity is cast to OrderData, so a different entity type from the service throws
			// ClassCastException.
			out.add((OrderData) be);
		}
		return out;
	}

	@Override
	protected TourItemAdapter4<OrderData> createAdapter() {
		adapter2 = new DrataNoActionHandler(getActivity());
		return new TourItemOrderListAdapter(getItems(), tourItem, adapter2);
	}

	@Override
	public int getTitleRes() {
		return R.string.sales_docs;
	}

	@Override
	protected int getListTypeId() {
		return R.string.tourItemorders;
	}

	@Override
	protected List<ProductRef> loadReasons() {
		List<ProductRef> reasons = new ArrayList<>();
		try {
			reasons = orderService.listProductRefsByAddress(tourItem.getStatus());

			OrderLocationPolicy policy = new OrderLocationPolicy(getContext());
			// With GPS available and canChangeControlOfSettlementPeriod set, only approvers marked visible are
			// offered.
			if (policy.isGpsAvailable() && ReadinessChecks.canChangeControlOfSettlementPeriod()) {
				// Copies the visible approvers into a new list rather than removing entries from
				// the list the service returned.
				List<ProductRef> newReasons = new ArrayList<>();
				for (ProductRef approver : reasons) {
					if (approver.isVisible()) {
						newReasons.add(approver);
					}
				}
				reasons = newReasons;
			}
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(),
					R.string.title_error_dialog, e);
		}
		return reasons;
	}

	@Override
	protected List<String> getReasonTypes() {
		// Offers a single reason type, "1".
		List<String> types = new ArrayList<>();
		types.add("1");
		return types;
	}

	/**
	 * Queues tips by actionMode: both buttons for ON_ADD_UN_EXECUTED and ON_REGISTER, only the add
	 * button for ON_REGISTER_MORE, and none for other modes; then adds a listener that tips the
	 * first row and, if present, its date view.
	 */
	private void initActionButtons() {

		switch (actionMode) {
			case ON_ADD_UN_EXECUTED:
				GuideHelper.showSequence(host.getGuide(), addDrataNoButton,
						R.string.tip_delete_sales_doc,
						new GuideConfig.Builder().setText("tabOrderActivity")
								.setGuideId("tour item delete un executed reason")
								.setShape(0)
								.build());
				GuideHelper.showSequence(host.getGuide(), addUnexecutedButton,
						2131887158,
						new GuideConfig.Builder().setText("tabOrderActivity")
														 .setGuideId("tour" +
																 " item edit un executed reason")
														 .setShape(0)
														 .build());
				break;
			case ON_REGISTER:
				GuideHelper.showSequence(host.getGuide(), addDrataNoButton,
						R.string.tip_add_sales_doc,
						new GuideConfig.Builder().setText("tabOrderActivity")
												 .setGuideId("tour item add sales doc")
												 .setShape(0)
												 .build());
				GuideHelper.showSequence(host.getGuide(), addUnexecutedButton,
						R.string.tip_add_un_executed_reason,
						new GuideConfig.Builder().setText("tabOrderActivity")
												 .setGuideId("tour item add un executed reason")
												 .setShape(0)
												 .build());
				break;
			case ON_REGISTER_MORE:
				GuideHelper.showSequence(host.getGuide(), addDrataNoButton,
						R.string.tip_add_sales_doc,
						new GuideConfig.Builder().setText("tabOrderActivity")
														 .setGuideId("tour" +
																 " item add sales doc")
														 .setShape(0)
														 .build());
				break;
		}

		itemList.addOnChildAttachStateChangeListener(new RecyclerView
				.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				// Fires when the attached row is the only child, which includes the first row to
				// appear.
				if (itemList.getChildCount() == 1) {
					View item = itemList.getChildAt(0);
					View status = item.findViewById(R.id.sales_doc_date);
					GuideHelper.showSequence(host.getGuide(), item,
							R.string.tip_first_doc_in_list,
							new GuideConfig.Builder().setGuideId("tour item option")
									.setText("tabOrderActivity")
									.setShape(1)
									.build());
					if (status != null) {
						GuideHelper.showSequence(host.getGuide(), status,
								R.string.tip_sales_doc_status,
								new GuideConfig.Builder().setGuideId("tour item status")
										.setText("tabOrderActivity")
										.setShape(0)
										.build());
					}
				}
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {

			}
		});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// initActionButtons runs after the base setup and reads actionMode, the buttons and
		// itemList.
		super.onActivityCreated(savedInstanceState);
		initActionButtons();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Skips unregistering when no receiver was created.
		if (resultReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(resultReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers only for "REQUEST_RESULT" on each resume, balanced by the unregister in
		// onPause.
		if (resultReceiver == null) {
			resultReceiver = new OrderResultReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("REQUEST_RESULT");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				resultReceiver, filter);
		// Back from the order editor: a priced answer may have stored the order again under a new
		// row, which the list takes; the visit's status follows the list (a listed order shows it).
		refreshIfAttached();
	}
}
