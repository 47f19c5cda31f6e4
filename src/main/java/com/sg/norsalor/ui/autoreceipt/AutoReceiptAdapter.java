/*
 * Backs the receipt screen's list of a customer's payable sales documents, pairing each row with
 * the receipt process record that refers to it. A background LoadDataTask gathers list containers,
 * cold and non-definitive invoices, invoice summaries and open orders. It links records to them,
 * adds a draft row for the first record tied to no document, sorts, drops documents with a payment
 * agreement, then swaps both lists in. Binding finds each row's record through findRecordFor and
 * picks one of four holder types from getItemViewType. Selection by checkbox or long press goes
 * through setItemSelected, which opens or closes an ActionMode alongside SelectionTracker, while
 * swipe actions go to TourItemActionHandler and fall back to ReceiptActionListener.
 */
package com.sg.norsalor.ui.autoreceipt;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Booking;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.Customer2;
import app.model2.ExtendedSalesDocument;
import app.model2.InvoiceSummary2;
import app.model2.ListContainer;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.Order4;
import app.model2.OrderView;
import app.model2.ProcessRecord;
import app.model2.ReturnInvoiceReplacedRecord;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;
import app.model2.Ticket;

import app.util.AppUtils;
import util.StringUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;

import app.ui.helpers.UiHelper;
import app.ui.base.DelegatingRecyclerAdapter;
import app.swipe.SwipeViewHolder;
import app.action.ActionItem;
import app.selection.SelectableList;
import app.selection2.SelectableHolder;
import app.selection2.SelectionTracker;
import app.sales.ServiceLocator;
import app.receipt.ReceiptCalculator;
import app.state.ReadinessChecks;

import app.service.CustomerRepository;
import app.service.CustomerService;
import app.service.DocumentService2;
import app.service.InventoryService;
import app.service.PriceListService2;
import app.service.ReportRepository;
import app.service.SalesService2;
import app.service.StockService;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemActionHandler;
import com.sg.norsalor.ui.tour.touritem.TourChangeListener;

import java.util.Objects;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Returns itself from getMenu as the SelectableList, and as a TourChangeListener reloads whenever
 * the assignment changes. documents and processRecords are replaced together only in
 * LoadDataTask.onPostExecute, so a row and its record always come from the same load.
 */
public class AutoReceiptAdapter extends DelegatingRecyclerAdapter<AutoReceiptAdapter.BaseViewHolder> implements
		SelectableList, TourChangeListener {
	/**
	 * Rows in display order; an index here is the adapter position, the selection key and the tag
	 * stored on each holder's rootView. This class replaces the list after a load and never edits
	 * it in place.
	 */
	private List<ExtendedSalesDocument> documents;
	/**
	 * Receipt records of the current assignment; findRecordFor scans it on every bind, so a row's
	 * record is looked up again each time rather than cached on the holder.
	 */
	private List<ProcessRecord> processRecords;
	/**
	 * Read by LoadDataTask off the main thread and by the booking lookups; setAssignment only
	 * stores it, while onTourUpdated also reloads.
	 */
	private Assignment2 assignment;
	/**
	 * Contextual action bar callback built in the constructor; it shares selectionState with this
	 * adapter and routes the bar's menu items to selectAll-style selection and to
	 * SelectionCallback.
	 */
	private final app.selection2.SelectionCallback actionModeCallback;
	private final ServiceOrder serviceOrder;
	private final Customer2 customer;
	private final BaseActivity activity;
	/**
	 * Selection is keyed by position, not by document, and is not cleared when a load replaces
	 * documents.
	 */
	SelectionTracker selectionState;
	SelectionCallback selectionCallback;
	/**
	 * Set by setItemSelected on the first selection and reset to null by clearActionMode, so a
	 * non-null value means a bar opened by this adapter is still showing.
	 */
	private ActionMode actionMode;
	private final StockService stockService;
	private final ReportRepository reportRepository;
	private final SalesService2 salesService;
	private final CustomerService customerService;
	private final PriceListService2 priceListService;
	private final CustomerRepository customerRepository;
	private final InventoryService inventoryService;
	/**
	 * Optional; setItemType uses it only after the tour handler rejects an action type with
	 * UnsupportedOperationException.
	 */
	private ReceiptActionListener receiptActionListener;

	/**
	 * Supplies the swipe menu items and handles chosen actions; it receives the documents and
	 * records after every load.
	 */
	private final TourItemActionHandler tourItemActionHandler;

	/**
	 * Services come from ServiceLocator. loadData starts before tourItemActionHandler is assigned;
	 * of the task's code, only onPostExecute touches the handler, and it runs after doInBackground
	 * finishes.
	 */
	public AutoReceiptAdapter(Activity activity, ServiceOrder serviceOrder, Assignment2 assignment, Customer2 customer, final SelectionCallback selectionCallback) {
		this.activity = (BaseActivity)activity;
		this.selectionState = new SelectionTracker();
		this.stockService = ServiceLocator.getStockService();
		this.reportRepository = ServiceLocator.getReportRepository();
		this.salesService = ServiceLocator.getSalesService2();
		this.customerService = ServiceLocator.getCustomerService();
		this.priceListService = ServiceLocator.getPriceListService2();
		// Starts empty so getItemCount is zero until the first load publishes its result.
		this.documents = new ArrayList<>();
		this.customerRepository = ServiceLocator.getCustomerRepository();
		this.inventoryService = ServiceLocator.getInventoryService();
		this.processRecords = new ArrayList<>();

		this.serviceOrder = serviceOrder;
		this.assignment = assignment;
		this.customer = customer;

		this.selectionCallback = selectionCallback;

		loadData();

		tourItemActionHandler = new TourItemActionHandler(activity, serviceOrder, assignment, this);

		// Extends the selection2 callback so its base methods keep selectionState in step with the
		// bar; each override calls super first.
		actionModeCallback = new app.selection2.SelectionCallback(selectionState) {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				super.onCreateActionMode(mode, menu);
				mode.getMenuInflater().inflate(R.menu.delete_confirm, menu);
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				super.onDestroyActionMode(mode);
				// Closing the bar by any route also ends selection mode here and drops the stored
				// reference; a later clearActionMode call then finds null and does nothing.
				clearActionMode();
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
				// Goes through setItemSelected for every position, which skips rows that
				// isSelectable rejects, so only eligible rows end up selected.
				case R.id.select_all:
					int c = getItemCount();
					for (int i = 0; i < c; i++)
						setItemSelected(i, true);
					return true;
				// Both actions leave the bar open and hand off to the constructor's
				// SelectionCallback: delete triggers refreshSettlement and ok triggers
				// onSettleClick.
				case R.id.delete:
					selectionCallback.refreshSettlement();
					return true;
				case R.id.ok:
					selectionCallback.onSettleClick();
					return true;
				default:
					return false;
				}
			}
		};
	}

	/**
	 * Sums the code of each step of the document's record as a decimal, so codes "10.50" and
	 * "4.25" give 14.75; no record gives zero. A code that is not a decimal string makes new
	 * BigDecimal throw NumberFormatException.
	 */
	private BigDecimal sumPaid(ExtendedSalesDocument document) {
		BigDecimal result = BigDecimal.ZERO;
		ProcessRecord record = findRecordFor(document);
		if (record != null) {
			// the receipt's items, their amounts as the receipt DAO reads them (steps, code)
			for (Ticket ticket : record.getSteps()) {
				result = result.add(new BigDecimal(ticket.getCode()));
			}
		}
		return result;
	}

	/**
	 * Picks the amount by type: InvoiceSummary2 uses its total amount, OrderView the gross of its
	 * latest invoice info, and every other document parses getNetPrice as a decimal string.
	 */
	private BigDecimal calculateTotal(ExtendedSalesDocument document) {
		BigDecimal result = BigDecimal.ZERO;
		if (document instanceof InvoiceSummary2) {
			result = result.add(((InvoiceSummary2) document).getTotalAmount());
		} else if (document instanceof OrderView) {
			result = result.add(((OrderView) document).getLatestInvoicesInfoData().getGross());
		} else {
			result = result.add(new BigDecimal(document.getNetPrice()));
		}
		return result;
	}

	/**
	 * Total minus paid, floored at zero: total 100 with paid 30 gives 70, while paid 120 gives 0
	 * rather than -20.
	 */
	private BigDecimal calculateOutstanding(ExtendedSalesDocument document) {
		return calculateTotal(document).subtract(sumPaid(document)).max(BigDecimal.ZERO);
	}

	/**
	 * Called after the click has already toggled the box, so its new checked state is passed on as
	 * the wanted selection.
	 */
	private void onCheckBoxClicked(int position, BaseInvoiceHolder holder,
			View v) {
		CheckBox cb = holder.checkBox;
		setItemSelected(position, cb.isChecked());

	}

	/**
	 * Icon, text and tint always follow the record's state; the remaining views depend on whether
	 * the state code is "3" or "2". Because holders are recycled, every view this method touches
	 * is set to visible or gone on every path.
	 */
	private void bindStatusViews(BaseInvoiceHolder holder, ProcessRecord record) {
		DocumentService2 documentService = ServiceLocator.getDocumentService();
		NamedEntry state = null;
		NamedEntry status = null;
		if (record != null) {
			state = record.getState();
			status = record.getStatus();
		}
		holder.statusIcon.setImageResource(UiHelper.getStatusIconResId(state));
		holder.statusText.setText(UiHelper.getStatusTextResId(state));
		// Hidden first so each branch below only has to show it when needed.
		holder.statusView.setVisibility(View.GONE);
		holder.statusText.setTextColor(activity.getResources().getColor(
				UiHelper.getStatusTintResId(state)));
		// No record, or a state code other than "3" and "2": no booking is looked up, and only the
		// status view may show, coloured by the record's status.
		if (state == null
				|| (!state.getCode().equals("3") && !state.getCode()
						.equals("2"))) {
			holder.infoPanel.setVisibility(View.GONE);
			holder.approverText.setVisibility(View.GONE);
			holder.remarkText.setVisibility(View.GONE);
			holder.statusBackground.setVisibility(View.GONE);
			if (status != null) {
				holder.statusView.setVisibility(View.VISIBLE);
				UiHelper.setStatusBackgroundColor(status,
						holder.statusView);
			}
		} else {
			holder.statusView.setVisibility(View.GONE);
			try {
				// Looks up the booking for the current tour, this customer, the assignment's
				// status id and the record id; the same lookup runs in isSelectable.
				Booking booking = documentService.findTourItem(
						documentService.getTourId(),
						customer.getId(), assignment.getStatus().getId(),
						record.getId());
				if (booking != null) {
					holder.approverText.setVisibility(View.VISIBLE);
					String approverText = activity
							.getString(R.string.approver);
					// Fills the approver string resource's format placeholder with the approver's
					// text.
					approverText = String.format(approverText, booking.getApprover()
							.getText());
					holder.approverText.setText(approverText);
					holder.statusBackground.setVisibility(View.VISIBLE);
					// A null or empty remark hides both the info panel and the remark line.
					if (booking.getRemark() == null || booking.getRemark().isEmpty()) {
						holder.infoPanel.setVisibility(View.GONE);
						holder.remarkText.setVisibility(View.GONE);
					} else {
						holder.infoPanel.setVisibility(View.VISIBLE);
						holder.remarkText.setVisibility(View.VISIBLE);
						String remarkText = activity.getString(R.string.remark);
						remarkText = String.format(remarkText, booking.getRemark());
						holder.remarkText.setText(remarkText);
					}
					UiHelper.setStatusBackgroundColor(
										booking.getStatus(),
										holder.statusBackground);
				} else {
					holder.infoPanel.setVisibility(View.GONE);
					holder.approverText.setVisibility(View.GONE);
					holder.remarkText.setVisibility(View.GONE);
					holder.statusBackground.setVisibility(View.GONE);
				}
				// For state code "2" the status view is shown again, coloured by the record's
				// status, alongside any booking details; for "3" it stays hidden.
				if(state.getCode().equals("2")){
					holder.statusView.setVisibility(View.VISIBLE);
					UiHelper.setStatusBackgroundColor(
							status,
							holder.statusView);
				}
			} catch (BusinessException e) {
				holder.infoPanel.setVisibility(View.GONE);
				holder.approverText.setVisibility(View.GONE);
				holder.remarkText.setVisibility(View.GONE);
				holder.statusBackground.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Keeps the checkbox in step with both the tracker and eligibility; a position still held as
	 * selected after its row became ineligible is unselected in the tracker here. The box is
	 * disabled when the row cannot be selected.
	 */
	private void bindCheckBox(BaseInvoiceHolder holder, int position,
			ExtendedSalesDocument document, ProcessRecord record) {
		boolean selected = selectionState.isSelected(position);
		boolean selectable = isSelectable(document, record);
		if (selected && !selectable) {
			selected = false;
			selectionState.setSelected(position, selected);
		}
		holder.checkBox.setChecked(selected);
		holder.checkBox.setEnabled(selectable);
		if (selectable) {
			holder.checkBox.setOnClickListener(v -> onCheckBoxClicked(position, holder, v));

		}
	}

	@Override
	public void removeItem(int position) {

	}

	/**
	 * Offers the action to the tour handler first; an UnsupportedOperationException means the
	 * handler does not take that type. EDIT_RECEIPT and REGISTER_RECEIPT then go to onItemClick,
	 * DETAIL to onItemInfoClick, and other types are dropped. The action bar is closed afterwards
	 * unless something else throws.
	 */
	@Override
	public void setItemType(int position, ActionItem.ActionType type) {
		try {
			tourItemActionHandler.onActionSelected(type, position);
		} catch (UnsupportedOperationException ex) {
			if ((type == ActionItem.ActionType.EDIT_RECEIPT
					|| type == ActionItem.ActionType.REGISTER_RECEIPT) && receiptActionListener != null) {
				receiptActionListener.onItemClick(position);
			} else if (type == ActionItem.ActionType.DETAIL) {
				if (receiptActionListener != null) {
					receiptActionListener.onItemInfoClick(position);
				}
			}
		}

		clearActionMode();
	}

	/**
	 * Safe to call repeatedly: once actionMode is null a second call does nothing.
	 */
	public void clearActionMode() {
		if (actionMode != null) {
			actionMode.finish();
			selectionState.setSelectionMode(false);
			actionMode = null;
		}
	}

	public ExtendedSalesDocument getItem(int position) {
		return documents.get(position);
	}

	/**
	 * Each document type is matched by its id against a different reference of the record:
	 * container, address, contact, bank, or for orders the document id against the latest invoice
	 * info id. The first match wins, and no match gives null. The draft row gets the first record
	 * with all five references null, the same rule findUnlinkedRecord used to build it, so the
	 * draft maps back to its source record.
	 */
	public ProcessRecord findRecordFor(ExtendedSalesDocument document) {
		ProcessRecord result = null;
		if (document instanceof ListContainer) {
			for (ProcessRecord r : processRecords) {
				if (r.getContainer() != null
						&& r.getContainer().getId().equals(document.getId())) {
					result = r;
					break;
				}
			}
		} else if (document instanceof ColdDefinitiveInvoiceData) {
			for (ProcessRecord r : processRecords) {
				if (r.getAddress() != null
						&& r.getAddress().getId().equals(document.getId())) {
					result = r;
					break;
				}
			}
		} else if (document instanceof NonDefinitiveInvoice) {
			for (ProcessRecord r : processRecords) {
				if (r.getContact() != null
						&& r.getContact().getId().equals(document.getId())) {
					result = r;
					break;
				}
			}
		} else if (document instanceof InvoiceSummary2) {
			for (ProcessRecord r : processRecords) {
				if (r.getBank() != null
						&& r.getBank().getId().equals(document.getId())) {
					result = r;
					break;
				}
			}
		} else if (document instanceof OrderView) {
			Order4 o = ((OrderView) document).getLatestInvoicesInfoData();
			for (ProcessRecord r : processRecords) {
				if (r.getDocument() != null
						&& r.getDocument().getId().equals(o.getId())) {
					result = r;
					break;
				}
			}
		} else if (document instanceof ReturnInvoiceReplacedRecord) {
			for (ProcessRecord r : processRecords) {
				if (r.getContainer() == null && r.getContact() == null && r.getAddress() == null
						&& r.getBank() == null && r.getDocument() == null) {
					result = r;
					break;
				}
			}
		}
		return result;
	}

	public List<Integer> getSelectedPositions() {
		return selectionState.getSelectedPositions();
	}

	/**
	 * Returns the field itself, so callers see the list currently bound.
	 */
	public List<ExtendedSalesDocument> getDocuments() {
		return documents;
	}

	/**
	 * View types 0 to 3 follow getItemViewType and pair with getLayoutRes; any other type throws.
	 */
	@Override
	public BaseViewHolder createViewHolder(LinearLayout itemView, int viewType) {
		switch (viewType) {
		case 0:
			return new InvoiceHolder(itemView);
		case 1:
			return new InvoiceSummary2Holder(itemView);
		case 2:
			return new OrderViewHolder(itemView);
		case 3:
			return new ReturnInvoiceHolder(itemView);
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * A document with payable explicitly false or with a payment agreement is rejected; a null
	 * payable counts as payable. For a record of type code RECEIPT_STATUS_TYPE, sort key "1" or
	 * "3" rejects. Sort key "2" rejects when the status sort key is also "2", when a booking
	 * exists or when the lookup fails. Anything else, including no record, is selectable: for
	 * example, type key "2" with status key "1" and no booking gives true.
	 */
	public boolean isSelectable(ExtendedSalesDocument document,
			ProcessRecord record) {
		if (document.getPayable() != null && !document.getPayable()) {
			return false;
		}
		if (document.hasPaymentAgreement()) {
			return false;
		}

		if (record != null) {
			NamedEntry state = record.getType();
			String stateType = state.getCode();
			String stateVal = state.getSortKey();
			NamedEntry status = record.getStatus();

			if (stateType.equals("RECEIPT_STATUS_TYPE")) {
				if (stateVal.equals("1") || stateVal.equals("3"))
					return false;
				else if (stateVal.equals("2")) {
					if (status.getSortKey().equals("2"))
						return false;
					try {
						DocumentService2 documentService = ServiceLocator
								.getDocumentService();
						Booking booking = documentService.findTourItem(
								documentService.getTourId(),
								customer.getId(), assignment.getStatus().getId(),
								record.getId());
						if (booking != null)
							return false;
					} catch (BusinessException e) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Each call starts a new LoadDataTask; the visible lists change only when that task's
	 * onPostExecute runs.
	 */
	public void loadData() {
		new LoadDataTask().execute();
	}

	/**
	 * The position is stored as rootView's tag before binding because the holders read it back
	 * with getTag to bind the checkbox and selection state. The casts rely on the view type
	 * matching the holder class that createViewHolder made.
	 */
	@Override
	public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		ExtendedSalesDocument document = documents.get(position);
		ProcessRecord record = findRecordFor(document);
		holder.rootView.setTag(position);
		switch (holder.getItemViewType()) {
		case 0:
			((InvoiceHolder) holder).bind(document, record);
			break;
		case 1:
			((InvoiceSummary2Holder) holder).bind(document, record);
			break;
		case 2:
			((OrderViewHolder) holder).bind(document, record);
			break;
		case 3:
			((ReturnInvoiceHolder) holder).bind(document, record);
			break;
		default:
			break;
		}
	}

	/**
	 * Same as the action bar's select_all item; ineligible rows are skipped by setItemSelected.
	 */
	public void selectAll() {
		int c = getItemCount();
		for (int i = 0; i < c; i++)
			setItemSelected(i, true);
	}


	/**
	 * Positions that isSelectable rejects are ignored for both selecting and deselecting.
	 * Selecting opens the action bar if none is open, and removing the last selection closes it.
	 * While in selection mode the title shows the count, for example "3 " followed by the selected
	 * string.
	 */
	public void setItemSelected(int position, boolean selected) {
		ExtendedSalesDocument document = documents.get(position);
		ProcessRecord record = findRecordFor(document);
		if (!isSelectable(document, record))
			return;
		if (selected) {
			if (actionMode == null)
				actionMode = activity.startSupportActionMode(actionModeCallback);
			selectionState.setSelected(position, true);
		} else {
			selectionState.setSelected(position, false);
			if (selectionState.getSelectedPositions().size() == 0)
				clearActionMode();
		}
		if (selectionState.isSelectionMode())
			actionMode.setTitle(selectionState.getSelectedPositions().size() + " "
					+ activity.getString(R.string.selected));
	}

	@Override
	public int getItemCount() {
		return documents.size();
	}

	/**
	 * Type 0 covers the three invoice-like documents, 1 invoice summaries and 2 orders. 3 catches
	 * everything else, which from the loader is only the ReturnInvoiceReplacedRecord draft row.
	 */
	@Override
	public int getItemViewType(int position) {
		ExtendedSalesDocument document = documents.get(position);
		if (document instanceof NonDefinitiveInvoice
				|| document instanceof ColdDefinitiveInvoiceData
				|| document instanceof ListContainer)
			return 0;
		else if (document instanceof InvoiceSummary2)
			return 1;
		else if (document instanceof OrderView)
			return 2;
		else
			return 3;
	}

	public void setActionListener(ReceiptActionListener listener) {
		this.receiptActionListener = listener;
	}

	/**
	 * Only stores the value; call loadData, or use onTourUpdated, to refresh the rows.
	 */
	public void setAssignment(Assignment2 assignment) {
		this.assignment = assignment;
	}

	/**
	 * Builds the row list off the main thread from the adapter's fields and publishes it together
	 * with loadedRecords in onPostExecute, so the adapter never sees a half-built list.
	 */
	private class LoadDataTask extends
			AsyncTask<Void, Void, List<ExtendedSalesDocument>> {

		/**
		 * Starts as the adapter's current records, so when no assignment is set the existing
		 * records are kept and linked again.
		 */
		private List<ProcessRecord> loadedRecords = processRecords;

		@Override
		protected List<ExtendedSalesDocument> doInBackground(Void... voids) {
			// A failed receipt listing leaves an empty record list rather than stopping the load.
			if (assignment != null)
				try {
					loadedRecords = inventoryService.listReceiptsByActivity(
							assignment.getId(), true, true);
				} catch (BusinessException e) {
					loadedRecords = new ArrayList<>();
				}
			// List containers and orders are gathered for every load; cold invoices,
			// non-definitive invoices and summaries only when there is a service order.
			List<ListContainer> listContainers = fetchListContainers(customer
					.getId());

			List<ExtendedSalesDocument> docs = new ArrayList<ExtendedSalesDocument>(
					listContainers);
			if (serviceOrder != null) {
				docs.addAll(fetchColdInvoices(serviceOrder.getId()));
				docs.addAll(fetchNonDefinitiveInvoices(serviceOrder,
						customer.getId()));
				List<InvoiceSummary2> summaries = fetchInvoiceSummaries(
						serviceOrder.getTour().getId(), customer.getId());
				if (summaries != null && summaries.size() > 0)
					docs.addAll(summaries);
			}
			List<OrderView> orderViewList = fetchOrderViews(customer.getId());

			// Orders already represented by a summary or cold invoice are removed before the
			// orders are added, so they do not show twice.
			removeLinkedOrders(docs, orderViewList);
			docs.addAll(orderViewList);

			linkDocuments(loadedRecords, docs);

			// The draft row is added before sorting so compareDocuments can place it. Filtering by
			// payment agreement comes last and returns a new list.
			addDraftRecord(docs);
			sortDocuments(docs);
			docs = CollectionsKt.filterNot(docs, SalesDocument::hasPaymentAgreement);
			return docs;
		}

		/**
		 * Builds a synthetic row from the first unlinked record, copying its date, owner and id,
		 * with the amount as the text of the summed step codes: codes "5" and "2.5" give 7.5,
		 * stored as "7.5".
		 */
		private void addDraftRecord(List<ExtendedSalesDocument> docs) {
			ProcessRecord record = findUnlinkedRecord();
			if (record != null) {
				ReturnInvoiceReplacedRecord returnInvoice = new ReturnInvoiceReplacedRecord();
				returnInvoice.setCustomer(customer);
				returnInvoice.setAmount(sumPayments(record
						.getSteps()).toString());
				returnInvoice.setDate(record.getDate());
				returnInvoice.setOwner(record.getOwner());
				returnInvoice.setId(record.getId());
				docs.add(returnInvoice);
			}
		}

		/**
		 * Any BusinessException yields an empty list; the caller still guards against the service
		 * returning null.
		 */
		private List<InvoiceSummary2> fetchInvoiceSummaries(long serviceId, Long customerId) {
			List<InvoiceSummary2> summaries = new ArrayList<>();
			try {
				summaries = priceListService.listCollectionListItems(customerId, serviceId);
			} catch (BusinessException e) {
			}
			return summaries;
		}

		/**
		 * Uses the service order segment whose status sort key is "3"; with no such segment or a
		 * failed call the list is empty.
		 */
		private List<NonDefinitiveInvoice> fetchNonDefinitiveInvoices(ServiceOrder serviceOrder, Long customerId) {
			List<NonDefinitiveInvoice> invoices = new ArrayList<NonDefinitiveInvoice>();
			Assignment2 purchaseAssignment = findAssignment(serviceOrder, "3");
			if (purchaseAssignment != null) {
				try {
					invoices = customerService.listCustomerInvoices(
							customerId,
							purchaseAssignment.getId());
				} catch (BusinessException e) {
				}
			}
			return invoices;
		}

		/**
		 * Looks up three status entries by type and key and lists the service order's invoices in
		 * any of them, casting each to ColdDefinitiveInvoiceData. A BusinessException from a
		 * lookup or from the listing happens before any add, so the result is then empty.
		 */
		private List<ColdDefinitiveInvoiceData> fetchColdInvoices(Long serviceOrderId) {
			List<ColdDefinitiveInvoiceData> invoices = new ArrayList<>();
			NamedEntry statusNonDefinitive;
			NamedEntry statusCompletedWithShortage;
			NamedEntry statusPartiallyTransferred;
			try {
				statusNonDefinitive = stockService.findAddress(
						"COLD_DEFINITIVE_INVOICE_STATUS_TYPE", "2");
				statusCompletedWithShortage = stockService.findAddress(
						"COLD_DEFINITIVE_INVOICE_STATUS_TYPE", "4");
				statusPartiallyTransferred = stockService
						.findAddress("SENDING_SALES_DOC_TYPE", "6");
				for (SalesDocument doc : new ArrayList<SalesDocument>(
						salesService.listInvoicesByStatus(
								serviceOrderId,
								new NamedEntry[] {
										statusNonDefinitive,
										statusCompletedWithShortage,
										statusPartiallyTransferred },
								false, false))) {
					invoices.add((ColdDefinitiveInvoiceData) doc);
				}
			} catch (BusinessException e) {
			}
			return invoices;
		}

		/**
		 * Uses the service order segment whose status sort key is "2"; with no such segment or a
		 * failed call the list is empty.
		 */
		private List<ListContainer> fetchListContainers(Long customerId) {
			List<ListContainer> result = new ArrayList<>();
			Assignment2 requestAssignment = findAssignment(serviceOrder, "2");
			if (requestAssignment != null) {
				try {
					result = reportRepository
							.listCustomerInvoices(customerId,
									requestAssignment.getId());
				} catch (BusinessException e) {
				}
			}
			return result;
		}

		/**
		 * Only open orders with a positive receivable amount (RECEIVABLE_AMOUNT: PRICE is not stored on receive) whose invoices info state is code 2 of its type
		 * are listed.
		 */
		private List<OrderView> fetchOrderViews(Long customerId) {
			// The signum check drops zero as well as negative totals, and gross must not be null.
			// Objects.equals lets a null phase code or sort key fail the check instead of
			// throwing.
			List<OrderView> result = new ArrayList<>();
			try {
				List<Order4> list = customerRepository
						.listCustomerInvoices(customerId, true);
				for (Order4 order : list) {
					BigDecimal grandTotal = order.getGross();
					if (order.isClosed()
							|| grandTotal.signum() != 1)
						continue;
					NamedEntry status = order.getPhase();
					if (status == null || !Objects.equals(status.getCode(),
							"LATEST_INVOICES_INFO_STATE_TYPE")
							|| !Objects.equals(status.getSortKey(),
									"2"))
						continue;
					result.add(new OrderView(order));
				}
			} catch (BusinessException e) {
			}
			return result;
		}

		/**
		 * Returns the first segment whose status sort key equals code; a missing service order,
		 * missing segments or no match give null.
		 */
		private Assignment2 findAssignment(ServiceOrder serviceOrder, String code) {
			if (serviceOrder != null && serviceOrder.getSegments() != null) {
				for (Assignment2 assignment : serviceOrder.getSegments()) {
					if (assignment.getStatus().getSortKey()
							.equals(code)) {
						return assignment;
					}
				}
			}
			return null;
		}

		/**
		 * Like sumPaid this adds amounts exactly, so the draft row's amount string carries no
		 * binary rounding.
		 */
		private Double sumPayments(List<Ticket> tickets) {
			// An empty ticket list gives 0.0.
			BigDecimal sum = BigDecimal.ZERO;
			for (Ticket ticket : tickets) {
				sum = sum.add(new BigDecimal(ticket
						.getCode()));
			}
			return sum.doubleValue();
		}


		// A record that is not tied to any document.
		private ProcessRecord findUnlinkedRecord() {
			// Returns the first match in list order, which is the same record findRecordFor later
			// picks for the draft row.
			for (ProcessRecord r : loadedRecords) {
				if (r.getContainer() == null && r.getAddress() == null && r.getContact() == null
						&& r.getBank() == null && r.getDocument() == null) {
					return r;
				}
			}
			return null;
		}

		/**
		 * Compares every record with every document using the same id rules as findRecordFor and
		 * stores the matched document on the record. A record matching several documents of one
		 * type keeps the last one visited.
		 */
		private void linkDocuments(List<ProcessRecord> processRecords, List<ExtendedSalesDocument> docs) {
			for (ProcessRecord r : processRecords) {
				for (ExtendedSalesDocument d : docs) {
					if (d instanceof ListContainer) {
						if (r.getContainer() != null
								&& r.getContainer().getId().equals(d.getId())) {
							r.setListContainer((ListContainer) d);
						}
					} else if (d instanceof ColdDefinitiveInvoiceData) {
						if (r.getAddress() != null
								&& r.getAddress().getId().equals(d.getId())) {
							r.setValdeVel((ColdDefinitiveInvoiceData) d);
						}
					} else if (d instanceof NonDefinitiveInvoice) {
						if (r.getContact() != null
								&& r.getContact().getId().equals(d.getId())) {
							r.setNonDefinitiveInvoice((NonDefinitiveInvoice) d);
						}
					} else if (d instanceof InvoiceSummary2) {
						if (r.getBank() != null
								&& r.getBank().getId().equals(d.getId())) {
							r.setInvoiceSummary((InvoiceSummary2) d);
						}
					} else if (d instanceof OrderView) {
						Order4 o = ((OrderView) d).getLatestInvoicesInfoData();
						if (r.getDocument() != null
								&& r.getDocument().getId().equals(o.getId())) {
							r.setOrder(o);
						}
					}
				}
			}
		}

		// Dated documents first, then the unlinked record, then orders.
		private static int compareDocuments(ExtendedSalesDocument lhs,
				ExtendedSalesDocument rhs) {
			// Drafts and orders are placed by type before any date is read. Two drafts or two
			// orders compare equal, and because Collections.sort is stable, orders keep their
			// fetch order.
			if (lhs instanceof ReturnInvoiceReplacedRecord
					&& rhs instanceof OrderView)
				return -1;
			if (lhs instanceof OrderView
					&& rhs instanceof ReturnInvoiceReplacedRecord)
				return 1;
			if (lhs instanceof ReturnInvoiceReplacedRecord
					&& rhs instanceof ReturnInvoiceReplacedRecord)
				return 0;
			if (lhs instanceof OrderView && rhs instanceof OrderView)
				return 0;

			if (lhs instanceof ReturnInvoiceReplacedRecord)
				return 1;
			if (rhs instanceof ReturnInvoiceReplacedRecord)
				return -1;
			if (lhs instanceof OrderView)
				return 1;
			if (rhs instanceof OrderView)
				return -1;

			// Dates come from getDate for containers and both invoice kinds, and from getIssueDate
			// for summaries.
			Date dateLhs = null;
			Date dateRhs = null;


			if (lhs instanceof ListContainer
					|| lhs instanceof ColdDefinitiveInvoiceData
					|| lhs instanceof NonDefinitiveInvoice) {
				dateLhs = lhs.getDate();
			} else if (lhs instanceof InvoiceSummary2) {
				dateLhs = ((InvoiceSummary2) lhs).getIssueDate();
			}

			if (rhs instanceof ListContainer
					|| rhs instanceof ColdDefinitiveInvoiceData
					|| rhs instanceof NonDefinitiveInvoice) {
				dateRhs = rhs.getDate();
			} else if (rhs instanceof InvoiceSummary2) {
				dateRhs = ((InvoiceSummary2) rhs).getIssueDate();
			}

			// Ascending, so earlier documents come first.
			return dateLhs.compareTo(dateRhs);
		}

		/**
		 * For each summary or cold invoice, removes the order whose latest invoice info linkedId
		 * equals the document's order reference: a summary referencing 42 removes the order whose
		 * linkedId is 42.
		 */
		private void removeLinkedOrders(List<ExtendedSalesDocument> docs, List<OrderView> orderList) {
			for (ExtendedSalesDocument d : docs) {
				if (d instanceof InvoiceSummary2) {
					removeOrderById(orderList, ((InvoiceSummary2) d).getOrderReferenceId());
				} else if (d instanceof ColdDefinitiveInvoiceData) {
					removeOrderById(orderList, d.getOrderReferenceId());
				}
			}
		}

		/**
		 * Removes at most the first match, so a second order with the same linked id stays in the
		 * list.
		 */
		private void removeOrderById(List<OrderView> orderList, Long orderId) {
			for (int i = 0; i < orderList.size(); i++) {
				if (orderList.get(i).getLatestInvoicesInfoData().getLinkedId()
						.equals(orderId)) {
					orderList.remove(i);
					break;
				}
			}
		}

		private void sortDocuments(List<ExtendedSalesDocument> docs) {

			Collections.sort(docs, (o1, o2) -> compareDocuments(o1, o2));
		}

		/**
		 * Publishes both lists at once, hands them to the tour handler and redraws every row;
		 * existing selections by position are left as they were.
		 */
		@Override
		protected void onPostExecute(List<ExtendedSalesDocument> result) {
			if (result != null) {
				processRecords = loadedRecords;
				documents = result;
				tourItemActionHandler.setItems(documents);
				tourItemActionHandler.setReceipts(processRecords);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Receives the action bar's delete and ok items.
	 */
	public interface SelectionCallback {
		void onSettleClick();

		void refreshSettlement();
	}

	/**
	 * Positions passed here are indices into documents.
	 */
	public interface ReceiptActionListener {
		void onItemInfoClick(int position);
		void onItemClick(int position);
	}

	/**
	 * Shared by the three dated-document holders. It adds the outstanding amount, title, code,
	 * party, settlement date and selection checkbox; long press begins selection.
	 */
	abstract class BaseInvoiceHolder extends BaseViewHolder implements
			View.OnLongClickListener, SelectableHolder {
		TextView outstandingText;
		TextView titleText;
		TextView codeText;
		TextView partyText;
		TextView displayDateText;
		TextView approverText;
		TextView remarkText;
		View checkContainer;
		CheckBox checkBox;
		View statusBackground;

		BaseInvoiceHolder(View v) {
			super(v);
			outstandingText = v.findViewById(R.id.outstanding_value);
			titleText = v.findViewById(R.id.title_text);
			codeText = v.findViewById(R.id.code);
			partyText = v.findViewById(R.id.party_name_text);
			displayDateText = v.findViewById(R.id.date_text);
			approverText = v.findViewById(R.id.approver_name_text);
			remarkText = v.findViewById(R.id.remark_text);
			checkContainer = v.findViewById(R.id.holder_check);
			checkBox = v.findViewById(R.id.check_box);
			statusBackground = v.findViewById(R.id.status_background);
			// The whole item view handles long presses, not only rootView.
			v.setOnLongClickListener(this);

		}


		@Override
		public void setSelected(boolean selected) {
			checkBox.setChecked(selected);
		}

		/**
		 * Shows or hides the checkbox together with its container.
		 */
		@Override
		public void setSelectionMode(boolean visible) {
			if (visible) {
				checkContainer.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkContainer.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
			}
		}

		/**
		 * Writes the total and outstanding amounts with the document's currency symbol and the
		 * settlement date from ReceiptCalculator, then binds this holder to the tracker at the
		 * tagged position. Subclasses call this first and then overwrite fields such as codeText
		 * and dateText with their own values.
		 */
		protected void bind(ExtendedSalesDocument document,
				ProcessRecord record) {
			String strTotalSum = StringUtils.formatAmount(String.valueOf(calculateTotal(document)));
			strTotalSum += " " + document.getCurrency().getSymbol();
			amountText.setText(strTotalSum);

			String strOutstandingValue = StringUtils.formatAmount(String.valueOf(calculateOutstanding(document)));
			strOutstandingValue += " " + document.getCurrency().getSymbol();
			outstandingText.setText(strOutstandingValue);

			codeText.setText(document.getNumber());
			Date displayDate = ReceiptCalculator
					.getSettlementDate(document);
			displayDateText
					.setText(DateTimeUtils.formatDate(displayDate));
			int position = (int) rootView.getTag();
			selectionState.bindHolder(this, position);
		}

		/**
		 * Returns false, leaving the press unconsumed, when ReadinessChecks forbids manual
		 * selection or selection mode is already on; otherwise it selects this row, which opens
		 * the action bar.
		 */
		@Override
		public boolean onLongClick(View v) {
			if (ReadinessChecks.canOnlyReceiptAutomaticallyInGroup()) {
				return false;
			}
			if (selectionState.isSelectionMode())
				return false;
			setItemSelected(getAdapterPosition(), true);
			return true;
		}
	}

	/**
	 * Holder for the draft row; its constructor points amountText and dateText at this layout's
	 * own ids after the base constructor looked them up.
	 */
	class ReturnInvoiceHolder extends BaseViewHolder {

		TextView quantityText;
		TextView valueText;

		ReturnInvoiceHolder(View v) {
			super(v);
			amountText = v.findViewById(R.id.quantity);
			dateText = v.findViewById(R.id.receipt_date);
			quantityText = v.findViewById(R.id.approver_name_text);
			valueText = v.findViewById(R.id.remark_text);
		}

		protected void bind(ExtendedSalesDocument document,
				ProcessRecord record) {
			// The amount is the text stored by addDraftRecord. record is the source record that
			// findRecordFor recovers for the draft, and its calculation supplies the currency
			// symbol.
			String strTotalSum = StringUtils.formatAmount(document
					.getAmount());
			strTotalSum += " " + record.getCalculation().getSymbol();
			amountText.setText(strTotalSum);
			dateText.setText(DateTimeUtils.formatDate((document
							.getDate())));
			UiHelper.setStatusBackgroundColor(record.getStatus(),
							statusView);
		}
	}

	/**
	 * Holder for list containers, cold invoices and non-definitive invoices, all using the same
	 * layout.
	 */
	class InvoiceHolder extends BaseInvoiceHolder {

		InvoiceHolder(View v) {
			super(v);
		}

		@Override
		protected void bind(ExtendedSalesDocument document,
				ProcessRecord record) {
			super.bind(document, record);
			// dateText shows the document date, while the base bind already put the settlement
			// date in displayDateText.
			dateText.setText(DateTimeUtils.formatDate((document.getDate())));

			// List containers show the current session user's name; both invoice kinds show their
			// sales employee.
			String title = "";
			if (document instanceof ListContainer) {
				title = SessionManager.getInstance().getCurrentUser().getName();
			} else if (document instanceof ColdDefinitiveInvoiceData) {
				title = ((ColdDefinitiveInvoiceData) document)
						.getSalesEmployeeName();
			} else if (document instanceof NonDefinitiveInvoice) {
				title = ((NonDefinitiveInvoice) document)
						.getSalesEmployeeName();
			}

			titleText.setText(title);

			codeText.setText(document.getNumber());
			partyText.setText(document
					.getReference() == null ? null : document
					.getReference());
			// The checkbox and status views are separate widgets, so the order of these two calls
			// does not matter here or in the other holders.
			int position = (int) rootView.getTag();
			bindCheckBox(this, position, document, record);
			bindStatusViews(this, record);

		}
	}

	/**
	 * Its constructor points amountText, dateText, outstandingText and codeText at this layout's
	 * ids, so the base bind writes into them.
	 */
	class InvoiceSummary2Holder extends BaseInvoiceHolder {
		TextView valueText;
		TextView numberText;

		InvoiceSummary2Holder(View v) {
			super(v);
			amountText = v.findViewById(
					R.id.invoice_amount_text);
			dateText = v.findViewById(
					R.id.value_text);
			outstandingText = v.findViewById(
					R.id.invoice_outstanding_text);
			valueText = v.findViewById(
					R.id.sub_title_text);
			codeText = v.findViewById(
					R.id.holder_pay_code_text);
			numberText = v.findViewById(R.id.number);
		}

		@Override
		protected void bind(ExtendedSalesDocument document,
				ProcessRecord record) {
			super.bind(document, record);
			// Replaces the document number the base bind put in codeText with the invoice number;
			// the document number moves to numberText.
			codeText.setText(String
					.valueOf(((InvoiceSummary2) document).getInvoiceNumber()));
			numberText.setText(String.valueOf(document.getNumber()));

			String strValue = StringUtils
					.formatAmount(String
							.valueOf(((InvoiceSummary2) document).getTotalAmount()));
			strValue += " " + document.getCurrency().getSymbol();
			valueText.setText(strValue);
			dateText.setText(DateTimeUtils.formatDate(
							(((InvoiceSummary2) document)
									.getIssueDate())));

			titleText
					.setText(((InvoiceSummary2) document)
							.getTitle());
			// Fetches the party synchronously on every bind; on failure an error is shown and the
			// party line stays empty.
			String name = "";
			try {
				name = ServiceLocator.getCustomerBiz()
						.getCustomer(((InvoiceSummary2) document)
								.getPartyId(), false).getName();
			} catch (BusinessException e) {
				UiHelper.showError(activity,
								R.string.error, e);
			}
			partyText.setText(name);
			bindStatusViews(this, record);
			int position = (int) rootView.getTag();
			bindCheckBox(this, position, document, record);

		}
	}

	/**
	 * Holder for open orders; the dates, title, code and description come from the latest invoice
	 * info.
	 */
	class OrderViewHolder extends BaseInvoiceHolder {

		OrderViewHolder(View v) {
			super(v);
		}

		@Override
		protected void bind(ExtendedSalesDocument document,
				ProcessRecord record) {
			super.bind(document, record);
			Order4 order = ((OrderView) document)
					.getLatestInvoicesInfoData();

			// the invoice's date (CREATE_ORDER_DATE), which the invoice DAO reads as the due date
			dateText.setText(DateTimeUtils.formatDate(
							(order.getDueDate())));
			// The title is set only when the order has a category.
			if (order.getCategory() != null)
				titleText.setText(order.getCategory().getName());
			codeText.setText(order.getNumber());
			partyText.setText(order.getDescription() == null ? null : order
									.getDescription());
			bindStatusViews(this, record);

			int position = (int) rootView.getTag();
			bindCheckBox(this, position, document, record);
		}
	}

	/**
	 * Views shared by all four holders, looked up once per inflated item; an id missing from a
	 * layout leaves its field null.
	 */
	abstract class BaseViewHolder extends SwipeViewHolder {

		View rootView;
		TextView amountText;
		TextView dateText;
		View statusView;
		View actionPanel;
		View infoPanel;
		TextView statusText;
		ImageView statusIcon;

		BaseViewHolder(View v) {
			super(v);
			rootView = v.findViewById(R.id.holder_pay_swipe);
			amountText = v.findViewById(
					R.id.holder_pay_amount_text);
			dateText = v.findViewById(
					R.id.holder_pay_received_date_text);
			statusView = v.findViewById(
					R.id.holder_pay_status_view);
			actionPanel = v
					.findViewById(R.id.holder_pay_action_panel);
			infoPanel = v
					.findViewById(R.id.holder_pay_info_panel);
			statusText = v
					.findViewById(R.id.holder_status_text);
			statusIcon = v
					.findViewById(R.id.holder_status_icon);
		}
	}

	@Override
	public SelectableList getMenu() {
		return this;
	}

	/**
	 * Stores the new assignment and reloads, so records for it replace the old ones.
	 */
	@Override
	public void onTourUpdated(@NonNull Assignment2 assignment) {
		this.assignment = assignment;
		loadData();
	}

	/**
	 * Layout per view type, matching createViewHolder and getItemViewType; other types throw.
	 */
	@Override
	public int getLayoutRes(int viewType) {
		int id;
		switch (viewType) {
			case 0:
				id = R.layout.pay_receipt_item;
				break;
			case 1:
				id = R.layout.pay_name_sub_title_quantity_item;
				break;
			case 2:
				id = R.layout.pay_name_title_amount_item;
				break;
			case 3:
				id = R.layout.pay_third_item;
				break;
			default:
				throw new UnsupportedOperationException();
		}
		return id;
	}

	/**
	 * A record that is sent or approved, with type code RECEIPT_STATUS_TYPE and sort key "1",
	 * offers only DETAIL. When the handler rejects it, setItemType passes it to onItemInfoClick.
	 * Every other row gets the tour handler's menu items for its position.
	 */
	@Nullable
	@Override
	public List<ActionItem> getItems(int position) {
		List<ActionItem> actionItems = new ArrayList<>();
		ExtendedSalesDocument document = documents.get(position);
		ProcessRecord record = findRecordFor(document);
		if (record != null) {
			NamedEntry state = record.getType();
			String stateType = state.getCode();
			String stateVal = state.getSortKey();
			if ((record.isSent() || record.isApproved())
					&& stateType.equals("RECEIPT_STATUS_TYPE")
					&& stateVal.equals("1")) {
				actionItems.add(new ActionItem(ActionItem.ActionType.DETAIL, R.string.show_detail_receipt, R.drawable.ic_details, R.color.color_details));
				return actionItems;
			}
		}

		actionItems.addAll(tourItemActionHandler.getMenuItems(position, true));

		return actionItems;
	}
}
