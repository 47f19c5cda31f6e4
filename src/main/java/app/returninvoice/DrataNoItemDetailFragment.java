/*
 * Shows one return invoice item as a detail page and builds that item's options menu. updateViews
 * lets the parent class fill the page first. It then shows or hides the restock quantity, discount
 * and container unit lines from the current ReturnInvoiceItemData. Outside view mode it wires the
 * options button to a popup whose entries depend on whether the item is saved, whether the host is
 * read-only or shows details, and on the document's finished flag. Menu choices go to the
 * inherited confirm, remove and submit methods or to the two dialogs at the end, and each pager
 * position change runs updateViews again.
 */
package app.returninvoice;

import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.model2.DrataNoItem;

import app.order.cache.OrderPolicyCache;
import app.norrilia.DocumentHolder;
import app.norrilia.PositionListener;
import app.norrilia.DrataNoItemFragment;
import app.state.ReadinessChecks;
import app.tour.DistributionGuard;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

public class DrataNoItemDetailFragment extends DrataNoItemFragment
        implements PositionListener {

    /**
     * Tag under which showEditDialog registers the return reason dialog with the activity's
     * fragment manager.
     */
    public static String TAG = "s";

    public DrataNoItemDetailFragment() {
        super();
        // The framework recreates fragments through this public no-argument constructor, so
        // setting presenter here means a recreated instance has it too.
        presenter = new ReturnInvoiceItemSelectionConfig();
    }
    /**
     * Opens the return reason dialog for the item at index, passing true where the list fragments
     * pass false for the same argument.
     */
    private void showEditDialog(DrataNoItem delivery, int index)  {
        new ReturnReasonDialog(delivery, index, true,this)
                .show(getActivity().getSupportFragmentManager(), TAG);
    }
    /**
     * Opens the adjustment values dialog with the document's sent state and index 0, not the pager
     * position; the host document must be a ReturnInvoiceData or the cast throws.
     */
    private void showRemoveDialog(DrataNoItem deliveryItem)  {
        new ChangeAdjustmentValuesDialog(((ReturnInvoiceData) host.getDocument()).isSent()
                ,deliveryItem, 0,this)
                .showDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * Each value is stored in the arguments bundle under a fixed key. drataNoItems is cast to
     * Serializable, so the list passed must be a serializable implementation such as ArrayList, or
     * the cast throws ClassCastException.
     */
    public static DrataNoItemDetailFragment newInstance(boolean isCalculated, boolean isViewMode,
            DrataNoItem items, int position, DocumentHolder dataHolder,
            List<DrataNoItem> drataNoItems, String currencyTitle, OrderPolicyCache removedItems) {
        Bundle args = new Bundle();
        DrataNoItemDetailFragment fragment = new DrataNoItemDetailFragment();
        args.putBoolean("IS_CALCULATED", isCalculated);
        args.putBoolean("IS_VIEW_MODE", isViewMode);
        args.putSerializable("EDITING_SALES_DOC_ITEM", items);
        args.putInt("PAGER_CURRENT_POSITION", position);
        args.putSerializable("SALES_DOC_DATA_HOLDER", dataHolder);
        args.putSerializable("CURRENT_SALES_DOC_ITEMS", (Serializable) drataNoItems);
        args.putString("CURRENCY_TITLE",currencyTitle);
        args.putSerializable("REMOVED_SAVED_SALES_DOC_ITEMS",removedItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPositionChanged(int position) {
        // The position argument is not used; the page is simply redrawn with the host's current
        // details flag.
        updateViews(host.shouldShowDetails());
    }

    @Override
    protected boolean canProceed() {
        // Whether this page may act depends only on DistributionGuard's check of the document in
        // dataHolder.
        return DistributionGuard.canAccess(getActivity(), dataHolder.getDocument());
    }

    @Override
    public void setArguments(Bundle b) {
        super.setArguments(b);
    }

    @Override
    public void updateViews(boolean showDetails) {
        super.updateViews(showDetails);
        // Requires the base class's current item to be a ReturnInvoiceItemData; any other
        // DrataNoItem type throws ClassCastException here.
        ReturnInvoiceItemData currentItem = (ReturnInvoiceItemData)super.currentItem;
        TextView status = (TextView) rootView.findViewById(com.sg.norsalor.R.id.status);
        TextView status4 = (TextView) rootView.findViewById(R.id.quantity4);
        TextView discount = (TextView) rootView.findViewById(R.id.discount);
        TextView containerUnit = (TextView) rootView.findViewById(R.id.container_unit);
        // Each optional line is set visible or gone on every call, because the same views are
        // reused as the pager moves and would otherwise keep the previous item's state.
        if (currentItem.isRestocked()) {
            status.setVisibility(View.VISIBLE);
            status4.setVisibility(View.VISIBLE);
            status4.setText(String.format(getString(R.string.fas_quantity), currentItem.getQuantity4()));
        } else {
            status.setVisibility(View.GONE);
            status4.setVisibility(View.GONE);
        }
        if (currentItem.getDiscount() != null) {
            discount.setVisibility(View.VISIBLE);
            discount.setText(String.format(getString(R.string.discountRate),
                    currentItem.getDiscount().getTitle()));
        } else {
            discount.setVisibility(View.GONE);
        }
        if (currentItem.getUnit() != null) {
            containerUnit.setVisibility(View.VISIBLE);
            // The unit's document number fills the %s after the pieceStaticTitle text, so a number
            // such as R-12 gives the title, a space, then "R-12 " with its trailing space.
            containerUnit.setText(String.format(
                    getString(R.string.pieceStaticTitle) + " %s ", currentItem.getUnit().getDocument().getNumber()));
        } else {
            containerUnit.setVisibility(View.GONE);
        }
        ImageButton menuButton = (ImageButton) rootView.findViewById(com.sg.norsalor.R.id.popup_item_options);
        // The button is shown first, then hidden again in the view-mode branch below, so it is
        // only visible and clickable outside view mode.
        menuButton.setVisibility(View.VISIBLE);
        if (!viewMode) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View menuButton) {
                    // The popup is rebuilt on every click, so its entries reflect the item and
                    // host state at click time, not at the time updateViews ran.
                    PopupMenu popup = new PopupMenu(getActivity(), menuButton, Gravity.RIGHT);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Remove and submit ask for confirmation when the host shows details
                            // and act at once otherwise. currentPosition and currentItem are read
                            // when the menu entry is clicked.
                            if (item.getItemId() == R.id.item_remove) {
                                if (host.shouldShowDetails())
                                    confirmRemoveItem(currentPosition, DrataNoItemDetailFragment.this.currentItem.getId());
                                else
                                    removeItem(currentPosition, DrataNoItemDetailFragment.this.currentItem.getId());
                            } else if (item.getItemId() == R.id.item_submit) {
                                if (host.shouldShowDetails())
                                    confirmSubmitItem(dataHolder, DrataNoItemDetailFragment.this.currentItem, currentPosition);
                                else
                                    submitItem(dataHolder, DrataNoItemDetailFragment.this.currentItem, currentPosition, getRemovedItems(), false, false);
                            } else if (item.getItemId() == R.id.replace_item) {
                                showEditDialogFor(DrataNoItemDetailFragment.this, DrataNoItemDetailFragment.this.currentItem, currentPosition);
                            } else if (item.getItemId() == R.id.item_cancel) {
                                // The last two flags of submitItem tell the actions apart:
                                // false,false submits, true,false cancels and false,true rejects.
                                submitItem(dataHolder, DrataNoItemDetailFragment.this.currentItem, currentPosition, getRemovedItems(), true, false);
                            } else if (item.getItemId() == R.id.rejectItem) {
                                submitItem(dataHolder, DrataNoItemDetailFragment.this.currentItem, currentPosition, getRemovedItems(), false, true);
                            } else if (item.getItemId() == R.id.item_remove_forever) {
                                showRemoveDialogFor(DrataNoItemDetailFragment.this, DrataNoItemDetailFragment.this.currentItem);
                            }
                            return false;
                        }
                    });
                    MenuInflater inflater = popup.getMenuInflater();
                    Menu menu = popup.getMenu();
                    // The menu must be inflated before any findItem call below, or those lookups
                    // have no items to change.
                    inflater.inflate(R.menu.popup_return_invoice_item, menu);
                    ReturnInvoiceItemData returnInvoiceItemData =
                            (ReturnInvoiceItemData) DrataNoItemDetailFragment.this.currentItem;
                    // Unsaved items skip this block, so remove, submit, replace and remove-forever
                    // keep the visibility declared in the menu resource, subject only to the
                    // read-only rule further down.
                    if (DrataNoItemDetailFragment.this.currentItem.isSaved()) {
                        // Removing is offered only for items without a unit or delivery reference
                        if ((returnInvoiceItemData.getUnit() == null &&
                                returnInvoiceItemData.getDelivery() == null) || host.isReadOnly()) {
                            popup.getMenu().findItem(R.id.item_remove).setVisible(false);
                        } else {
                            popup.getMenu().findItem(R.id.item_remove).setVisible(true);
                        }
                        popup.getMenu().findItem(R.id.item_submit).setVisible(false);
                        popup.getMenu().findItem(R.id.replace_item).setVisible(true);
                        // getFinished is a Boolean and is null-checked before unboxing; permanent
                        // removal also needs the finished flag set and canChangeReductionAmountInEquivalence to pass.
                        if (((ReturnInvoiceData)host.getDocument()).getFinished() != null && ((ReturnInvoiceData)host.getDocument()).getFinished() && ReadinessChecks.canChangeReductionAmountInEquivalence()) {
                            popup.getMenu().findItem(R.id.item_remove_forever).setVisible(true);
                        }
                    }
                    // Cancel is hidden when details are shown and the item already has a status,
                    // or when the item has a unit or delivery reference; otherwise UiHelper
                    // decides from the item itself.
                    MenuItem submitMenu = popup.getMenu().findItem(R.id.item_cancel);
                    if((host.shouldShowDetails() && returnInvoiceItemData.getStatus() != null) ||
                            returnInvoiceItemData.getUnit() != null || returnInvoiceItemData.getDelivery()!=null) {
                        submitMenu.setVisible(false);
                    } else {
                        UiHelper.updateMenuItemVisibility(submitMenu, DrataNoItemDetailFragment.this.currentItem);
                    }

                    // Runs after the saved-item block, so for unsaved items too a read-only host
                    // never offers remove or submit.
                    if (host.isReadOnly()) {
                        popup.getMenu().findItem(R.id.item_remove).setVisible(false);
                        popup.getMenu().findItem(R.id.item_submit).setVisible(false);
                    }

                    // Reject is offered only while the host shows details.
                    MenuItem rejectItem = popup.getMenu().findItem(R.id.rejectItem);
                    if (host.shouldShowDetails()) {
                        rejectItem.setVisible(true);
                    } else {
                        rejectItem.setVisible(false);
                    }

                    popup.show();
                }
            });
        } else{
            menuButton.setVisibility(View.GONE);
        }


    }

    /**
     * Both static helpers only forward to the private dialog methods of the fragment they are
     * given; the anonymous menu listener uses them with the enclosing instance.
     */
    static void showRemoveDialogFor(DrataNoItemDetailFragment fragment,DrataNoItem deliveryItem) {
        fragment.showRemoveDialog(deliveryItem);
    }

    static void showEditDialogFor(DrataNoItemDetailFragment fragment,DrataNoItem deliveryItem, int index) {
        fragment.showEditDialog(deliveryItem, index);
    }

}
