/*
 * Abstract base for container-document print screens. It returns the invoice title, the 4-inch and
 * 2-inch container layouts, the preview scroll view ids and the preview layout to
 * LanriMexPrintActivity. Subclasses supply the document and the service.
 */
package com.sg.norsalor.ui.print.layout;

import app.util.SessionManager;

import app.printer.PrinterType;

import android.os.Bundle;

import com.sg.norsalor.R;

public abstract class PrintLanriMexActivity extends
		LanriMexPrintActivity {

	@Override
	public int getTitleRes() {
		return R.string.print_invoice_title;
	}

	@Override
	public int getLayout4Inches() {
		return R.layout.activity_printable_container_doc;
	}

	@Override
	public int getHorizontalScrollId() {
		return R.id.printable_print_preview_hscrollview;
	}

	@Override
	public int getScrollViewId() {
		return R.id.printable_print_preview_scrollview;
	}

	@Override
	public int getImageViewId() {
		// WIFI_DIRECT selects the m500 preview; any other value, null included, selects the
		// standard preview.
		PrinterType printerType = SessionManager.getInstance()
				.getCurrentUser().getPrinterType();
		if (printerType != PrinterType.PRINTER_TYPE_WIFI_DIRECT)
			return R.id.printable_print_preview;
		else
			return R.id.printable_m500_print_preview;
	}

	@Override
	public int getPreviewLayoutId() {
		return R.layout.printable_print_preview;
	}

	@Override
	public int getLayout2Inches() {
		return R.layout.activity_printable_container_cons_doc;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
