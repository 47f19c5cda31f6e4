/*
 * Activity shell for the per-customer order report. It sets the default layout config on
 * construction and supplies the title. Its guide highlights the filter action, then the sort
 * action, then the customer column, and skips any view it cannot find.
 */
package com.sg.norsalor.ui.report.dratano.order;

import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.report.common.FilterableReportActivity;

import app.ui.DefaultLayoutConfig;

import showcase.GuideConfig;
import showcase.GuideHelper;

public class OrderReportPerCustomerActivity extends FilterableReportActivity {

	{
		// Runs when the activity is constructed, before onCreate or any other lifecycle method.
		config = new DefaultLayoutConfig();
	}

	@Override
	public int getTitleRes() {
		return R.string.order_report_per_customer_title;
	}

	@Override
	public void showGuide() {
		super.showGuide();

        Guide g = new Guide(this, "order report per customer");

        // The toolbar actions are looked up through the cached-view helper, while the column
        // header uses findViewById. Each step is queued only if its view was found, so a missing
        // view drops just that step.
        View filter = this.findCachedView(R.id.action_ic_filter);
        View sort = this.findCachedView(R.id.action_sort);
        View custList = this.findViewById(R.id.customer_name);

        if(filter != null) {

            GuideHelper.showSequence(g, filter, R.string.guide_filter, new GuideConfig.Builder()
                    .setShape(0)
                    .build());

        }


        if(sort != null){

            GuideHelper.showSequence(g,sort,R.string.guide_sort, new GuideConfig.Builder().setShape(0).build());

        }

        if(custList != null){

            GuideHelper.showSequence(g, custList, R.string.guide_customer_list, new GuideConfig.Builder().setShape(1).build());

        }

        // Starts the guide only after every available step has been queued.
        g.start();
	}


}
