/*
 * Shows a tour item's documents in one swipeable list. loadItems merges the assignments from the
 * visit service, the order assignments from the DrataNoGateway and the invoices from the sales
 * service into items, and indexes the linked non-definitive invoices into sendingDocs and
 * returnDocs. getItemViewType picks one of two holder types per document class, getLayoutRes and
 * createViewHolder build that holder, and each holder's bind reads items and the two maps at its
 * position. Swipe menus come from getItems, and a chosen action goes through setItemType to the
 * handler for that document class, with the selection listener as fallback.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.sales.action.UnexecutedReasonActions;
import app.model2.Booking;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.SalesAssignment;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;
import app.model2.Assignment2;

import app.order3.TellaTecData;

import app.ui.helpers.UiHelper;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import app.service.CustomerService;
import app.service.DocumentService2;
import app.service.SalesService2;
import app.service.VisitService;

import app.sales.ServiceLocator;
import app.sales.action.SalesAssignmentActionHandler;
import app.sales2.DrataNoGateway;
import app.tellatec.ui.TellaTecActions;

import app.ui.base.DelegatingRecyclerAdapter;
import app.ui.base.ItemSelectionListener;

import app.swipe.SwipeViewHolder;
import app.selection.SelectableList;
import app.action.ActionItem;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the sales assignments, order assignments and definitive invoices of a tour item.
 */
public class TourItemAdapter extends DelegatingRecyclerAdapter<SwipeViewHolder>
		implements SelectableList {

	/**
	 * These handles come from ServiceLocator once per adapter; go by use rather than name: service
	 * gives the current tour id and the approval lookups, invoiceService, orderService and
	 * returnService give the three document lists, and receiptService gives the linked
	 * non-definitive invoices.
	 */
	private DocumentService2 service = ServiceLocator.getDocumentService();
	private VisitService invoiceService = ServiceLocator.getVisitService();
	private CustomerService receiptService = ServiceLocator.getCustomerService();
	private SalesService2 returnService = ServiceLocator.getColdDefinitiveInvoiceService();
	private DrataNoGateway orderService = ServiceLocator.getDrataNoGateway();
	/**
	 * header supplies the tour item id for every load and the place id for approval lookups, while
	 * customer supplies the status id passed to those same lookups.
	 */
	private ServiceOrder header;
	private Assignment2 customer;
	/**
	 * Set only in onAttachedToRecyclerView, so the holders can bind only after the adapter is
	 * attached; they also cast it to Activity to read format strings, which requires the
	 * RecyclerView's context to be an Activity.
	 */
	private Context context;
	/**
	 * Every row in load order; positions from the RecyclerView index straight into this list, and
	 * refresh replaces the whole list rather than editing it.
	 */
	private List<SalesDocument> items;
	/**
	 * Each handler serves one document class for both swipe options and performed actions:
	 * invoiceActions takes SalesAssignment, returnActions TellaTecData and receiptActions
	 * ColdDefinitiveInvoiceData.
	 */
	private SalesAssignmentActionHandler invoiceActions;
	private final TellaTecActions returnActions;
	private UnexecutedReasonActions receiptActions;
	/**
	 * Optional; setItemType calls it only when it has been set through setSelectionListener.
	 */
	private ItemSelectionListener listener;
	/**
	 * Keyed by sales assignment id; filled by loadItems and read in DrataNoViewHolder.bind.
	 */
	private HashMap<Long, NonDefinitiveInvoice> sendingDocs = new HashMap();
	/**
	 * Keyed by the id from each invoice's getStatus5(); ReturnDocViewHolder.bind looks it up by
	 * the document's own id, and a miss yields null.
	 */
	private HashMap<Long, NonDefinitiveInvoice> returnDocs = new HashMap();
	/**
	 * Makes the first refresh skip reloading, since the constructor has already loaded the list.
	 */
	boolean firstLoad = true;

	/**
	 * Loads the list synchronously, so the services are called before the adapter is attached or
	 * has a context; the parameter receipt becomes receiptActions.
	 */
	public TourItemAdapter(ServiceOrder header, Assignment2 customer,
			SalesAssignmentActionHandler invoiceActions, TellaTecActions returnActions,
			UnexecutedReasonActions receipt) {
		this.header = header;
		this.customer = customer;
		this.invoiceActions = invoiceActions;
		this.returnActions = returnActions;
		this.receiptActions = receipt;

		items = loadItems(header.getId());
	}

	/**
	 * Position must lie in 0..getItemCount()-1; List.get throws IndexOutOfBoundsException
	 * otherwise.
	 */
	public SalesDocument getItem(int position) {
		return items.get(position);
	}

	/**
	 * Loads all documents of the tour item together with the sending documents linked to them.
	 */
	protected List<SalesDocument> loadItems(Long tourItemId) {
		// Rows come in a fixed order: assignments, then order assignments, then invoices. With 2,
		// 1 and 3 documents, positions 0 and 1 are assignments, 2 is the order assignment and 3 to
		// 5 are invoices.
		List<SalesDocument> all = new ArrayList();
		try {
			List<SalesDocument> assignments = invoiceService.listVisitSummaries(tourItemId, false, false);
			List<SalesDocument> orderAssignments = orderService.getSalesDocsByTourItem(tourItemId, false, false);
			List<SalesDocument> returnAssignments = returnService.loadInvoices(tourItemId, false, false);

			// ids feeds the sales-assignment invoice query and returnIds the order-assignment one;
			// the documents from returnService get no linked invoices.
			List<Long> ids = new ArrayList();
			List<Long> returnIds = new ArrayList();
			for (SalesDocument doc : assignments) {
				ids.add(doc.getId());
			}
			for (SalesDocument doc : orderAssignments) {
				returnIds.add(doc.getId());
			}
			// Both maps are emptied before refilling, so a reload drops links whose documents are
			// no longer listed.
			if (sendingDocs != null) {
				sendingDocs.clear();
			}
			if (returnDocs != null) {
				returnDocs.clear();
			}
			// Keyed by header id; when two invoices share a header, put keeps the later one. A
			// null result leaves the map empty.
			List<NonDefinitiveInvoice> sending = receiptService.listInvoicesBySalesAssignments(ids, false, false);
			if (sending != null) {
				for (NonDefinitiveInvoice doc : sending) {
					sendingDocs.put(doc.getHeader().getId(), doc);
				}
			}
			List<NonDefinitiveInvoice> returns = receiptService.listInvoicesByOrderAssignments(returnIds, false, false);
			if (returns != null) {
				for (NonDefinitiveInvoice doc : returns) {
					returnDocs.put(doc.getStatus5().getId(), doc);
				}
			}

			// This addAll order is what gives each document its position and thus its view type
			// and handler.
			all.addAll(assignments);
			all.addAll(orderAssignments);
			all.addAll(returnAssignments);
		} catch (BusinessException e) {
			// a failed load leaves the list empty
		}
		return all;
	}

	/**
	 * The first call only notifies, because the constructor already loaded; each later call
	 * reloads from header's id. notifyDataSetChanged runs in both cases, so every visible row
	 * rebinds.
	 */
	public void refresh() {
		if (!firstLoad) {
			items = loadItems(header.getId());
		} else {
			firstLoad = false;
		}
		notifyDataSetChanged();
	}

	public void setSelectionListener(ItemSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * The instanceof checks are not chained, so each check runs on the item; a handler throws
	 * UnsupportedOperationException for an action it does not perform, and the catch then passes
	 * DETAIL to onDetail and RETURN_INVOICE_WITH_BASE to updateItems.
	 */
	@Override
	public void setItemType(int position, ActionItem.ActionType action) {
		try {
			if (items.get(position) instanceof SalesAssignment) {
				invoiceActions.performAction(action, (SalesAssignment) items.get(position));
			}

			if (items.get(position) instanceof TellaTecData) {
				returnActions.performAction(action, (TellaTecData) items.get(position));
			}
			if (items.get(position) instanceof ColdDefinitiveInvoiceData) {
				receiptActions.performAction(action, items.get(position));
			}
		} catch (UnsupportedOperationException e) {
			// Any other unsupported action has no effect, and neither fallback runs while no
			// listener is set.
			if (action == ActionItem.ActionType.DETAIL
					|| action == ActionItem.ActionType.RETURN_INVOICE_WITH_BASE) {
				if (listener != null) {
					if (action == ActionItem.ActionType.RETURN_INVOICE_WITH_BASE) {
						listener.updateItems(position,
								ActionItem.ActionType.RETURN_INVOICE_WITH_BASE);
					} else {
						listener.onDetail(position);
					}
				}
			}
		}
	}

	/**
	 * Leaves the list and the view unchanged when a row is swiped away.
	 */
	@Override
	public void removeItem(int position) {
	}

	/**
	 * View type 0 and view type 1 each get their own layout resource, matching the holders built
	 * in createViewHolder; any other type, such as the -1 from getItemViewType, throws
	 * UnsupportedOperationException.
	 */
	@Override
	public int getLayoutRes(int viewType) {
		int layoutID;
		switch (viewType) {
		case 0:
			layoutID = 2131558659;
			break;
		case 1:
			layoutID = 2131558656;
			break;
		default:
			throw new UnsupportedOperationException();
		}
		return layoutID;
	}

	/**
	 * Must agree with getLayoutRes: the layout built for type 0 is the one DrataNoViewHolder's
	 * bindViews expects, and likewise for type 1 and ReturnDocViewHolder.
	 */
	@Override
	public SwipeViewHolder createViewHolder(LinearLayout layout, int viewType) {
		switch (viewType) {
		case 0:
			return new DrataNoViewHolder(layout);
		case 1:
			return new ReturnDocViewHolder(layout);
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * SalesAssignment and ColdDefinitiveInvoiceData share type 0 and so one holder; TellaTecData
	 * gets type 1; any other class gets -1, which both factory methods reject.
	 */
	@Override
	public int getItemViewType(int position) {
		SalesDocument doc = getItem(position);
		if (doc instanceof SalesAssignment || doc instanceof ColdDefinitiveInvoiceData) {
			return 0;
		} else if (doc instanceof TellaTecData) {
			return 1;
		}
		return -1;
	}

	/**
	 * The base adapter binds first; the cast picks which holder's bind fills the row from items at
	 * this position.
	 */
	@Override
	public void onBindViewHolder(@NonNull SwipeViewHolder viewHolder, int position) {
		super.onBindViewHolder(viewHolder, position);
		if (viewHolder instanceof DrataNoViewHolder) {
			((DrataNoViewHolder) viewHolder).bind(position);
		} else if (viewHolder instanceof ReturnDocViewHolder) {
			((ReturnDocViewHolder) viewHolder).bind(position);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * The else-if chain means the first matching class decides the options; a document of any
	 * other class gets an empty list, never null.
	 */
	@Nullable
	@Override
	public List<ActionItem> getItems(int position) {
		List<ActionItem> actions = new ArrayList();
		if (items.get(position) instanceof SalesAssignment) {
			actions.addAll(invoiceActions.getOptions((SalesAssignment) items.get(position)));
		} else if (items.get(position) instanceof TellaTecData) {
			actions.addAll(returnActions.getOptions((TellaTecData) items.get(position)));
		} else if (items.get(position) instanceof ColdDefinitiveInvoiceData) {
			actions.addAll(receiptActions.getOptions(items.get(position)));
		}
		return actions;
	}

	/**
	 * The adapter serves as its own menu, so swipe options and actions go through getItems and
	 * setItemType.
	 */
	@Override
	public SelectableList getMenu() {
		return this;
	}

	/**
	 * Captures the context the holders need for resources and format strings.
	 */
	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		context = recyclerView.getContext();
	}

	/**
	 * Serves both SalesAssignment and ColdDefinitiveInvoiceData rows. The layout holds two sets of
	 * views, the main set and the extra set declared at the end, and bind shows one set and hides
	 * the other per row.
	 */
	class DrataNoViewHolder extends SwipeViewHolder {

		TextView labelText;
		TextView dateText;
		TextView priceText;
		TextView agreementText;
		TextView numberText;
		View remarkRow;
		View invoiceRow;
		TextView invoiceNumberText;
		TextView invoicePriceText;
		View invoiceStatusRow;
		View invoiceInfoRow;
		TextView customerNameText;

		TextView ownerLabel;
		TextView remarkLabel;
		TextView statusLabel;
		ImageView statusImage;
		View statusTintView;

		View priceRow;

		public DrataNoViewHolder(View itemView) {
			super(itemView);
			bindViews(itemView);

		}

		/**
		 * Resolves every view once per holder, so bind only sets values; the extra set and the
		 * status views of ColdDefinitiveInvoiceData rows are fields declared at the end of the
		 * class.
		 */
		private void bindViews(View view) {

			priceRow = view.findViewById(2131363794);
			priceText = view.findViewById(2131363791);
			dateText = view.findViewById(2131363784);
			labelText = view.findViewById(2131363795);
			numberText = view.findViewById(2131363793);
			agreementText = view.findViewById(2131363792);
			invoiceInfoRow = view.findViewById(2131363796);
			remarkRow = view.findViewById(2131363797);
			statusImage = view.findViewById(2131363798);
			statusLabel = view.findViewById(2131363799);
			ownerLabel = view.findViewById(2131363801);
			remarkLabel = view.findViewById(2131363800);

			invoiceNumberText = view.findViewById(2131363789);
			invoicePriceText = view.findViewById(2131363787);
			invoiceRow = view.findViewById(2131363786);
			invoiceStatusRow = view.findViewById(2131363788);
			statusTintView = view.findViewById(2131363790);
			customerNameText = view.findViewById(2131363785);

			this.extraRow = view.findViewById(2131362065);
			this.extraPriceText = view.findViewById(2131362062);
			this.extraDateText = view.findViewById(2131362060);
			this.extraLabelText = view.findViewById(2131362066);
			this.extraNumberText = view.findViewById(2131362064);
			this.extraAgreementText = view.findViewById(2131362063);

			this.extraInfoRow = view.findViewById(2131362067);
			this.extraStatusRow = view.findViewById(2131362068);
			this.statusIcon = view.findViewById(2131362069);
			this.statusText = view.findViewById(2131362070);
			this.ownerText = view.findViewById(2131362072);
			this.remarkText = view.findViewById(2131362071);
			this.statusBackground = view.findViewById(2131362061);

		}

		/**
		 * Shows the document status and its approval.
		 */
		private void bindStatus(SalesAssignment visit, NonDefinitiveInvoice sendinDoc) {
			// A BusinessException from either lookup is ignored and leaves approval null, which
			// hides the owner and remark views further down.
			Booking approval = null;
			try {
				Long userId = service.getCurrentTourId();
				approval = service.findTourItem(userId, header.getPlace().getId(),
						customer.getStatus().getId(), visit);
			} catch (BusinessException ex) {
			}

			NamedEntry status = null;
			NamedEntry visitStatus = visit.getStatus();
			if (sendinDoc != null) {
				status = sendinDoc.getDocStatus();
			}
			// The sending document's status replaces the assignment's own only when its code is
			// SENDING_SALES_DOC_TYPE and its sort key is 3, 5 or 7; with sort key 5 the sending
			// icon and text show, with sort key 2 or no sending document the assignment's status
			// shows.
			boolean definitiveInvStatus = status != null
					&& status.getCode().equals("SENDING_SALES_DOC_TYPE")
					&& (status.getSortKey().equals("3") || status.getSortKey().equals("5")
							|| status.getSortKey().equals("7"));
			if (!definitiveInvStatus) {

				statusImage.setImageResource(UiHelper.getSalesAssignmentIconResId(visitStatus));
				statusLabel.setText(UiHelper.getSalesAssignmentTextResId(visitStatus));
				statusLabel.setTextColor(context.getResources()
						.getColor(UiHelper.getSalesAssignmentColorResId(visitStatus)));
				UiHelper.setStatusBackgroundColor(visitStatus, statusTintView);
			} else {
				statusImage.setImageResource(UiHelper.getSendingDrataNoIconResId(status));
				statusLabel.setText(UiHelper.getSendingDrataNoTextResId(status));
				statusLabel.setTextColor(context.getResources()
						.getColor(UiHelper.getSendingDrataNoColorResId(status)));
				UiHelper.setStatusBackgroundColor(status, statusTintView);

			}
			// The approval block runs after the status block, so with an approval its final phase
			// sets the tint last, replacing the status colour.
			if (approval == null) {
				remarkRow.setVisibility(View.GONE);
				this.ownerLabel.setVisibility(View.GONE);
				this.remarkLabel.setVisibility(View.GONE);

			} else {
				// The assignment's own sort key 3 selects one owner format string and any other
				// key a second one; both fill in the approver's text.
				if (visitStatus.getSortKey().equals("3")) {
					this.ownerLabel.setVisibility(View.VISIBLE);
					this.ownerLabel.setText(String.format(
							((Activity) context).getString(2131889181),
							new Object[] { approval.getApprover().getText() }));
					UiHelper.setStatusBackgroundColor(approval.getFinalPhase(), this.statusTintView);

				} else {
					this.ownerLabel.setVisibility(View.VISIBLE);
					this.ownerLabel.setText(String.format(
							((Activity) context).getString(2131888094),
							new Object[] { approval.getApprover().getText() }));
					UiHelper.setStatusBackgroundColor(approval.getFinalPhase(), this.statusTintView);
				}
				if ((approval.getRemark() == null) || (approval.getRemark().isEmpty())) {
					remarkRow.setVisibility(View.GONE);
					remarkLabel.setVisibility(View.GONE);
				} else {
					remarkRow.setVisibility(View.VISIBLE);
					remarkLabel.setVisibility(View.VISIBLE);
					this.remarkLabel.setText(String
							.format(((Activity) context).getString(2131889172), new Object[] { approval.getRemark() }));

				}
			}
		}

		/**
		 * Used only for ColdDefinitiveInvoiceData rows and writes only to the extra status views,
		 * leaving the main set as bind left it.
		 */
		private void bindDrataNo(ColdDefinitiveInvoiceData invoice) {

			NamedEntry status = invoice.getDocStatus();
			int imageRes = UiHelper.getStatusIconResId(status);
			// A resource id of 0 means no icon; INVISIBLE rather than GONE keeps the icon's space
			// so the text does not shift.
			if (imageRes != 0) {
				statusIcon.setVisibility(View.VISIBLE);
				statusIcon.setImageResource(imageRes);

			} else {
				statusIcon.setVisibility(View.INVISIBLE);
			}

			statusText.setText(UiHelper.getStatusTextResId(status));
			UiHelper.setStatusBackgroundColor(status, statusBackground);

			// Approval is looked up only for sort key 3; every other status hides the owner and
			// remark text without a service call.
			if (status.getSortKey().equals("3")) {
				try {
					final Long userId = service.getCurrentTourId();
					Booking approval = service.findTourItem(userId, header.getPlace().getId(),
							customer.getStatus().getId(), invoice);
					// With no approval, the owner and remark views are hidden.
					if (approval != null) {
						ownerText.setVisibility(View.VISIBLE);
						ownerText.setText(String.format(
								((Activity) context).getString(2131889176),
								new Object[] { approval.getApprover().getText() }));
						if ((approval.getRemark() == null) || (approval.getRemark().isEmpty())) {
							this.extraStatusRow.setVisibility(View.GONE);
							remarkText.setVisibility(View.GONE);
						} else {
							this.extraStatusRow.setVisibility(View.VISIBLE);
							remarkText.setVisibility(View.VISIBLE);
							remarkText.setText(String.format(
									(((Activity) context).getString(2131889169)),
									new Object[] { approval.getRemark() }));
						}
						UiHelper.setStatusBackgroundColor(approval.getFinalPhase(), statusBackground);
					} else {
						ownerText.setVisibility(View.GONE);
						remarkText.setVisibility(View.GONE);
					}
				} catch (BusinessException ex) {
					// A failed lookup also hides extraStatusRow, which bind had just made visible.
					this.extraStatusRow.setVisibility(View.GONE);
					ownerText.setVisibility(View.GONE);
					remarkText.setVisibility(View.GONE);
				}

			} else {
				ownerText.setVisibility(View.GONE);
				remarkText.setVisibility(View.GONE);
			}

			// Runs after the approval branch, so the text colour always follows the document
			// status, while the background may already carry the approval phase.
			statusText.setTextColor(
					TourItemAdapter.this.context.getResources().getColor(UiHelper.getStatusTintResId(status)));

		}

		/**
		 * Shows the number and price of the linked invoice for sent documents.
		 */
		private void bindInvoiceInfo(SalesAssignment visit, NonDefinitiveInvoice sending) {
			NamedEntry status = visit.getStatus();
			// The invoice row shows only for sort keys 2 and 5; without a linked sending document
			// the number is hidden and the price is cleared.
			boolean shouldDisplay = status.getSortKey().equals("2") || status.getSortKey().equals("5");
			if (shouldDisplay) {
				invoiceRow.setVisibility(View.VISIBLE);
				invoiceStatusRow.setVisibility(View.VISIBLE);
				invoiceNumberText.setVisibility(View.VISIBLE);

				if (sending != null) {
					invoiceNumberText.setText(
							String.format(((Activity) context).getString(2131887030),
									new Object[] { sending.getNumber() }));
					double sendingPrice = sending.getTotalPrice();
					invoicePriceText.setText(AppUtils.formatPriceDetailed(sendingPrice));
				} else {
					invoiceNumberText.setVisibility(View.GONE);
					invoicePriceText.setText("");
				}
			} else {
				invoiceRow.setVisibility(View.GONE);
				invoiceNumberText.setVisibility(View.GONE);
				invoiceStatusRow.setVisibility(View.GONE);
			}
		}

		/**
		 * Shows the customer name of the document.
		 */
		private void bindCustomerName(SalesAssignment visit) {
			// When the customer is missing the name is cleared, because the holder may be recycled.
			if ((visit != null) && (visit.getStatus4() != null)) {
				customerNameText.setText(visit.getStatus4().getName());
			} else {
				customerNameText.setText("");
			}
		}

		/**
		 * The holder is recycled between both document classes, so each branch first sets the
		 * visibility of both view sets before filling values.
		 */
		public void bind(int pos) {

			SalesDocument item = items.get(pos);
			if (item instanceof SalesAssignment) {
				SalesAssignment visit = (SalesAssignment) item;
				// Null when no sending document is linked to this assignment; the status and
				// invoice helpers handle that case.
				NonDefinitiveInvoice sending = sendingDocs
						.get(visit.getId());

				// These defaults must come before the helper calls, which may hide remarkRow and
				// invoiceRow again depending on approval and status.
				this.priceRow.setVisibility(View.VISIBLE);
				this.invoiceRow.setVisibility(View.VISIBLE);
				this.remarkRow.setVisibility(View.VISIBLE);
				this.invoiceInfoRow.setVisibility(View.VISIBLE);

				this.extraRow.setVisibility(View.GONE);
				this.extraInfoRow.setVisibility(View.GONE);
				this.extraStatusRow.setVisibility(View.GONE);

				this.priceText.setText(AppUtils.formatPriceDetailed(visit.getTotalPrice()));
				this.dateText.setText(DateTimeUtils.formatDate(visit.getDate()));
				this.labelText.setText(visit.getLabel());
				// Agreement text is cleared when no agreement exists, so a recycled holder does not
				// show the previous one.
				if (visit.getPaymentAgreement() != null) {
					agreementText.setText(visit.getPaymentAgreement().getTitle());
				} else {
					agreementText.setText("");
				}
				this.numberText.setText(visit.getNumber());
				// bindStatus needs the sending document for the status choice and bindInvoiceInfo
				// for its number and price, so both get the same looked-up value.
				bindStatus(visit, sending);
				bindInvoiceInfo(visit, sending);
				bindCustomerName(visit);

			} else if (item instanceof ColdDefinitiveInvoiceData) {
				ColdDefinitiveInvoiceData definitiveInvoice = (ColdDefinitiveInvoiceData) item;
				String statusCode = definitiveInvoice.getDocStatus().getCode();
				String statusSortKey = definitiveInvoice.getDocStatus().getSortKey();

				// ColdDefinitiveInvoiceData rows hide the whole main set and show the extra set
				// instead.
				this.priceRow.setVisibility(View.GONE);
				this.invoiceRow.setVisibility(View.GONE);
				this.remarkRow.setVisibility(View.GONE);
				this.invoiceInfoRow.setVisibility(View.GONE);

				this.extraRow.setVisibility(View.VISIBLE);
				this.extraInfoRow.setVisibility(View.VISIBLE);
				this.extraStatusRow.setVisibility(View.VISIBLE);

				this.extraPriceText.setText(AppUtils.formatPriceDetailed(definitiveInvoice.getTotalPrice()));
				this.extraDateText.setText(DateTimeUtils.formatDate(definitiveInvoice.getInvoiceDate()));
				this.extraLabelText.setText(definitiveInvoice.getLabel());
				if (definitiveInvoice.getPaymentAgreement() != null) {
					extraAgreementText.setText(definitiveInvoice.getPaymentAgreement().getTitle());
				}
				this.extraNumberText.setText(definitiveInvoice.getNumber());
				bindDrataNo(definitiveInvoice);

			}
		}

		/**
		 * The extra set of views used by ColdDefinitiveInvoiceData rows, filled by bindViews and
		 * shown by bind only for those rows.
		 */
		View extraStatusRow;

		View extraInfoRow;

		TextView extraAgreementText;

		TextView extraNumberText;
		TextView extraLabelText;
		TextView extraDateText;
		TextView extraPriceText;
		View extraRow;
		ImageView statusIcon;
		TextView statusText;
		TextView ownerText;
		TextView remarkText;
		View statusBackground;
	}

	/**
	 * Serves TellaTecData rows only, with a single set of views filled from the document and from
	 * the invoice linked to it in returnDocs.
	 */
	class ReturnDocViewHolder extends SwipeViewHolder {

		TextView labelText;
		TextView dateText;
		TextView priceText;
		TextView agreementText;
		TextView numberText;
		TextView ownerText;
		TextView remarkText;
		View remarkRow;
		View infoRow;
		View invoiceRow;
		TextView invoiceNumberText;
		TextView invoicePriceText;
		View invoiceStatusRow;
		TextView customerNameText;

		TextView statusText;
		ImageView statusIcon;
		View statusTintView;

		public ReturnDocViewHolder(View itemView) {
			super(itemView);
			bindViews(itemView);
		}

		/**
		 * Resolves every view once per holder; the ids belong to the layout returned for view type
		 * 1.
		 */
		private void bindViews(View view) {

			priceText = view.findViewById(2131363184);
			dateText = view.findViewById(2131363177);
			labelText = view.findViewById(2131363188);
			numberText = view.findViewById(2131363186);
			agreementText = view.findViewById(2131363185);
			infoRow = view.findViewById(2131363189);
			remarkRow = view.findViewById(2131363190);
			statusIcon = view.findViewById(2131363191);
			statusText = view.findViewById(2131363192);
			ownerText = view.findViewById(2131363194);
			remarkText = view.findViewById(2131363193);

			invoiceNumberText = view.findViewById(2131363182);
			invoicePriceText = view.findViewById(2131363180);
			invoiceRow = view.findViewById(2131363179);
			invoiceStatusRow = view.findViewById(2131363181);

			statusTintView = view.findViewById(2131363183);
			customerNameText = view.findViewById(2131363178);
		}

		public void bind(int position) {

			// The cast holds only because view type 1 is given to TellaTecData items alone.
			TellaTecData retureDoc = (TellaTecData) items.get(position);
			// Null when no invoice in returnDocs carries this document's id.
			NonDefinitiveInvoice sending = returnDocs.get(retureDoc.getId());
			// Rows are shown first and then hidden again by the helpers where status or approval
			// calls for it, since the holder may be recycled.
			this.infoRow.setVisibility(View.VISIBLE);
			this.remarkRow.setVisibility(View.VISIBLE);
			this.invoiceRow.setVisibility(View.VISIBLE);

			this.priceText.setText(AppUtils.formatPriceDetailed(retureDoc.getTotalPrice()));
			this.dateText.setText(DateTimeUtils.formatDate(retureDoc.getEndDate()));
			this.labelText.setText(retureDoc.getNote());
			if (retureDoc.getPaymentAgreement() != null) {
				this.agreementText.setText(retureDoc.getPaymentAgreement().getTitle());
			} else {
				this.agreementText.setText("");
			}
			this.numberText.setText(retureDoc.getNumber());
			bindReturnStatus(retureDoc, sending);
			bindReturnInfo(retureDoc, sending);
			bindReturnCustomer(retureDoc);

		}

		/**
		 * Checks approval status (same logic as invoice)
		 */
		private void bindReturnStatus(TellaTecData retureDoc, NonDefinitiveInvoice sendinDoc) {
			// Differs from bindStatus only in using the TellaTec resource helpers for the
			// document's own status; the sending-status test, approval formats and remark rules
			// are the same.
			Booking approval = null;
			try {
				Long userId = service.getCurrentTourId();
				approval = service.findTourItem(userId, header.getPlace().getId(),
						customer.getStatus().getId(), retureDoc);
			} catch (BusinessException ex) {
			}

			NamedEntry status = null;
			NamedEntry visitStatus = retureDoc.getStatus();
			if (sendinDoc != null) {
				status = sendinDoc.getDocStatus();
			}
			boolean definitiveInvStatus = status != null
					&& status.getCode().equals("SENDING_SALES_DOC_TYPE")
					&& (status.getSortKey().equals("3") || status.getSortKey().equals("5")
							|| status.getSortKey().equals("7"));
			if (!definitiveInvStatus) {

				statusIcon.setImageResource(UiHelper.getTellaTecIconResId(visitStatus));
				statusText.setText(UiHelper.getTellaTecTextResId(visitStatus));
				statusText.setTextColor(
						context.getResources().getColor(UiHelper.getTellaTecColorResId(visitStatus)));
				UiHelper.setStatusBackgroundColor(visitStatus, statusTintView);
			} else {
				statusIcon.setImageResource(UiHelper.getSendingDrataNoIconResId(status));
				statusText.setText(UiHelper.getSendingDrataNoTextResId(status));
				statusText.setTextColor(context.getResources()
						.getColor(UiHelper.getSendingDrataNoColorResId(status)));
				UiHelper.setStatusBackgroundColor(status, statusTintView);

			}
			if (approval == null) {
				remarkRow.setVisibility(View.GONE);
				ownerText.setVisibility(View.GONE);
				remarkText.setVisibility(View.GONE);

			} else {
				if (visitStatus.getSortKey().equals("3")) {
					ownerText.setVisibility(View.VISIBLE);
					ownerText.setText(String.format(
							((Activity) context).getString(2131889181),
							new Object[] { approval.getApprover().getText() }));
					UiHelper.setStatusBackgroundColor(approval.getFinalPhase(), statusTintView);

				} else {
					ownerText.setVisibility(View.VISIBLE);
					ownerText.setText(String.format(
							((Activity) context).getString(2131888094),
							new Object[] { approval.getApprover().getText() }));
					UiHelper.setStatusBackgroundColor(approval.getFinalPhase(), statusTintView);
				}
				if ((approval.getRemark() == null) || (approval.getRemark().isEmpty())) {
					remarkRow.setVisibility(View.GONE);
					remarkText.setVisibility(View.GONE);
				} else {
					remarkRow.setVisibility(View.VISIBLE);
					remarkText.setVisibility(View.VISIBLE);
					remarkText.setText(String
							.format(((Activity) context).getString(2131889172), new Object[] { approval.getRemark() }));

				}
			}
		}

		/**
		 * Show return invoice data
		 */
		private void bindReturnInfo(TellaTecData retureDoc, NonDefinitiveInvoice sending) {
			// Like bindInvoiceInfo, the row shows only for the document's sort keys 2 and 5;
			// without a linked invoice the number is hidden but the price text is left as it was.
			NamedEntry status = retureDoc.getStatus();
			boolean shouldDisplay = status.getSortKey().equals("2") || status.getSortKey().equals("5");
			if (shouldDisplay) {
				invoiceRow.setVisibility(View.VISIBLE);
				invoiceStatusRow.setVisibility(View.VISIBLE);
				invoiceNumberText.setVisibility(View.VISIBLE);

				if (sending != null) {
					invoiceNumberText.setText(
							String.format(context.getString(2131887030), new Object[] { sending.getNumber() }));
					double sendingPrice = sending.getTotalPrice();
					invoicePriceText.setText(AppUtils.formatPriceDetailed(sendingPrice));
				} else {
					invoiceNumberText.setVisibility(View.GONE);
				}
			} else {
				invoiceRow.setVisibility(View.GONE);
				invoiceNumberText.setVisibility(View.GONE);
				invoiceStatusRow.setVisibility(View.GONE);
			}
		}

		/**
		 * Sets the name only when a customer is present and leaves the text unchanged otherwise.
		 */
		private void bindReturnCustomer(TellaTecData retureDoc) {
			if ((retureDoc != null) && (retureDoc.getCustomer6() != null)) {
				customerNameText.setText(retureDoc.getCustomer6().getName());
			}
		}

	}

}
