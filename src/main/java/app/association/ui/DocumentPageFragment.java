/*
 * Fragment page that shows one OrderGroupData passed as a serialized argument: a header with its
 * start date, numbered title and text, above a ListView of its item groups. onCreateView reads the
 * document first, then inflates the layout, attaches the list adapter and fills the header, since
 * both later steps read rootView and the document.
 */
package app.association.ui;

import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;

import app.util.DateTimeUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.List;

public class DocumentPageFragment extends BaseFragment {

    private OrderGroupData document;
    private List<OrderItemGroup> items;

    private View rootView;
    private ListView itemList;

    private void bindHeader() {
        ((TextView) rootView.findViewById(R.id.tv_doc_date)).setText(DateTimeUtils.formatDate(document.getStartDate()));
        ((TextView) rootView.findViewById(R.id.tv_doc_number)).setText(getString(R.string.sales_doc_header_num) + document
            .getNumber());
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(document.getText());
    }

    private void setupList() {
        itemList = rootView.findViewById(R.id.lv_items);
        // The adapter gets the item-group list that getItems() returned in onCreateView.
        itemList.setAdapter(new DocumentListAdapter(getActivity(), items));
    }

    private void initViews() {
        bindHeader();
    }

    @Override
    public int getTitleRes() {
        return R.string.item_details;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must contain this key; a missing bundle or entry fails here, before any
        // view is inflated.
        document = (OrderGroupData) getArguments().getSerializable("PAGER_CURRENT_LATEST_CONTAINER_DOC");
        items = document.getItems();

        rootView = inflater.inflate(R.layout.document_page, container, false);
        setupList();
        initViews();
        return rootView;
    }

    @Override
    public void setArguments(Bundle args) {
        // Only delegates; the arguments are read later in onCreateView, not here.
        super.setArguments(args);
    }
}
