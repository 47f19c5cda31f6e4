/*
 * Prints a container delivery document. The constructor installs a LanriMexHandler as the report
 * repository. getReportService returns the container delivery service, and getPrintData loads the
 * provider summary for the id given in the launching intent.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Entity2;

import app.ledger.InvoiceLine;

import app.ui.helpers.UiHelper;

import ui.lanrimex.LanriMexHandler;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import app.service.DocumentService;

import app.sales.ServiceLocator;

import app.service.ProviderService;

public class PrintDeliveryLanriMexActivity extends
		PrintLanriMexActivity {

	public PrintDeliveryLanriMexActivity() {
		super();
		this.reportRepository = new LanriMexHandler();
	}

	@Override
	public DocumentService getReportService() {
		return ServiceLocator.getContainerDeliveryService();
	}

	@Override
	public Entity2 getPrintData() {
		Long deliveryId = getIntent().getLongExtra(
				"DELIVERY_CONTAINER_DOC_ID", -1);

		ProviderService gateway = ServiceLocator.getContainerDeliveryService();

		InvoiceLine document = null;

		try {

			document = gateway
					.findProviderSummary(deliveryId);

		} catch (BusinessException e) {
			// After the error dialog the method returns null, so callers must accept a missing
			// document.
			UiHelper.showExceptionDialog(this, R.string.undetermined_process, e);
		}

		return document;
	}


}
