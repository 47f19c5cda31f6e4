/*
 * Ties one sales document to the operation presenter it extends. fillSending copies that document
 * into the receipt record through a setter chosen by its runtime class, notifyTourItemChanged
 * passes tour item changes on to the TourChangeListener, and the send button's listener checks the
 * document's status and the customer reference's status before setting sendRequested and calling
 * continueSend. closeView does nothing for this presenter.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Assignment2;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.ExtendedSalesDocument;
import app.model2.InvoiceSummary2;
import app.model2.ListContainer;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.OrderView;
import app.model2.ProcessRecord;
import app.model2.ServiceOrder;

import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.view.View;

/**
 * Operation presenter for a single document of a tour item.
 */
public class TourItemDetailAdapter extends TourItemOperationPresenter {

	/**
	 * Must be non-null, since notifyTourItemChanged calls it without a check.
	 */
	private TourChangeListener itemListener;
	private ExtendedSalesDocument document;
	private ProcessRecord customerRef;

	public TourItemDetailAdapter(Activity activity, ServiceOrder header,
			Assignment2 customer, TourChangeListener itemListener,
			ProcessRecord customerRef, ExtendedSalesDocument document) {
		super(activity, header, customer, customerRef);
		this.itemListener = itemListener;
		this.customerRef = customerRef;
		this.document = document;
	}

	@Override
	protected void fillSending(ProcessRecord receipt) {
		// The first matching class wins; an OrderView contributes its latest invoices info rather
		// than itself, and a document of any other class leaves the record untouched.
		if (document instanceof ListContainer) {
			receipt.setContainer((ListContainer) document);
		} else if (document instanceof ColdDefinitiveInvoiceData) {
			receipt.setAddress((ColdDefinitiveInvoiceData) document);
		} else if (document instanceof NonDefinitiveInvoice) {
			receipt.setContact((NonDefinitiveInvoice) document);
		} else if (document instanceof InvoiceSummary2) {
			receipt.setBank((InvoiceSummary2) document);
		} else if (document instanceof OrderView) {
			receipt.setDocument(((OrderView) document).getLatestInvoicesInfoData());
		}
	}

	/**
	 * Leaves the view open; this presenter does nothing on close.
	 */
	@Override
	protected void closeView() {
	}

	@Override
	protected void notifyTourItemChanged(Assignment2 tourItem) {
		itemListener.onTourUpdated(tourItem);
	}

	@Override
	protected View.OnClickListener createSendListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The document check applies only to these three classes and a non-null status.
				// Code SENDING_SALES_DOC_TYPE with sort key 2 passes, while sort key 3 shows the
				// error dialog and stops the send.
				if ((document instanceof ListContainer)
						|| (document instanceof ColdDefinitiveInvoiceData)
						|| (document instanceof NonDefinitiveInvoice)) {
					NamedEntry status = document.getDocStatus();
					if (status != null) {
						String statusCode = status.getCode();
						String statusSortKey = status.getSortKey();
						if ((statusCode.equals("SENDING_SALES_DOC_TYPE"))
								&& (!statusSortKey.equals("2"))) {
							UiHelper.showErrorDialog(activity, 2131888844, 2131888536);
							return;
						}
					}
				}
				// The same rule for the customer reference: status code SENDING_RECEIPT_TYPE
				// passes only with sort key 2, and a null reference or null status skips the
				// check.
				if (customerRef != null) {
					NamedEntry status = customerRef.getStatus();
					if (status != null) {
						String statusCode = status.getCode();
						String statusSortKey = status.getSortKey();
						if ((statusCode.equals("SENDING_RECEIPT_TYPE")) && (!statusSortKey.equals("2"))) {
							UiHelper.showErrorDialog(activity, 2131888844, 2131888537);
							return;
						}
					}
				}

				// Reached only when both checks pass; the flag is set before continueSend is
				// called.
				sendRequested = true;
				continueSend();
			}
		};
	}
}
