/*
 * Prints a PelriVo document through the invoice base. A PelriVoDelegate is the report repository,
 * and getPrintData builds the print header for the SALES_DOC_ID extra from the PelriVo service.
 * chooseLayout maps the printer type to the 2-inch, 3-inch or 4-inch layout. print connects to the
 * printer only when creating the print file has not failed.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Entity2;

import app.ledger.ExtendedRecord;

import app.ui.helpers.UiHelper;

import app.dratano.pelrivo.PelriVoDelegate;

import app.printer.PrinterType;

import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import app.service.DocumentService;
import app.service.ContractService;

import app.sales.ServiceLocator;

public class PrintPelriVoActivity extends PrintInvoiceActivity {

    public PrintPelriVoActivity() {
        super();
        this.reportRepository = new PelriVoDelegate();
    }

    @Override
    public DocumentService getReportService() {
        return ServiceLocator.getPelriVoService();
    }

    @Override
    public Entity2 getPrintData() {
        Long deliveryId = getIntent().getLongExtra("SALES_DOC_ID", -1);

        ContractService gateway = ServiceLocator.getPelriVoService();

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
        // A null type returns early and unlisted types reach default, so in both cases layoutId
        // and useSavedImage keep their previous values.
        PrinterType printerType = getPrinterType2();
        if (printerType == null)
            return;
        switch (printerType) {
            // These twelve types use getLayout2Inches. Every branch of the switch sets
            // useSavedImage to false.
            case PRINTER_TYPE_BIXOLON_2_INCHES:
            case PRINTER_TYPE_ZENRATO_2_INCHES:
            case PRINTER_TYPE_UROVO_I9000S:
            case PRINTER_TYPE_UROVO_I9100:
            case PRINTER_TYPE_PAX_A930:
            case PRINTER_TYPE_PAX_910:
            case PRINTER_TYPE_AMP_8000:
            case PRINTER_TYPE_P1000:
            case PRINTER_TYPE_TECHNO_P3:
            case PRINTER_TYPE_M500:
            case PRINTER_TYPE_SEPEHR_A1:
            case PRINTER_TYPE_NEW_LAND_N910:
                this.layoutId = getLayout2Inches();
                this.useSavedImage = false;
                break;
            // These four types use getThreeInchLayoutId from PrintInvoiceActivity.
            case PRINTER_TYPE_BIXOLON_3_INCHES:
            case PRINTER_TYPE_BIXOLON_3_INCHES_R310:
            case PRINTER_TYPE_UROVO_K319:
            case PRINTER_TYPE_ZENRATO_3_INCHES:
                this.layoutId = getThreeInchLayoutId();
                this.useSavedImage = false;
                break;
            // JOOLIMARK_JP_100 and WIFI_DIRECT fall into the 4-inch group here.
            // PrintTellaTecActivity sends both of them to the 2-inch layout instead.
            case PRINTER_TYPE_BIXOLON_4_INCHES:
            case PRINTER_TYPE_ZENRATO_4_INCHES:
            case PRINTER_TYPE_ADVANCE_BIXOLON:
            case PRINTER_TYPE_JOOLIMARK_JP_100:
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
        // printFileFailed is read right after createPrintFile; when it is true, no printer
        // connection is attempted.
        if (printFileFailed) {
            return;
        }
        getPrinter().connect();
    }

}
