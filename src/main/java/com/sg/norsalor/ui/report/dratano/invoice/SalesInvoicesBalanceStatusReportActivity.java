/*
 * Drives the balance status report screen with a summary layout. It sets up the base menu and then
 * shows or hides the print preview action. showGuide queues steps over the filter and preview
 * actions, each only when found, and starts them.
 */
package com.sg.norsalor.ui.report.dratano.invoice;

import app.state.ReadinessChecks;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.report.common.FilterableReportActivity;

import app.ui.list.SummaryLayoutConfig;

import showcase.GuideConfig;
import showcase.GuideHelper;

public class SalesInvoicesBalanceStatusReportActivity extends FilterableReportActivity {

	public SalesInvoicesBalanceStatusReportActivity() {
		// Summary layout, where the per-product report uses the settlement layout.
		this.config = new SummaryLayoutConfig();
	}
	
	@Override
	public int getTitleRes() {
		return 2131889025;
	}
	
    @Override
    protected void setupMenu(final Menu menu) {
    	// The base menu is built first, and the preview item is then looked up in it.
    	super.setupMenu(menu);
        final MenuItem printPreviewItem = menu.findItem(R.id.action_preview);
        // The print preview action is shown only when the user may print reports.
        if (ReadinessChecks.canPrintReport())
    	    printPreviewItem.setVisible(true);
        else
        	printPreviewItem.setVisible(false);
    }
    
    @Override
	public void showGuide() {
		super.showGuide();
		// Only two steps, filter then preview, are queued here; a view that isn't found skips its
		// step.
		final Guide guide = new Guide(this, "sales invoices balance status report");
		View filterView = findCachedView(R.id.action_filter);
		View sharePdfAction = findCachedView(R.id.action_preview);

		if (filterView != null) {
			GuideHelper.showSequence(guide, filterView,
					2131887162,
					new GuideConfig.Builder().setShape(0)
							.build());
		}

		if (sharePdfAction != null) {
			GuideHelper.showSequence(guide, sharePdfAction,
					2131887196,
					new GuideConfig.Builder().setShape(0)
							.build());
		}
		guide.start();

	}
}
