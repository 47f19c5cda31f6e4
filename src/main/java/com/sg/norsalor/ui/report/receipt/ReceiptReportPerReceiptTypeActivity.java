/*
 * Activity that hosts the receipt report grouped by receipt type and supplies its title. It uses
 * ReceiptScreenConfigImpl as its provider, toggles the print item in the menu, and builds a guide
 * that points at the filter and print views when they are present.
 */
package com.sg.norsalor.ui.report.receipt;

import app.state.ReadinessChecks;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.report.common.FilterableReportActivity;

import app.receipt3.ReceiptScreenConfigImpl;

import showcase.GuideConfig;
import showcase.GuideHelper;

/**
 * Receipt report grouped by receipt type; the print action is only offered when
 * ReadinessChecks.canPrintReport() holds.
 */
public class ReceiptReportPerReceiptTypeActivity extends FilterableReportActivity {

	public ReceiptReportPerReceiptTypeActivity() {
		// Set in the constructor, before any lifecycle method runs.
		this.provider = new ReceiptScreenConfigImpl();
	}

	@Override
	public int getTitleRes() {
		return R.string.customer_report_receipts_type_main_title;
	}

	@Override
	protected void setupMenu(Menu menu) {
		super.setupMenu(menu);

		// Menu.findItem returns null when the item is absent, so the menu set up by
		// super.setupMenu must contain print_report.
		MenuItem printReport = menu.findItem(R.id.print_report);
		// Visibility is set on both branches, so each menu setup follows the current result of
		// canPrintReport.
		if (ReadinessChecks.canPrintReport()) {
			printReport.setVisible(true);
		} else {
			printReport.setVisible(false);
		}
	}

	/**
	 * Shows the filter and print guides of this report.
	 */
	@Override
	public void showGuide() {
		super.showGuide();
		Guide guide = new Guide(this, "receipt report per receipt type");

		// get views
		View filterView = findCachedView(R.id.filter);
		// Either view can be null; a guide step is added only for views that were found.
		View printReport = findCachedView(R.id.print_report);

		// add filter guide
		if (filterView != null) {
			GuideHelper.showSequence(guide, filterView, R.string.tv_filtering,
					new GuideConfig.Builder().setShape(0)
							.build());
		}
		// show print guide
		if (printReport != null) {
			GuideHelper.showSequence(guide, printReport, R.string.guide_print,
					new GuideConfig.Builder().setShape(0)
							.build());
		}
		// Shown after all steps are queued; with neither view found the guide has no steps of its
		// own.
		guide.show();
	}
}
