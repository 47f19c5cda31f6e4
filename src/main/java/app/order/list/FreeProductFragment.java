/*
 * Shows a sales document's attachments and its DrataNoItems' policy results as expandable groups
 * in a RecyclerView, above a summary panel of totals and profit margin. The host activity, cast to
 * DrataNoHost in onAttach, supplies the document, settings and currency. helper must be set before
 * onCreateView, which calls refreshContent to run setupList and then bindSummary. Checking a row
 * may open a dialog; the checkbox, position and item are then kept in fields so revertPendingCheck
 * can undo the check later. Other check changes are reported to the host through
 * notifyItemChanged2.
 */
package app.order.list;

import app.model2.AbstractDocument;
import app.model2.EntryGroup;
import app.model2.Invoice;
import app.model2.SalesDocument;
import app.model2.OrderCondition;
import app.model2.OrderLine;
import app.model2.PricingRecord;
import app.model2.DrataNoItem;
import model.SalesDocItem;

import app.norrilia.DrataNoHost;

import R.ChargeType;

import app.util.AppUtils;
import app.util.SessionManager;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;

import app.allocation.PaymentAllocationFragment;
import app.expandable.ExpandableGroup;
import app.orderui.AssignmentSummaryFragment;
import app.dratano.item.DrataNoItemListFragment;
import app.service.SalesService;
import app.service.SettingsService;
import app.service.StockService;
import app.state.ReadinessChecks;
import app.ui.helpers.UiHelper;
import app.sales.ServiceLocator;
import showcase.GuideConfig;
import showcase.GuideHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements FreeProductListener for the dialogs it opens, passing itself to their constructors,
 * and ResultListListener for the adapter's checkbox callbacks.
 */
public class FreeProductFragment extends BaseFragment implements FreeProductListener, ProductGroupResultAdapter.ResultListListener {
    /**
     * Assigned in onAttach and read by nearly every method, so nothing here works before the
     * fragment is attached.
     */
    protected DrataNoHost drataNoListener;
    private RecyclerView recyclerView;
    /**
     * Rows rebuilt by setupList: the attachments flagged as Invoice, then each DrataNoItem's
     * policy results flagged as SalesDocItem, passed through filterVisibleItems.
     */
    private List<AbstractDocument> items;
    private View fragmentRootView;
    private ProductGroupResultAdapter adapter;
    private CheckBox checkBox;

    /**
     * Row whose check opened a dialog; read by revertPendingCheck together with checkBox and
     * selectedItemPosition.
     */
    private AbstractDocument selectedItem;
    private SettingsService settingsService = ServiceLocator.getSettingsService();

    /**
     * Never assigned in this class, so whoever creates the fragment must set it before
     * onCreateView reads its layout and before setupList builds the adapter from it.
     */
    RowFactory helper;
    /**
     * Once true it stays true for this instance, so the guide appears at most once however often
     * setupList runs.
     */
    private boolean isFreeProductHelpShown = false;
    private RecyclerView.OnChildAttachStateChangeListener attachListener;
    private boolean isSummaryExpanded = false;
    /**
     * -1 means no check is waiting on a dialog.
     */
    private int selectedItemPosition = -1;

    /**
     * Lets the adapter open a row's dialog. The static accessors below give the attach listener
     * built in setupList access to private state.
     */
    public static void openDialogFromAdapter(FreeProductFragment frag, int position) {
        frag.openDialogAt(position);
    }

    static RecyclerView getRecyclerView(FreeProductFragment freeProductFragment) {
        return freeProductFragment.recyclerView;
    }

    static boolean isHintShown(FreeProductFragment freeProductFragment) {
        return freeProductFragment.isFreeProductHelpShown;
    }

    static void setHintShown(FreeProductFragment freeProductFragment, boolean b) {
        freeProductFragment.isFreeProductHelpShown = b;
    }

    /**
     * An order line matches when the product ids are equal as strings, the unit ids are equal,
     * and, only when both sides carry a status, the statuses are equivalent per areEquivalent. A
     * missing status on either side does not block a match.
     */
    private boolean matchesSalesItem(OrderLine orderLine, DrataNoItem drataNoItem) {

        if (!String.valueOf(orderLine.getProduct().getProductId()).equals(String.valueOf(drataNoItem.getProductId())))
            return false;

        if (!orderLine.getDetails().getId().equals(drataNoItem.getProductInfo().getUnit().getId()))
            return false;

        if (orderLine.getStatus() != null && drataNoItem.getProductDetail() != null) {
            return app.ui.helpers.AppUtils.areEquivalent(orderLine.getStatus(), drataNoItem.getProductDetail());
        }

        return true;
    }

    /**
     * Groups items by the id of their OrderCondition, one header row per id. Each group's header
     * takes the status of the first item seen for that id. Items that have free-product results
     * get their payment lines priced before grouping.
     */
    private void rebuildGroups() {
        // Keyed by OrderCondition id. Groups reach the adapter in HashMap iteration order, not in
        // the order the items came in.
        HashMap<Long, ExpandableGroup> map = new HashMap<>();

        if (items != null && items.size() > 0) {
            for (AbstractDocument item : items) {
                OrderCondition id = item.getDetails();
                if (item.getDelivery() != null) {
                    attachFreeProductResults(drataNoListener, item);
                }
                if (map.containsKey(id.getId())) {
                    map.get(id.getId()).getChildren().add(item);
                } else {
                    // View type 2 is what LayoutRowItem later reports as the header's group id.
                    LayoutRowItem headerItem = new LayoutRowItem(R.layout.list_item_free_product_collapsable, 2);
                    headerItem.setDetails(id);
                    headerItem.setStatus(item.getStatus());
                    ArrayList<AbstractDocument> children = new ArrayList<>();
                    children.add(item);
                    ExpandableGroup expandableGroup = new ExpandableGroup(children, headerItem);
                    map.put(id.getId(), expandableGroup);
                }
            }
        }

        // Second pass: header state is derived from the children. Only unpaid children feed the
        // visibility flags.
        for (Long key : map.keySet()) {
            Boolean paidFlag = true;
            // Both flags start from the first child, so a group with one child shows that child's
            // visibility.
            Boolean commonVisible = ((AbstractDocument) map.get(key).getChildren().get(0)).getVisible();
            Boolean anyVisible = ((AbstractDocument) map.get(key).getChildren().get(0)).getVisible();

            for (Object entry : map.get(key).getChildren()) {
                AbstractDocument child = (AbstractDocument) entry;
                if (child.getPaid() == null || !child.getPaid()) {
                    // becomes null as soon as one child is not paid
                    paidFlag = null;
                    // commonVisible stays true only while every folded flag is true, and
                    // anyVisible turns true once any flag is; e.g. flags true then false give
                    // common false and any true.
                    commonVisible = commonVisible & child.getVisible();
                    anyVisible = anyVisible | child.getVisible();
                }
            }

            ((LayoutRowItem) map.get(key).getGroupInfo()).setPaid(paidFlag);
            ((LayoutRowItem) map.get(key).getGroupInfo()).setVisible(anyVisible == commonVisible ? commonVisible : null);
            ((LayoutRowItem) map.get(key).getGroupInfo()).setUrgent(true);
            // Called once for each group, passing that group's children and header.
            adapter.setItems(map.get(key).getChildren(), ((LayoutRowItem) map.get(key).getGroupInfo()));
        }


    }

    /**
     * Returns one factor for a product and batch, or null. The pricing records for the product are
     * scanned, keeping those whose item address code is "2" and whose batch id equals batchId. The
     * factor is returned only when at most one record qualifies.
     */
    private Double findUniqueValue(String price, Long ownerId, Long productId, Long batchId) {
        if (price == null)
            return null;

        // "0" and "0.00" both count as zero here; a price that is not a number makes parseDouble
        // throw NumberFormatException.
        if (Double.parseDouble(price) == 0)
            return null;

        SalesService salesService = ServiceLocator.getSalesService();
        StockService stockService = ServiceLocator.getStockService();

        // Without a product id, it is taken from the remote sale of ownerId.
        if (productId == null) {
            try {
                productId = salesService.fetchSaleRemote(ownerId, false).getProductId();
            } catch (BusinessException e) {
                // the id stays unset when the lookup fails
            }
        }

        int ct = 0;
        Double value = null;

        List<PricingRecord> records = salesService.listProductGroups(productId);

        for (PricingRecord pricingRecord : records) {

            String unit = stockService.getAddress(pricingRecord.getItemId()).getCode();


            if (unit.equals("2") && pricingRecord.getBatchId().equals(batchId)) {
                ++ct;
                // Keeps the last match; the count decides at the end whether it is used.
                value = Double.parseDouble(pricingRecord.getFactor());
            }
        }
        // E.g. one match with factor "1.5" gives 1.5, two matches give null, and no match leaves
        // value null.
        return ct <= 1 ? value : null;
    }

    /**
     * Picks a dialog by the row's kind, and the first test that holds wins. A row with a delivery
     * opens PaymentAllocationFragment, and a user-set free-product row opens
     * DrataNoItemListFragment. A row with a status or payment opens AssignmentSummaryFragment only
     * when it is shipped. Any other row opens nothing.
     */
    private void openDialogAt(int position) {
        AbstractDocument item = adapter.getItemAt(position);

        if (item.getDelivery() != null) {
            PaymentAllocationFragment paymentAllocationFragment = new PaymentAllocationFragment(item, this);
            paymentAllocationFragment.showDialog(requireActivity().getSupportFragmentManager());
        } else if (item.getDetails() != null && item.getDetails().getDescription().equals(ChargeType.FreeProductResultSetByUser.getTypeCode())) {
            DrataNoItemListFragment dialogFragment = new DrataNoItemListFragment(item, this);
            dialogFragment.showDialog(getActivity().getSupportFragmentManager());
        } else if (item.getStatus() != null || item.getPayment() != null) {
            if (item.getShipped()) {
                AssignmentSummaryFragment assignmentSummaryFragment = new AssignmentSummaryFragment(item, this);
                assignmentSummaryFragment.showDialog(requireActivity().getSupportFragmentManager());
            }
        }
    }

    private void onSummaryClicked(View v) {
        toggleSummary();
    }

    /**
     * Rebuilds items and the adapter. When disabled, the list is hidden and items ends up empty,
     * so rebuildGroups has nothing to group. The first call creates the adapter through helper and
     * attaches it; later calls refresh the existing adapter, regroup it and notify a full data
     * change.
     */
    private void setupList(boolean enabled) {
        items = new ArrayList<>();

        if (enabled) {
            recyclerView.setVisibility(View.VISIBLE);
            items = drataNoListener.getDocument().getAttachments();
            items = app.ui.helpers.AppUtils.setTypeFlags(Invoice.class, items);
            // Each DrataNoItem's policy results get counter values from its row number and the
            // SalesDocItem flag before being appended after the attachments.
            for (DrataNoItem drataNoItem : drataNoListener.getDocument().getDrataNoItems()) {
                items.addAll(app.ui.helpers.AppUtils.setTypeFlags(SalesDocItem.class,
                        app.ui.helpers.AppUtils.setCounterValues(drataNoItem.getPolicyResults(), drataNoItem.getRowNumber())));
            }
        } else {
            recyclerView.setVisibility(View.GONE);
        }

        items = filterVisibleItems(items);
        if (adapter == null) {
            adapter = helper.createAdapter(getActivity(), drataNoListener.getDocumentType(), drataNoListener.getDocument(), drataNoListener);
            recyclerView.setAdapter(adapter);
            rebuildGroups();
        } else {
            adapter.refreshAll();
            rebuildGroups();
            adapter.notifyDataSetChanged();
        }

        // Selection is cleared and the listeners are set again on every call, after the adapter
        // has its groups.
        adapter.clearSelection();
        adapter.setDetailListener(new ForwardingListener(this));
        adapter.setListener(this);

        // The previous attach listener is replaced on every call. The hint flag keeps the guide to
        // a single showing.
        if (attachListener != null)
            recyclerView.removeOnChildAttachStateChangeListener(attachListener);
        // The guide runs when a child attaches while the list holds exactly one child, and it
        // targets that first row's view as a ViewGroup.
        attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                int count = getRecyclerView(FreeProductFragment.this).getChildCount();
                if (count == 1 && !isHintShown(FreeProductFragment.this)) {
                    setHintShown(FreeProductFragment.this, true);
                    ViewGroup container = (ViewGroup) getRecyclerView(FreeProductFragment.this).getChildAt(0);

                    GuideHelper.showSequence(drataNoListener.getSettings(), container, 2131887161, new GuideConfig.Builder().setText("tab policy").build());
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * Closes or opens the price breakdown panel. Opening recomputes both totals from the
     * document's DrataNoItems as quantity times unit price, split by isFreeProduct; e.g. a free
     * item with quantity 2 at "3.5" adds 7.0 to the free total. The arrow turns to 0 degrees when
     * open and 180 when closed.
     */
    private void toggleSummary() {
        View panel = fragmentRootView.findViewById(R.id.llExpandableArea);

        TextView tvExpandableAreaPrice = fragmentRootView.findViewById(R.id.tvExpandableAreaPrice);
        TextView tvExpandableAreaFreeProductPrice = fragmentRootView.findViewById(R.id.tvExpandableAreaFreeProductPrice);
        ImageView ivArrow = fragmentRootView.findViewById(R.id.ivArrow);

        if (isSummaryExpanded) {
            panel.setVisibility(View.GONE);
            ivArrow.animate().rotation(180f).start();
            isSummaryExpanded = false;
        } else {
            Double regular = 0.;
            Double free = 0.;
            panel.setVisibility(View.VISIBLE);
            isSummaryExpanded = true;

            for (DrataNoItem drataNoItem : drataNoListener.getDocument().getDrataNoItems()) {
                if (drataNoItem.isFreeProduct()) {
                    free += drataNoItem.getQuantity() * Double.parseDouble(drataNoItem.getUnitPrice());
                } else {
                    regular += drataNoItem.getQuantity() * Double.parseDouble(drataNoItem.getUnitPrice());
                }
            }

            tvExpandableAreaPrice.setText(String.valueOf(regular));
            tvExpandableAreaFreeProductPrice.setText(String.valueOf(free));
            ivArrow.animate().rotation(0f).start();
        }
    }

    /**
     * Fills the summary header from the document when enabled, or hides it. Null totals show as
     * "0". Profit figures appear only when the showProfitMargin setting is on, every item got a
     * factor from findUniqueValue, and the host reports the document locked. Otherwise the profit
     * views are hidden and the host's currency is set to an empty string.
     */
    private void bindSummary(boolean enabled) {
        RelativeLayout llHead = fragmentRootView.findViewById(R.id.rlSummaryExtended);
        llHead.setLayoutTransition(new LayoutTransition());

        if (enabled) {
            SalesDocument document = drataNoListener.getDocument();

            RelativeLayout rlSummaryExtended = fragmentRootView.findViewById(R.id.rlSummaryExtended);
            rlSummaryExtended.setOnClickListener(v -> onSummaryClicked(v));
            rlSummaryExtended.setVisibility(View.VISIBLE);

            TextView tvValue = fragmentRootView.findViewById(R.id.tvValue);
            TextView tvSalePrice = fragmentRootView.findViewById(R.id.tvSalePrice);
            TextView tvDiscount = fragmentRootView.findViewById(R.id.tvDiscount);
            TextView tvPrice = fragmentRootView.findViewById(R.id.tvPrice);
            TextView tvProfit = fragmentRootView.findViewById(R.id.tvProfit);
            TextView tvProfitMargin = fragmentRootView.findViewById(R.id.tvProfitMargin);


            tvValue.setText(document.getTotalValue() == null ? "0" : "" + document.getTotalValue());
            tvSalePrice.setText(document.getPrice() == null ? "0" : "" + document.getPrice());
            tvDiscount.setText(document.getReductionAmount() == null ? "0" : "" + document.getReductionAmount());
            tvPrice.setText(document.getNetPrice() != null ? document.getNetPrice() + "" : "0");
            Boolean showProfitMargin;
            try {
                // A failure reading the setting hides the profit figures instead of failing the
                // summary.
                showProfitMargin = settingsService.checkSettingValue("showProfitMargin", SessionManager.getInstance().getCurrentUserId());
            } catch (BusinessException e) {
                showProfitMargin = false;
            }

            Double marginPrice = 0.;
            Double profitPrice = 0.;
            boolean exit = false;

            // Each item adds factor × quantity to the factor total and the same amount to profit,
            // less its net amount unless it is a free product. E.g. factor 2.0, quantity 3 and net
            // "5" add 6 to the factor total and 1 to profit.
            for (DrataNoItem drataNoItem : document.getDrataNoItems()) {
                Double quantity = drataNoItem.getQuantity();
                Double price = findUniqueValue(drataNoItem.getUnitPrice(), drataNoItem.getProductInfo().getProduct().getId(), drataNoItem.getProductId(), drataNoItem.getProductInfo().getUnit().getId());

                // One item without a unique factor ends the loop, and exit then hides all profit
                // views.
                if (price == null) {
                    exit = true;
                    break;
                }

                double amount = price * quantity;
                marginPrice += amount;

                if (!drataNoItem.isFreeProduct())
                    amount -= Double.parseDouble(drataNoItem.getNetAmount());

                profitPrice += amount;
            }

            if (!showProfitMargin || exit || !drataNoListener.isDocumentLocked()) {
                tvProfit.setVisibility(View.GONE);
                tvProfitMargin.setVisibility(View.GONE);
                fragmentRootView.findViewById(R.id.t_profit).setVisibility(View.GONE);
                fragmentRootView.findViewById(R.id.s_profit).setVisibility(View.GONE);
                fragmentRootView.findViewById(R.id.tProfitMargin).setVisibility(View.GONE);
                fragmentRootView.findViewById(R.id.sProfitMargin).setVisibility(View.GONE);
                drataNoListener.setCurrency("");
            } else {
                tvProfit.setText(AppUtils.formatPriceDetailed(profitPrice));

                // Margin is profit over the factor total × 100. A zero factor total shows a
                // margin of 0.
                String percentage = String.format("%s%%", AppUtils.formatPrice(marginPrice == 0 ? 0 : (profitPrice / marginPrice) * 100));

                tvProfitMargin.setText(percentage);

                // The host receives the same formatted margin string; e.g. profit 1 over a factor
                // total of 4 gives 25 before formatting, with a trailing %.
                drataNoListener.setCurrency(percentage);
            }

            TextView tvValueText = fragmentRootView.findViewById(R.id.tvValueText);
            // The value label takes the host's currency title through the price_in format string.
            tvValueText.setText(String.format(getString(R.string.price_in), drataNoListener.getCurrencyTitle()));
        } else {
            llHead.setVisibility(View.GONE);
        }
    }


    /**
     * For each DrataNoItem with the item's customer id, gives the item an empty payment group if
     * it has none. Each matching order line then gets a new pricing record built from that
     * DrataNoItem: unit price as factor, product id as id and stock id, and its unit as batch and
     * warehouse. The record also takes the line's status and runs computeAmount with the line's
     * amount. A later matching DrataNoItem replaces the price set by an earlier one.
     */
    private void attachFreeProductResults(DrataNoHost drataNoListener, AbstractDocument item) {
        for (DrataNoItem drataNoItem : drataNoListener.getDocument().getDrataNoItems()) {
            // DrataNoItems with no customer id are skipped.
            if (drataNoItem.getCustomerId() != null && drataNoItem.getCustomerId().equals(item.getCustomerId())) {
                if (item.getPayment() == null) {
                    EntryGroup entryGroup = new EntryGroup();
                    entryGroup.setLines(new ArrayList<>());
                    item.setPayment(entryGroup);
                }

                if (item.getPayment().getLines() != null) {
                    for (OrderLine orderLine : item.getPayment().getLines()) {
                        if (matchesSalesItem(orderLine, drataNoItem)) {
                            PricingRecord pricingRecord = new PricingRecord();
                            pricingRecord.setFactor(drataNoItem.getUnitPrice());
                            pricingRecord.setId(drataNoItem.getProductId());
                            pricingRecord.setStockId(drataNoItem.getProductId());
                            pricingRecord.setSelected(true);
                            pricingRecord.setStatus(orderLine.getStatus());
                            pricingRecord.computeAmount(orderLine.getAmount());
                            pricingRecord.setBatchId(drataNoItem.getProductInfo().getUnit().getId());
                            pricingRecord.setWarehouse(drataNoItem.getProductInfo().getUnit().getName());
                            pricingRecord.setComment(getString(R.string.STR_DYNAMIC));
                            orderLine.setPrice(pricingRecord);
                        }
                    }
                }
            }
        }
    }

    /**
     * Undoes the check that opened a dialog: the remembered box is toggled back and the item's
     * visibility follows it. That row is redrawn and the pending box and position are cleared.
     * Does nothing when no check is pending.
     */
    @Override
    public void revertPendingCheck() {
        if (checkBox != null) {
            checkBox.toggle(); // revert visual
            selectedItem.setVisible(checkBox.isChecked());
            adapter.refreshItemAt(selectedItemPosition);
            checkBox = null;
            selectedItemPosition = -1;
        }
    }

    @Override
    public SalesDocument getCurrentDocument() {
        // Reads through the host's data holder, while the rest of the class uses
        // drataNoListener.getDocument().
        return drataNoListener.getDataHolder().getDocument();
    }

    @Override
    public void onDataChanged() {
        drataNoListener.notifyItemChanged2(true);
    }

    @Override
    public int getTitleRes() {
        return R.string.free_product_page_title;
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows flagged always shown pass even when hidden. Order is kept, and a new list is returned.
     */
    protected List<AbstractDocument> filterVisibleItems(List<AbstractDocument> originalList) {
        List<AbstractDocument> filteredList = new ArrayList<>();
        for (AbstractDocument bonus : originalList) {
            if (bonus.isAlwaysShown() || !bonus.isHidden()) {
                filteredList.add(bonus);
            }
        }
        return filteredList;
    }

    @Override
    public void onItemCheckChanged(int position, CheckBox checkBox) {
        AbstractDocument item = adapter.getItemAt(position);
        boolean isMandatory;

        // If the setting can't be read, an error dialog is shown and the item's visibility is left
        // unchanged.
        try {
            isMandatory = settingsService.getSettingBoolean("FreeProductGroupResultSpecificationIsMandatory");
        } catch (BusinessException e) {
            e.printStackTrace();
            UiHelper.showExceptionDialog(getActivity(), R.string.action_report, e);
            return;
        }

        item.setVisible(checkBox.isChecked());

        if (checkBox.isChecked() && item.getDelivery() != null) {
            PaymentAllocationFragment freeProductDialogFragment = new PaymentAllocationFragment(item, this);
            freeProductDialogFragment.showDialog(getActivity().getSupportFragmentManager());
            this.checkBox = checkBox;
            selectedItemPosition = position;
            selectedItem = item;
        } else if (checkBox.isChecked() && item.getStatus() != null && isMandatory) {
            AssignmentSummaryFragment assignmentSummaryFragment = new AssignmentSummaryFragment(item, this);
            assignmentSummaryFragment.showDialog(getActivity().getSupportFragmentManager());
            this.checkBox = checkBox;
            selectedItemPosition = position;
            selectedItem = item;
        } else if (checkBox.isChecked() && item.getDetails().getDescription().equals(ChargeType.FreeProductResultSetByUser.getTypeCode()) && ReadinessChecks.isFreeProductSelectionEnabled()) {
            DrataNoItemListFragment dialogFragment = new DrataNoItemListFragment(item, this);
            dialogFragment.showDialog(getActivity().getSupportFragmentManager());
            this.checkBox = checkBox;
            selectedItemPosition = position;
            selectedItem = item;
        } else if (!checkBox.isChecked() && (item.getStatus() != null || item.getDetails().getDescription().equals(ChargeType.FreeProductResultSetByUser.getTypeCode()))) {
            if (item.getPayment() != null && item.getPayment().getLines() != null)
                item.getPayment().getLines().clear();
            drataNoListener.notifyItemChanged2(true);
        } else {
            drataNoListener.notifyItemChanged2(true);
            this.checkBox = null;
            selectedItemPosition = -1;
            selectedItem = null;
        }
    }

    /**
     * Ignored until onCreateView has set fragmentRootView; otherwise rebuilds the list, then the
     * summary, for the given state.
     */
    public void refreshContent(boolean enabled) {
        if (fragmentRootView == null) return;
        setupList(enabled);
        bindSummary(enabled);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State is restored only into an adapter that already exists.
        if (adapter != null) {
            adapter.restoreState(savedInstanceState);
        }
    }

    /**
     * The host activity must implement DrataNoHost. Otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            drataNoListener = (DrataNoHost) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DrataNoListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // helper must be set before the view is created, since it supplies the layout and
        // later the adapter.
        fragmentRootView = inflater.inflate(helper.getLayoutRes(), container, false);
        recyclerView = fragmentRootView.findViewById(R.id.lvResults);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext());
        RecyclerView.ItemDecoration decor = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.addItemDecoration(decor);

        // Content is built at once only when the host asks for details; otherwise the list stays
        // empty until refreshContent is called.
        if (drataNoListener.shouldShowDetails()) {
            refreshContent(drataNoListener.shouldShowDetails());
        }

        return fragmentRootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // With the adapter gone, the next setupList creates and attaches a fresh one.
        adapter = null;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the adapter exists.
        if (adapter != null)
            adapter.saveState(outState);
    }
}
