package com.sg.norsalor.ui.autoreceipt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

import dagger.hilt.android.AndroidEntryPoint;

import presence.PresenceDurations;

/**
 * Hosts AutoReceiptFragment: the automatic (group) receipt of a customer's invoices. The customer,
 * tour item and activity ids come as extras; a null id is left out of the intent.
 */
@AndroidEntryPoint(BaseActivity.class)
public class AutoReceiptActivity extends Hilt_AutoReceiptActivity {

    public static final Companion Companion = new Companion();

    @Override
    public int getTitleRes() {
        return R.string.group_receipt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_fragment_host, true);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host, new AutoReceiptFragment())
                    .commit();
    }

    /** The receipts' screen left ends an arrival recorded at its customer's visit, whether or not a receipt was made. */
    @Override
    protected void onDestroy() {
        if (isFinishing())
            PresenceDurations.endArrival(getIntent().getLongExtra("CUSTOMER_ID", -1L));
        super.onDestroy();
    }

    public static final class Companion {

        private Companion() {
        }

        public Intent newIntent(Context context, Long customerId, Long tourItemId, Long activityId) {
            Intent intent = new Intent(context, AutoReceiptActivity.class);
            if (customerId != null) intent.putExtra("CUSTOMER_ID", customerId);
            if (tourItemId != null) intent.putExtra("TOUR_ITEM_ID", tourItemId);
            if (activityId != null) intent.putExtra("ACTIVITY_ID", activityId);
            return intent;
        }
    }
}
