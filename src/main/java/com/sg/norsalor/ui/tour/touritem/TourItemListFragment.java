/*
 * Shows the sales documents of one tour item (cold definitive invoices, sales assignments and
 * TellaTec data) in a RecyclerView and opens the matching editor activity when a row is picked. A
 * row selection reaches openItem, which checks the survey completion state of the place. It then
 * either runs the presence flow or opens the survey, and from its callback opens the editor for
 * that document type, passing tour item, activity and customer data as Intent extras. The host
 * activity must be a SurveyHost, since it supplies the ServiceOrder and the guide. The Assignment2
 * comes from create or is reloaded in onCreate from the saved id. Between onResume and onPause a
 * local broadcast receiver handles delete, cancel and unexecuted-reason results, mostly by
 * reloading the adapter; getVisibleItems collects guide targets from the rows on screen.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.sales.action.UnexecutedReasonActions;
import app.action.ActionItem;
import app.documents.ui.SurveyDialogHelper;
import app.documents.ui.SurveyListener;
import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.PriceInfo;
import app.model2.SalesAssignment;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;
import app.order3.TellaTecData;
import app.tellatec.ui.TellaTecActions;
import app.tellatec.ui.ReasonEditTask;
import app.sales.ServiceLocator;
import app.sales.action.ValdeVelCancelDelivery;
import app.sales.action.SalesAssignmentActionHandler;
import app.sales.action.SalesAssignmentActivity2;
import app.sales.action.UnexecutedReasonBase;
import app.service.CustomerRepository;
import app.service.CustomerService;
import app.service.DocumentService2;
import app.survey.ui.SurveyDistributionDialogHelper;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;
import app.ui.base.ItemSelectionListener;
import presence.PresenceDurations;
import showcase.GuideConfig;
import showcase.GuideHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.salesdoceditor.cdi.ColdDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.cndi.ColdNonDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Row taps arrive through ItemSelectionListener (onDetail, updateItems), and the guide asks for
 * on-screen targets through VisibleItemsProvider.
 */
public class TourItemListFragment extends BaseFragment implements
		ItemSelectionListener, VisibleItemsProvider {

	/**
	 * Set only by create and never restored from saved state. It is read only by
	 * openReturnInvoice, where null means the return editor opens with IS_FROM_TOUR false and no
	 * activity id.
	 */
	private Assignment2 returnActivity;

	/**
	 * Used for the current tour id, tour item lookups and status updates, and for reloading the
	 * activity in onCreate.
	 */
	private DocumentService2 tourItemService = ServiceLocator.getDocumentService();

	private CustomerService drataNoService = ServiceLocator.getCustomerService();

	/**
	 * Despite the field name this is a CustomerRepository, used only to find the latest invoice id
	 * from an order reference.
	 */
	private CustomerRepository invoiceService = ServiceLocator.getCustomerRepository();

	/**
	 * Every open* method and the adapter read its id and status, so it must be non-null by the
	 * time a row is opened.
	 */
	private Assignment2 activity;
	/**
	 * Holds the id read back in onCreate; stays 0 when no saved state was restored.
	 */
	private long savedActivityId;

	/**
	 * Assigned in onAttach; getTourItem and the guide both depend on it, so neither works before
	 * attachment.
	 */
	private SurveyHost host;

	/**
	 * Built in onActivityCreated; reloadAdapter builds it too if it is still null.
	 */
	private TourItemAdapter adapter;
	private RecyclerView recyclerView;

	/**
	 * Created once on the first onResume and reused for every later register and unregister pair.
	 */
	private TourItemResultReceiver resultReceiver;

	private SurveyDialogHelper checkManager;

	/**
	 * The listener fires on each row attach, but the guide is only shown when the host is a
	 * TourItemOperationActivity and the list holds exactly one child view at that moment, anchored
	 * on that first row.
	 */
	private void attachItemListener() {
		recyclerView
				.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
					@Override
					public void onChildViewDetachedFromWindow(View view) {
					}

					@Override
					public void onChildViewAttachedToWindow(View view) {
						if (getActivity() instanceof TourItemOperationActivity) {
							if (recyclerView.getChildCount() == 1) {
								View childAt = recyclerView.getChildAt(0);
								if (childAt != null) {
									GuideHelper.showSequence(
											host.getGuide(),
											childAt,
											R.string.menu_item_tour_item_activity_tour_info,
											new GuideConfig.Builder()
													.setText("tabDistributionActivity")
													.build());
								}
							}
						}
					}
				});
	}

	/**
	 * Returns without opening anything when the status code is COLD_DEFINITIVE_INVOICE_STATUS_TYPE
	 * with sort key "3".
	 */
	private void openColdDefinitiveInvoice(ColdDefinitiveInvoiceData invoice) {
		String code = invoice.getStatusType().getCode();
		String sortKey = invoice.getStatusType().getSortKey();

		if (code.equals("COLD_DEFINITIVE_INVOICE_STATUS_TYPE")
				&& sortKey.equals("3"))
			return;

		Intent intent = new Intent(getActivity(),
				ColdDefinitiveSalesInvoiceActivity.class);

		// If the lookup throws, the exception is only printed and the editor still starts without
		// the LATEST_INVOICES_ID extra.
		try {
			intent.putExtra(
					"LATEST_INVOICES_ID",
					Long.valueOf(this.invoiceService.findInvoiceIdBySrvPk(invoice
							.getOrderReferenceId().longValue())));
		} catch (BusinessException e) {
			e.printStackTrace();
		}
		intent.putExtra("TOUR_ITEM_ID", this.getTourItem().getId());
		intent.putExtra("TOUR_ITEM_ACTIVITY_ID", this.activity
				.getId());
		intent.putExtra("CUSTOMER_DATA", this.getTourItem()
				.getPlace());
		intent.putExtra("COLD_DEFINITIVE_INVOICE_ID",
				invoice.getId());
		// The same invoice id is also sent under RETURN_INVOICE_ID.
		intent.putExtra("RETURN_INVOICE_ID",
				invoice.getId());
		intent.putExtra("IS_FROM_TOUR", true);
		getActivity().startActivity(intent);
	}

	/**
	 * An invoice already created for the assignment is reopened instead of starting a new one; a
	 * BusinessException from the lookup counts as no invoice, so the assignment itself opens.
	 */
	private void openSalesAssignment(SalesAssignment assignment) {
		NonDefinitiveInvoice alreadyCreatedInvoice = null;
		try {
			alreadyCreatedInvoice = this.drataNoService
					.findInvoiceBySalesAssignment(assignment.getId(), false, true);
		} catch (BusinessException e) {
			alreadyCreatedInvoice = null;
		}
		if (alreadyCreatedInvoice == null) {
			openNonDefinitiveAssignment(assignment);
		} else {
			openNonDefinitiveInvoice(alreadyCreatedInvoice);
		}
	}

	/**
	 * Same choice as openSalesAssignment, but the lookup is keyed on the order assignment id.
	 */
	private void openTellaTec(TellaTecData tellaTecData) {
		NonDefinitiveInvoice alreadyCreatedInvoice = this.drataNoService
				.findInvoiceByOrderAssignment(tellaTecData.getId(), false, true);
		if (alreadyCreatedInvoice == null) {
			openNonDefinitiveOrder(tellaTecData);
		} else {
			openNonDefinitiveInvoice(alreadyCreatedInvoice);
		}

	}

	/**
	 * Uses the same status guard as openColdDefinitiveInvoice, then opens the return editor with
	 * route and place from the tour item.
	 */
	private void openReturnInvoice(ColdDefinitiveInvoiceData invoice) {
		String code = invoice.getStatusType().getCode();
		String sortKey = invoice.getStatusType().getSortKey();

		if (code.equals("COLD_DEFINITIVE_INVOICE_STATUS_TYPE")
				&& sortKey.equals("3"))
			return;

		Intent intent = new Intent(getActivity(), ReturnInvoiceActivity.class);
		intent.putExtra("TOUR_ITEM_ID", this.getTourItem().getId());

		// IS_FROM_TOUR is true only when a return activity was passed to create, and only then is
		// its id sent.
		if (this.returnActivity != null) {
			intent.putExtra(
					"TOUR_ITEM_ACTIVITY_ID",
					this.returnActivity.getId());
			intent.putExtra("IS_FROM_TOUR", true);
		} else {
			intent.putExtra("IS_FROM_TOUR", false);
		}
		intent.putExtra("CUSTOMER_ADDRESS_DATA", this
				.getTourItem().getRoute());
		intent.putExtra("CUSTOMER_DATA", this.getTourItem()
				.getPlace());
		intent.putExtra("COLD_DEFINITIVE_INVOICE_ID",
				invoice.getId());

		getActivity().startActivity(intent);
	}

	/**
	 * Stores the guide target under key 3. The two sales invoice buttons win when both exist: the
	 * create button if visible, otherwise the return button. The shop return button is checked
	 * only when one of the sales buttons is absent from the row.
	 */
	private void addSingleMarker(View view,
			SparseArray<TourItemAction> actions) {
		View createSalesInvoiceBtn = view
				.findViewById(R.id.text_view_sales_invoice_menu_item_create_sales_invoice);
		View createSalesReturnBtn = view
				.findViewById(R.id.text_view_sales_invoice_menu_item_sales_return_invoice);
		View shopInvoice_CreateShopReturnBtn = view
				.findViewById(R.id.text_view_shop_invoice_menu_item_create_shop_return);
		if (createSalesInvoiceBtn != null
				&& createSalesReturnBtn != null) {
			if (createSalesInvoiceBtn.getVisibility() == View.VISIBLE) {
				// SparseArray.put replaces any earlier entry with the same key, so across the loop
				// in getVisibleItems the last matching visible row decides the key 3 target.
				actions.put(
						3,
						new TourItemAction(
								3, createSalesInvoiceBtn));
			} else if (createSalesReturnBtn.getVisibility() == View.VISIBLE) {
				actions.put(
						3,
						new TourItemAction(
								3, createSalesReturnBtn));
			}
		} else if (shopInvoice_CreateShopReturnBtn != null
				&& shopInvoice_CreateShopReturnBtn.getVisibility() == View.VISIBLE) {
			actions.put(
					3,
					new TourItemAction(
							3, shopInvoice_CreateShopReturnBtn));
		}
	}

	/**
	 * Stores the guide target under key 10, pointing at the info icon beside the visible button
	 * rather than at the button. When the shop return button and its icon exist, only that pair is
	 * checked and the sales buttons are ignored.
	 */
	private void addMarkerPair(View view,
			SparseArray<TourItemAction> actions) {
		View createInvoiceBtn = view
				.findViewById(R.id.text_view_sales_invoice_menu_item_create_sales_invoice);
		View createReturnInvoiceBtn = view
				.findViewById(R.id.text_view_sales_invoice_menu_item_sales_return_invoice);
		View showCreateShopReturnBtn = view
				.findViewById(R.id.text_view_shop_invoice_menu_item_create_shop_return);

		View createInvoiceInfo = view
				.findViewById(R.id.image_view_task_item_view_create_sales_invoice_info);
		View createReturnInvoiceInfo = view
				.findViewById(R.id.image_view_task_item_view_sales_return_invoice_info);
		View showCreateShopReturnInfo = view
				.findViewById(R.id.image_view_task_item_view_create_shop_return_info);

		if (showCreateShopReturnBtn != null && showCreateShopReturnInfo != null) {
			if (showCreateShopReturnBtn.getVisibility() == View.VISIBLE) {
				actions.put(
						10,
						new TourItemAction(
								10,
								showCreateShopReturnInfo));
			}
		} else {
			if (createInvoiceBtn.getVisibility() == View.VISIBLE) {
				actions.put(
						10,
						new TourItemAction(
								10, createInvoiceInfo));
			} else if (createReturnInvoiceBtn.getVisibility() == View.VISIBLE) {
				actions.put(
						10,
						new TourItemAction(
								10, createReturnInvoiceInfo));
			}
		}
	}

	/**
	 * The intent is not read; the list is just reloaded.
	 */
	private void onCancelColdResult(Intent intent) {
		reloadAdapter();
	}

	private void onDeleteDrataNo(Intent intent) {
		reloadAdapter();
	}

	/**
	 * Called by the receiver after a tour item status update succeeds.
	 */
	private void reloadList() {
		reloadAdapter();
	}

	/**
	 * Activity id and customer data come from the invoice itself, not from this fragment; the
	 * activity id is -1 when the invoice has no tour item activity.
	 */
	private void openNonDefinitiveInvoice(NonDefinitiveInvoice invoice) {
		Intent intent = new Intent(getActivity(),
				ColdNonDefinitiveSalesInvoiceActivity.class);
		intent.putExtra("TOUR_ITEM_ID", this.getTourItem().getId());
		intent.putExtra(
				"TOUR_ITEM_ACTIVITY_ID",
				invoice.getTourItemActivity() != null ? invoice.getTourItemActivity().getId().longValue()
						: -1L);
		intent.putExtra("CUSTOMER_DATA", invoice.getCustomer());
		intent.putExtra("CUSTOMER_ADDRESS_DATA",
				invoice.getCustomerAddress());
		intent.putExtra(
				"COLD_NON_DEFINITIVE_INVOICE_ID",
				invoice.getId());
		intent.putExtra("IS_FROM_TOUR", true);
		startActivity(intent);
	}

	private void openNonDefinitiveOrder(TellaTecData assignment) {
		Intent intent = new Intent(getActivity(),
				ColdNonDefinitiveSalesInvoiceActivity.class);
		// Sort key "1" adds the assignment id, "3" aborts, and any other key opens the editor
		// without an assignment id. For example, "2" starts it with only tour item, activity,
		// customer and IS_FROM_TOUR.
		switch (assignment.getStatus().getSortKey()) {
		case "1":
			intent.putExtra("ORDER_ASSIGNMENT_ID",
					assignment.getId());
			break;
		case "3":
			return;
		}
		intent.putExtra("TOUR_ITEM_ID", this.getTourItem().getId());
		intent.putExtra("TOUR_ITEM_ACTIVITY_ID",
				this.activity.getId());
		intent.putExtra("CUSTOMER_DATA", this.getTourItem()
				.getPlace());
		intent.putExtra("IS_FROM_TOUR", true);
		startActivity(intent);
	}

	/**
	 * Same branching as openNonDefinitiveOrder, but the id goes under SALES_ASSIGNMENT_ID.
	 */
	private void openNonDefinitiveAssignment(SalesAssignment assignment) {
		Intent intent = new Intent(getActivity(),
				ColdNonDefinitiveSalesInvoiceActivity.class);
		switch (assignment.getStatus().getSortKey()) {
		case "1":
			intent.putExtra("SALES_ASSIGNMENT_ID",
					assignment.getId());
			break;
		case "3":
			return;
		}
		intent.putExtra("TOUR_ITEM_ID", this.getTourItem().getId());
		intent.putExtra("TOUR_ITEM_ACTIVITY_ID",
				this.activity.getId());
		intent.putExtra("CUSTOMER_DATA", this.getTourItem()
				.getPlace());
		intent.putExtra("IS_FROM_TOUR", true);
		startActivity(intent);
	}

	/**
	 * Delegates to the host, so it must not be called before onAttach.
	 */
	private ServiceOrder getTourItem() {
		return host.getSurvey();
	}

	/**
	 * The receiver acts on unexecuted-reason results only when their type is in this list. These
	 * are the same three keys the delete branch switches on. A new list is built on each call.
	 */
	private List<String> buildReasonTypes() {
		List<String> reasonTypes = new ArrayList<>();
		reasonTypes.add("4");
		reasonTypes.add("12");
		reasonTypes.add("6");
		return reasonTypes;
	}

	/**
	 * A new helper is created on every open and kept in checkManager. When the survey for this
	 * place is already DONE, the presence flow runs first and the item is dispatched from its
	 * callback. Otherwise the survey opens and the item editor opens only on finish, skipping the
	 * outdated-information check.
	 */
	private void openItem(int itemPosition, ActionItem.ActionType... actions) {
		this.checkManager = new SurveyDistributionDialogHelper();

		// The position comes from the adapter callback and must index a current row.
		final SalesDocument document = adapter.getItem(itemPosition);

		SurveyDialogHelper.CompletionState map = checkManager.getCompletionState(
				getTourItem().getPlace().getId(),
				"3", false);

		// On the DONE path the document goes through dispatchItem, which also honours the action
		// list.
		if (map == SurveyDialogHelper.CompletionState.DONE) {
			PresenceDurations.startTourPresenceFlowNoSchedule(getActivity(),
					getTourItem(), () -> dispatchItem(document, actions));
		} else {
			// The cold definitive listener also calls dispatchItem, so RETURN_INVOICE_WITH_BASE
			// still selects the return editor. A document of any other type opens nothing on this
			// path.
			if (document instanceof ColdDefinitiveInvoiceData) {
				checkManager.openSurvey(getActivity(),
						getTourItem().getPlace(), Boolean.FALSE,
						"3", false, document,
						new SurveyListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onFinish() {
								dispatchItem(document, actions);
							}
						}, null, map);
			} else if (document instanceof SalesAssignment) {
				checkManager.openSurvey(getActivity(),
						getTourItem().getPlace(), Boolean.FALSE,
						"3", false, document,
						new SurveyListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onFinish() {
								openSalesAssignment(
										(SalesAssignment) document);
							}
						}, null, map);
			} else if (document instanceof TellaTecData) {
				checkManager.openSurvey(getActivity(),
						getTourItem().getPlace(), Boolean.FALSE,
						"3", false, document,
						new SurveyListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onFinish() {
								openTellaTec(
										(TellaTecData) document);
							}
						}, null, map);
			}
		}
	}

	/**
	 * Only the first action is inspected; a null or empty array opens the definitive invoice
	 * editor.
	 */
	private void dispatchItem(SalesDocument document,
			ActionItem.ActionType... actions) {
		if (document instanceof ColdDefinitiveInvoiceData) {
			if (actions != null && actions.length > 0
					&& actions[0] == ActionItem.ActionType.RETURN_INVOICE_WITH_BASE) {
				openReturnInvoice((ColdDefinitiveInvoiceData) document);
			} else {
				openColdDefinitiveInvoice((ColdDefinitiveInvoiceData) document);
			}
		} else if (document instanceof SalesAssignment) {
			// The assignment opens only when PelriVoSettings.showOutdatedInformationAlert returns
			// false.
			if (!PelriVoSettings
					.showOutdatedInformationAlert(getActivity()))
				openSalesAssignment((SalesAssignment) document);
		} else if (document instanceof TellaTecData) {
			if (!PelriVoSettings
					.showOutdatedInformationAlert(getActivity()))
				openTellaTec((TellaTecData) document);
		}
	}

	/**
	 * Fields are set directly instead of through an arguments Bundle. After the fragment is
	 * recreated only the activity survives (via onCreate), and returnActivity stays null.
	 */
	public static TourItemListFragment create(Assignment2 activity,
			Assignment2 returnActivity) {
		TourItemListFragment towItemList = new TourItemListFragment();
		towItemList.returnActivity = returnActivity;
		towItemList.activity = activity;
		return towItemList;
	}

	/**
	 * When no adapter exists yet, builds one with the same three action handlers as
	 * onActivityCreated and attaches it; otherwise asks the existing adapter to refresh.
	 */
	public void reloadAdapter() {
		if (this.adapter == null) {
			this.adapter = new TourItemAdapter(getTourItem(),
					this.activity, new SalesAssignmentActionHandler(
							getActivity(), getTourItem(), this.activity),
					new TellaTecActions(getActivity(), getTourItem(),
							this.activity), new UnexecutedReasonActions(getActivity(),
							getTourItem(), this.activity));

			recyclerView.setAdapter(adapter);
		} else {
			this.adapter.refresh();
		}
	}

	/**
	 * Forwards the actions so dispatchItem can choose between the return and definitive editors.
	 */
	@Override
	public void updateItems(int itemPosition, ActionItem.ActionType... actions) {
		openItem(itemPosition, actions);
	}

	/**
	 * Returns null when the list is empty, when no visible row yields a target, or when a lookup
	 * throws BusinessException. Only fully visible rows count.
	 */
	@Override
	@Nullable
	public List<TourItemAction> getVisibleItems() {
		List<TourItemAction> invoiceActions = null;
		if (adapter.getItemCount() > 0) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
					.getLayoutManager();
			// With no fully visible row both positions are RecyclerView.NO_POSITION (-1). The loop
			// then runs once for -1, findViewByPosition returns null, and that row is skipped.
			int firstVisibleItemPosition = linearLayoutManager
					.findFirstCompletelyVisibleItemPosition();
			int lastVisibleItemPosition = linearLayoutManager
					.findLastCompletelyVisibleItemPosition();

			try {
				// The current tour id is fetched once and passed to every findTourItem lookup in
				// the loop.
				Long invoiceId = tourItemService.getCurrentTourId();
				SparseArray<TourItemAction> actions = new SparseArray<>();
				for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; ++i) {
					if (linearLayoutManager.findViewByPosition(i) instanceof ViewGroup) {
						ViewGroup itemView = (ViewGroup) linearLayoutManager
								.findViewByPosition(i);
						BaseEntity baseEntity = this.adapter.getItem(i);
						// A row with a tour item record gets the info icon target (key 10), plus
						// the button target (key 3) when its status sort key is "6" or "5". A row
						// without one gets only key 3.
						if (baseEntity instanceof SalesAssignment) {
							if (this.tourItemService
									.findTourItem(invoiceId, getTourItem()
											.getPlace().getId(), this.activity
											.getStatus().getId(), baseEntity) != null) {
								addMarkerPair(itemView, actions);
								if (((SalesAssignment) baseEntity).getStatus().getSortKey()
										.equals("6")
										|| ((SalesAssignment) baseEntity)
												.getStatus().getSortKey().equals("5")) {
									addSingleMarker(itemView, actions);
								}
							} else {
								addSingleMarker(itemView, actions);
							}
						} else if (baseEntity instanceof TellaTecData) {
							if (this.tourItemService
									.findTourItem(invoiceId, getTourItem()
											.getPlace().getId(), this.activity
											.getStatus().getId(), baseEntity) != null) {
								addMarkerPair(itemView, actions);
								if (((TellaTecData) baseEntity)
										.getStatus().getSortKey().equals("6")
										|| ((TellaTecData) baseEntity)
												.getStatus().getSortKey().equals("5")) {
									addSingleMarker(itemView, actions);
								}
							} else {
								addSingleMarker(itemView, actions);
							}
						} else if (baseEntity instanceof ColdDefinitiveInvoiceData) {
							// Cold definitive invoices with a tour item record get only the key 10
							// target.
							if (this.tourItemService
									.findTourItem(invoiceId, getTourItem()
											.getPlace().getId(), this.activity
											.getStatus().getId(), baseEntity) != null) {
								addMarkerPair(itemView, actions);
							} else {
								addSingleMarker(itemView, actions);
							}
						}
					}
				}
				// SparseArray values come out in ascending key order, so the list holds at most
				// two entries, the key 3 target before the key 10 target.
				if (actions.size() > 0) {
					invoiceActions = new ArrayList<>();
					for (int k = 0; k < actions.size(); ++k) {
						invoiceActions.add(actions.valueAt(k));
					}
				}
			} catch (BusinessException e) {
				e.printStackTrace();
			}
		}
		return invoiceActions;
	}

	@Override
	public int getTitleRes() {
		return R.string.tour_items;
	}

	/**
	 * An empty action array makes dispatchItem open a cold definitive invoice in its normal editor
	 * rather than the return editor.
	 */
	@Override
	public void onDetail(int itemPosition) {
		openItem(itemPosition, new ActionItem.ActionType[0]);
	}

	/**
	 * Depends on recyclerView from onCreateView and on host from onAttach. Setting the selection
	 * listener is what routes row taps to onDetail and updateItems.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
				getContext());
		DividerItemDecoration divider = new DividerItemDecoration(getContext(),
				DividerItemDecoration.VERTICAL);
		recyclerView.addItemDecoration(divider);
		adapter = new TourItemAdapter(getTourItem(),
				activity, new SalesAssignmentActionHandler(getActivity(),
						getTourItem(), activity), new TellaTecActions(
						getActivity(), getTourItem(), activity),
				new UnexecutedReasonActions(getActivity(), getTourItem(), activity));
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		this.adapter.setSelectionListener(this);
		attachItemListener();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException when the hosting context does not implement SurveyHost.
		this.host = ((SurveyHost) context);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without saved state the activity passed to create is kept. On restore, a failed reload
		// leaves activity null while savedActivityId still keeps the id.
		if (savedInstanceState != null) {
			Long id = savedInstanceState
					.getLong("TOUR_ITEM_ACTIVITY_ID");
			savedActivityId = id;
			try {
				this.activity = this.tourItemService.getActivity(id);
			} catch (BusinessException e) {
			}
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated unattached; only the RecyclerView reference is kept for later
		// setup.
		View v = inflater.inflate(R.layout.fragment_tour_item_list, container,
				false);
		this.recyclerView = ((RecyclerView) v.findViewById(R.id.tour_item_list));
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here means broadcasts are handled only while the fragment is resumed.
		if (resultReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(resultReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (resultReceiver == null) {
			resultReceiver = new TourItemResultReceiver();
		}
		// Registers the four actions handled by TourItemResultReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("REQUEST_RESULT");
		filter.addAction("com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC");
		filter.addAction("com.sg.norsalor.DO_AFTER_CANCEL_DELIVERY_SALES_DOC");
		filter.addAction("com.sg.norsalor.DO_AFTER_CHANGE_UNEXECUTED_REASON_DOC");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				resultReceiver, filter);
		// Reloading on every resume refreshes the rows after an editor activity returns.
		reloadAdapter();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Falls back to the restored id when activity could not be reloaded.
		outState.putLong("TOUR_ITEM_ACTIVITY_ID", this.activity != null ? this.activity.getId() : savedActivityId);
	}

	/**
	 * REQUEST_RESULT broadcasts are routed by their ACTION_TYPE extra; the other three actions
	 * only reload the adapter.
	 */
	private class TourItemResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"REQUEST_RESULT")) {
				String actionType = intent
						.getStringExtra("ACTION_TYPE");
				if ((actionType != null)
						&& (actionType.equalsIgnoreCase("DELETE_COLD_NON_DEFINITIVE_SALES_INVOICE_DATA"))) {
					// EXTRA_RESULT_CODE defaults to 2, so a broadcast without a code takes the
					// error branch: it reloads, and shows a dialog only if the error message is
					// non-empty.
					int resultCode = intent.getIntExtra(
							"EXTRA_RESULT_CODE", 2);
					switch (resultCode) {
					case 1:
						// For result code 1 the list reloads only when a callback intent is
						// attached.
						if ((Intent) intent
								.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA") != null) {
							onDeleteDrataNo(intent);
						}
						break;
					case 2:
						reloadAdapter();
						String error = intent
								.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
						if ((error != null) && (!error.equalsIgnoreCase(""))) {
							String errorDetail = intent
									.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
							UiHelper.showDetailedDialog(getActivity(),
									R.string.error_in_delete_sales_doc_title,
									error, errorDetail);
						}
						break;
					}
				} else if ((actionType != null)
						&& (actionType
								.equalsIgnoreCase("ACTION_TYPE_CANCEL_COLD_NON_DEFINITIVE_INVOICE"))) {
					// Same handling as the delete branch, with a cancel-specific error title.
					int resultCode = intent.getIntExtra(
							"EXTRA_RESULT_CODE", 2);
					switch (resultCode) {
					case 1:
						if ((Intent) intent
								.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA") != null) {
							onCancelColdResult(intent);
						}
						break;
					case 2:
						reloadAdapter();
						String error = intent
								.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
						if ((error != null) && (!error.equalsIgnoreCase(""))) {
							String errorDetail = intent
									.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
							UiHelper.showDetailedDialog(getActivity(),
									R.string.error_in_cancel_sales_doc_title,
									error, errorDetail);
						}
						break;
					}
				} else if ((actionType != null)
						&& (actionType.equalsIgnoreCase("SEND_UNEXECUTED_REASON_DATA"))) {
					int resultCode = intent.getIntExtra(
							"EXTRA_RESULT_CODE", 2);
					// The callback intent carries the reason type and the PriceInfo whose rule is
					// updated. Types not in buildReasonTypes are ignored.
					Intent callbackIntent = (Intent) intent
							.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
					if (callbackIntent != null) {
						String reasonType = (String) callbackIntent
								.getSerializableExtra("UNEXECUTED_REASON_TYPE");
						if ((reasonType != null)
								&& (TourItemListFragment.this.buildReasonTypes()
										.contains(reasonType))) {
							switch (resultCode) {
							// On success the rule's tour item status becomes "2" and the list
							// reloads; a failed update shows the exception message.
							case 1:
								PriceInfo priceInfo = (PriceInfo) callbackIntent
										.getSerializableExtra("UNEXECUTED_REASON_RESULT");
								if (priceInfo != null) {
									try {
										TourItemListFragment.this.tourItemService
												.updateTourItemStatus(priceInfo
														.getRule().getId(), "2");
										reloadList();
									} catch (BusinessException e) {
										UiHelper.showSimpleMessageDialog(
												TourItemListFragment.this
														.getActivity(),
												R.string.message_title,
												e.getMessage());
									}
								}
								break;
							case 2:
								String error = intent
										.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
								// On error the status becomes "4" only when
								// SERVICE_RESULT_EXCEPTION_CODE is 1. Any other code, including
								// the default -1, changes nothing and does not reload.
								int exceptionCode = intent
										.getIntExtra(
												"SERVICE_RESULT_EXCEPTION_CODE",
												-1);
								if (exceptionCode == 1) {
									priceInfo = (PriceInfo) callbackIntent
											.getSerializableExtra("UNEXECUTED_REASON_RESULT");
									if (priceInfo != null)
										try {
											TourItemListFragment.this.tourItemService.updateTourItemStatus(
															priceInfo
																	.getRule()
																	.getId(),
															"4");
											reloadList();
											UiHelper.showSimpleMessageDialog(
													TourItemListFragment.this
															.getActivity(),
													R.string.message_title,
													error);
										} catch (BusinessException e) {
											UiHelper.showSimpleMessageDialog(
													TourItemListFragment.this
															.getActivity(),
													R.string.message_title,
													e.getMessage());
										}
								}
								break;
							}
						}
					}
				} else if ((actionType != null)
						&& (actionType
								.equalsIgnoreCase("DELETE_UNEXECUTED_REASON_DATA"))) {
					int resultCode = intent.getIntExtra(
							"EXTRA_RESULT_CODE", 2);
					Intent callbackIntent = (Intent) intent
							.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
					if (callbackIntent != null) {
						String reasonType = (String) callbackIntent
								.getSerializableExtra("UNEXECUTED_REASON_TYPE");
						if ((reasonType != null)
								&& (TourItemListFragment.this.buildReasonTypes()
										.contains(
												reasonType))) {
							// On success a handler matching the reason type applies the reason to
							// the rule and the adapter reloads; a BusinessException shows a dialog
							// instead.
							switch (resultCode) {
							case 1:
								PriceInfo priceInfo = (PriceInfo) callbackIntent
										.getSerializableExtra("UNEXECUTED_REASON_RESULT");
								UnexecutedReasonBase service = null;
								boolean allowEdit = true;
								try {
									// Reason type "6" builds the handler from the rule's channel
									// and owner.
									if (reasonType
											.equalsIgnoreCase("6")) {
										ValdeVelCancelDelivery service2 = new ValdeVelCancelDelivery(
												ServiceLocator.getColdDefinitiveInvoiceService(),
												priceInfo
														.getRule().getChannel(),
												priceInfo.getRule().getOwner()
														.getTourItem(),
												priceInfo.getRule().getOwner(),
												TourItemListFragment.this
														.getActivity());

										service = service2;
									} else if (reasonType
											.equalsIgnoreCase("4")) {
										// Editing is turned off when the reviewer's status is
										// SALES_ASSIGNMENT_STATUS_TYPE with sort key "3". Such a
										// reviewer gets allowEdit false, and any other status
										// keeps it true.
										NamedEntry status = priceInfo
												.getRule().getReviewer().getStatus();
										String code = status.getCode();
										String sortKey = status.getSortKey();
										if ((code.equals("SALES_ASSIGNMENT_STATUS_TYPE"))
												&& (sortKey.equals("3")))
											allowEdit = false;

										SalesAssignmentActivity2 service2 = new SalesAssignmentActivity2(
												ServiceLocator
														.getSalesAssignmentService(),
												priceInfo
														.getRule().getReviewer(),
												priceInfo.getRule().getOwner()
														.getTourItem(),
												priceInfo.getRule().getOwner(),
												TourItemListFragment.this
														.getActivity(),
												allowEdit);

										service = service2;
									} else if (reasonType
											.equalsIgnoreCase("12")) {
										// Same rule for reason type "12", checked on the source's
										// ORDER_ASSIGNMENT_STATUS_TYPE status.
										NamedEntry status = priceInfo
												.getRule().getSource().getStatus();
										String code = status.getCode();
										String sortKey = status.getSortKey();
										if ((code.equals("ORDER_ASSIGNMENT_STATUS_TYPE"))
												&& (sortKey.equals("3")))
											allowEdit = false;

										ReasonEditTask service2 = new ReasonEditTask(
												ServiceLocator.getTellaTecService(),
												priceInfo.getRule().getSource(),
												priceInfo.getRule().getOwner()
														.getTourItem(),
												priceInfo.getRule().getOwner(),
												TourItemListFragment.this
														.getActivity(),
												allowEdit);

										service = service2;
									}
									// The reason type was already checked against
									// buildReasonTypes, so one of the three branches above has set
									// service.
									service.applyReason(priceInfo
											.getRule());
									reloadAdapter();
								} catch (BusinessException e1) {
									UiHelper.showSimpleMessageDialog(
											TourItemListFragment.this
													.getActivity(),
											R.string.error_in_change_shop_state_title,
											e1.getMessage());
								}
								break;
							// On error the list reloads first, then the detailed dialog appears
							// only for a non-empty message.
							case 2:
								reloadAdapter();
								String error = intent
										.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
								if ((error != null)
										&& (!error.equalsIgnoreCase(""))) {
									String errorDetail = intent
											.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");

									UiHelper.showDetailedDialog(
											getActivity(),
											R.string.error_in_change_shop_state_title,
											error, errorDetail);
								}
								break;
							}
						}
					}
				}
			} else if (intent.getAction().equals(
					"com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC")) {
				// A finished delete reloads the list just as a successful delete result does.
				onDeleteDrataNo(intent);
			} else if (intent.getAction().equals(
					"com.sg.norsalor.DO_AFTER_CHANGE_UNEXECUTED_REASON_DOC")) {
				reloadAdapter();
			} else if (intent.getAction().equals(
					"com.sg.norsalor.DO_AFTER_CANCEL_DELIVERY_SALES_DOC"))
				reloadAdapter();
		}
	}
}
