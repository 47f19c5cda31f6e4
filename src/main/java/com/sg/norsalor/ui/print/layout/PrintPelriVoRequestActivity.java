/*
 * Prints a PelriVo request through the invoice base. A PelriVoRequestHandler is the report
 * repository, and getReportService returns the PelriVo request service. getPrintData asks that
 * same service to build the print header for the SALES_DOC_ID extra.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Entity2;

import app.ledger.ExtendedRecord;

import app.ui.helpers.UiHelper;

import app.sales.ui.PelriVoRequestHandler;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import app.service.DocumentService;
import app.service.SupplierService;

import app.sales.ServiceLocator;

public class PrintPelriVoRequestActivity extends PrintInvoiceActivity {

    public PrintPelriVoRequestActivity() {
        super();
        this.reportRepository = new PelriVoRequestHandler();
    }

    @Override
    public DocumentService getReportService() {
        return ServiceLocator.getPelriVoRequestService();
    }

    @Override
    public Entity2 getPrintData() {
        Long deliveryId = getIntent().getLongExtra("SALES_DOC_ID", -1);

        SupplierService gateway = ServiceLocator.getPelriVoRequestService();

        ExtendedRecord document = null;

        try {

            // A missing extra sends -1 to the service. A BusinessException shows the error dialog,
            // and the method returns null.
            document = gateway.buildPrintHeader(deliveryId);

        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, R.string.undetermined_process, e);
        }

        return document;
    }

}
