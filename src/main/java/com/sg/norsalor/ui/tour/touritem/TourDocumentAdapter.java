/*
 * Lists one customer's tour documents, binding return permits (PelriVoData) and return invoices
 * (ReturnInvoiceData) with different fields, status colours and a linked payment row. Binding a
 * row queries services synchronously: the return invoice for a permit, the payment for an invoice,
 * and the tour booking that supplies the approver and remark for permits whose state sort key is
 * "3". Row actions come from the delegating base class through SelectableList: getItems asks the
 * provider matching the row's type for options, and setItemType hands the chosen action back to
 * that provider. The context is captured in onAttachedToRecyclerView and must be set before any
 * row is bound.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.action.ActionItem;
import app.ui.base.DelegatingRecyclerAdapter;
import app.ui.base.ItemSelectionListener;
import app.ui.helpers.UiHelper;
import app.sales.ServiceLocator;
import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Booking;
import app.model2.Document3;
import app.model2.NamedEntry;
import app.model2.ReturnInvoiceData;
import app.model2.PelriVoData;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;
import app.returninvoice.ReturnInvoiceActions;
import app.ralterel.PelriVoActionProvider;
import app.selection.SelectableList;
import app.service.ClientService;
import app.service.DocumentService2;
import app.service.OrderService;
import app.swipe.SwipeViewHolder;
import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

public class TourDocumentAdapter extends DelegatingRecyclerAdapter<TourDocumentAdapter.DocumentViewHolder> implements SelectableList {

    /**
     * Used only for its place id in the booking lookup.
     */
    private ServiceOrder tour;
    /**
     * Used only for its status id in the booking lookup.
     */
    private Assignment2 customer;
    private List<SalesDocument> items;
    private Context context;
    /**
     * Used for the current tour id and the booking lookup that fills the approver and remark.
     */
    private DocumentService2 appSettings = ServiceLocator.getDocumentService();
    /**
     * Supplies the return invoice linked to a permit.
     */
    private ClientService reportSettings = ServiceLocator.getClientService();
    /**
     * Supplies the payment linked to a return invoice.
     */
    private OrderService priceService = ServiceLocator.getOrderService();
    /**
     * Provides and performs the row actions for PelriVoData items.
     */
    private PelriVoActionProvider invoiceBinder;
    /**
     * Provides and performs the row actions for ReturnInvoiceData items.
     */
    private ReturnInvoiceActions returnBinder;
    /**
     * Used only as the fallback when a provider rejects an action; it may stay null.
     */
    private ItemSelectionListener detailListener;

    public TourDocumentAdapter(ServiceOrder tour, Assignment2 customer, List<SalesDocument> items, PelriVoActionProvider pelriVoActionProvider, ReturnInvoiceActions returnInvoiceActions) {
        this.tour = tour;
        this.customer = customer;
        this.items = items;
        this.invoiceBinder = pelriVoActionProvider;
        this.returnBinder = returnInvoiceActions;
    }

    public SalesDocument getItem(int position) {

        return items.get(position);
    }

    @Override
    public TourDocumentAdapter.DocumentViewHolder createViewHolder(LinearLayout layout, int viewType) {

        return new TourDocumentAdapter.DocumentViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull TourDocumentAdapter.DocumentViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(position);
    }

    /**
     * Replaces the reference only; the caller must notify the adapter.
     */
    public void setItems(List<SalesDocument> items) {
        this.items = items;
    }

    @Override
    public void removeItem(int index) {

    }

    public void setDetailListener(ItemSelectionListener detailListener) {

        this.detailListener = detailListener;
    }



    /**
     * Caches the row views for both document kinds. Each bind path sets the visibility of the
     * views it uses, so a recycled holder shows the right sections.
     */
    class DocumentViewHolder extends SwipeViewHolder{
        TextView typeView;
        TextView amountView;
        View amountRow;
        TextView dateView;
        TextView referenceView;
        TextView numberView;
        View statusBar;
        ImageView iconView;
        TextView statusView;
        ImageView linkedIcon;
        TextView linkedText;
        View linkedStatusBar;
        TextView approverView;
        TextView remarkView;
        TextView linkedInvoiceView;
        TextView returnAmountView;
        View returnRow;
        View linkedRow;
        View linkedDivider;


        public DocumentViewHolder(@NonNull View itemView) {
            super(itemView);
            typeView = itemView.findViewById(R.id.tv_badge_type);
            amountView = itemView.findViewById(R.id.tv_amount);
            amountRow = itemView.findViewById(R.id.amount_container);
            dateView = itemView.findViewById(R.id.tv_date);
            referenceView = itemView.findViewById(R.id.tv_reference);
            numberView = itemView.findViewById(R.id.tv_number);
            statusBar = itemView.findViewById(R.id.status_bar);
            iconView = itemView.findViewById(R.id.iv_rp_status);
            statusView = itemView.findViewById(R.id.tv_rp_status);
            linkedIcon = itemView.findViewById(R.id.iv_sending_sales_doc_status);
            linkedText = itemView.findViewById(R.id.tv_sending_sales_doc_status);
            linkedStatusBar = itemView.findViewById(R.id.divider_view_status);
            approverView = itemView.findViewById(R.id.tv_approver);
            remarkView = itemView.findViewById(R.id.tv_remark);
            linkedInvoiceView = itemView.findViewById(R.id.tv_linked_return_invoice);
            returnAmountView = itemView.findViewById(R.id.tv_return_amount);
            returnRow = itemView.findViewById(R.id.return_amount_container);
            linkedRow = itemView.findViewById(R.id.sending_sales_doc_status_container);
            linkedDivider = itemView.findViewById(R.id.divider_view);
        }


        /**
         * Acts only when the permit state sort key is "2". With a linked invoice, the label is
         * filled from the related-doc template with the invoice number and the return row shows
         * its total. Without one, only the label is hidden. Any other state hides both.
         */
        private void bindReturnAmounts(PelriVoData permit, ReturnInvoiceData linked) {

            if (permit.getState().getSortKey().equals("2")) {
                linkedInvoiceView.setVisibility(View.VISIBLE);
                returnRow.setVisibility(View.VISIBLE);
                if (linked != null) {
                    String linkedInvoiceText = String.format(context.getString(R.string.related_doc_template), linked.getNumber());
                    linkedInvoiceView.setText(linkedInvoiceText);
                    returnAmountView.setText(AppUtils.formatPriceDetailed(linked.getTotalAmount()));
                } else {
                    linkedInvoiceView.setVisibility(View.GONE);
                }
            } else {
                linkedInvoiceView.setVisibility(View.GONE);
                returnRow.setVisibility(View.GONE);
            }
        }


        /**
         * Shows the payment status row only when a payment is found for the invoice id under type
         * "RETURN_INVOICE". A BusinessException leaves the payment null, so the row and divider
         * are hidden together, just as they are for a null invoice.
         */
        private void bindLinkedInvoice(ReturnInvoiceData receiptData) {
            if (receiptData != null) {
                Document3 invoice = null;
                try {
                    invoice = priceService.findPaymentByInvoice(receiptData.getId(), "RETURN_INVOICE");
                } catch (BusinessException e) {
                }
                if (invoice != null) {
                    linkedDivider.setVisibility(View.VISIBLE);
                    linkedRow.setVisibility(View.VISIBLE);
                    NamedEntry status = invoice.getState();
                    NamedEntry type = invoice.getType();
                    linkedIcon.setImageResource(UiHelper.getPaymentStatusIconResId(status));
                    linkedText.setText(UiHelper.getPaymentStatusTextResId(status));
                    linkedText.setTextColor(context.getResources().getColor(UiHelper.getPaymentStatusColorResId(status)));

                   // The status bar colour follows the payment's type, while the icon and text
                   // follow its state.
                   UiHelper.setStatusBackgroundColor(type, linkedStatusBar);
                } else {
                    linkedRow.setVisibility(View.GONE);
                    linkedDivider.setVisibility(View.GONE);
                }
            } else {
                linkedRow.setVisibility(View.GONE);
                linkedDivider.setVisibility(View.GONE);
            }
        }

        /**
         * INVISIBLE keeps the icon's space so the text stays aligned. Approver and remark are
         * hidden because only permits fill them.
         */
        private void bindReturnDocument(ReturnInvoiceData invoice) {
            NamedEntry state = invoice.getState();
            iconView.setVisibility(View.INVISIBLE);
            remarkView.setVisibility(View.GONE);
            approverView.setVisibility(View.GONE);
            statusBar.setVisibility(View.VISIBLE);
            statusView.setText(UiHelper.getSendingDrataNoDescriptionResId(state));
            statusView.setTextColor(context.getResources().getColor(UiHelper.getSendingDrataNoFallbackColorResId(state)));
            UiHelper.setStatusBackgroundColor(state, statusBar);
            bindLinkedInvoice(invoice);
        }



        /**
         * The status bar takes the linked invoice's state when that state's code is
         * SENDING_SALES_DOC_TYPE and its sort key is "3", "5" or "7"; otherwise it takes the
         * permit's own state. The approver section is filled only for permit state "3"; any other
         * state hides the approver, the remark and the status bar.
         */
        private void bindInvoiceDocument(PelriVoData permit, ReturnInvoiceData linked) {

            statusBar.setVisibility(View.VISIBLE);
            NamedEntry permitState = permit.getState();
            NamedEntry state = linked != null ? linked.getState() : null;
            if (state != null && state.getCode().equals("SENDING_SALES_DOC_TYPE") && (state.getSortKey().equals("3") || state.getSortKey().equals("5") || state.getSortKey().equals("7"))) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(UiHelper.getSendingDrataNoIconResId(state));
                statusView.setText(UiHelper.getSendingDrataNoTextResId(state));
                statusView.setTextColor(context.getResources().getColor(UiHelper.getSendingDrataNoColorResId(state)));
                UiHelper.setStatusBackgroundColor(state, statusBar);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(UiHelper.getPelriVoIconResId(permitState));
                statusView.setText(UiHelper.getPelriVoTextResId(permitState));
                statusView.setTextColor(context.getResources().getColor(UiHelper.getPelriVoColorResId(permitState)));
                UiHelper.setStatusBackgroundColor(permitState, statusBar);
            }

            if (permitState.getSortKey().equals("3")) {
                try {
                    // The current tour id is passed as the first argument of findTourItem,
                    // together with the tour's place id, the customer's status id and the permit
                    // id.
                    Long approverId = appSettings.getCurrentTourId();
                    Booking booking = appSettings.findTourItem(approverId, tour.getPlace().getId(), customer.getStatus().getId(), permit.getId());
                    if (booking != null) {
                        approverView.setVisibility(View.VISIBLE);
                        String approverNameText = String.format(context.getString(R.string.approver_name_template), booking.getApprover().getText());
                        approverView.setText(approverNameText);
                        if (booking.getRemark() != null && !booking.getRemark().isEmpty()) {
                            remarkView.setVisibility(View.VISIBLE);
                            String remarkText = String.format(context.getString(R.string.rejection_remark_template), booking.getRemark());
                            remarkView.setText(remarkText);
                        } else {
                            remarkView.setVisibility(View.GONE);
                        }
                        // A found booking recolours the status bar from its final phase,
                        // overriding the colour set above.
                        UiHelper.setStatusBackgroundColor(booking.getFinalPhase(), statusBar);
                    } else {
                        approverView.setVisibility(View.GONE);
                        remarkView.setVisibility(View.GONE);
                    }
                } catch (BusinessException e) {
                    approverView.setVisibility(View.GONE);
                    remarkView.setVisibility(View.GONE);
                    statusBar.setVisibility(View.GONE);
                }
            } else {
                approverView.setVisibility(View.GONE);
                remarkView.setVisibility(View.GONE);
                statusBar.setVisibility(View.GONE);
            }
            // Runs on every path, so a null invoice always hides the linked payment row.
            bindLinkedInvoice(linked);
        }


        public void bind(int position) {
            BaseEntity baseDocument = items.get(position);
            // Dispatches on the runtime type; items of any other type leave the views as they are.
            if (baseDocument instanceof PelriVoData) {
                PelriVoData rpBase = (PelriVoData) baseDocument;
                // One service call per bind; a null result means the permit has no linked return
                // invoice.
                ReturnInvoiceData linked = reportSettings.findReturnInvoiceByPermitOrNull(rpBase.getId(), false, false);
                typeView.setText(context.getString(R.string.return_permit_text));
                dateView.setText(DateTimeUtils.formatDate(rpBase.getDate()));
                referenceView.setText(rpBase.getReference());
                numberView.setText(rpBase.getNumber());
                amountRow.setVisibility(View.VISIBLE);
                // The return row starts hidden here and bindReturnAmounts, which runs last, may
                // show it again; swapping these calls would lose that.
                returnRow.setVisibility(View.GONE);
                amountView.setText(AppUtils.formatPriceDetailed(baseDocument.getTotalAmount()));
                bindInvoiceDocument(rpBase, linked);
                bindReturnAmounts(rpBase, linked);
            } else if (baseDocument instanceof ReturnInvoiceData) {
                ReturnInvoiceData rpBase = (ReturnInvoiceData) baseDocument;
                typeView.setText(context.getString(R.string.return_invoice_text));
                dateView.setText(DateTimeUtils.formatDate(rpBase.getIssueDate()));
                referenceView.setText(rpBase.getReferenceNumber());
                numberView.setText(rpBase.getNumber());
                // Invoice rows show their total in the return row and hide the main amount row.
                amountRow.setVisibility(View.GONE);
                returnRow.setVisibility(View.VISIBLE);
                returnAmountView.setText(AppUtils.formatPriceDetailed(baseDocument.getTotalAmount()));
                bindReturnDocument(rpBase);
            }

        }
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    /**
     * The adapter implements SelectableList itself, so it is its own action menu.
     */
    @Override
    public SelectableList getMenu() {
        return this;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public int getLayoutRes(int position) {
        return R.layout.item_select_document_ui2;
    }

    @Override
    @Nullable
    public List<ActionItem> getItems(int index) {
        // A new list is built each call, so callers get options separate from the providers'
        // lists.
        List<ActionItem> availableActions = new ArrayList<>();

        if (items.get(index) instanceof PelriVoData) {
            PelriVoData rpBase = (PelriVoData) items.get(index);
            availableActions.addAll(invoiceBinder.getOptions(rpBase));
            return availableActions;
        } else if (items.get(index) instanceof ReturnInvoiceData) {
            ReturnInvoiceData rpBase = (ReturnInvoiceData) items.get(index);
            availableActions.addAll(returnBinder.getOptions(rpBase));
            return availableActions;
        } else {
            // Null means the row has no actions.
            return null;
        }
    }


    @Override
    public void setItemType(int position, ActionItem.ActionType action) {

        // Both type checks run independently, but an item matches at most one of them.
        try {
            if (items.get(position) instanceof PelriVoData) {
                invoiceBinder.performAction(action, (PelriVoData) items.get(position));
            }
            if (items.get(position) instanceof ReturnInvoiceData) {
                returnBinder.performAction(action, (ReturnInvoiceData) items.get(position));
            }
        } catch (UnsupportedOperationException e) {
            // Actions the binders do not handle fall back to opening the detail view
            if (action == ActionItem.ActionType.DETAIL&& detailListener != null) {
                detailListener.onDetail(position);
            }
        }
    }

}
