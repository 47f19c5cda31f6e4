/*
 * Fixes the title and scroll view ids for report printing, returns 0 for the image and preview
 * ids, and returns a constant report name in place of the formatted one from DrataNoPrintActivity.
 */
package com.sg.norsalor.ui.print.layout;

import app.service.DocumentService;

import com.sg.norsalor.R;

public abstract class ReportPrintActivity extends DrataNoPrintActivity {

	@Override
	public int getTitleRes() {
		return R.string.report_print_title;
	}

	@Override
	public DocumentService getReportService() {
		return null;
	}

	@Override
	public String getReportName() {
		return "sgdist";
	}

	@Override
	public int getHorizontalScrollId() {
		return R.id.printable_report_horizontal_scrollview;
	}

	@Override
	public int getScrollViewId() {
		return R.id.printable_report_scrollview;
	}

	@Override
	public int getImageViewId() {
		return 0;
	}

	@Override
	public int getPreviewLayoutId() {
		return 0;
	}

	@Override
	protected void chooseLayout() {
		// Only a non-null getPrinterType2 switches to getLayout2Inches and turns off
		// useSavedImage; otherwise both keep their inherited values.
		if (getPrinterType2() != null) {
			layoutId = getLayout2Inches();
			useSavedImage = false;
		}

	}
}
