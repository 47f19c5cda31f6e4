/*
 * Hosts the visitor customers list for one brand and runs a first-use guide over its toolbar
 * actions. onCreate reads the Brand passed under the "BRAND" extra and opens
 * VisitorCustomersFragment with that brand's id as the "BRAND_ID" argument. Once the toolbar menu
 * is in place, onMenuAddedToToolbar adds a guide step for each of the collapse, sort and filter
 * actions it finds, then shows the guide.
 */
package com.sg.norsalor.coa.ui.customers;

import app.dratano.list.ThemeManager;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sg.norsalor.R;
import com.sg.norsalor.coa.model.hisotry.Brand;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseActivity;

import app.json.GuideProvider;

import showcase.GuideConfig;
import showcase.GuideHelper;

/**
 * Activity for visitor customers list
 */
public class VisitorCustomersListActivity extends BaseActivity implements GuideProvider {

    private Guide guide;

    @Override
    public int getTitleRes() {
        return R.string.visitor_customers;
    }

    @Override
    public Guide getGuide() {
        // Built on first use and reused afterwards, so every step lands in the same sequence and
        // the final show call displays them all.
        if (guide == null) {
            guide = new Guide(this, "visitor customer list activity", 6);
        }
        return guide;
    }

    @Override
    public void onMenuAddedToToolbar() {
        super.onMenuAddedToToolbar();
        View collapse_all = findCachedView(R.id.collapse_all);
        View sort = findCachedView(R.id.vis_customers_sort);
        View filter = findCachedView(R.id.vis_customers_filter);
        // A step is added only if its toolbar view is found. Present steps keep the order
        // collapse, sort, filter, and missing ones are skipped.
        if (collapse_all != null) {
            GuideHelper.showSequence(getGuide(), collapse_all,
                    R.string.visitor_customer_guide_1, new GuideConfig.Builder().setPosition(0)
                            .setShape(0).build());
        }
        if (sort != null) {
            GuideHelper.showSequence(getGuide(), sort, R.string.visitor_customer_guide_2,
                    new GuideConfig.Builder().setPosition(1)
                            .setShape(0).build());
        }
        if (filter != null) {
            GuideHelper.showSequence(getGuide(), filter, R.string.visitor_customer_guide_3,
                    new GuideConfig.Builder().setPosition(2)
                            .setShape(0).build());
        }

        getGuide().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeManager.currentTheme().getResource());
        setContentLayout(R.layout.activity_content_list, true);

        Brand brand = (Brand) getIntent().getSerializableExtra("BRAND");

        Fragment fragment = new VisitorCustomersFragment();
        Bundle bundle = new Bundle();
        // Without a brand extra, no fragment is opened.
        if (brand != null) {
            bundle.putLong("BRAND_ID", brand.getId());
            fragment.setArguments(bundle);
            openFragment(fragment, 1);
        }
    }
}
