/*
 * Screen built on the base GarlaTo activity that supplies only a title resource id and the
 * distribution layout.
 */
package com.sg.norsalor.ui.garlato.distribution;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.garlato.BaseGarlaToActivity;

public class CSDistributionActivity extends BaseGarlaToActivity {

    @Override
    public int getTitleRes() {
        return 2131889016;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cs_distribution_activity;
    }
}
