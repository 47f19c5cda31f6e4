/*
 * Activity shell for the per-product order report. It uses the alternate layout config, supplies
 * the title and inflates the report action-mode menu. Its guide steps through the more-data
 * action, the filter action, the sort action and the product column, in that order. Any view that
 * cannot be found is skipped, and the guide starts once all steps are queued.
 */
package com.sg.norsalor.ui.report.dratano.order;

import android.view.Menu;
import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.report.common.FilterableReportActivity;

import app.ui.AlternateLayoutConfig;

import showcase.GuideConfig;
import showcase.GuideHelper;

public class OrderReportPerProductActivity extends FilterableReportActivity {

	{
		// Runs when the activity is constructed, before onCreate or any other lifecycle method.
		config = new AlternateLayoutConfig();
	}

	@Override
	public int getTitleRes() {
		return R.string.order_report_per_product_title;
	}

	@Override
	protected void setupMenu(Menu menu) {
		// Inflates only this menu resource and does not call super. The fragment later finds
		// action_more_data in this options menu.
		getMenuInflater().inflate(R.menu.menu_report_action_modes, menu);

	}

	@Override
	public void showGuide() {
		super.showGuide();

        Guide g = new Guide(this, "order report per product");
        View moreData = this.findCachedView(R.id.action_more_data);
        View filter = this.findCachedView(R.id.action_ic_filter);
        View sort = this.findCachedView(R.id.action_sort);
        // The toolbar actions come from the cached-view lookup, while the product header comes
        // from findViewById. A null view drops only its own step.
        View prodList =this.findViewById(R.id.product_name);


       if(moreData != null){
           GuideHelper.showSequence(g, moreData, R.string.guide_missing_data, new GuideConfig.Builder().setShape(0).build());
       }
       if(filter != null) {
           GuideHelper.showSequence(g, filter, R.string.guide_filter, new GuideConfig.Builder().setShape(0).build());
       }

			if(sort != null){
                GuideHelper.showSequence(g,sort,R.string.guide_sort, new GuideConfig.Builder().setShape(0).build());
			}

			if(prodList != null){
                // The list column uses shape 1, while the toolbar actions above use shape 0.
                GuideHelper.showSequence(g, prodList, R.string.guide_product_list, new GuideConfig.Builder().setShape(1).build());
			}



            // Starts the guide after every found view has been queued.
            g.start();
		}

}
