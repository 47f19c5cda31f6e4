package com.sg.norsalor.ui.customeraccountinfo;

import app.model2.DocumentHeader;
import app.model2.SalesDocument2;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed accounts of the customer's account (ACCOUNT_INFO_DATA): one row an account, its
 * number and title, balance and on-credit balance.
 */
public class CustomerDetailedAccountInfoListActivity extends BaseActivity {

    @Override
    public int getTitleRes() {
        return R.string.app_label_customerinfo_accountInfo_detailed_accounts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SalesDocument2 account = (SalesDocument2) getIntent().getSerializableExtra("ACCOUNT_INFO_DATA");
        List<String> rows = new ArrayList<>();
        for (DocumentHeader detail : account.getTaxes()) {
            rows.add(detail.getNumber() + "  " + detail.getDescription() + "  " + detail.getCode()
                    + "  " + detail.getNote());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // the columns' names above the rows
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView columns = new TextView(this);
        columns.setText(R.string.customer_account_detail_columns);
        content.addView(columns);
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
