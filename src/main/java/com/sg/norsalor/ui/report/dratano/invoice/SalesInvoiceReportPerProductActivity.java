/*
 * Drives the per-product report screen. The constructor gives the shared filterable report
 * activity a settlement layout config. The activity supplies a title and inflates its own options
 * menu. showGuide queues guide steps over three menu actions and the product header, then starts
 * them.
 */
package com.sg.norsalor.ui.report.dratano.invoice;

import android.view.Menu;
import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.report.common.FilterableReportActivity;

import app.ui.list.SettlementLayoutConfig;

import showcase.GuideConfig;
import showcase.GuideHelper;

public class SalesInvoiceReportPerProductActivity extends
		FilterableReportActivity {

	public SalesInvoiceReportPerProductActivity() {
		// Set in the constructor, which runs before any lifecycle callback, so the base activity
		// has the settlement layout from the start.
		this.config = new SettlementLayoutConfig();
	}

	@Override
	public int getTitleRes() {
		return 2131889059;
	}

	@Override
	protected void setupMenu(final Menu menu) {
		// Inflates this screen's own menu resource directly and does not call super.setupMenu,
		// unlike the balance status activity.
		getMenuInflater().inflate(2131623971, menu);
	}

	@Override
	public void showGuide() {
		// The base guide runs first; this screen's steps are then queued on a new Guide and
		// started only at the end.
		super.showGuide();
		final Guide guide = new Guide(this,
				"sales invoice report per product");

		// The three action views come from findCachedView and the product header from
		// findViewById; any of them may be null, and a null view skips only its own step.
		View mergeView = findCachedView(R.id.action_merge);
		View filterView = findCachedView(R.id.action_filter);
		View sharePdfAction = findCachedView(R.id.action_preview);
		View productNameView = findViewById(R.id.product_name);

		// Steps are queued in a fixed order: merge, filter, preview, then the product name header.
		if (mergeView != null) {
			GuideHelper
					.showSequence(
							guide,
							mergeView,
							2131887319,
							new GuideConfig.Builder()
									.setShape(0)
									.build());
		}

		if (filterView != null) {
			GuideHelper
					.showSequence(
							guide,
							filterView,
							2131887162,
							new GuideConfig.Builder()
									.setShape(0)
									.build());
		}

		if (sharePdfAction != null) {
			GuideHelper
					.showSequence(
							guide,
							sharePdfAction,
							2131887196,
							new GuideConfig.Builder()
									.setShape(0)
									.build());
		}
		// The column header uses shape 1, while the toolbar actions above use shape 0.
		if (productNameView != null) {
			GuideHelper
					.showSequence(
							guide,
							productNameView,
							2131887197,
							new GuideConfig.Builder()
									.setShape(1)
									.build());
		}
		// Started after every available step is queued, so the sequence plays them in the order
		// added.
		guide.start();
	}
}
