/*
 * Lists the return invoice items held by the host activity and handles per-row actions: delete,
 * edit, fee and description changes, price detail and supplementary data. onAttach binds the
 * activity as drataNoListener, the shared source of the document, removed items and guide. Adding
 * goes through showSelectionFragment with the same access and visibility checks as the filtered
 * list. For the user's own document the ReadinessChecks flags choose between an options popup, the
 * base-items dialog and the product list dialog. Row edits change the item in place and then
 * notify both the adapter and the host, while delete swaps in a new item list.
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
import app.state.ReadinessChecks;
import app.tour.DistributionGuard;
import app.ui.helpers.UiHelper;
import app.util.AppUtils;
import app.util.SessionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.guide.Showcase;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DrataNoItemListFragment extends AbstractDrataNoItemsFragment
        implements ItemActionAdapter.ItemActionListener,
        PositionListener, RecyclerView.OnChildAttachStateChangeListener {
	
	
	/**
	 * Source of the SalesAreaVisible setting read by checkRequirements.
	 */
	private SettingsService settings;
	
	/**
	 * Raised when the first inserted item is taxable and cleared on the next row attach while rows
	 * exist.
	 */
	private boolean pendingFirstItemTip;
	/**
	 * Raised on every loadData; the tip shows only when exactly one row is attached.
	 */
	private boolean pendingAddItemTip;
	
	/**
	 * Last base-items dialog created, kept so showSelectionFragment can refuse to open another
	 * while it is visible.
	 */
	private ReturnInvoiceWithBaseItemsListDialog dialogFragment;

    public DrataNoItemListFragment() {
        super();
        this.drataNoHelper = new ReturnInvoiceItemSelectionConfig();
		settings = ServiceLocator.getSettingsService();
        onListReady();
    }

	private void showAddItemDialog() {
		// checkRequirements has already shown its error dialog when it returns false.
		if(!checkRequirements())
			return;

		dialogFragment = ReturnInvoiceWithBaseItemsListDialog.newInstance(
                        drataNoListener.getDocument(),
                        drataNoListener.getRemovedItems());
		dialogFragment.showDialog(getFragmentManager());
	}
	
	private void showProductListDialog() {
		// A new empty presenter is created on each call and stored in the inherited
		// selectionFragment, so showSelectionFragment can see when it is visible. This path runs
		// no checkRequirements.
		selectionFragment = drataNoHelper.createEmptyPresenter(drataNoListener.getDataHolder(),
				drataNoListener.getRemovedItems());

		selectionFragment.showItemDialog(
				getFragmentManager());
	}

	private void showItemDetail(int i) {
		new ReturnReasonDialog(drataNoListener.getDocument().getDrataNoItems().get(i),
				i, false, this)
				.show(getActivity().getSupportFragmentManager(), "TAG TAG TAG");
	}
	   
	/**
	 * Checks warehouse, sales area and sales office in that order, stopping at the first gap with
	 * one error dialog. A sales area is needed either way; a SalesAreaVisible value of "true"
	 * gives FILL_SALES_AREA_FIRST, and any other value or null gives
	 * NO_DISTRIBUTION_CHANNEL_FOR_INVOICE.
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
		
		
		if (inv.getSalesOffice() == null) {
			UiHelper.showErrorDialog(getActivity(), 
					R.string.ATTENTION, 
					R.string.NO_SALES_ORG_FOR_INVOICE);
			return false;
		}
		return true;
	}

    /**
     * Opens the adjustment values dialog for the item at i, passing the document's sent state.
     */
    private void showEditItemDialog(int i) {
        new ChangeAdjustmentValuesDialog(((ReturnInvoiceData) drataNoListener.getDocument()).isSent(),
                drataNoListener.getDocument().getDrataNoItems().get(i), i,
				this)
                .showDialog(getActivity().getSupportFragmentManager());
    }

    // True when the document belongs to a user other than the current one
    private boolean isOtherDocument(ReturnInvoiceData returnInvoice) {
        // A document with no user counts as the current user's; otherwise the server keys are
        // compared.
        return (returnInvoice.getUser() != null &&
                !returnInvoice.getUser().getSrvPk().equals(SessionManager.getInstance().getCurrentUser().getSrvPk()));
    }

    @Override
    public void onPositionChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDetail(int i) {
        showItemDetail(i);
    }

    /**
     * Takes the item at position out of the invoice; a saved item is kept among the removed items,
     * so the save deletes it too.
     */
    @Override
    public void onDelete(int position) {
        // Works on a new list holding the same item objects, which goes back to the host through
        // setItems.
        List<DrataNoItem> items = new ArrayList<>(drataNoListener.getDocument().getDrataNoItems());
        // For example, deleting position 2 of five items leaves four; later items shift down by
        // one.
        DrataNoItem removed = items.remove(position);
        // Unsaved items have a null id and are simply dropped; saved ones are kept in the removed
        // items map, keyed by id.
        if (removed.getId() != null) {
            drataNoListener.getRemovedItems().getResults().put(removed.getId(), removed);
        }
        drataNoListener.setItems(items);
        // Every position after the deleted one has changed, so the whole list is rebound rather
        // than one row.
        adapter.notifyDataSetChanged();
    }

    // A saved item is edited in the return reason dialog (reason, discount, sales area).
    @Override
    public void onEdit(int position) {
        showItemDetail(position);
    }

    /** Asks for the item's fee; a number replaces it and the document is recalculated. */
    @Override
    public void onChangeFee(final int position) {
        // The item object is taken before the dialog opens, and the confirm callback edits that
        // same object.
        final DrataNoItem item = drataNoListener.getDocument().getDrataNoItems().get(position);
        EditTextDialog.newInstance(getString(R.string.change_fee), item.getFee(), new EditTextDialog.ConfirmListener() {
            @Override
            public void onConfirm(String input) {
                // Input that AppUtils rejects as non-numeric shows an error and leaves the fee as
                // it was.
                if (!AppUtils.isNumeric(input)) {
                    UiHelper.showErrorDialog(getActivity(), R.string.error, R.string.error_message);
                    return;
                }
                item.setFee(input);
                adapter.notifyItemChanged(position);
                // The host is told with true after a fee change and with false after a description
                // change.
                drataNoListener.notifyItemChanged2(true);
            }
        }, null).show(getActivity().getSupportFragmentManager(), "change_fee");
    }

    /** Asks for the item's description. */
    @Override
    public void onChangeDescription(final int position) {
        final DrataNoItem item = drataNoListener.getDocument().getDrataNoItems().get(position);
        EditTextDialog.newInstance(getString(R.string.item_description), item.getDescription(), new EditTextDialog.ConfirmListener() {
            @Override
            public void onConfirm(String input) {
                // Any text, an empty string included, is stored as the description without checks.
                item.setDescription(input);
                adapter.notifyItemChanged(position);
                drataNoListener.notifyItemChanged2(false);
            }
        }, null).show(getActivity().getSupportFragmentManager(), "change_description");
    }

    // The price detail of a return item is its adjustment values.
    @Override
    public void onShowPriceDetail(int position) {
        showEditItemDialog(position);
    }
	
	// Every item is accepted as is
	@Override
	public Boolean validateItem(DrataNoItem item, 
			ArrayList<DrataNoItem> list, 
			DialogInterface.OnClickListener listener) {
		
		// The listener is ignored; the item is appended and always accepted.
		list.add(item);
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
        // Editability is judged on the host's original document, not on the one being edited.
        return DistributionGuard.canAccess(getActivity(), drataNoListener.getOriginalDocument());
    }

    @Override
    public void applyRecommendations(SuggestionItem recommendations, ArrayList<DrataNoItem> list) {
        // The suggestion is ignored and one new empty DefinitiveInvoiceItem is appended.
        list.add(new DefinitiveInvoiceItem());
    }

    @Override
    protected SalesItemAdapter createAdapter() {
        ItemActionAdapter ret = new ItemActionAdapter(drataNoListener);
        // Registering this fragment routes every row action callback back to the methods here.
        ret.setListener(this);
        return ret;
    }

	@Override
	protected void onItemInserted(int visitingItemIndex) {
		super.onItemInserted(visitingItemIndex);
		// The tip is flagged only for an insert at index 0 whose item, cast to
		// ReturnInvoiceItemData, is taxable.
		if (visitingItemIndex == 0 && ((ReturnInvoiceItemData)drataNoListener.getDocument().getDrataNoItems().get(0)).isTaxable() == true)
			pendingFirstItemTip = true;
	}

    @Override
    public void updateBottomBarVisibility() {
        super.updateBottomBarVisibility();
        LinearLayout addItemButton = (LinearLayout) getActivity().findViewById(R.id.add_item_button);
        // The host must also implement ReplacedItemListener. This method only hides the add button
        // and never shows it again.
        if (((ReplacedItemListener) drataNoListener).isReplaceAllowed() || drataNoListener.isNewDocument()) {
            addItemButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEquivalentPriceClick(int position) {
        // Equivalent price and price detail both lead to the same adjustment values dialog.
        showEditItemDialog(position);
    }

    // The return reason dialog is where an item's supplementary data is entered.
    @Override
    public void onAddSupplementaryData(int position) {
        showItemDetail(position);
    }
    @Override
    protected void openSelectionActivity() {
        ReturnInvoiceData returnInvoice = (ReturnInvoiceData) drataNoListener.getDocument();

        // Another user's document gets a toast instead of the selection activity.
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
            // The host activity must implement DrataNoItemListListener; any other host fails at
            // attach with a clear message.
            drataNoListener = (DrataNoItemListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DrataNoItemListListener");
        }
    }
    @Override
    public void onChildViewAttachedToWindow(View view) {
        // Tips are only considered once the list has rows.
        if(recyclerView.getChildCount() > 0){
            if (pendingFirstItemTip) {
                // The first-item tip is built with Guide and Showcase under the same key the
                // filtered list uses. It targets this row's visible priceExclusiveTax view, and
                // the flag is cleared whether or not the view qualified.
                View showcase = view.findViewById(R.id.priceExclusiveTax);
                if (showcase != null && showcase.getVisibility() == View.VISIBLE) {
                    Guide tip = new Guide(getActivity(), "return permit green flesh");
                    tip.show(new Showcase.Builder(getActivity()).setTarget(showcase)
                            .setIndex(R.string.guide_Watch_Taxabale_price)
                            .setCancelable(true).setDelay(300).prepare().build());
                    tip.show();
                }
                pendingFirstItemTip = false;
            }
            if (pendingAddItemTip) {
                // With several rows already attached, the flag is cleared without showing the
                // added-item tip.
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
        // When canRegisterReturnInvoiceWithoutBase is off, the selection, recommendation and fragment controls are all hidden.
        if(!ReadinessChecks.canRegisterReturnInvoiceWithoutBase()) {
            // These base-class fields are only assigned here in this branch, for use by loadData's
            // guide tips.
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


    }


    @Override
    protected void showSelectionFragment() {
        // Each add path starts with the distribution access check and does nothing further when it
        // fails.
        if(!DistributionGuard.canAccess(getActivity(), drataNoListener.getDocument()))
            return;


        ReturnInvoiceData returnInvoice = (ReturnInvoiceData) drataNoListener.getDocument();

        // Both checks keep a second selection or base-items dialog from opening over one already
        // visible.
        if(selectionFragment != null && selectionFragment.isVisible())
            return;

        if(dialogFragment != null && dialogFragment.isVisible())
            return;

        // For another user's document the ReadinessChecks options are skipped, and the base-items
        // dialog opens straight after checkRequirements.
        if (isOtherDocument(returnInvoice)) {
            if (checkRequirements()) {

                dialogFragment = ReturnInvoiceWithBaseItemsListDialog.newInstance(
                        drataNoListener.getDocument(),
                        drataNoListener.getRemovedItems());
                dialogFragment.showDialog(getActivity().getSupportFragmentManager());
            }
        }
        else {
            // The activity's addItems button only anchors the popup menu.
            Button button = (Button) requireActivity().findViewById(R.id.addItems);
            // Both flags on gives a popup with both options, only the with-base flag opens the
            // base-items dialog, and only the without-base flag opens the product list. With
            // neither flag, nothing happens.
            if(ReadinessChecks.canRegisterReturnInvoiceWithoutBase() && ReadinessChecks.isReturnWithBaseEnabled()){
                PopupMenu popupMenu = new PopupMenu(getActivity(), button, Gravity.RIGHT);
                popupMenu.setOnMenuItemClickListener(new OptionsMenuListener());
                popupMenu.getMenuInflater().inflate(R.menu.popup_returnplan_add, popupMenu.getMenu());
                popupMenu.show();
            } else if(ReadinessChecks.isReturnWithBaseEnabled()){
                showAddItemDialog();
            } else if(ReadinessChecks.canRegisterReturnInvoiceWithoutBase()){
                showProductListDialog();
            }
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
        // Arms the added-item tip and registers the listener that shows it once rows attach.
        pendingAddItemTip = true;
        recyclerView.addOnChildAttachStateChangeListener(this);

    }


    /**
     * Each choice first passes validateDistribution. Adding return items also needs access to the
     * document, and product packs does not; a handled entry returns true even when the access
     * check blocks it.
     */
    class OptionsMenuListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (!DistributionGuard.validateDistribution(getActivity())) {
                return false;
            }
            switch (item.getItemId()) {
                case R.id.addReturnItems:
                    if (DistributionGuard.canAccess(getActivity(), drataNoListener.getDocument()))
                        handleAddItem(DrataNoItemListFragment.this);
                    return true;
                case R.id.productPacks:
                    handleProductList(DrataNoItemListFragment.this);
                    return true;
            }
            return false;
        }
    }

    /**
     * Static helpers that forward to the private dialog methods of the given fragment, used by
     * OptionsMenuListener.
     */
    static void handleProductList(DrataNoItemListFragment instanace) {
        instanace.showProductListDialog();
    }

    static void handleAddItem(DrataNoItemListFragment instanace) {
        instanace.showAddItemDialog();
    }
}
