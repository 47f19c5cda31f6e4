/*
 * Presents a report whose file name and title arrive as intent extras, using the print preview
 * flow inherited from PrintActivity. chooseLayout sets the title from the extra, turns on
 * useSavedImage and selects the custom preview layout. In this class the report service and print
 * data are null, and the two-inch layout, four-inch layout and scroll view ids are 0. The preview
 * image view depends on the current user's printer type, and the toolbar camera button is shown
 * only when sharing print images is allowed.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Entity2;

import app.util.SessionManager;

import app.state.ReadinessChecks;

import app.printer.PrinterType;

import android.os.Bundle;
import android.view.View;

import com.sg.norsalor.R;

import app.service.DocumentService;

public class ServerSideReportPrintActivity extends PrintActivity {

	@Override
	public int getPreviewLayoutId() {
		return R.layout.print_layout_custom;
	}

	@Override
	protected void chooseLayout() {
		setTitle(getReportTitle());
		useSavedImage = true;
		layoutId = getPreviewLayoutId();
	}

	@Override
	public int getLayout2Inches() {
		return 0;
	}

	@Override
	public int getLayout4Inches() {
		return 0;
	}

	@Override
	public DocumentService getReportService() {
		return null;
	}

	@Override
	public Entity2 getPrintData() {
		return null;
	}

	/**
	 * getStringExtra gives null when the caller did not put this extra, so the report name can be
	 * null.
	 */
	@Override
	public String getReportName() {
		String SERVER_SIDE_REPORT_FILE_NAME = "SERVER_SIDE_REPORT_FILE_NAME";
        return getIntent().getStringExtra(SERVER_SIDE_REPORT_FILE_NAME);
	}

	@Override
	public int getTitleRes() {
		return R.string.server_side_report;
	}

	/**
	 * Read from the intent each time it is called; chooseLayout uses it as the screen title, which
	 * is null if the extra is absent.
	 */
	public String getReportTitle() {
		String SERVER_SIDE_REPORT_TITLE = "SERVER_SIDE_REPORT_TITLE";
        return getIntent().getStringExtra(SERVER_SIDE_REPORT_TITLE);
	}

	@Override
	public int getHorizontalScrollId() {
		return 0;
	}

	@Override
	public int getScrollViewId() {
		return 0;
	}

	@Override
	public int getImageViewId() {
		// Every printer type other than Wi-Fi Direct uses the regular preview view.
		if (SessionManager.getInstance().getCurrentUser()
				.getPrinterType() != PrinterType.PRINTER_TYPE_WIFI_DIRECT) {
			return R.id.image_preview;
		} else {
			return R.id.image_preview_wifi_direct;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View cameraButton = findViewById(R.id.img_toolbar_camera);
		// INVISIBLE rather than GONE keeps the button's space in the toolbar when sharing is not
		// allowed.
		if (ReadinessChecks.canSharePrintImage())
			cameraButton.setVisibility(View.VISIBLE);
		else
			cameraButton.setVisibility(View.INVISIBLE);
	}
}
