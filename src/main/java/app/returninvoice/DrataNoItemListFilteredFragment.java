/*
 * Lists the return invoice items held by the host activity and turns adapter callbacks into
 * dialogs: detail opens a ReturnReasonDialog and equivalent price opens a
 * ChangeAdjustmentValuesDialog, each for the tapped index. onAttach binds the activity as
 * drataNoListener, and every other method reads the document, removed items and guide through it,
 * so nothing here works before attach. Adding goes through showSelectionFragment: it checks
 * distribution access, refuses while a selection or add dialog is visible, and validates the
 * document before creating the dialog. loadData and onItemInserted raise two pending flags that
 * onChildViewAttachedToWindow consumes once rows reach the screen, to show guide tips.
 */
package app.returninvoice;

import app.model2.DefinitiveInvoiceItem;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.model2.DrataNoItem;
import app.model2.SuggestionItem;

import app.norrilia.PositionListener;
import app.sales.ServiceLocator;
import sales.items.SalesItemAdapter;
import app.service.SettingsService;
import showcase.GuideConfig;
import showcase.GuideHelper;
import app.tour.DistributionGuard;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.GuideView;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Item list like DrataNoItemListFragment, except adding always goes through a ReturnInvoiceDialog
 * that is given the current filter value.
 */
public class DrataNoItemListFilteredFragment extends AbstractDrataNoItemsFragment
        implements ItemActionAdapter.ItemActionListener,
        PositionListener, RecyclerView.OnChildAttachStateChangeListener {

    /**
     * Source of the SalesAreaVisible setting read by checkRequirements.
     */
    private SettingsService settings;

    /**
     * Raised when the first inserted item is taxable; cleared on the next row attach while rows
     * exist, whether or not the tip could be shown.
     */
    private boolean pendingFirstItemTip;
    /**
     * Raised on every loadData; the tip shows only if exactly one row is on screen when the flag
     * is consumed.
     */
    private boolean pendingAddItemTip;

    /**
     * Last add dialog created, kept so showSelectionFragment can refuse to open a second one while
     * it is visible.
     */
    private ReturnInvoiceDialog dialogFragment;
    /**
     * Null until setFilterValue is called; passed unchanged to ReturnInvoiceDialog.newInstance.
     */
    private String filterValue;

    public DrataNoItemListFilteredFragment() {
        super();
        this.drataNoHelper = new ReturnInvoiceItemSelectionConfig();
        settings = ServiceLocator.getSettingsService();
        onListReady();
    }

    private void showAddItemDialog() {
        // checkRequirements has already shown the error dialog when it returns false, so nothing
        // more is needed here.
        if(!checkRequirements())
            return;

        dialogFragment = ReturnInvoiceDialog.newInstance(
                drataNoListener.getDocument(),
                drataNoListener.getRemovedItems(),
                filterValue);
        dialogFragment.showDialog(getFragmentManager());
    }



    private void showItemDetail(int i) {
        new ReturnReasonDialog((DrataNoItem) drataNoListener.getDocument().getDrataNoItems().get(i),
                i, false, this)
                .show(getActivity().getSupportFragmentManager(), "TAG TAG TAG");
    }

    /**
     * Checks warehouse, then sales area, then sales organization, stopping at the first gap, so
     * one error dialog appears at a time. A sales area is required whatever the setting; the
     * setting only picks the message. For example, a SalesAreaVisible value of "true" (any case)
     * with no sales area gives FILL_SALES_AREA_FIRST, while any other value, null included, gives
     * NO_DISTRIBUTION_CHANNEL_FOR_INVOICE because Boolean.valueOf treats it as false.
     */
    private boolean checkRequirements() {
        ReturnInvoiceData inv = (ReturnInvoiceData)drataNoListener.getDocument();
        if (inv.getWarehouse() == null) {
            UiHelper.showErrorDialog(getActivity(),
                    R.string.ATTENTION,
                    R.string.NO_WAREHOUSE_FOR_INVOICE);
            return false;
        }

        if (Boolean.valueOf(settings.getSettingString("SalesAreaVisible"))) {
            if (inv.getSalesArea() == null) {
                UiHelper.showErrorDialog(getActivity(),
                        R.string.ATTENTION,
                        R.string.FILL_SALES_AREA_FIRST);
                return false;
            }
        } else if (!Boolean.valueOf(settings.getSettingString("SalesAreaVisible"))) {
            if (inv.getSalesArea() == null) {
                UiHelper.showErrorDialog(getActivity(),
                        R.string.ATTENTION,
                        R.string.NO_DISTRIBUTION_CHANNEL_FOR_INVOICE);
                return false;
            }
        }


        if (inv.getSalesOrganization() == null) {
            UiHelper.showErrorDialog(getActivity(),
                    R.string.ATTENTION,
                    R.string.NO_SALES_ORG_FOR_INVOICE);
            return false;
        }
        return true;
    }

    private void showEditItemDialog(int i) {
        new ChangeAdjustmentValuesDialog(((ReturnInvoiceData) drataNoListener.getDocument()).isSent(),
                (DrataNoItem) drataNoListener.getDocument().getDrataNoItems().get(i), i,
                this)
                .showDialog(getActivity().getSupportFragmentManager());
    }

    // True when the document belongs to a user other than the current one
    private boolean isOtherDocument(ReturnInvoiceData returnInvoice) {
        // A document without a user counts as the current user's; otherwise the two server keys
        // are compared with equals.
        return (returnInvoice.getUser() != null &&
                !returnInvoice.getUser().getSrvPk().equals(SessionManager.getInstance().getCurrentUser().getSrvPk()));
    }

    @Override
    public void onPositionChanged(int i) {
        // Only the changed row is rebound, not the whole list.
        adapter.notifyItemChanged(i);
    }



    // Every item is accepted as is
    @Override
    public Boolean validateItem(DrataNoItem drataNoItem, ArrayList<DrataNoItem> arrayList,
                                DialogInterface.OnClickListener onClickListener) {
        // The click listener is ignored; the item is appended to the caller's list and always
        // accepted.
        arrayList.add(drataNoItem);
        return true;
    }

    @Override
    public void setArguments(Bundle b) {
        super.setArguments(b);
    }

    @Override
    protected boolean isListEnabled() {
        return true;
    }

    @Override
    protected boolean isDrataNoEditable() {
        // Editability is judged on the original document from the host, not on the copy being
        // edited.
        return DistributionGuard.canAccess(getActivity(), drataNoListener.getOriginalDocument());
    }

    @Override
    public void applyRecommendations(SuggestionItem suggestionItem, ArrayList<DrataNoItem> arrayList) {
        // The suggestion is ignored; one new empty DefinitiveInvoiceItem is appended to the list.
        arrayList.add(new DefinitiveInvoiceItem());
    }

    @Override
    protected SalesItemAdapter createAdapter() {
        ItemActionAdapter ret = new ItemActionAdapter(drataNoListener);
        // Registering this fragment routes the adapter's detail and price callbacks back to the
        // methods here.
        ret.setListener(this);
        return ret;
    }

    @Override
    protected void onItemInserted(int visitingItemIndex) {
        super.onItemInserted(visitingItemIndex);
        // Casts the first item to ReturnInvoiceItemData; the tip is flagged only for an insert at
        // index 0 whose item is taxable.
        if (visitingItemIndex == 0 && ((ReturnInvoiceItemData)drataNoListener.getDocument().getDrataNoItems().get(0)).isTaxable() == true)
            pendingFirstItemTip = true;
    }

    @Override
    public void updateBottomBarVisibility() {
        super.updateBottomBarVisibility();
        LinearLayout addItemButton = (LinearLayout) getActivity().findViewById(R.id.add_item_button);
        // The host must also implement ReplacedItemListener or the cast throws. This method only
        // hides the add button, for replace mode or a new document, and never shows it again.
        if (((ReplacedItemListener) drataNoListener).isReplaceAllowed() || drataNoListener.isNewDocument()) {
            addItemButton.setVisibility(View.GONE);
        }
    }

    public void setFilterValue(String v) {
        this.filterValue = v;
    }

    @Override
    public void onEquivalentPriceClick(int position) {
        showEditItemDialog(position);
    }
    @Override
    protected void openSelectionActivity() {
        ReturnInvoiceData returnInvoice = (ReturnInvoiceData) drataNoListener.getDocument();

        // Another user's document gets a short toast instead of the selection activity.
        if (isOtherDocument(returnInvoice)) {
            Toast.makeText(getContext(),
                    getString(R.string.returnInvoiceIsOtherDocumentTitle), Toast.LENGTH_SHORT).show();
        }
        else {
            super.openSelectionActivity();
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement DrataNoItemListListener, or attaching fails.
            drataNoListener = (DrataNoItemListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DrataNoItemListListener");
        }
    }
    @Override
    public void onChildViewAttachedToWindow(View view) {
        // Tips are only considered once the list has at least one child.
        if(recyclerView.getChildCount() > 0){
            if (pendingFirstItemTip) {
                // The tip targets the attached row's priceExclusiveTax view and shows only if that
                // view exists and is visible; the flag is cleared either way, so the tip is tried
                // once per flag.
                View showcase = view.findViewById(R.id.priceExclusiveTax);
                if (showcase != null && showcase.getVisibility() == View.VISIBLE) {
                    new GuideView.Builder(getActivity()).setTargetView(showcase)
                            .setContentText(R.string.guide_Watch_Taxabale_price)
                            .setDismissible(true).setGuideKey("return permit green flesh").setDelay(300).show();
                }
                pendingFirstItemTip = false;
            }
            if (pendingAddItemTip) {
                // With more than one row attached, for example three rows loaded at once, the flag
                // is cleared without showing the added-item tip.
                if (recyclerView.getChildCount() == 1) {
                    View v = recyclerView.getChildAt(0);
                    GuideHelper.showSequence(drataNoListener.getGuide(), v, R.string.guide_the_item_added,
                            new GuideConfig.Builder()
                                    .setText("order_add_item")
                                    .build());
                }
                pendingAddItemTip = false;
            }
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These base-class fields are assigned here so that loadData can later point guide tips at
        // them; this fragment hides all five controls in every case.
        selectionActivityButton = (Button) view.findViewById(R.id.selectionActivityButton);
        recommendationsButton = (Button) view.findViewById(R.id.recommendationsButton);
        View selectionaAtivtyLayout = view.findViewById(R.id.selectionActivityLayout);
        View recommendationsLayout = view.findViewById(R.id.recommendationsLayout);
        View fragmentLayout = view.findViewById(R.id.fragmentLayout);

        selectionActivityButton.setVisibility(View.GONE);
        recommendationsButton.setVisibility(View.GONE);
        selectionaAtivtyLayout.setVisibility(View.GONE);
        recommendationsLayout.setVisibility(View.GONE);
        fragmentLayout.setVisibility(View.GONE);
    }


    @Override
    protected void showSelectionFragment() {
        // Every add path starts with the distribution access check and does nothing further when
        // it fails.
        if(!DistributionGuard.canAccess(getActivity(), drataNoListener.getDocument()))
            return;


        ReturnInvoiceData returnInvoice = (ReturnInvoiceData) drataNoListener.getDocument();

        // Both visibility checks stop a second selection or add dialog from stacking on one
        // already shown.
        if(selectionFragment != null && selectionFragment.isVisible())
            return;

        if(dialogFragment != null && dialogFragment.isVisible())
            return;

        // Both branches validate with checkRequirements before creating a ReturnInvoiceDialog with
        // filterValue; they differ only in the fragment manager used to show it.
        if (isOtherDocument(returnInvoice)) {
            if (checkRequirements()) {

                dialogFragment = ReturnInvoiceDialog.newInstance(
                        drataNoListener.getDocument(),
                        drataNoListener.getRemovedItems(),
                        this.filterValue);
                dialogFragment.showDialog(requireActivity().getSupportFragmentManager());
            }
        }
        else {
            showAddItemDialog();
        }
    }

    @Override
    protected void loadData() {
        // The add-item guide sequence runs only for existing documents where replacing is not
        // allowed.
        if (!((ReplacedItemListener) drataNoListener).isReplaceAllowed() && !drataNoListener.isNewDocument()) {
            GuideHelper.showSequence(drataNoListener.getGuide(), fragmentButton, R.string.guide_add_one_by_one_item, new GuideConfig.Builder()
                    .setText("order_add_item")
                    .build());
            GuideHelper.showSequence(drataNoListener.getGuide(), selectionActivityButton, R.string.guide_add_item, new GuideConfig.Builder()
                    .setText("order_add_item")
                    .build());
            if (recommendationsButton.getVisibility() == View.VISIBLE) {
                GuideHelper.showSequence(drataNoListener.getGuide(), recommendationsButton, R.string.guide_add_product_list, new GuideConfig.Builder()
                        .setText("order_add_item")
                        .setGuideId("add product list")
                        .build());
            }
        }
        // The added-item tip is armed on every load and shown when rows attach, through the
        // listener registered next.
        pendingAddItemTip = true;
        recyclerView.addOnChildAttachStateChangeListener(this);

    }


    @Override
    public void onDetail(int position) {
        // A row's detail opens the return reason dialog for that position.
        showItemDetail(position);
    }
}
