/*
 * Dialog for creating or editing one document item that carries a sales area, chosen in a spinner.
 * newEditInstance prepares it for an existing item; newInstanceForArea starts with a preset area
 * and resets the initialized state. initViews runs the base setup, then initSalesAreas, then
 * applyReadOnlyState, which must come last because it disables the spinner that initSalesAreas
 * finds. The chosen area is kept in selectedSalesArea, written into the item by createItem, and
 * required by validateItem when the SalesAreaVisible setting is true.
 */
package dratano.items;

import app.norrilia.DataChangeListener;
import app.norrilia.DocumentHolder;
import app.model2.ExpandableNode;
import app.model2.ContactLink;
import app.model2.DocumentRecord;
import app.model2.ProductUnit;
import app.model2.DrataNoItem;
import app.distribution.query.ProductUnits;
import app.order.cache.OrderPolicyCache;
import app.pricing2.StockAllocator;
import app.sales.ServiceLocator;
import app.service.SettingsService;
import app.service.StockService;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;
import app.ui.numeric.SpinnerAdapter2;
import app.ui.vehicle.VehicleQuantityFormatter;
import app.util.SessionManager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;
import com.sg.norsalor.ui.dratano.DrataNoSecondaryAdapter;

import java.util.ArrayList;
import java.util.List;

public class SalesAreaFragment extends DrataNoItemBaseDialog {

    private DmSpinner salesAreaView;
    /**
     * Spinner position p maps to salesAreas.get(p - 1), because position 0 holds the "choose"
     * placeholder.
     */
    private List<ContactLink> salesAreas;
    private ContactLink selectedSalesArea;
    /**
     * Both services are fetched from ServiceLocator when the fragment is constructed.
     */
    private StockService salesAreaService = ServiceLocator.getStockService();

    private SettingsService settings = ServiceLocator.getSettingsService();
    private DocumentHolder drataNoDataHolder;
    private OrderPolicyCache removedItems;

    /**
     * The placeholder goes first, so the titles list is always one longer than salesAreas, and an
     * empty salesAreas list gives just the placeholder.
     */
    private List<String> getSalesAreaList(List<ContactLink> salesAreas) {

        List<String> salesAreaTitles = new ArrayList<>();

        salesAreaTitles.add(getResources().getString(R.string.choose));

        for (ContactLink salesArea : salesAreas
        ) {
            salesAreaTitles.add(salesArea.getCode());
        }

        return salesAreaTitles;
    }

    public static SalesAreaFragment newEditInstance(DocumentHolder drataNoDataHolder, DrataNoItem item, int currentPosition, boolean isCalculate, boolean isReadOnly, OrderPolicyCache removedItems, boolean noteMode, boolean isPrimary, DataChangeListener dialogListener) {
        SalesAreaFragment pf = new SalesAreaFragment();

        // setItem receives the edited item and its flags, and the sales area is picked from that
        // item later in initSalesAreas.
        pf.setItem(item, currentPosition,
                isCalculate, isReadOnly, noteMode, isPrimary, dialogListener);
        pf.drataNoDataHolder = drataNoDataHolder;

        pf.itemFactory = new DrataNoSelectionConfig();

        pf.removedItems = removedItems;

        return pf;
    }

    public static SalesAreaFragment newInstanceForArea(DocumentHolder drataNoDataHolder, ContactLink salesArea, OrderPolicyCache removedItems) {
        SalesAreaFragment pf = new SalesAreaFragment();

        // There is no edited item here, so the preset area is the only source for the spinner's
        // first selection.
        pf.resetInitialized();

        pf.itemFactory = new DrataNoSelectionConfig();

        pf.drataNoDataHolder = drataNoDataHolder;
        pf.selectedSalesArea = salesArea;

        pf.removedItems = removedItems;

        return pf;
    }

    private void initSalesAreas() {
        salesAreaView = rootView.findViewById(R.id.su_sales_area);
        TextView tvSalesArea = rootView.findViewById(R.id.su_sales_area_lbl);

        // Reloaded on every initSalesAreas call, for the sales office of the current session.
        salesAreas = salesAreaService.listContactLinks(
                SessionManager.getInstance().getCurrentSalesOfficeId());

        String salesAreaVisible = settings.getSettingString("SalesAreaVisible");
        // Boolean.valueOf is true only for "true" in any letter case, so a null or unknown setting
        // hides the spinner. When hidden, the edited item's area is still copied into
        // selectedSalesArea, so createItem writes it back unchanged.
        if (!Boolean.valueOf(salesAreaVisible)) {
            salesAreaView.setVisibility(View.GONE);
            tvSalesArea.setVisibility(View.GONE);
            if (editedItem != null && editedItem.getSalesArea() != null) {
                setSalesArea(editedItem.getSalesArea());
            }
            return;
        } else {
            salesAreaView.setVisibility(View.VISIBLE);
            tvSalesArea.setVisibility(View.VISIBLE);
        }

        ArrayAdapter<String> salesAreaAdapter = new SpinnerAdapter2<>(
                getActivity(), R.layout.spinner_text_item,
                getSalesAreaList(salesAreas));

        salesAreaAdapter.setDropDownViewResource(R.layout.my_spinner_item);

        salesAreaView.setAdapter(salesAreaAdapter);

        // indexOf returns -1 when the preset area is not in the list, and -1 + 1 falls back to the
        // placeholder at 0. Matching uses ContactLink.equals, while the loops below match by id.
        salesAreaView.setSelection(selectedSalesArea != null ? salesAreas.indexOf(selectedSalesArea) + 1 : 0);

        salesAreaView
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                               long id) {
                        // position 0 is the "choose" placeholder entry
                        if (position == 0) {
                            setSalesArea(null);
                        } else {
                            // Subtracting one undoes the placeholder offset. For example, position
                            // 2 picks salesAreas.get(1).
                            setSalesArea(salesAreas.get(position - 1));
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

        // When editing, the item's own area wins and the document's area is only a fallback; both
        // are matched by id. Example: with areas [A id 5, B id 9] and an item area id of 9, the
        // selection becomes 2 and B is selected. If no id matches, the earlier selection stays.
        // For a new item (editedItem null) neither fallback runs.
        if (editedItem != null) {
            if (editedItem.getSalesArea() != null) {
                for (int i = 0; i < salesAreas.size(); i++) {
                    ContactLink salesArea = salesAreas.get(i);
                    if (editedItem.getSalesArea().getId().equals(salesArea.getId())) {
                        salesAreaView.setSelection(i + 1);
                        setSalesArea(salesArea);
                        break;
                    }
                }
            } else if (drataNoDataHolder.getDocument() != null) {
                ContactLink salesArea = drataNoDataHolder.getDocument().getSalesArea();
                if (salesArea != null) {
                    for (int i = 0; i < salesAreas.size(); i++) {
                        ContactLink saleArea = salesAreas.get(i);
                        if (salesArea.getId().equals(saleArea.getId())) {
                            salesAreaView.setSelection(i + 1);
                            setSalesArea(saleArea);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initViews() throws BusinessException {


        super.initViews();

        initSalesAreas();

        // Must run after initSalesAreas, because it reads salesAreaView.
        applyReadOnlyState();
    }

    @Override
    protected void onSelectionChanged() {

        try {

            // The balance is recomputed only while a product is selected. A null or zero balance
            // shows "0 ", and any exception leaves the field as it was.
            if (selectedProduct != null) {
                final TextView balanceField = (TextView) rootView.findViewById(R.id.balance);

                ProductUnits balance = StockAllocator.buildLine(
                        selectedProduct,
                        drataNoActivity.getDocument().getDrataNoItems(), initialized, editedItem, removedItems,
                        true, false, null);

                balanceField.setVisibility(View.VISIBLE);
                if (balance != null && balance.getRoundedAmount().doubleValue() != 0)
                    balanceField.setText(String.format(getResources().getString(R.string.balance),
                            VehicleQuantityFormatter.formatQuantityWithoutPrefix(balance)));
                else {
                    balanceField.setText(String
                            .format(getResources().getString(R.string.balance), "0 "));
                }
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void applyReadOnlyState() {
        super.applyReadOnlyState();

        // Read-only mode and note-only mode both lock the spinner, so neither lets the user change
        // the area.
        if (readOnly) {
            salesAreaView.setEnabled(false);
        }

        if (noteOnly) {
            salesAreaView.setEnabled(false);
        }
    }

    @Override
    protected boolean isPriceFilterEnabled() {
        return true;
    }

    @Override
    public ProductUnits resolveLine(DocumentRecord product) {
        ProductUnits balance = null;
        try {
            // Same computation as in onSelectionChanged, but for one given warehouse product id. A
            // BusinessException yields null.
            balance = StockAllocator.buildLine(
                    selectedProduct,
                    drataNoActivity.getDocument().getDrataNoItems(), initialized, editedItem, removedItems, true, false,
                    product.getId());
        } catch (BusinessException e) {
        }
        return balance;
    }

    @Override
    protected DrataNoSecondaryAdapter createAdapter(List<DrataNoItem> selectedItems) {
        return new DrataNoSecondaryAdapter(
                getActivity(), R.layout.view_order_line, selectedItems,
                removedItems, editedItem, initialized);
    }

    public void setSalesArea(ContactLink salesArea) {
        this.selectedSalesArea = salesArea;
    }

    @Override
    protected boolean validateItem() {

        // Checks run in order: the base checks, then a required area when the spinner is visible,
        // then a chosen stock when any stock items exist. For example, a visible spinner left on
        // the placeholder fails with sales_area_is_empty before stock is checked.
        if (super.validateItem()) {

            String salesAreaVisible = settings.getSettingString("SalesAreaVisible");
            if (Boolean.valueOf(salesAreaVisible)) {
                if (selectedSalesArea == null) {
                    UiHelper.showErrorDialog(getActivity(), R.string.deficiency_title, R.string.sales_area_is_empty);
                    return false;
                }
            }

            if (!stockItems.isEmpty() && selectedStock == null) {
                UiHelper.showErrorDialog(getActivity(), R.string.deficiency_title, R.string.stock_is_not_selected);
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    @NonNull
    protected List<DocumentRecord> findStockItems(@NonNull Long warehouseId) {

        List<DocumentRecord> itemList = ServiceLocator
                .getSalesService().listCustomerSales(
                        warehouseId,
                        PelriVoSettings.isExpiredBatchInfoHidden());
        return itemList;
    }


    @Override
    public DrataNoItem createItem(ProductUnit basicProduct, Double applicablePrice,
                                   String priceApplicability, String type, DocumentRecord warehouseProduct) {
        // The base item is cast to ExpandableNode, so the base createItem must return that type
        // here. The area is set even when it is null, and the expanded state carries over from the
        // edited item.
        ExpandableNode salesAreaItem = (ExpandableNode) super.createItem(basicProduct,
                applicablePrice, priceApplicability, type,
                warehouseProduct);

        ExpandableNode prevEditableItem = (ExpandableNode) editedItem;
        salesAreaItem.setSalesArea(selectedSalesArea);
        if (prevEditableItem != null) {
            salesAreaItem.setExpanded(prevEditableItem.isExpanded());
        }
        return salesAreaItem;
    }

    @Override
    protected void clearForm() {
        // The balance line is hidden before the base clearing, so a cleared form never shows a
        // previous product's balance.
        final TextView balanceField = (TextView) rootView.findViewById(R.id.balance);

        balanceField.setVisibility(View.GONE);

        super.clearForm();
    }

}
