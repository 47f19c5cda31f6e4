/*
 * Prints a container return document through the container base. A ReturnLanriMexModule is the
 * report repository, and getReportService returns the container return service. getPrintData loads
 * the provider summary for the RETURN_CONTAINER_DOC_ID extra.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Entity2;

import app.ledger.InvoiceLine;

import app.ui.helpers.UiHelper;

import app.invoice.dialog.ReturnLanriMexModule;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import app.service.DocumentService;

import app.service.ProviderService;

import app.sales.ServiceLocator;

public class PrintReturnLanriMexActivity extends
        PrintLanriMexActivity {

    public PrintReturnLanriMexActivity() {
        super();
        this.reportRepository = new ReturnLanriMexModule();
    }

    @Override
    public DocumentService getReportService() {
        return ServiceLocator.getContainerReturnService();
    }

    @Override
    public Entity2 getPrintData() {
        // The key differs from the DELIVERY_CONTAINER_DOC_ID key used by the delivery screen.
        // Without it the id is -1, and a BusinessException leads to the error dialog and a null
        // result.
        Long deliveryId = getIntent().getLongExtra(
                "RETURN_CONTAINER_DOC_ID", -1);

        ProviderService gateway = ServiceLocator.getContainerReturnService();

        InvoiceLine document = null;

        try {

            document = gateway
                    .findProviderSummary(deliveryId);

        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, R.string.undetermined_process, e);
        }

        return document;
    }


}
