/*
 * Prints a TellaTec document through the invoice base. A TellaTecModule is the report repository,
 * and getPrintData fetches the details for the SALES_DOC_ID extra from the TellaTec service.
 * chooseLayout maps printer types to layouts, and print connects only when createPrintFile has not
 * failed.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Entity2;

import app.dratano.itemselection.TellaTecModule;

import app.ledger.ExtendedRecord;

import app.ui.helpers.UiHelper;

import app.printer.PrinterType;

import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import app.service.DocumentService;

import app.sales.ServiceLocator;

import app.sales2.DrataNoGateway;

public class PrintTellaTecActivity extends PrintInvoiceActivity {

	public PrintTellaTecActivity() {
		super();
		this.reportRepository = new TellaTecModule();
	}

	@Override
	public DocumentService getReportService() {
		return ServiceLocator.getTellaTecService();
	}

	@Override
	public Entity2 getPrintData() {
		// The id is held as a primitive long here, unlike the boxed Long in the other screens; -1
		// is the default when the extra is absent.
		long deliveryId = getIntent().getLongExtra("SALES_DOC_ID", -1);

		DrataNoGateway gateway = ServiceLocator.getTellaTecService();

		ExtendedRecord document = null;

		try {

			document = gateway
					.getDrataNoDetails(deliveryId);

		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(this, R.string.undetermined_process, e);
		}

		return document;
	}

	@Override
	protected void chooseLayout() {
		PrinterType printerType = getPrinterType2();
		// A null type and unlisted types both leave layoutId and useSavedImage unchanged.
		if (printerType == null)
			return;
		switch (printerType) {
		case PRINTER_TYPE_BIXOLON_2_INCHES:
		case PRINTER_TYPE_ZENRATO_2_INCHES:
		case PRINTER_TYPE_UROVO_I9000S:
		case PRINTER_TYPE_UROVO_I9100:
		case PRINTER_TYPE_PAX_A930:
		// Here JOOLIMARK_JP_100 and WIFI_DIRECT go to the 2-inch layout. PrintPelriVoActivity and
		// PrintSalesAssignmentActivity send both of them to the 4-inch layout.
		case PRINTER_TYPE_JOOLIMARK_JP_100:
		case PRINTER_TYPE_WIFI_DIRECT:
		case PRINTER_TYPE_SEPEHR_A1:
		case PRINTER_TYPE_PAX_910:
		case PRINTER_TYPE_AMP_8000:
		case PRINTER_TYPE_P1000:
		case PRINTER_TYPE_TECHNO_P3:
		case PRINTER_TYPE_M500:
		case PRINTER_TYPE_NEW_LAND_N910:
			this.layoutId = getLayout2Inches();
			this.useSavedImage = false;
			break;
		case PRINTER_TYPE_UROVO_K319:
		case PRINTER_TYPE_BIXOLON_3_INCHES:
		case PRINTER_TYPE_BIXOLON_3_INCHES_R310:
		case PRINTER_TYPE_ZENRATO_3_INCHES:
			this.layoutId = getThreeInchLayoutId();
			this.useSavedImage = false;
			break;
		// Only these three types get the 4-inch layout in this screen.
		case PRINTER_TYPE_BIXOLON_4_INCHES:
		case PRINTER_TYPE_ZENRATO_4_INCHES:
		case PRINTER_TYPE_ADVANCE_BIXOLON:
			this.layoutId = getLayout4Inches();
			this.useSavedImage = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void print(View v) {
		createPrintFile();
		// No connection is made if creating the print file set printFileFailed.
		if (printFileFailed) {
			return;
		}
		getPrinter().connect();
	}
}
