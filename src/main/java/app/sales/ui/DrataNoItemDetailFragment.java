/*
 * Shows one return request line as a page of the item pager and rebuilds its return-specific parts
 * each time the page is refreshed. newInstance packs the edit state into the fragment's argument
 * Bundle, and onPositionChanged and updateViews redraw the base views, the invoice number, the
 * sales area and the action popup. Menu actions go to remove, submit, reason or adjustment flows,
 * and the host's view mode decides whether the confirming variants are used. The fragment reads
 * currentItem, currentPosition, rootView, host and viewMode, which the base fragment holds.
 */
package app.sales.ui;

import app.model2.PelriVoRequestData;
import app.model2.PelriVoRequestItemData;
import model.SalesDocItem;
import app.model2.DrataNoItem;

import app.norrilia.DocumentHolder;
import app.norrilia.PositionListener;
import app.norrilia.DrataNoItemFragment;

import app.calc.ReturnReasonDialog;
import app.order.cache.OrderPolicyCache;
import app.returninvoice.ChangeAdjustmentValuesDialog;
import app.state.ReadinessChecks;
import app.ui.helpers.UiHelper;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.io.Serializable;
import java.util.List;

public class DrataNoItemDetailFragment extends DrataNoItemFragment implements PositionListener {
    /**
     * The presenter is set in the constructor, so it already exists when Android later calls
     * setArguments and builds the view.
     */
    public DrataNoItemDetailFragment() {
        presenter = new PelriVoItemSelectionFactory();
    }

    private void showItemDialog(DrataNoItem item, int position) {
        ReturnReasonDialog dialog = new ReturnReasonDialog(item, position, false, this);
        // The false flag and this fragment as listener are passed unchanged to the reason dialog,
        // which works on the same line and pager position.
        dialog.show(getActivity().getSupportFragmentManager(), "TAG");
    }

    private void showCalculator(DrataNoItem item) {
        // The cast requires the host's document to be a PelriVoRequestData. Position 0 is passed
        // because this page edits a single line, not a row of a list.
        ChangeAdjustmentValuesDialog dialog = new ChangeAdjustmentValuesDialog(((PelriVoRequestData) host.getDocument()).isClosed(), item, 0, this);
        dialog.showDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * The keys do not follow the parameter names: forced is stored as IS_CALCULATED and
     * foriegnOrder as IS_VIEW_MODE. The items list is cast to Serializable, so a List
     * implementation that is not serializable fails here with a ClassCastException.
     */
    public static DrataNoItemDetailFragment newInstance(boolean forced, boolean foriegnOrder, DrataNoItem item,
                                                         int position, DocumentHolder dataHolder, List<DrataNoItem> items, String title, OrderPolicyCache removedItems) {
        Bundle mBundle = new Bundle();
        DrataNoItemDetailFragment mFragment = new DrataNoItemDetailFragment();
        mBundle.putBoolean("IS_CALCULATED", forced);
        mBundle.putBoolean("IS_VIEW_MODE", foriegnOrder);
        mBundle.putSerializable("EDITING_SALES_DOC_ITEM", item);
        mBundle.putInt("PAGER_CURRENT_POSITION", position);
        mBundle.putSerializable("SALES_DOC_DATA_HOLDER", dataHolder);
        mBundle.putSerializable("CURRENT_SALES_DOC_ITEMS", (Serializable) items);
        mBundle.putString("CURRENCY_TITLE", title);
        mBundle.putSerializable("REMOVED_SAVED_SALES_DOC_ITEMS", removedItems);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onPositionChanged(int position) {
        // The new position itself is not used. The page is redrawn from whatever currentItem now
        // holds, using the host's current view mode.
        updateViews(host.isViewMode());
    }

    private void bindTitle() {
        // The line must be a PelriVoRequestItemData. A line with a unit came from a base invoice,
        // so that invoice's number is shown; otherwise the label is removed from the layout.
        PelriVoRequestItemData returnItem = (PelriVoRequestItemData) currentItem;
        TextView invoiceNumber = (TextView) rootView.findViewById(R.id.sales_invoice_number);
        if (returnItem.getUnit() != null) {
            invoiceNumber.setVisibility(View.VISIBLE);
            invoiceNumber.setText(String.format(getString(R.string.sales_document_number) + " %s ", returnItem.getUnit().getDocument().getNumber()));
        } else {
            invoiceNumber.setVisibility(View.GONE);
        }
    }

    private void bindActionMenu() {
        final PelriVoRequestItemData returnItem = (PelriVoRequestItemData) currentItem;
        TextView reason = (TextView) rootView.findViewById(R.id.tv_reason_name);
        // The reason label is hidden when no reason detail is set, so an unreasoned line shows no
        // empty caption.
        if (returnItem.getDetail() != null) {
            reason.setVisibility(View.VISIBLE);
            reason.setText(String.format(getString(R.string.reason_name), returnItem.getDetail().getTitle()));
        } else {
            reason.setVisibility(View.GONE);
        }
        ImageButton showPopUp = (ImageButton) rootView.findViewById(R.id.show_actions);
        showPopUp.setVisibility(View.VISIBLE);
        // In view mode the action button is hidden and gets no listener, so none of the menu
        // actions below can run.
        if (!viewMode) {
            showPopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getActivity(), v, Gravity.RIGHT);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.remove_item) {
                                // These branches read host.isViewMode() when the item is clicked,
                                // not this fragment's viewMode field, so the host's mode picks
                                // between confirmRemoveItem/confirmSubmitItem and the direct
                                // calls.
                                if (host.isViewMode()) {
                                    confirmRemoveItem(currentPosition, currentItem.getId());
                                } else {
                                    removeItem(currentPosition, currentItem.getId());
                                }
                            } else if (item.getItemId() == R.id.reason_menu_save_repeat) {
                                if (host.isViewMode()) {
                                    confirmSubmitItem(dataHolder, currentItem, currentPosition);
                                } else {
                                    // The three submitItem calls differ only in their two trailing
                                    // flags: (false, false) for save-repeat, (true, false) for
                                    // submit and (false, true) for bonus.
                                    submitItem(dataHolder, currentItem, currentPosition, getRemovedItems(), false, false);
                                }
                            } else if (item.getItemId() == R.id.show_discount) {
                                showItemDialog(currentItem, currentPosition);
                            } else if (item.getItemId() == R.id.submit_item) {
                                submitItem(dataHolder, currentItem, currentPosition, getRemovedItems(), true, false);
                            } else if (item.getItemId() == R.id.txt_bonus_item) {
                                submitItem(dataHolder, currentItem, currentPosition, getRemovedItems(), false, true);
                            } else if (item.getItemId() == R.id.item_deduction) {
                                showCalculator(currentItem);
                            }
                            // Returning false does not report the click as consumed, even when an
                            // action ran.
                            return false;
                        }
                    });
                    MenuInflater inflater = popup.getMenuInflater();
                    Menu menu = popup.getMenu();
                    inflater.inflate(R.menu.item_actions, menu);
                    // Saved lines hide save-repeat and show the discount entry. Remove is offered
                    // only when the saved line also has a unit.
                    if (returnItem.isSaved()) {
                        if (returnItem.getUnit() != null) {
                            popup.getMenu().findItem(R.id.remove_item).setVisible(true);
                        } else {
                            popup.getMenu().findItem(R.id.remove_item).setVisible(false);
                        }
                        popup.getMenu().findItem(R.id.reason_menu_save_repeat).setVisible(false);
                        popup.getMenu().findItem(R.id.show_discount).setVisible(true);
                        // getApproved3() is checked for null before it is unboxed. Deduction is
                        // shown only when it is TRUE and adjustments are enabled.
                        if (((PelriVoRequestData) host.getDocument()).getApproved3() != null && ((PelriVoRequestData) host.getDocument()).getApproved3() && ReadinessChecks.isAdjustmentEnabled()) {
                            popup.getMenu().findItem(R.id.item_deduction).setVisible(true);
                        }
                    }
                    MenuItem menuItem = popup.getMenu().findItem(R.id.submit_item);
                    // Because && binds tighter than ||, submit is hidden when the line has a unit,
                    // or when the host is in view mode and the line has a reference. In every
                    // other case UiHelper decides.
                    if (host.isViewMode() && returnItem.getReference() != null || returnItem.getUnit() != null) {
                        menuItem.setVisible(false);
                    } else {
                        UiHelper.updateMenuItemVisibility(menuItem, currentItem);
                    }
                    MenuItem bonus = popup.getMenu().findItem(R.id.txt_bonus_item);
                    // The bonus entry is visible only while the host is in view mode.
                    if (host.isViewMode()) {
                        bonus.setVisible(true);
                    } else {
                        bonus.setVisible(false);
                    }
                    popup.show();
                }
            });
        } else {
            showPopUp.setVisibility(View.GONE);
        }
    }

    private void bindAreaText() {
        TextView salesArea = (TextView) rootView.findViewById(R.id.sales_area_spinner);
        // A line without a sales area sets null, which clears any text left from the previous
        // page.
        salesArea.setText(currentItem.getSalesArea() != null ? currentItem.getSalesArea().getName() : null);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void updateViews(boolean viewMode) {
        // The base views are bound first, then the three return-specific parts. Each of those
        // parts overwrites its own views in full, so repeated calls leave no stale state.
        super.updateViews(viewMode);
        bindTitle();
        bindAreaText();
        bindActionMenu();
    }

    @Override
    protected boolean canProceed() {
        // This page never blocks moving on.
        return true;
    }
}
