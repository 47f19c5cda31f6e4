package com.sg.norsalor.ui.customeraccountinfo;

import app.model2.Customer2;
import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;
import app.sales.ServiceLocator;
import app.service.ArticleRepository;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseActivity;

import helpers.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of one of the customer's (CUSTOMER_DATA) latest container documents, the one at
 * LATEST_CONTAINER_DOCS_LIST_INDEX in the account's list (CustomerContainerDocsFragment): one row a
 * line, container, quantity and fee.
 */
public class LatestLanriMexItemsActivity extends BaseActivity {

    @Override
    public int getTitleRes() {
        return R.string.title_container_docs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Customer2 customer = (Customer2) getIntent().getSerializableExtra("CUSTOMER_DATA");
        int index = getIntent().getIntExtra("LATEST_CONTAINER_DOCS_LIST_INDEX", 0);
        ArticleRepository documents = ServiceLocator.getArticleRepository();
        List<String> rows = new ArrayList<>();
        try {
            OrderGroupData document = documents.listArticles(customer.getId()).get(index);
            List<OrderItemGroup> lines = document.getItems() != null ? document.getItems() : documents.listPrices(document.getId());
            for (OrderItemGroup line : lines) {
                rows.add((line.getItem() != null && line.getItem().getTitle() != null ? line.getItem().getTitle() + "  " : "")
                        + line.getQuantity() + "  " + line.getFee());
            }
        } catch (BusinessException e) {
            DialogHelper.showExceptionDialog(this, R.string.error, e);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
        setupToolbar();
    }
}
