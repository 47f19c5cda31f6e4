/*
 * Lists a tour item's return permits and return invoices in a RecyclerView, and opens
 * ReturnInvoiceActivity either to show one of them or, from the add button, to start a return. The
 * host activity must implement SurveyHost, which supplies the tour item and the guide. The
 * Assignment2 must come from newInstance, or from onCreate, which reloads it by the id that
 * onSaveInstanceState wrote. onActivityCreated builds the TourDocumentAdapter from
 * loadReturnItems, and refreshList later swaps in fresh items. Between onResume and onPause an
 * ActionReceiver on LocalBroadcastManager turns delete and reason results into status updates,
 * reloads and dialogs.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.NamedEntry;
import app.model2.PriceInfo;
import app.model2.Document3;
import app.model2.ReturnInvoiceData;
import app.model2.PelriVoData;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;

import app.action.ActionItem;

import app.returninvoice.ItemPositionListener;
import app.returninvoice.ReturnInvoiceActions;

import app.ui.helpers.AppUtils;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import app.sales.ServiceLocator;

import app.service.ClientService;
import app.service.ContractService;
import app.service.DocumentService2;
import app.service.OrderService;

import app.state.ReadinessChecks;

import app.tour.DistributionGuard;
import app.tour.Refreshable;

import app.ui.base.AdapterHelper;
import app.ui.base.ItemSelectionListener;

import app.ralterel.PelriVoAction;
import app.ralterel.PelriVoActionProvider;

import app.util.UserRoles;

import presence.PresenceDurations;

import showcase.GuideConfig;
import showcase.GuideHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;

import java.util.ArrayList;
import java.util.List;

public class TourItemReturnFragment extends BaseFragment implements
		Refreshable,
		ItemPositionListener,
		ItemSelectionListener,
		VisibleItemsProvider {

	private TourDocumentAdapter adapter;
	private RecyclerView recyclerView;
	private FloatingActionButton addButton;
	/**
	 * Lists the activity's return invoices and finds the invoice that belongs to a permit.
	 */
	private ClientService invoiceService;
	/**
	 * Lists the tour item's return permits for loadReturnItems.
	 */
	private ContractService permitService;
	/**
	 * Used only by removePayment to delete a payment.
	 */
	private OrderService paymentService;
	private SurveyHost host;
	/**
	 * Created on the first onResume and reused, so the same instance is registered and
	 * unregistered each time.
	 */
	private ActionReceiver receiver;
	/**
	 * Updates tour item status, reads the customer's document header and reloads the Assignment2
	 * after recreation.
	 */
	private DocumentService2 reasonService;
	/**
	 * Set by newInstance or reloaded in onCreate; it remains null when that reload throws.
	 */
	private Assignment2 tourItemActivity;
	/**
	 * Zero unless a saved state was restored in onCreate.
	 */
	private long savedTourItemActivityId;

	/**
	 * The services are fetched at construction, so they are already available in onCreate before
	 * any view exists.
	 */
	public TourItemReturnFragment() {
		invoiceService = ServiceLocator.getClientService();
		permitService = ServiceLocator.getContractService();
		paymentService = ServiceLocator.getOrderService();
		reasonService = ServiceLocator.getDocumentService2();
	}

	/**
	 * Hides the add button when the required settings or user roles are
	 * missing.
	 */
	private void updateAddButtonVisibility() {
		boolean reasonsExist =
			ReadinessChecks.canRegisterGoodReturnProduct() || ReadinessChecks.canRegisterWasteReturnProduct();
		boolean hasPriceInfo =
			ReadinessChecks.canRegisterReturnInvoiceWithoutBase() || ReadinessChecks.isReturnWithBaseEnabled();
		boolean isAgent =
			UserRoles.isDistributionAgent() || UserRoles.isDistributionAgentRole();
		boolean isHotSeller =
			UserRoles.isHotSeller() || UserRoles.isHotSellerRole();

		// Hidden if neither return reason kind is allowed, if neither price option is enabled, or
		// if the user is neither agent nor hot seller. For example, an agent with good returns
		// allowed but with both price options off loses the button. Nothing here makes it visible
		// again.
		if ((!reasonsExist || !hasPriceInfo) || (!isAgent && !isHotSeller)) {
			addButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles results delivered on the local broadcast channel. REQUEST_RESULT is dispatched
	 * further on the ACTION_TYPE extra, compared ignoring case. A result code of 1 takes the
	 * success branch and 2 the failure branch.
	 */
	private class ActionReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"REQUEST_RESULT")) {
				{
					String actionType = intent
							.getStringExtra("ACTION_TYPE");
					if (actionType != null
							&& actionType
									.equalsIgnoreCase("ACTION_TYPE_DELETE_RETURN_INVOICE_DATA")) {
						// A missing result code defaults to 2, so it is handled as a failure: the
						// list reloads and any error message is shown.
						int resultCode = intent.getIntExtra(
								"EXTRA_RESULT_CODE",
								2);

						if (resultCode == 1) {

							// A success is reported only when the broadcast carries the nested
							// callback intent; without it nothing is shown and the list is not
							// reloaded.
							Intent callbackIntent = intent
									.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
							if (callbackIntent != null) {
								showDrataNoDeleted(callbackIntent);
							}
						} else if (resultCode == 2) {
							refreshList();

							String exceptionMessage = intent
									.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
							if (exceptionMessage != null
									&& !exceptionMessage.equalsIgnoreCase("")) {
								String exceptionDetailedMessage = intent
										.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
								UiHelper.showDetailedDialog(getActivity(),
										R.string.title_error, exceptionMessage,
										exceptionDetailedMessage);
							}
						}
					}
					if (actionType != null
							&& actionType
							.equalsIgnoreCase("SEND_UNEXECUTED_REASON_DATA")) {

						int resultCode = intent.getIntExtra(
								"EXTRA_RESULT_CODE",
								2);

						Intent callbackIntent = intent
								.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
						if (callbackIntent != null) {
							String reasonType = (String) callbackIntent
									.getSerializableExtra("UNEXECUTED_REASON_TYPE");
							// Only results whose reason type equals this fragment's "8" are
							// handled; other reason types fall through untouched.
							if (reasonType != null && reasonType.equalsIgnoreCase(getReasonType())) {
								if (resultCode == 1) {
									PriceInfo pinfo = (PriceInfo) callbackIntent
											.getSerializableExtra("UNEXECUTED_REASON_RESULT");
									if (pinfo != null) {
										try {
											// The rule's id is used as the tour item key and its
											// status is set to "2" before reloading, so the row
											// reflects the new status.
											reasonService.updateTourItemStatus(
													pinfo.getRule().getId(),
													"2");
											reloadList();

										} catch (BusinessException e) {

											UiHelper.showSimpleMessageDialog(
													getActivity(),
													R.string.title_warning,
													e.getMessage());
										}
									}

								} else if (resultCode == 2) {
									String exceptionMessage = intent
											.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
									// The exception code defaults to -1. Only code 1 sets status
									// "4", reloads and shows the server message; any other code
									// does nothing, not even a reload.
									int resultCodeW = intent
											.getIntExtra(
													"SERVICE_RESULT_EXCEPTION_CODE",
													-1);
									if (resultCodeW == 1) {
										PriceInfo pinfo = (PriceInfo) callbackIntent
												.getSerializableExtra("UNEXECUTED_REASON_RESULT");
										if (pinfo != null) {
											try {
												reasonService
														.updateTourItemStatus(
																pinfo.getRule()
																		.getId(),
																"4");
												refreshList();

												UiHelper.showSimpleMessageDialog(
														getActivity(),
														R.string.title_warning,
														exceptionMessage);

											} catch (BusinessException e) {

												UiHelper.showSimpleMessageDialog(
														getActivity(),
														R.string.title_warning,
														e.getMessage());
											}
										}
									}

								}
							}
						}
					}
					if (actionType != null
							&& actionType
									.equalsIgnoreCase("DELETE_UNEXECUTED_REASON_DATA")) {

						int resultCode = intent.getIntExtra(
								"EXTRA_RESULT_CODE",
								2);

						Intent callbackIntent = intent
								.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
						if (callbackIntent != null) {
							String reasonType = (String) callbackIntent
									.getSerializableExtra("UNEXECUTED_REASON_TYPE");
							if (reasonType != null && reasonType.equalsIgnoreCase(getReasonType())) {
								if (resultCode == 1) {
									PriceInfo pinfo = (PriceInfo) callbackIntent
											.getSerializableExtra("UNEXECUTED_REASON_RESULT");
									try {
										// Applies the deleted reason's rule through a
										// PelriVoAction built from the rule's route, its owner's
										// tour item and its owner; a BusinessException is shown
										// under the delete title and the list is not reloaded.
										new PelriVoAction(
												ServiceLocator.getContractService(),
												pinfo.getRule().getRoute(),
												pinfo.getRule().getOwner()
														.getTourItem(),
												pinfo.getRule().getOwner(),
												getActivity())
												.applyReason(pinfo.getRule());
										refreshList();

									} catch (BusinessException e) {

										UiHelper.showSimpleMessageDialog(
												getActivity(),
												R.string.delete,
												e.getMessage());
									}
								} else if (resultCode == 2) {
									refreshList();

									String exceptionMessage1 = intent
											.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
									if (exceptionMessage1 != null
											&& !exceptionMessage1
													.equalsIgnoreCase("")) {
										String exceptionDetailedMessage1 = intent
												.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
										UiHelper.showDetailedDialog(
												getActivity(),
												R.string.delete,
												exceptionMessage1,
												exceptionDetailedMessage1);
									}
								}
							}
						}
					}
					if (actionType != null
							&& actionType
									.equalsIgnoreCase("ACTION_TYPE_DELETE_PAYMENT_DATA")) {

						int resultCode = intent.getIntExtra(
								"EXTRA_RESULT_CODE",
								2);
						Intent callbackIntent = intent
								.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
						if (callbackIntent != null) {
							Document3 quantity = (Document3) callbackIntent
									.getSerializableExtra("PAYMENT_RESULT");
							if (resultCode == 1) {
								try {
									// A PAYMENT_ID of -1 means the extra was absent; in that case
									// no payment is deleted and the list is not reloaded.
									Long paymentId = callbackIntent
											.getLongExtra(
													"PAYMENT_ID",
													-1L);
									if (paymentId != -1L) {
										removePayment(paymentId);
										refreshList();

									}
								} catch (BusinessException e) {
									UiHelper.showSimpleMessageDialog(
											getActivity(),
											R.string.title_warning_payment,
											e.getMessage());
								}
							} else if (resultCode == 2) {
								refreshList();

								String exceptionMessage = intent
										.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
								if (exceptionMessage != null
										&& !exceptionMessage
												.equalsIgnoreCase("")) {
									String exceptionDetailedMessage = intent
											.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
									UiHelper.showDetailedDialog(getActivity(),
											R.string.title_warning_payment,
											exceptionMessage,
											exceptionDetailedMessage);
								}
							}
						}

					}

				}
			} else if (intent.getAction().equals(
					"com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC")) {
				// The broadcast itself is passed along; showDrataNoDeleted shows the snackbar and
				// reloads.
				showDrataNoDeleted(intent);
			} else if (intent.getAction().equals(
					"com.sg.norsalor.DO_AFTER_CHANGE_UNEXECUTED_REASON_DOC")) {
				refreshList();
			}
		}
	}

	/**
	 * Checks whether returns are allowed for the customer of the tour item.
	 */
	private boolean checkReturnPermission() {

		// Returns false without a dialog of its own when validateDistribution fails; the permit
		// dialog appears only when the broker check for the tour item's place fails.
		if (DistributionGuard.validateDistribution(getActivity())) {
			if (DistributionGuard.isBrokerAllowed(getActivity(),
					getTourItem().getPlace())) {
				return true;
			} else {
				UiHelper.showErrorDialog(getActivity(),
						R.string.title_return_permit,
						R.string.broker_return_warning);

				return false;
			}
		}

		return false;
	}

	/**
	 * Shows the long "item deleted" snackbar, then reloads so the removed row disappears.
	 */
	private void showDrataNoDeleted(Intent intent) {
		UiHelper.showSnackbarLong(getActivity(), getView(),
				getActivity().getString(R.string.msg_item_deleted));

		refreshList();
	}

	private void reloadList() {
		refreshList();
	}

	/**
	 * Reads the tour item from the host on each call, so it works only after onAttach has set
	 * host.
	 */
	private ServiceOrder getTourItem() {
		return host.getSurvey();
	}

	/**
	 * Compared ignoring case with the UNEXECUTED_REASON_TYPE of incoming callbacks.
	 */
	private String getReasonType() {
		return "8";
	}

	/**
	 * Starts the return flow only when showOutdatedInformationAlert returns false; when it returns
	 * true the click does nothing further here.
	 */
	private void onAddClick(View view) {
		boolean showOutdatedAlert = PelriVoSettings
				.showOutdatedInformationAlert(getActivity());

		if (!showOutdatedAlert) {
			onReturnClick();
		}
	}

	/**
	 * The cast holds because onDetail calls this only for positions it found to hold PelriVoData.
	 */
	private void openPelriVoAt(int position) {
		PelriVoData selected =
				(PelriVoData) adapter.getItem(position);
		startPelriVoActivity(selected);
	}

	/**
	 * The Assignment2 goes into a field rather than the arguments bundle, so after recreation
	 * onCreate has to reload it from the saved id.
	 */
	public static TourItemReturnFragment newInstance(Assignment2 tourItemActivity) {
		TourItemReturnFragment frag = new TourItemReturnFragment();
		frag.tourItemActivity = tourItemActivity;
		return frag;
	}

	/**
	 * Unlike startPelriVoActivity, this passes no permit or invoice id, only the tour item, the
	 * activity, the customer and the address.
	 */
	private void startReturnActivity() {
		Intent intent = new Intent(getActivity(), ReturnInvoiceActivity.class);
		intent.putExtra("TOUR_ITEM_ID", getTourItem()
				.getId());
		intent.putExtra("TOUR_ITEM_ACTIVITY_ID",
				tourItemActivity.getId());
		intent.putExtra("CUSTOMER_DATA", getTourItem()
				.getPlace());
		intent.putExtra("CUSTOMER_ADDRESS_DATA",
				getTourItem().getRoute());
		intent.putExtra("IS_FROM_TOUR", true);
		startActivity(intent);
	}

	private void initListeners() {
		recyclerView.addOnChildAttachStateChangeListener(
				new RecyclerView.OnChildAttachStateChangeListener() {
					@Override
					public void onChildViewAttachedToWindow(View view) {
						// The guide is shown on the first row only when exactly one child is
						// attached inside a TourItemOperationActivity. When the first row
						// attaches, the count is 1 and the guide appears; rows attached later see
						// a count above 1 and are skipped.
						if (getActivity() instanceof TourItemOperationActivity
								&& recyclerView.getChildCount() == 1) {
							View v = recyclerView.getChildAt(0);
							GuideHelper.showSequence(
									host.getGuide(),
									v,
									R.string.msg_show_case_details,
									new GuideConfig.Builder()
											.setText("tabReturnPermitsActivity")
											.build()
							);
						}
					}

					@Override
					public void onChildViewDetachedFromWindow(View view) {

					}
				}
		);
		// The add button guide is requested at once when the listeners are set up, with shape 0,
		// and does not wait for any row.
		GuideHelper.showSequence(
				host.getGuide(),
				addButton,
				R.string.msg_show_case_item_add,
				new GuideConfig.Builder()
						.setText("tabReturnPermitsActivity")
						.setShape(0)
						.build()
		);
	}

	@Override
	public void updateItems(int position, ActionItem.ActionType... actionImpl) {
		// Delegates to AdapterHelper, passing this fragment together with the position and the
		// action types.
		AdapterHelper.bindItems(this, position, actionImpl);
	}

	@Override
	public void refresh() {
		refreshList();
	}

	@Nullable
	@Override
	public List<TourItemAction> getVisibleItems() {
		// The SparseArray is keyed by action code, so each code appears once, the last visible row
		// wins, and the result is ordered by key. For example, a fully visible permit with sort
		// key "3" and an invoice give keys 10 and 4, plus 6 if any row shows its more button,
		// returned as 4, 6, 10. The method returns null, not an empty list, when there are no
		// items or no matches.
		SparseArray<TourItemAction> items = null;

		if (adapter.getItemCount() > 0) {
			LinearLayoutManager layoutManager =
					(LinearLayoutManager) recyclerView.getLayoutManager();
			int firstVisiblePosition =
					layoutManager.findFirstCompletelyVisibleItemPosition();
			int lastVisiblePosition =
					layoutManager.findLastCompletelyVisibleItemPosition();

			items = new SparseArray<>();
			// If no row is completely visible, both positions are -1 (RecyclerView.NO_POSITION);
			// findViewByPosition then returns null and that position is skipped.
			for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
				if (layoutManager.findViewByPosition(i) instanceof ViewGroup) {
					ViewGroup item = (ViewGroup) layoutManager.findViewByPosition(i);
					BaseEntity entity = adapter.getItem(i);
					if (entity instanceof PelriVoData) {
						// A permit whose status sort key is "3" maps to action 10; every other
						// permit and every invoice maps to action 4.
						if (entity.getStatusEntry().getSortKey()
								.equals("3")) {
							items.put(10, new TourItemAction(
									10,
									item.findViewById(R.id.detail_item)
							));
						} else {
							items.put(4, new TourItemAction(
									4,
									item.findViewById(R.id.detail_item)
							));
						}
					} else {
						items.put(4, new TourItemAction(
								4,
								item.findViewById(R.id.detail_item)
						));
					}

					// Each row layout is expected to contain more_button; action 6 is offered only
					// while that button is visible.
					View moreButton = item.findViewById(R.id.more_button);
					if (moreButton.getVisibility() == View.VISIBLE) {
						items.put(6, new TourItemAction(
								6,
								moreButton
						));
					}
				}
			}
		}
		if (items != null && items.size() > 0) {
			List<TourItemAction> visibleItems = new ArrayList<>();
			for (int i = 0; i < items.size(); i++) {
				visibleItems.add(items.valueAt(i));
			}
			return visibleItems;
		}
		return null;
	}

	@Override
	public int getTitleRes() {
		return R.string.return_permits;
	}

	@Override
	public void onDetail(int position) {
		// Nothing opens when distribution validation fails. A permit opens only after the presence
		// flow runs its callback, while an invoice opens directly.
		if (DistributionGuard.validateDistribution(getActivity())) {
			if (adapter.getItem(position) instanceof PelriVoData) {
				PresenceDurations.startTourPresenceFlowNoSchedule(
						getActivity(),
						getTourItem(),
						() -> openPelriVoAt(position)
				);
			} else if (adapter.getItem(position) instanceof ReturnInvoiceData) {
				ReturnInvoiceData invoice = (ReturnInvoiceData)
						adapter.getItem(position);
				Intent intent = new Intent(getActivity(), ReturnInvoiceActivity.class);
				intent.putExtra("CUSTOMER_DATA", invoice.getCustomer());
				intent.putExtra("CUSTOMER_ADDRESS_DATA", invoice
						.getCustomerAddress());
				// -1 is sent when the invoice has no tour activity.
				intent.putExtra("TOUR_ITEM_ACTIVITY_ID",
						invoice.getTourActivity() != null ? invoice.getTourActivity().getId().longValue()
								: -1L);
				intent.putExtra("RETURN_INVOICE_ID", invoice.getId());
				intent.putExtra("IS_FROM_TOUR", true);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onItemPositionChanged(int position) {
		// The whole list is rebound; the changed position is not used.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns false when the tour item or its customer is missing, or after showing the error
	 * dialog for a BusinessException. Otherwise UiHelper decides from the status sort key of the
	 * customer's document header.
	 */
	protected boolean canPrintPelriVo() {
		try {
			if (getTourItem() != null && getTourItem().getCustomer() != null) {
				NamedEntry entry =
						reasonService.findDocumentHeader(getTourItem().getCustomer().getId(), false, false).getStatus();
				return UiHelper.checkOrderAllowed(getActivity(),
						entry.getSortKey());
			}
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(), R.string.title_return_permit, e);
		}
		return false;
	}

	protected void startPelriVoActivity(PelriVoData permitData) {
		Intent intent = new Intent(getActivity(), ReturnInvoiceActivity.class);
		intent.putExtra("TOUR_ITEM_ID", getTourItem()
				.getId());
		intent.putExtra("TOUR_ITEM_ACTIVITY_ID",
				tourItemActivity.getId());
		intent.putExtra("CUSTOMER_DATA", getTourItem()
				.getPlace());
		intent.putExtra("CUSTOMER_ADDRESS_DATA",
				getTourItem().getRoute());
		intent.putExtra("IS_FROM_TOUR", true);
		// Status "1" passes the permit id. Statuses "2" and "4" look up the invoice made from the
		// permit and pass its id, and a failed lookup shows a dialog and opens nothing. Status "3"
		// opens nothing. Any other key opens the activity with neither id.
		switch (permitData.getStatusEntry().getSortKey()) {
		case "1":
			intent.putExtra("RETURN_PERMIT_ID",
					permitData.getId());
			break;
		case "2":
		case "4":
			try {
				intent.putExtra("RETURN_INVOICE_ID",
						invoiceService.findReturnInvoiceByPermit(permitData.getId(), false, false).getId());
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(), R.string.title_return_permit, e);
				return;
			}
			break;
		case "3":
			return;
		}
		getActivity().startActivity(intent);
	}

	/**
	 * A null id is ignored; a BusinessException from deletePayment propagates to the receiver,
	 * which shows it.
	 */
	protected void removePayment(Long paymentId) throws BusinessException {
		if (paymentId != null) {
			paymentService.deletePayment(paymentId);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LinearLayoutManager layoutManager =
				new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		DividerItemDecoration decoration =
				new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
		// Needs host from onAttach and a non-null tourItemActivity. loadReturnItems receives the
		// tour item's id, which it compares with each permit type's id.
		adapter = new TourDocumentAdapter(
				getTourItem(),
				tourItemActivity,
				loadReturnItems(getTourItem().getId()),
				new PelriVoActionProvider(getActivity(), getTourItem(), tourItemActivity, this),
				new ReturnInvoiceActions(getActivity(), getTourItem(), tourItemActivity, this)
		);
		adapter.setDetailListener(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(decoration);
		recyclerView.setAdapter(adapter);

		// A click goes through onAddClick, which checks the outdated-information setting before
		// the return flow.
		addButton.setOnClickListener(this::onAddClick);

		initListeners();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement SurveyHost makes this cast throw ClassCastException at
		// attach time.
		host = (SurveyHost) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated fragment is built through the no-arg constructor, so tourItemActivity is
		// null until it is reloaded here. If getActivity throws, it stays null and
		// savedTourItemActivityId keeps the id for the next save.
		if (savedInstanceState != null) {
			Long tourItemActivityId =
					savedInstanceState.getLong("TOUR_ITEM_ACTIVITY_ID");
			savedTourItemActivityId = tourItemActivityId;
			try {
				tourItemActivity = reasonService.getActivity(tourItemActivityId);
			} catch (BusinessException e) {
			}
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tour_item_recycler_view, container, false);
		recyclerView = view.findViewById(R.id.recycler_view);
		addButton = view.findViewById(R.id.add_button);

		// The add button's visibility is settled once, as soon as the button is found and before
		// any adapter exists.
		updateAddButtonVisibility();

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Balances the registration in onResume so that no broadcasts reach the fragment while it
		// is paused.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The filter and registration are rebuilt on each resume.
		if (receiver == null) {
			receiver = new ActionReceiver();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("REQUEST_RESULT");
		filter.addAction("com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC");
		filter.addAction("com.sg.norsalor.DO_AFTER_CHANGE_UNEXECUTED_REASON_DOC");
		filter.addAction("com.sg.norsalor.DO_AFTER_CANCEL_DELIVERY_SALES_DOC");
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(receiver, filter);

		// Reloads on every resume, so changes made while another screen was in front show up.
		refreshList();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Falls back to the restored id when tourItemActivity could not be reloaded.
		outState.putLong("TOUR_ITEM_ACTIVITY_ID", tourItemActivity != null ? tourItemActivity.getId() : savedTourItemActivityId);
	}

	/**
	 * Returns permits first, then invoices. Every document from listTourItemReturnPermits is cast
	 * to PelriVoData and kept only if its permit type id equals activityId: of three permits where
	 * two match, two are kept. If listing the permits fails, a dialog is shown and only the
	 * invoices are returned. Invoices are always fetched by tourItemActivity's id, not by the
	 * argument.
	 */
	protected List<SalesDocument> loadReturnItems(Long activityId) {
		List<SalesDocument> documents = new ArrayList<>();
		List<PelriVoData> permits = new ArrayList<>();

		List<ReturnInvoiceData> invoices = new ArrayList<ReturnInvoiceData>();
		try {
			List<SalesDocument> list = permitService
					.listTourItemReturnPermits(activityId, true, true);

			for (SalesDocument doc : list) {
				PelriVoData contract = (PelriVoData) doc;

				if (contract.getPermitType() != null &&
						contract.getPermitType().getId().equals(activityId)) {
					permits.add(contract);
				}
			}
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(), R.string.title_return_permit, e);
		}

		invoices = invoiceService
				.listActivityReturnInvoices(tourItemActivity.getId());

		documents.addAll(permits);
		if (!invoices.isEmpty()) {
			documents.addAll(invoices);
		}


		return documents;
	}

	/**
	 * Reloads the documents and updates the adapter, creating it if needed.
	 */

	public void refreshList() {
		// With no tour item the adapter receives an empty list.
		List<SalesDocument> resultList = new ArrayList<SalesDocument>();

		if (getTourItem() != null) {
			resultList = loadReturnItems(getTourItem().getId());
		}

		// Creates the adapter when refreshList runs before one exists; otherwise only the items
		// are replaced.
		if (adapter == null) {
			adapter = new TourDocumentAdapter(
					getTourItem(),
					tourItemActivity,
					resultList,
					new PelriVoActionProvider(getActivity(), getTourItem(), tourItemActivity, this),
					new ReturnInvoiceActions(getActivity(), getTourItem(), tourItemActivity, this)
			);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setItems(resultList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles a click on the add button.
	 */
	protected void onReturnClick() {
		// The checks run in order and the first failure stops the flow: the customer's order
		// status, then AppUtils.checkStatus on the place, then the return permission. Only then
		// does the presence flow start startReturnActivity.
		if (!this.canPrintPelriVo()) {
			return;
		}

		if (!AppUtils.checkStatus(getActivity(), getTourItem().getPlace(), null)) {
			return;
		}

		// Verify agent's authorization to return.
		if (checkReturnPermission()) {
			PresenceDurations.startTourPresenceFlowNoSchedule(
					getActivity(),
					getTourItem(),
					this::startReturnActivity
			);
		}
	}
}
