/*
 * Shows the documents of one tour stop in a selectable, swipeable list and pairs each row with its
 * receipt record. A background task loads the receipts and several kinds of document rows, links
 * the receipts to the row objects, adds at most one summary row for a receipt linked to no
 * document, and sorts the rows by date. On the main thread it then replaces both lists together
 * and passes them to the action handler. Binding finds each row's receipt by a type-specific id
 * match, fills the holder for the row's view type, and shows the receipt status and any booking
 * approver and remark. Selection is kept in the SelectionManager: selecting the first allowed row
 * opens an action mode whose title counts the selection, and deselecting the last row or
 * performing a row action closes it.
 */
package com.sg.norsalor.ui.tour.touritem;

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

import app.action.ActionItem;
import app.ui.base.DelegatingRecyclerAdapter;
import app.ui.helpers.UiHelper;
import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.Customer2;
import model.DocumentHeader;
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
import app.receipt.ReceiptCalculator;
import app.sales.ServiceLocator;
import app.selection.SelectableList;
import selection.SelectableViewHolder;
import selection.SelectionActionModeCallback;
import selection.SelectionManager;
import app.service.CustomerRepository;
import app.service.CustomerService;
import app.service.DocumentService2;
import app.service.InventoryService;
import app.service.PriceListService2;
import app.service.ReportRepository;
import app.service.SalesService2;
import app.service.StockService;
import app.state.ReadinessChecks;
import app.swipe.SwipeViewHolder;
import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.components.DmTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * getMenu hands out this adapter as its own SelectableList, and onTourUpdated lets the adapter
 * react to tour changes by reloading.
 */
public class TourItemAdapter2 extends
		DelegatingRecyclerAdapter<TourItemAdapter2.BaseViewHolder>
		implements SelectableList, TourChangeListener {

	/**
	 * Cast to BaseActivity in the constructor; used to start the action mode, read strings and
	 * colours, and show error dialogs.
	 */
	private BaseActivity activity;
	private ServiceOrder tourItem;
	/**
	 * Supplies the id for the receipt and invoice queries and the status id for booking lookups;
	 * setTour and onTourUpdated replace it.
	 */
	private Assignment2 tourFilter;
	/**
	 * Receipts for the current rows, assigned only in onPostExecute together with items. It is
	 * null until the first load finishes, and items is empty until then, so the position-based
	 * lookups in this class never reach it earlier.
	 */
	private List<ProcessRecord> documents;
	/**
	 * Rows shown by the adapter; replaced with a new list object on each finished load.
	 */
	private List<ExtendedSalesDocument> items = new ArrayList<>();
	/**
	 * Passed to the summary row's first setCustomer call in addTotalRow.
	 */
	private Customer2 documentHeader;
	/**
	 * Non-null while the selection action mode is open; setItemSelected opens it and
	 * finishActionMode closes it and clears it.
	 */
	private ActionMode actionMode;
	/**
	 * Used for the warehouse name on payment rows and for the status entries that
	 * loadDefinitiveInvoices filters by.
	 */
	private StockService invoiceService = ServiceLocator.getStockService();
	/**
	 * Supplies the ListContainer rows in loadPayments.
	 */
	private ReportRepository saleService = ServiceLocator.getReportRepository();
	/**
	 * Supplies the sales documents that loadDefinitiveInvoices casts to ColdDefinitiveInvoiceData.
	 */
	private SalesService2 customerService = ServiceLocator
			.getSalesService();
	/**
	 * Supplies the NonDefinitiveInvoice rows in loadOrders.
	 */
	private CustomerService productService = ServiceLocator
			.getCustomerService();
	/**
	 * Supplies the InvoiceSummary2 rows in loadChecks.
	 */
	private PriceListService2 stockService = ServiceLocator
			.getPriceListService();
	/**
	 * Supplies the invoices that loadReturns filters into OrderView rows.
	 */
	private CustomerRepository priceService = ServiceLocator
			.getCustomerRepository();
	/**
	 * Supplies the receipts of the current tour filter at the start of each load.
	 */
	private InventoryService accountService = ServiceLocator
			.getInventoryService();
	private SelectionActionModeCallback actionModeCallback;
	/**
	 * Builds the per-row menu entries and performs row actions; it receives the new items and
	 * receipts after each load.
	 */
	private TourItemActionHandler actionHandler;
	/**
	 * Fallback for the DETAIL action when the action handler throws UnsupportedOperationException
	 * for it.
	 */
	private DetailListener detailListener;
	/**
	 * Receives the clear-selection and select-all menu actions from the action mode.
	 */
	ActionListener listener;
	/**
	 * Holds the selected adapter positions; binding, long-press, checkbox clicks and the action
	 * mode all go through it.
	 */
	SelectionManager selection = new SelectionManager();

	/**
	 * Holder for view type 3, which getItemViewType gives to any row not of the types mapped to
	 * 0–2. It extends BaseViewHolder directly, so it has no checkbox, no long-press and no
	 * selection binding.
	 */
	class CheckViewHolder extends BaseViewHolder {

		TextView noteText;
		TextView extraText;

		CheckViewHolder(View itemView) {
			super(itemView);
			
			// Replaces the title and subtitle views found by the base constructor with the cheque
			// layout's own ids.
			titleText = (TextView) itemView.findViewById(R.id.text_cheque_amount);
			subtitleText = (TextView) itemView.findViewById(R.id.text_cheque_date);

			noteText = (TextView) itemView.findViewById(R.id.text_notes);
			extraText = (TextView) itemView.findViewById(R.id.text_approver);
		}

		/**
		 * Dereferences receipt without a check. The summary row always gets one, because
		 * addTotalRow adds that row only when an unassigned receipt exists, and findDocument
		 * returns the first such receipt from the same list.
		 */
		protected void bind(ExtendedSalesDocument header, ProcessRecord receipt) {
			
			String s = AppUtils.formatDecimal(header.getValueString()) + " " + receipt.getCalculation().getSymbol();
			titleText.setText(s);
			subtitleText.setText(DateTimeUtils.formatDate(header.getCreateDate()));
			UiHelper.setStatusBackgroundColor(receipt.getStatus(), divider);
		}
	}

	/**
	 * Holder for view type 1, the InvoiceSummary2 rows. Its layout uses different ids, so it
	 * rebinds titleText, subtitleText, nameView and numberView after the super constructor;
	 * typeView and amountView keep the views ItemViewHolder found.
	 */
	class PaymentViewHolder extends ItemViewHolder {

		TextView totalView;
		TextView referenceView;

		PaymentViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.text_tour_item_name2);
			subtitleText = (TextView) itemView.findViewById(R.id.text_tour_item_type2);
			nameView = (TextView) itemView.findViewById(R.id.text_payment_remaining);
			totalView = (TextView) itemView.findViewById(R.id.text_tour_item_value2);
			numberView = (TextView) itemView.findViewById(R.id.text_title_no_view);
			referenceView = (TextView) itemView.findViewById(R.id.text_number_padded2);
		}

		@Override
		protected void bind(ExtendedSalesDocument item, ProcessRecord receipt) {

			// super.bind fills the total, the remaining amount, the number, the date and the
			// selection state first; the lines below then overwrite numberView with the invoice
			// number.
			super.bind(item, receipt);

			// The casts rely on getItemViewType giving view type 1 only to InvoiceSummary2 rows.
			numberView.setText(String.valueOf((((InvoiceSummary2) item).getInvoiceNumber())));
			referenceView.setText(String.valueOf(item.getNumber()));
			
			InvoiceSummary2 header = (InvoiceSummary2) item;
			String s;
			s = AppUtils.formatDecimal(String.valueOf(header.getTotal())) + " " + item.getUnit().getSymbol();
			totalView.setText(s);
			subtitleText.setText(DateTimeUtils.formatDate(header.getDate()));
			String name = header.getDescription();
			typeView.setText(name);
			// The warehouse name is looked up on every bind. On failure an error dialog is shown
			// and the column is left empty.
			try {
				name = invoiceService.findWarehouse(
						header.getCount()).getName();
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(activity,
						R.string.label_unit_name, e);
				name = "";
			}
			amountView.setText(name);

			bindDocument(this, receipt);
			
			// The position comes from the tag that onBindViewHolder sets before it calls bind.
			int position = (int) itemView.getTag();
			bindCheckRow(this, position, item, receipt);
		}

	}

	/**
	 * Holder for view type 0: ListContainer, ColdDefinitiveInvoiceData and NonDefinitiveInvoice
	 * rows.
	 */
	class SimpleViewHolder extends ItemViewHolder {

		SimpleViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected void bind(ExtendedSalesDocument item, ProcessRecord receipt) {

			super.bind(item, receipt);

			subtitleText.setText(DateTimeUtils.formatDate(item.getCreateDate()));
			// The type column shows the current user's name for ListContainer rows, the label or
			// code for the two invoice kinds, and stays empty for anything else.
			String type = "";
			if (item instanceof ListContainer) {
				type = SessionManager.getInstance().getCurrentUser().getName();
			} else if (item instanceof ColdDefinitiveInvoiceData) {
				type = ((ColdDefinitiveInvoiceData) item).getLabel();
			} else if (item instanceof NonDefinitiveInvoice) {
				type = ((NonDefinitiveInvoice) item).getCode();
			}
			typeView.setText(type);
			numberView.setText(item.getNumber());
			// A row without a payment agreement gets null text, which clears a recycled view.
			amountView.setText(item.getPaymentAgreement() == null ? null
					: item.getPaymentAgreement().getName());
				
			int position = (int) itemView.getTag();
			bindCheckRow(this, position, item, receipt);
			
			bindDocument(this, receipt);
		}
	}

	/**
	 * Holder for view type 2, the OrderView rows; every column comes from the wrapped latest
	 * invoice, not from the row itself.
	 */
	class ReturnViewHolder extends ItemViewHolder {

		ReturnViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected void bind(ExtendedSalesDocument item, ProcessRecord receipt) {

			super.bind(item, receipt);

			Order4 invoice = ((OrderView) item).getLatestInvoicesInfoData();
			subtitleText.setText(DateTimeUtils.formatDate(invoice.getDueDate()));
			if (invoice.getBuyer() != null)
				typeView.setText(invoice.getBuyer().getName());
			numberView.setText(invoice.getNumber());
			String label = invoice.getLabel() == null ? null : invoice
					.getLabel();
			amountView.setText(label);

			bindDocument(this, receipt);
			
			int position = (int) itemView.getTag();
			bindCheckRow(this, position, item, receipt);
		}
	}

	/**
	 * Common views of every row layout. The itemView field shadows the holder's root view with its
	 * R.id.container child, so the position tag must be set and read through this field.
	 */
	abstract class BaseViewHolder extends SwipeViewHolder {

		View itemView;
		TextView titleText;
		TextView subtitleText;
		View divider;
		View badge;
		View arrow;
		TextView statusText;
		ImageView icon;

		BaseViewHolder(View itemView) {
			super(itemView);

			// The container child is what onBindViewHolder tags and what the bind methods read
			// back.
			this.itemView = itemView.findViewById(R.id.container);

			titleText = (TextView) itemView.findViewById(R.id.text_title_number_value2);
			subtitleText = (TextView) itemView.findViewById(R.id.text_subtitle_date);
			divider = itemView.findViewById(R.id.view_status_divider);
			badge = itemView.findViewById(R.id.view_badge_anim_container);
			arrow = itemView.findViewById(R.id.view_badge);
			statusText = (TextView) itemView.findViewById(R.id.text_status);
			icon = (ImageView) itemView.findViewById(R.id.image_status);
		}
	}

	/**
	 * Adds the selection checkbox, the action container and the long-press that starts selection.
	 * The SelectionManager drives the SelectableViewHolder callbacks through bindHolder.
	 */
	abstract class ItemViewHolder extends BaseViewHolder implements
			View.OnLongClickListener, SelectableViewHolder {
		TextView nameView;
		TextView typeView;
		TextView numberView;
		TextView amountView;
		TextView dateView;

		TextView notesView;
		TextView extraView;
		View actionContainer;
		CheckBox checkBox;
		View detailContainer;

		ItemViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.text_tour_item_name);
			typeView = (TextView) itemView.findViewById(R.id.text_tour_item_type);
			numberView = (TextView) itemView.findViewById(R.id.text_number_padded);
			// The casts require these ids to be DmTextView in every layout that uses this holder,
			// or construction throws ClassCastException.
			amountView = (DmTextView) itemView.findViewById(R.id.text_tour_item_value);
			dateView = (DmTextView) itemView.findViewById(R.id.text_date_picker_date);
			notesView = (TextView) itemView.findViewById(R.id.text_notes);
			extraView = (TextView) itemView.findViewById(R.id.text_approver);
			actionContainer = itemView.findViewById(R.id.container_actions);
			checkBox = (CheckBox) itemView.findViewById(R.id.box_selected);
			detailContainer = itemView.findViewById(R.id.container_detail);
			// The long-click listener is set on the root view passed in, not on the container
			// field.
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void setChecked(boolean checked) {
			checkBox.setChecked(checked);
		}

		/**
		 * The action container and the checkbox are shown or hidden together.
		 */
		@Override
		public void setSelectionVisible(boolean visible) {
			if (visible) {
				actionContainer.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.VISIBLE);
			} else {
				actionContainer.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Shows the total and the remaining amount in the row's unit. For example, a total of
		 * 100.00 with receipt steps of 30 and 80 shows a remaining amount of 0, because
		 * remainingAmount clamps the negative difference.
		 */
		protected void bind(ExtendedSalesDocument item, ProcessRecord receipt) {

			String s;
			s = AppUtils.formatDecimal(String.valueOf(totalAmount(item))) + " " + item.getUnit().getSymbol();
			titleText.setText(s);
			s = AppUtils.formatDecimal(String.valueOf(remainingAmount(item))) + " " + item.getUnit().getSymbol();
			nameView.setText(s);
			numberView.setText(item.getNumber());
			
			Date date = ReceiptCalculator.getDocumentDate(item);
			if (date != null)
				dateView.setText(DateTimeUtils.formatDate(date));
			else
				dateView.setText(null);
			
			int position = (int) itemView.getTag();
			// Lets the SelectionManager push the checked state and selection visibility for this
			// position into the holder.
			selection.bindHolder(this, position);
		}

		@Override
		public boolean onLongClick(View v) {
			if (!selection.isActive()) {
				setItemSelected(getAdapterPosition(), true);
				return true;
			}
			return false;
		}
	}

	/**
	 * loadData starts before actionHandler is assigned. This works because onPostExecute, which
	 * uses actionHandler, is delivered on the main thread only after this constructor, which
	 * AsyncTask requires to run there, has returned.
	 */
	public TourItemAdapter2(Activity activity,
			ServiceOrder tourItem, Assignment2 tourFilter, Customer2 documentHeader, ActionListener listener) {
		// The activity must be a BaseActivity, or this cast throws ClassCastException.
		this.activity = (BaseActivity) activity;
		this.tourItem = tourItem;
		this.tourFilter = tourFilter;
		this.documentHeader = documentHeader;
		this.listener = listener;
		loadData();
		actionHandler = new TourItemActionHandler(activity, tourItem,
				tourFilter, this);
		// Adds the select-all menu on top of whatever the base callback creates and handles that
		// menu's entries here.
		actionModeCallback = new SelectionActionModeCallback(selection) {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				super.onCreateActionMode(mode, menu);
				mode.getMenuInflater().inflate(R.menu.options_menu_select_all,
						menu);
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
				// Clear and select-all are passed to the listener, while action_select_all selects
				// rows locally.
				case R.id.menu_item_clear_selection:
					listener.onClearSelection();
					return true;
				case R.id.menu_item_select_all:
					listener.onSelectAll();
					return true;
				case R.id.action_select_all:
					// Each position goes through setItemSelected, so rows that isSelectable
					// rejects stay unselected. For example, with 5 rows of which 2 are blocked,
					// the title ends up counting 3.
					int size = getItemCount();
					for (int i = 0; i < size; i++) {
						setItemSelected(i, true);
					}
					return true;
				default:
					return false;
				}
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				super.onDestroyActionMode(mode);
				finishActionMode();

			}
		};
	}

	/**
	 * Finishes the mode, clears the selection and drops the reference, in that order; it does
	 * nothing when no mode is open.
	 */
	public void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
			selection.clearSelection(false);
			actionMode = null;
		}
	}

	public interface ActionListener {
		void onClearSelection();

		void onSelectAll();
	}

	@Override
	public void removeItem(int position) {
	}

	/**
	 * An UnsupportedOperationException from the handler is ignored for every action except DETAIL,
	 * which then goes to the detail listener if one is set. The action mode is closed in every
	 * case.
	 */
	@Override
	public void performAction(int position, ActionItem.ActionType action) {
		try {
			actionHandler.onActionSelected(action, position);
		} catch (UnsupportedOperationException e) {
			if (action == ActionItem.ActionType.DETAIL && detailListener != null) {
				detailListener.onDetailClick(position);
			}
		}
		finishActionMode();
	}

	public interface DetailListener {
		void onDetailClick(int position);
	}

	/**
	 * Returns the live row at the position; a position outside items throws
	 * IndexOutOfBoundsException.
	 */
	public DocumentHeader getItemAt(int position) {
		return items.get(position);
	}

	/**
	 * Matches on the link that fits the row's class: ListContainer to the container,
	 * ColdDefinitiveInvoiceData to the address, NonDefinitiveInvoice to the contact,
	 * InvoiceSummary2 to the bank, and OrderView to the document. The first matching receipt wins,
	 * and null means no match.
	 */
	public ProcessRecord findDocument(ExtendedSalesDocument header) {

		if (header instanceof ListContainer) {

			// documents is set on the main thread when the background task finishes, together
			// with the rows it belongs to.
			for (ProcessRecord receipt : documents)
				if (receipt.getContainer() != null
						&& receipt.getContainer().getId()
								.equals(header.getId()))
					return receipt;
		} else if (header instanceof ColdDefinitiveInvoiceData) {

			for (ProcessRecord receipt : documents)
				if (receipt.getAddress() != null
						&& receipt.getAddress().getId().equals(header.getId()))
					return receipt;
		} else if (header instanceof NonDefinitiveInvoice) {

			for (ProcessRecord receipt : documents)
				if (receipt.getContact() != null
						&& receipt.getContact().getId().equals(header.getId()))
					return receipt;
		} else if (header instanceof InvoiceSummary2) {

			for (ProcessRecord receipt : documents)
				if (receipt.getBank() != null
						&& receipt.getBank().getId().equals(header.getId()))
					return receipt;
		} else if (header instanceof OrderView) {

			// For OrderView rows the receipt is compared with the wrapped invoice's id, not with
			// the row's own id.
			Order4 invoice = ((OrderView) header).getLatestInvoicesInfoData();
			for (ProcessRecord receipt : documents)
				if (receipt.getDocument() != null
						&& receipt.getDocument().getId()
								.equals(invoice.getId()))
					return receipt;

		} else if (header instanceof ReturnInvoiceReplacedRecord) {

			// the record that is linked to no document
			for (ProcessRecord receipt : documents)
				if (receipt.getContainer() == null
						&& receipt.getAddress() == null
						&& receipt.getContact() == null
						&& receipt.getBank() == null
						&& receipt.getDocument() == null)
					return receipt;
		}

		return null;
	}

	public List<Integer> getSelectedPositions() {
		return selection.getSelectedPositions();
	}

	/**
	 * Returns the current list object. A later load replaces it, so a reference kept by the caller
	 * goes stale after a reload.
	 */
	public List<ExtendedSalesDocument> getItemList() {
		return items;
	}

	/**
	 * These view type numbers must match getItemViewType and getLayoutRes; any other number
	 * throws.
	 */
	@Override
	public BaseViewHolder createViewHolder(LinearLayout root, int viewType) {

		switch (viewType) {
		case 0:
			return new SimpleViewHolder(root);
		case 1:
			return new PaymentViewHolder(root);
		case 2:
			return new ReturnViewHolder(root);
		case 3:
			return new CheckViewHolder(root);
		}

		throw new UnsupportedOperationException();
	}

	/**
	 * A row cannot be selected if it has a payment agreement, if the canOnlyReceiptAutomaticallyInGroup readiness check is set, or
	 * if it is explicitly not approved (a null approval is allowed). For receipts of
	 * RECEIPT_STATUS_TYPE, codes "1" and "3" always block selection. Code "2" blocks selection
	 * when the approval key is "2", when a booking exists, or when the lookup fails.
	 */
	public boolean isSelectable(ExtendedSalesDocument header, ProcessRecord receipt) {

		if (header.hasPaymentAgreement())
			return false;
		
		// This check does not depend on the row, so while it holds, no row in the list can be
		// selected.
		if (ReadinessChecks.canOnlyReceiptAutomaticallyInGroup()) 
			return false;
		
		if (header.getApproved() != null && !header.getApproved())
			return false;
		
		// A row with no matching receipt skips the status checks and stays selectable if it passed
		// the checks above.
		if (receipt != null) {
			
			// The receipt type's code and sort key pick the rule, and the receipt status's sort
			// key is the approval key. For example, type RECEIPT_STATUS_TYPE, key "2", approval
			// "1" and no booking gives true.
			NamedEntry status = receipt.getType();
			String statusType = status.getCode();
			String statusCode = status.getSortKey();
			NamedEntry approval = receipt.getStatus();
			
			if (statusType.equals("RECEIPT_STATUS_TYPE")) {
				
				if (statusCode.equals("1") || statusCode.equals("3"))
					return false;
				
				if (statusCode.equals("2")) {
					
					if (approval.getSortKey().equals("2"))
						return false;
					
					try {
						// Uses the same booking key as bindDocument: default sales office, place
						// id, tour filter status id and receipt id.
						DocumentService2 documentService = ServiceLocator.getDocumentService();
						Booking booking = documentService.findBooking(documentService.getDefaultSalesOffice(), tourItem.getPlace().getId(), tourFilter.getStatus().getId(), receipt.getId());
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
	 * Each call starts a new task and nothing cancels an earlier one, so each task that finishes
	 * replaces the lists in turn.
	 */
	public void loadData() {
		new LoadItemsTask().execute();
	}

	@Override
	public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

		// The delegating super-binding runs first; the tag and the type-specific bind follow.
		super.onBindViewHolder(holder, position);
		
		ExtendedSalesDocument header = items.get(position);
		ProcessRecord receipt = findDocument(header); 

		// Set before bind, because every bind reads the position back from this tag.
		holder.itemView.setTag(position); 
		int viewType = holder.getItemViewType();
		
		// View types not in this switch are left unbound.
		switch (viewType) {
		case 0:
			((SimpleViewHolder) holder).bind(header, receipt);
			break;
		case 1:	
			((PaymentViewHolder) holder).bind(header, receipt);
			break;
		case 2:
			((ReturnViewHolder) holder).bind(header, receipt);
			break;
		case 3:
			((CheckViewHolder) holder).bind(header, receipt);
			break;
		}
		
	}
	
	/**
	 * The parameter shadows the selection field, hence this.selection below. Rows that
	 * isSelectable rejects are ignored for both selecting and deselecting, so bindCheckRow
	 * deselects such rows directly.
	 */
	public void setItemSelected(int position, boolean selection) {

		ExtendedSalesDocument item = items.get(position);
		ProcessRecord document = findDocument(item);
		if (!isSelectable(item, document))
			return;
		
		if (selection) {
			// The first selected row opens the action mode before it is marked.
			if (actionMode == null) {
				actionMode = activity.startSupportActionMode(actionModeCallback);
				this.selection.setSelected(position, true);
			} else {
				this.selection.setSelected(position, true);
			}
		} else {
			this.selection.setSelected(position, false);
			// Deselecting the last row closes the action mode.
			if (this.selection.getSelectedPositions().size() == 0)
				finishActionMode();
		}
		// Refreshes the title only while the manager reports an active selection. For example, 3
		// selected rows give the title "3 " followed by the text_selected string.
		if (this.selection.isActive()) {
			actionMode.setTitle(this.selection.getSelectedPositions().size()
					+ " " + activity.getString(R.string.text_selected));
		}
	}

	

	public void setDetailListener(DetailListener listener) {
		this.detailListener = listener;
	}
	
	/**
	 * Unlike onTourUpdated, this only replaces the filter and does not reload.
	 */
	public void setTour(Assignment2 tour) {
		this.tourFilter = tour;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * The order of the checks decides the type. Rows of none of the listed classes, such as the
	 * summary row, fall through to 3.
	 */
	@Override
	public int getItemViewType(int position) {

		ExtendedSalesDocument invoice = items.get(position);
		if (invoice instanceof NonDefinitiveInvoice
				|| invoice instanceof ColdDefinitiveInvoiceData
				|| invoice instanceof ListContainer)
			return 0;
		else if (invoice instanceof InvoiceSummary2)
			return 1;
		else if (invoice instanceof OrderView)
			return 2;
		else
			return 3;
	}

	@Override
	public SelectableList getMenu() {
		return this;
	}

	/**
	 * Reloads with the new filter; the rows stay as they are until the task finishes.
	 */
	@Override
	public void onTourUpdated(Assignment2 tour) {
		this.tourFilter = tour;
		loadData();
	}

	/**
	 * Layout per view type, kept in step with createViewHolder.
	 */
	@Override
	public int getLayoutRes(int viewType) {

		switch (viewType) {

		case 0:
			return R.layout.list_item_tour_item_order;
		case 1:
			return R.layout.list_item_tour_item_payment;
		case 2:
			return R.layout.list_item_tour_item_returns;
		case 3:
			return R.layout.list_item_tour_item_cheque;
		}

		throw new UnsupportedOperationException();
	}

	/**
	 * Builds the row list off the main thread. Receipts are loaded into the task's own list, and
	 * both receipts and items are replaced on the main thread in onPostExecute.
	 */
	private class LoadItemsTask extends
			AsyncTask<Void, Void, List<ExtendedSalesDocument>> {

		/**
		 * Task-local receipts, empty by default so that a failed query leaves an empty list. Rows
		 * are matched against this list because the adapter's list is set only in onPostExecute.
		 */
		private List<ProcessRecord> documents = new ArrayList<>();

		@Override
		protected List<ExtendedSalesDocument> doInBackground(Void... params) {

			List<ExtendedSalesDocument> rows = new ArrayList<>();
			
			try {
				// If this fails, the rows are built against an empty list of receipts.
				documents = accountService
						.listReceiptsByActivity(tourFilter.getId(), true, true);
			} catch (BusinessException e) {
			}

			// The place id is the key for most queries. The load order does not affect the
			// display, since the rows are sorted at the end, but the checks must be loaded before
			// loadReturns uses them.
			rows.addAll(loadPayments(tourItem.getPlace().getId()));	
			rows.addAll(loadDefinitiveInvoices(tourItem.getId(),
					tourItem.getPlace().getId()));
			rows.addAll(loadOrders(tourItem.getPlace().getId()));

			List<InvoiceSummary2> checks = loadChecks(
					tourItem.getCustomer().getId(), tourItem.getPlace().getId());
			
			// The checks are added only when present, and are also passed to loadReturns so that
			// invoices already present as collection items are left out.
			if (checks != null && checks.size() > 0)
				rows.addAll(checks);
	
			rows.addAll(loadReturns(tourItem.getPlace().getId(), checks));

			// Runs before addTotalRow and sortItems, so every matched receipt refers to the exact
			// row objects that end up in the list.
			attachDocuments(rows);

			addTotalRow(rows);

			// Sorting after the summary row is added lets compareByDate place that row last.
			sortItems(rows);

			return rows;
		}

		/**
		 * The summary row sorts after everything else; other rows sort ascending by creation date,
		 * InvoiceSummary2 date, or the latest invoice's due date. Every other row needs a non-null
		 * date, because compareTo is called directly. Collections.sort is stable, so rows with
		 * equal dates keep their load order.
		 */
		private static int compareByDate(ExtendedSalesDocument header1, ExtendedSalesDocument header2) {

			if (header1 instanceof ReturnInvoiceReplacedRecord)
				return 1;
			if (header2 instanceof ReturnInvoiceReplacedRecord)
				return -1;

			Date date1 = null;

			if (header1 instanceof ListContainer
					|| header1 instanceof ColdDefinitiveInvoiceData
					|| header1 instanceof NonDefinitiveInvoice)
				date1 = header1.getCreateDate();
			else if (header1 instanceof InvoiceSummary2)
				date1 = ((InvoiceSummary2) header1).getDate();
			else if (header1 instanceof OrderView)
				date1 = ((OrderView) header1).getLatestInvoicesInfoData().getDueDate();

			Date date2 = null;

			if (header2 instanceof ListContainer
					|| header2 instanceof ColdDefinitiveInvoiceData
					|| header2 instanceof NonDefinitiveInvoice)
				date2 = header2.getCreateDate();
			else if (header2 instanceof InvoiceSummary2)
				date2 = ((InvoiceSummary2) header2).getDate();
			else if (header2 instanceof OrderView)
				date2 = ((OrderView) header2).getLatestInvoicesInfoData().getDueDate();

			return date1.compareTo(date2);
		}

		private void sortItems(List<ExtendedSalesDocument> rows) {
			Collections.sort(rows, (h1, h2) -> compareByDate(h1, h2));
		}

		/**
		 * Where a receipt's link has the same id as a row, the link is replaced with that row
		 * object (for OrderView, with its wrapped invoice). The ids are unchanged, so the later id
		 * matching still works. This compares every receipt with every row.
		 */
		private void attachDocuments(List<ExtendedSalesDocument> rows) {

			for (ProcessRecord receipt : documents)
				for (Iterator<ExtendedSalesDocument> t = rows.iterator(); t
						.hasNext();) {

					ExtendedSalesDocument header = t.next();

					if (header instanceof ListContainer) {
						if (receipt.getContainer() != null
								&& receipt.getContainer().getId()
										.equals(header.getId()))
							receipt.setContainer((ListContainer) header);
					} else if (header instanceof ColdDefinitiveInvoiceData) {
						if (receipt.getAddress() != null
								&& receipt.getAddress().getId()
										.equals(header.getId()))
							receipt.setAddress((ColdDefinitiveInvoiceData) header);
					} else if (header instanceof NonDefinitiveInvoice) {
						if (receipt.getContact() != null
								&& receipt.getContact().getId()
										.equals(header.getId()))
							receipt.setContact(((NonDefinitiveInvoice) header));
					} else if (header instanceof InvoiceSummary2) {
						if (receipt.getBank() != null
								&& receipt.getBank().getId().equals(header.getId()))
							receipt.setBank((InvoiceSummary2) header);
					} else if (header instanceof OrderView) {
						Order4 invoice = ((OrderView) header).getLatestInvoicesInfoData();
						if (receipt.getDocument() != null
								&& receipt.getDocument().getId()
										.equals(invoice.getId()))
							receipt.setDocument(invoice);
					}
				}
		}

		/**
		 * For example, an unassigned receipt with steps whose codes are "10.50" and "4.25" gives a
		 * total of "14.75". The row takes the receipt's id and due date. setCustomer runs with
		 * documentHeader and then with record.getAnswer(), so the latter is the value kept.
		 */
		private void addTotalRow(List<ExtendedSalesDocument> rows) {

			ProcessRecord record = findUnassignedDocument();

			if (record != null) {

				ReturnInvoiceReplacedRecord header = new ReturnInvoiceReplacedRecord();

				header.setCustomer(documentHeader);
				header.setTotal(sumAmounts(record.getSteps()).toString());
				header.setDate(record.getDueDate());
				header.setCustomer(record.getAnswer());
				header.setId(record.getId());

				rows.add(header);
			}
		}

		// the record that is linked to no document
		private ProcessRecord findUnassignedDocument() {

			ProcessRecord unassigned;

			for (Iterator<ProcessRecord> t = documents.iterator(); t
					.hasNext();) {

				unassigned = t.next();
				if (unassigned.getContainer() == null
						&& unassigned.getAddress() == null
						&& unassigned.getContact() == null
						&& unassigned.getBank() == null
						&& unassigned.getDocument() == null)
					return unassigned;
			}

			return null;
		}

		/**
		 * Each step code is parsed as a decimal, so a non-numeric code throws
		 * NumberFormatException. The exact sum is turned into a double for setTotal.
		 */
		private Double sumAmounts(List<Ticket> steps) {

			BigDecimal sum = BigDecimal.ZERO;
			for (Ticket step : steps)
				sum = sum.add(new BigDecimal(step.getCode()));

			return sum.doubleValue();
		}

		/**
		 * Returns the first segment whose status sort key equals the code, or null; the loaders
		 * that use it skip their query when it is null.
		 */
		private Assignment2 findTourItemType(String code) {

			for (Iterator<Assignment2> t = tourItem.getSegments().iterator(); t
					.hasNext();) {
				Assignment2 type = t.next();
				if (type.getStatus().getSortKey().equals(code))
					return type;
			}

			return null;
		}

		/**
		 * Called with the place id. Invoices whose number equals any check's invoice number are
		 * skipped by the labelled continue. An invoice is kept only if it is not active, has a
		 * gross above zero and already has a receipt in the task's list. A failed query returns
		 * the rows collected so far.
		 */
		private List<OrderView> loadReturns(Long customerId,
				List<InvoiceSummary2> checks) {

			List<OrderView> returns = new ArrayList<>();
			try {

				List<Order4> stocks = priceService.listCustomerInvoicesByActivity(
						customerId, tourFilter.getId(), true);

				loop: for (Iterator<Order4> t = stocks.iterator(); t
						.hasNext();) {
					Order4 invoice = t.next();
					BigDecimal total = invoice.getGross();
					for (Iterator<InvoiceSummary2> i = checks.iterator(); i
							.hasNext();)
						if (invoice.getNumber().equals(
								i.next().getInvoiceNumber()))
							continue loop;

					if (!invoice.isActive() && total.signum() > 0) {
						OrderView header = new OrderView(invoice);
						if (findDocumentFor(header) != null)
							returns.add(header);
					}
				}

			} catch (BusinessException e) {
			}

			return returns;
		}

		/**
		 * Returns an empty list when the query fails.
		 */
		private List<InvoiceSummary2> loadChecks(long priceId, Long customerId) {

			List<InvoiceSummary2> checks = new ArrayList<>();
			try {
				checks = stockService.listCollectionListItems(
						customerId, priceId);
			} catch (BusinessException e) {
			}

			return checks;
		}

		/**
		 * Only runs when a segment with status key "3" exists; otherwise, or on failure, it
		 * returns an empty list.
		 */
		private List<NonDefinitiveInvoice> loadOrders(Long customerId) {

			List<NonDefinitiveInvoice> orders = new ArrayList<>();

			Assignment2 type = findTourItemType("3");

			if (type != null)
				try {
					orders = productService.listInvoices(
							customerId, type.getId());
				} catch (BusinessException e) {
				}

			return orders;
		}

		/**
		 * Asks for sales documents in any of three status entries found by type code and key.
		 * Every result is cast to ColdDefinitiveInvoiceData, so another subtype would throw
		 * ClassCastException. Any business failure before addAll returns an empty list. The local
		 * documents list shadows the task field.
		 */
		private List<ColdDefinitiveInvoiceData> loadDefinitiveInvoices(
				Long tourPlanItemId, Long customerId) {

			List<ColdDefinitiveInvoiceData> invoices = new ArrayList<>();
			try {

				List<SalesDocument> documents = new ArrayList<>();

				NamedEntry approvedStatus = invoiceService
						.findAddress("COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
								"2");
				NamedEntry activeStatus = invoiceService.findAddress(
						"COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
						"4");
				NamedEntry deliveredStatus = invoiceService.findAddress(
						"SENDING_SALES_DOC_TYPE", "6");
				documents.addAll(customerService.listSalesDocuments(
						tourPlanItemId, new NamedEntry[] { approvedStatus,
								activeStatus, deliveredStatus }, false, false));

				for (Iterator<SalesDocument> t = documents.iterator(); t.hasNext();) {
					SalesDocument header = t.next();
					invoices.add((ColdDefinitiveInvoiceData) header);
				}

			} catch (BusinessException e) {
			}

			return invoices;
		}

		/**
		 * Only runs when a segment with status key "2" exists; otherwise, or on failure, it
		 * returns an empty list.
		 */
		private List<ListContainer> loadPayments(Long customerId) {

			List<ListContainer> tours = new ArrayList<>();

			Assignment2 type = findTourItemType("2");

			if (type != null) {
				try {
					tours = saleService.listCustomerInvoices(customerId,
							type.getId());
				} catch (BusinessException e) {
				}
			}

			return tours;
		}

		/**
		 * Uses the same matching rules as the adapter's findDocument, but against the task's own
		 * receipts, which are the only ones loaded at this point.
		 */
		private ProcessRecord findDocumentFor(ExtendedSalesDocument header) {

			if (header instanceof ListContainer) {

				for (ProcessRecord receipt : documents)
					if (receipt.getContainer() != null
							&& receipt.getContainer().getId()
									.equals(header.getId()))
						return receipt;
			} else if (header instanceof ColdDefinitiveInvoiceData) {

				for (ProcessRecord receipt : documents)
					if (receipt.getAddress() != null
							&& receipt.getAddress().getId()
									.equals(header.getId()))
						return receipt;
			} else if (header instanceof NonDefinitiveInvoice) {

				for (ProcessRecord receipt : documents)
					if (receipt.getContact() != null
							&& receipt.getContact().getId()
									.equals(header.getId()))
						return receipt;
			} else if (header instanceof InvoiceSummary2) {

				for (ProcessRecord receipt : documents)
					if (receipt.getBank() != null
							&& receipt.getBank().getId().equals(header.getId()))
						return receipt;
			} else if (header instanceof OrderView) {

				Order4 invoice = ((OrderView) header).getLatestInvoicesInfoData();
				for (ProcessRecord receipt : documents)
					if (receipt.getDocument() != null
							&& receipt.getDocument().getId()
									.equals(invoice.getId()))
						return receipt;

			} else if (header instanceof ReturnInvoiceReplacedRecord) {

				for (ProcessRecord receipt : documents)
					if (receipt.getContainer() == null
							&& receipt.getAddress() == null
							&& receipt.getContact() == null
							&& receipt.getBank() == null
							&& receipt.getDocument() == null)
						return receipt;
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<ExtendedSalesDocument> itemList) {

			// Replaces the rows and the receipts in one main-thread step, so no bind can pair new
			// rows with old receipts. The action handler gets the same two lists before the views
			// refresh.
			if (itemList != null) {
				items = itemList;
				TourItemAdapter2.this.documents = documents;
				actionHandler.setItems(items);
				actionHandler.setReceipts(documents);
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * A row whose receipt is active or closed, of type RECEIPT_STATUS_TYPE with key "1", offers
	 * only DETAIL. performAction sends DETAIL to the detail listener when the handler does not
	 * support it. All other rows get the handler's menu.
	 */
	@Nullable
	@Override
	public List<ActionItem> getItems(int position) {

		List<ActionItem> menuItems = new ArrayList<>();
		
		ExtendedSalesDocument header = items.get(position);
		ProcessRecord document = findDocument(header);
		
		if (document != null) {
			NamedEntry status = document.getType();
			String statusType = status.getCode();
			String statusCode = status.getSortKey();
			
			if ((document.isActive() || document.isClosed())
					&& statusType.equals("RECEIPT_STATUS_TYPE")
					&& statusCode.equals("1")) {
				menuItems.add(new ActionItem(ActionItem.ActionType.DETAIL,
						R.string.menu_title_detail, R.drawable.ic_description_24dp,
						R.color.colorAccent));

				return menuItems;
			}
		}

		menuItems.addAll(actionHandler.getMenuItems(position, false));
		return menuItems;
	}

	/**
	 * Adds up the step codes of the row's receipt; it is zero when the row has no receipt.
	 */
	private BigDecimal sumPayments(ExtendedSalesDocument invoice) {

		BigDecimal sum = BigDecimal.ZERO;
		ProcessRecord invoices = findDocument(invoice);

		if (invoices != null) {

			for (Ticket step : invoices.getSteps()) {
				String amount = step.getCode();
				sum = sum.add(new BigDecimal(amount));
			}
		}

		return sum;
	}

	/**
	 * InvoiceSummary2 rows use their total and OrderView rows the gross of their latest invoice;
	 * any other row parses its value string, which must be numeric.
	 */
	private BigDecimal totalAmount(ExtendedSalesDocument header) {

		BigDecimal total = BigDecimal.ZERO;

		if (header instanceof InvoiceSummary2)
			total = total.add(((InvoiceSummary2) header)
					.getTotal());
		else if (header instanceof OrderView)
			total = (total.add(((OrderView) header).getLatestInvoicesInfoData()
					.getGross()));
		else
			total = total.add(new BigDecimal(header.getValueString()));

		return total;
	}

	/**
	 * For example, a total of 50 with payments of 20 gives 30, and payments of 60 give 0 instead
	 * of -10.
	 */
	private BigDecimal remainingAmount(ExtendedSalesDocument header) {

		BigDecimal total = totalAmount(header);

		BigDecimal sum = sumPayments(header);
		total = total.subtract(sum);

		if (total.signum() < 0)
			total = BigDecimal.ZERO;

		return total;
	}
	
	/**
	 * Icon, text and colour come from the receipt type, which is null when there is no receipt.
	 * Each branch sets the visibility of every detail view, so a recycled holder shows nothing
	 * from a previous row.
	 */
	private void bindDocument(ItemViewHolder holder, ProcessRecord receipt) {

		DocumentService2 documentService = ServiceLocator
				.getDocumentService();
		NamedEntry status = null;
		NamedEntry approval = null;

		if (receipt != null) {
			status = receipt.getType();
			approval = receipt.getStatus();
		}
		int drawableId = UiHelper.getReceiptStatusIconResId(status);
		holder.icon.setImageResource(drawableId);
		drawableId = UiHelper.getReceiptStatusTextResId(status);
		holder.statusText.setText(drawableId);
		holder.divider.setVisibility(View.GONE);
		drawableId = UiHelper.getReceiptStatusColorResId(status);
		holder.statusText.setTextColor(activity.getResources().getColor(
				drawableId));

		// Keys other than "2" and "3", or no receipt, hide the booking details. The divider shows
		// the approval colour unless the key is "4" or there is no approval.
		if (status == null
				|| (!status.getSortKey().equals("3") && !status
						.getSortKey().equals("2"))) {
			holder.arrow.setVisibility(View.GONE);
			holder.notesView.setVisibility(View.GONE);
			holder.extraView.setVisibility(View.GONE);
			holder.detailContainer.setVisibility(View.GONE);

			if (status != null && status.getSortKey().equals("4"))
				holder.divider.setVisibility(View.GONE);
			else
				if (approval != null) {
					holder.divider.setVisibility(View.VISIBLE);
					UiHelper.setStatusBackgroundColor(approval, holder.divider);
			}

			return;
		}

		holder.divider.setVisibility(View.GONE);
		try {
			// For keys "2" and "3" the booking is looked up on every bind, with the same key that
			// isSelectable uses.
			Booking booking = documentService.findBooking(
					documentService.getDefaultSalesOffice(),
					tourItem.getPlace().getId(), tourFilter.getStatus().getId(),
					receipt.getId());

			if (booking != null) {
				holder.notesView.setVisibility(View.VISIBLE);
				String approver = String.format(
						activity.getString(R.string.format_approver), booking
								.getApprover().getName());
				holder.notesView.setText(approver);
				holder.detailContainer.setVisibility(View.VISIBLE);

				// For example, a booking with an empty remark shows the approver line but hides
				// the arrow and the note.
				if (booking.getRemark() == null || booking.getRemark().isEmpty()) {
					holder.arrow.setVisibility(View.GONE);
					holder.extraView.setVisibility(View.GONE);
				} else {
					holder.arrow.setVisibility(View.VISIBLE);
					holder.extraView.setVisibility(View.VISIBLE);
					String note = String.format(
							activity.getString(R.string.format_note),
							booking.getRemark());
					holder.extraView.setText(note);
				}

				UiHelper.setStatusBackgroundColor(booking.getFinalPhase(),
						holder.detailContainer);
			} else {
				holder.arrow.setVisibility(View.GONE);
				holder.notesView.setVisibility(View.GONE);
				holder.extraView.setVisibility(View.GONE);
				holder.detailContainer.setVisibility(View.GONE);
			}

			// status is non-null here because of the early return above. Only key "2" colours the
			// divider with the approval.
			if (status.getSortKey().equals("2")) {
				holder.divider.setVisibility(View.VISIBLE);
				UiHelper.setStatusBackgroundColor(approval, holder.divider);
			}

		} catch (BusinessException e) {
			holder.arrow.setVisibility(View.GONE);
			holder.notesView.setVisibility(View.GONE);
			holder.extraView.setVisibility(View.GONE);
			holder.detailContainer.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Syncs the checkbox with the selection and with isSelectable. Disabled rows get no new click
	 * listener.
	 */
	private void bindCheckRow(ItemViewHolder holder, final int position,
			ExtendedSalesDocument header, ProcessRecord receipt) {

		boolean selected = selection.isSelected(position);
		boolean enabled = isSelectable(header, receipt);
		// A row that became unselectable while it was selected is dropped from the selection here
		// during binding, and the action mode is closed or its title refreshed.
		if (selected && !enabled) {
			selected = false;
			// Calls the manager directly, because setItemSelected would refuse a row that is no
			// longer selectable.
			selection.setSelected(position, selected);
			if (selection.getSelectedPositions().size() == 0)
				finishActionMode();
			else if (actionMode != null)
				actionMode.setTitle(selection.getSelectedPositions().size()
						+ " " + activity.getString(R.string.text_selected));
		}
		holder.checkBox.setChecked(selected);
		holder.checkBox.setEnabled(enabled);

		if (!enabled)
			return;
				
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is the one this row had when it was bound. By the time onClick runs
				// the CheckBox has already toggled, so isChecked is the requested new state.
				setItemSelected(position, holder.checkBox.isChecked());
			}

		});
	}	
}
