package com.sg.norsalor.ui.customeraccountinfo;

import app.model2.AccountDetail;
import app.model2.SalesDocument2;
import app.util.DateTimeUtils;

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
 * The cheques of the customer's account (ACCOUNT_INFO_DATA) that the account info page's counter
 * names (CHEQUE_TYPE): 1 received, 2 not yet received, 3 rejected, as the account keeps them by
 * receive type (lines, discounts, payments). One row a cheque: number, amount, bank, due date.
 */
public class CustomerAccountChequeListActivity extends BaseActivity {

    @Override
    public int getTitleRes() {
        return R.string.title_customer_account_cheques;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SalesDocument2 account = (SalesDocument2) getIntent().getSerializableExtra("ACCOUNT_INFO_DATA");
        int type = getIntent().getIntExtra("CHEQUE_TYPE", 1);
        List<AccountDetail> cheques = type == 1 ? account.getLines()
                : type == 2 ? account.getDiscounts() : account.getPayments();
        List<String> rows = new ArrayList<>();
        for (AccountDetail cheque : cheques) {
            rows.add(cheque.getNumber() + "  " + cheque.getAmount()
                    + (cheque.getBank() != null ? "  " + cheque.getBank().getName() : "")
                    + (cheque.getDueDate() != null ? "  " + DateTimeUtils.formatDate(cheque.getDueDate()) : ""));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // the columns' names above the rows
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView columns = new TextView(this);
        columns.setText(R.string.customer_account_cheque_columns);
        content.addView(columns);
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
