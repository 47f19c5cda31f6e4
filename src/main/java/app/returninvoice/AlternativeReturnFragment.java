/*
 * Shows the return lines of a return invoice: the lots of the invoice's items plus its payments,
 * or only the lots of one selected item. It implements AlternativeReturnCallbacks for
 * AlternativeItemsAdapter and the replace dialogs, and answers each callback from the DrataNoHost
 * activity it is attached to. Lifecycle order matters here. onCreateView finds the empty view and
 * the list that buildItemList toggles, onActivityCreated creates the adapter and the add button,
 * and onResume then rebuilds the list and the footer through that adapter. Selection, deletions
 * and the remove-selection button all end in refreshList, which rebuilds the list from the invoice
 * rather than editing rows in place.
 */
package app.returninvoice;

import app.logging.XmlLogger;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.DrataNoItem;
import app.order.cache.OrderPolicyCache;
import app.norrilia.DrataNoHost;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.guide.Showcase;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import showcase.GuideConfig;
import showcase.GuideHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AlternativeReturnFragment extends BaseFragment implements AlternativeReturnCallbacks {

    /**
     * Set by the constructor or, on attach, from the context; every callback reads it.
     */
    private DrataNoHost host;
    private RecyclerView recyclerView;
    private RecyclerView.OnChildAttachStateChangeListener attachListener;
    private View rootView;
    private AlternativeItemsAdapter adapter;
    private TextView emptyView;
    /**
     * Last value passed to setUserVisibleHint; the first-row tip is shown only while it is true.
     */
    private boolean visibleToUser;
    /**
     * When set, the list shows only this item's lots and the selected header is visible; null
     * shows the lots of all items.
     */
    private ReturnInvoiceItemData selectedItem;

    public AlternativeReturnFragment(DrataNoActivity host) {
        this.host = host;
    }

    public AlternativeReturnFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching activity must implement DrataNoHost; this replaces any host given to the
        // constructor.
        host = (DrataNoHost) context;
    }

    /**
     * Replaces the previous listener on every call, so refreshList keeps a single listener on the
     * RecyclerView.
     */
    private void addAttachListener() {
        if (attachListener != null)
            recyclerView.removeOnChildAttachStateChangeListener(attachListener);
        recyclerView.addOnChildAttachStateChangeListener(attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The tip fires only when the list has exactly one attached row, and it targets
                // that row.
                if (recyclerView.getChildCount() == 1) {
                    View v = recyclerView.getChildAt(0);
                    if (v != null && visibleToUser) {
                        Guide tip = new Guide(getActivity(), "return permit alternative option item");
                        tip.show(new Showcase.Builder(getActivity()).setTarget(v)
                                .setTitle(getString(R.string.return_invoice_item))
                                .setIndex(R.string.hint_delete_item)
                                .setDelay(300)
                                .setDismissOnTouch(true)
                                .prepare().build());
                        tip.show();
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {}
        });
    }

    private void showHintIfVisible(View v) {
        // The add hint is shown only when the footer that holds the add button is visible.
        if (v.getVisibility() == View.VISIBLE) {
            GuideHelper.showSequence(host.getGuide(), v ,
                    R.string.hint_add_missing_alternative, new GuideConfig.Builder()
                            .setGuideId("alternative return invoice")
                            .build());
        }
    }

    private void showAddDialog () {
            new ReplacedItemDialog(this, host.getRemovedItems())
                    .showReplaceDialog(getActivity().getSupportFragmentManager());
    }

    private List<ReturnInvoiceReplacedItemData> buildItemList() {
        List<ReturnInvoiceReplacedItemData> itemList = new ArrayList<>();
        // The current document is read on every rebuild, so changes made by the dialogs appear on
        // the next refresh.
        ReturnInvoiceData invoice = (ReturnInvoiceData)host.getDocument();
        for (DrataNoItem item : invoice.getDrataNoItems()) {
            ReturnInvoiceItemData data = (ReturnInvoiceItemData) item;
            // With a selection, only the matching item's lots are collected; without one, the lots
            // of every item are, and items with null lots add nothing.
            if (selectedItem != null) {
                if (data.equals(selectedItem)) { //show just lots of selected item
                    if (data.getLots() != null) {
                        for (ReturnInvoiceReplacedItemData replacedItemData : data.getLots()) {
                            // Each lot is linked to its parent item before it is added; the
                            // adapter's delete relies on this link to pick the list it removes
                            // from.
                            replacedItemData.setReplacementData(data);
                            itemList.add(replacedItemData);
                        }
                    }
                }
            } else {
                if (data.getLots() != null) {
                    for (ReturnInvoiceReplacedItemData replacedItemData : data.getLots()) {
                        replacedItemData.setReplacementData(data);
                        itemList.add(replacedItemData);
                    }
                }
            }
        }
        // Payments follow the lots and are added as they are, without setting a link.
        if (invoice.getPayments() != null) {
            itemList.addAll(invoice.getPayments());
        }

        // An empty result shows the empty message in place of the list, so this method needs the
        // views found in onCreateView.
        if (itemList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        return itemList;
    }

    /**
     * Adding is allowed when at least one item of the document is taxable; a document with no
     * items gives false.
     */
    private boolean hasPermittedItems(ReturnInvoiceData drataNo) {
        for (DrataNoItem drataNoItem : drataNo.getDrataNoItems()) {
            ReturnInvoiceItemData itemData = (ReturnInvoiceItemData) drataNoItem;
            if (itemData.isTaxable()) {
                return true;
            }
        }
        return false;
    }

    private void updateSelectedHeader() {
        View header = rootView.findViewById(R.id.return_permit_alternative_selected_header);
        if (selectedItem == null) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);

            TextView description = (TextView) rootView.findViewById(R.id.return_permit_alternative_selected_description);
            description.setText(String.format("%s %s", getString(R.string.return_invoice_alternative),
                    selectedItem.getProductUnit().getProduct().getName()));

            ImageButton removeButton = (ImageButton) rootView.findViewById(R.id.return_permit_alternative_selected_remove);
            // Clearing the selection brings back the lots of all items and hides this header on
            // the refresh.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItem = null;
                    refreshList();
                }
            });
        }
    }

    private void setupList() {
        // The adapter gets this fragment as its callbacks and its first item list here;
        // refreshList and updateFooter depend on it existing.
        adapter = new AlternativeItemsAdapter(getActivity(), buildItemList(), this);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
    }


    @Override
    public void onItemSelected(ReturnInvoiceItemData item) {
        // A selection that arrives while the fragment is detached is logged and dropped, because
        // refreshList needs its views.
        if (getActivity() != null) {
            selectedItem = item;
            refreshList();
        } else {
            XmlLogger.getLogger().logInfo("RIRILF: Fragment Not Attached to activity!! ", null);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.return_invoice_alternative;
    }

    @Override
    public boolean isEditable() {
        // Editable maps to the host's read-only flag, while isReadOnly below maps to
        // shouldShowDetails.
        return host.isReadOnly();
    }

    @Override
    public boolean isLocked() {
        // A new document counts as locked, which makes the adapter return no swipe actions.
        return host.isNewDocument();
    }

    @Override
    public void refreshList() {
        // The list is rebuilt from the document; the second buildItemList call is used only for
        // its size, and the attach listener is reinstalled only when there are entries.
        adapter.setItems(buildItemList());
        adapter.notifyDataSetChanged();
        updateSelectedHeader();
        if (buildItemList().size() != 0 ) {
            addAttachListener();
        }
    }

    @Override
    public OrderPolicyCache getReturnSettings() {
        return host.getRemovedItems();
    }

    @Override
    public String getDocumentNumber() {
            // Shown by the adapter in the fee and total labels of each row.
            return host.getCurrencyTitle();
    }

    public void initViews() {
        // Runs from onActivityCreated, after onCreateView has set rootView and the list views.
        setupList();
        setupConfirmButton();
    }

    protected void setupConfirmButton() {
        ((Button)rootView.findViewById(R.id.return_permit_alternative_item_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked against the original document, not the return being
                // edited.
                ReturnInvoiceData originalDocument = (ReturnInvoiceData) host.getOriginalDocument();
                if (hasPermittedItems(originalDocument)) {
                    showAddDialog();
                } else {
                    UiHelper.showErrorDialog(AlternativeReturnFragment.this.getActivity(), R.string.no_item, R.string.invoicing_to_return_without_item_is_not_allowed);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.return_permit_alternative_items, parent, false);
        emptyView = (TextView) rootView.findViewById(R.id.return_permit_alternative_items_empty_list);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.returnInvoiceRecyclerView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFooter();
    }

	@Override
    public boolean isReadOnly() {
        return host.shouldShowDetails();
    }

    public void updateFooter() {
        LinearLayout footer = (LinearLayout) rootView.findViewById(R.id.return_permit_alternative_items_footer);

        // The footer with the add button is hidden in details mode, for a new document or when
        // read-only, and shown only otherwise.
        if (host.shouldShowDetails() || host.isNewDocument() || host.isReadOnly()) {
            footer.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.VISIBLE);
        }

        // Rebuilding on every resume picks up changes to the document made while the fragment was
        // not resumed.
        adapter.setItems(buildItemList());
        adapter.notifyDataSetChanged();
        showHintIfVisible(footer);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
    }

    @Override
    public ReturnInvoiceData getInvoice() {
        return (ReturnInvoiceData) host.getDocument();
    }
}
