/*
 * Prints a sales assignment through the invoice base. A SalesAssignmentConfig is the report
 * repository, and getPrintData builds the print header for the SALES_DOC_ID extra from the sales
 * assignment service. chooseLayout picks the 2-inch, 3-inch or 4-inch layout from the printer
 * type. print connects only after the print file was created without failure.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Entity2;

import app.ledger.ExtendedRecord;

import app.ui.helpers.UiHelper;

import app.ui.salesassignment.SalesAssignmentConfig;

import app.printer.PrinterType;

import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import app.service.DocumentService;
import app.service.VisitService;

import app.sales.ServiceLocator;

public class PrintSalesAssignmentActivity extends PrintInvoiceActivity {

	public PrintSalesAssignmentActivity() {
		super();
		this.reportRepository = new SalesAssignmentConfig();
	}

	@Override
	public DocumentService getReportService() {
		return ServiceLocator.getSalesAssignmentService();
	}

	@Override
	public Entity2 getPrintData() {
		Long deliveryId = getIntent().getLongExtra("SALES_DOC_ID", -1);

		VisitService gateway = ServiceLocator.getSalesAssignmentService();

		ExtendedRecord document = null;

		try {

			document = gateway.buildPrintHeader(deliveryId);

		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(this, R.string.undetermined_process, e);
		}

		return document;
	}

	@Override
	protected void chooseLayout() {
		// A null type returns early and unlisted types reach default, so the layout fields keep
		// whatever they held before.
		PrinterType printerType = getPrinterType2();
		if (printerType == null)
			return;
		switch (printerType) {
		case PRINTER_TYPE_BIXOLON_2_INCHES:
		case PRINTER_TYPE_ZENRATO_2_INCHES:
		case PRINTER_TYPE_UROVO_I9000S:
		case PRINTER_TYPE_UROVO_I9100:
		case PRINTER_TYPE_PAX_A930:
		case PRINTER_TYPE_PAX_910:
		case PRINTER_TYPE_AMP_8000:
		case PRINTER_TYPE_TECHNO_P3:
		case PRINTER_TYPE_M500:
		case PRINTER_TYPE_P1000:
		case PRINTER_TYPE_SEPEHR_A1:
		case PRINTER_TYPE_NEW_LAND_N910:
			// Each of the three branches sets useSavedImage to false along with the layout.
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
		case PRINTER_TYPE_BIXOLON_4_INCHES:
		case PRINTER_TYPE_ZENRATO_4_INCHES:
		case PRINTER_TYPE_ADVANCE_BIXOLON:
		case PRINTER_TYPE_JOOLIMARK_JP_100:
		// WIFI_DIRECT and JOOLIMARK_JP_100 take the 4-inch layout in this screen.
		case PRINTER_TYPE_WIFI_DIRECT:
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
		// When createPrintFile leaves printFileFailed true, the method returns without opening a
		// connection.
		if (printFileFailed) {
			return;
		}
		getPrinter().connect();
	}

}
