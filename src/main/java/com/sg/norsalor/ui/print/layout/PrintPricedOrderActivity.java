/*
 * Prints a priced order. It shares the OrderFeatureImpl repository and the order service with
 * PrintOrderActivity. getPrintData loads findSummaryHeader, not findSummaryTotal, for the
 * SALES_DOC_ID extra.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Entity2;

import app.ledger.ExtendedRecord;

import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.order.OrderFeatureImpl;

import app.service.DocumentService;
import app.service.SummaryRepository;

import app.sales.ServiceLocator;

public class PrintPricedOrderActivity extends PrintInvoiceActivity {

    public PrintPricedOrderActivity() {
        super();
        this.reportRepository = new OrderFeatureImpl();
    }

    @Override
    public DocumentService getReportService() {
        return ServiceLocator.getOrderService();
    }

    @Override
    public Entity2 getPrintData() {
        Long deliveryId = getIntent().getLongExtra("SALES_DOC_ID", -1);

        SummaryRepository gateway = ServiceLocator.getSummaryRepository();

        ExtendedRecord document = null;

        try {

            // On a BusinessException the dialog appears and null is returned, so
            // PrintInvoiceActivity.onCreate skips the logo.
            document = gateway
                    .findSummaryHeader(deliveryId);

        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, R.string.undetermined_process, e);
        }

        return document;
    }

}
