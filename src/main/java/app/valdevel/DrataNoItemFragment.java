/*
 * Item editing dialog for a non-definitive invoice that adds a sales-area chooser and ties each
 * created line to a line of the document the invoice references. A fragment is built through
 * newForItem, to edit an existing line, or through newForSalesArea, to start a new line with an
 * area already chosen. Both factories store the holder of the referenced document and the
 * removed-items cache that later calls pass to StockAllocator.buildLine. initViews fills the
 * sales-area spinner before applyReadOnlyState disables it, so that order has to hold. createItem
 * keeps the edited line's references while the batch still matches; otherwise it looks for a free
 * line in the sales assignment, if there is one, or else in the TellaTec data.
 */
package app.valdevel;

import app.model2.ContactLink;
import app.model2.SortableDocument;
import app.model2.AbstractRecord;
import app.model2.Invoice;
import app.model2.DrataNoItem;
import app.model2.ProductUnit;
import app.model2.DocumentRecord;
import app.model2.ValdeVel;
import app.order3.TellaTecData;
import app.model2.SalesAssignment;
import app.model2.NonDefinitiveInvoice;
import app.model2.ColdNonDefinitiveInvoiceItemData;

import app.norrilia.DocumentHolder;
import app.norrilia.DataChangeListener;

import app.order.cache.OrderPolicyCache;

import app.util.SessionManager;

import app.ui.helpers.PelriVoSettings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;
import com.sg.norsalor.ui.dratano.DrataNoItemAdapter;
import com.sg.norsalor.ui.dratano.BaseDrataNoItemAdapter;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

import app.service.StockService;
import app.service.SettingsService;

import app.sales.ServiceLocator;

import app.order3.TellaTecItemData;

import app.ui.numeric.SpinnerAdapter2;

import app.distribution.query.ProductUnits;

import app.pricing2.StockAllocator;

import app.ui.vehicle.VehicleQuantityFormatter;

import app.ui.helpers.UiHelper;

public class DrataNoItemFragment extends DrataNoItemBaseDialog {

    /**
     * Source of the sales areas that setupSalesAreaSpinner lists for the current sales office.
     */
    private StockService dataService = ServiceLocator.getStockService();

    /**
     * Areas shown in the spinner. Spinner position p maps to index p - 1 here, because position 0
     * holds the no-area label.
     */
    private List<ContactLink> salesAreas;

    private DmSpinner salesAreaSpinner;

    /**
     * Area set on each created item; validateItem requires it when the areas setting is on. Null
     * means no area is chosen.
     */
    private ContactLink selectedSalesArea;

    /**
     * Cache passed unchanged to StockAllocator.buildLine and to the item adapter.
     */
    private OrderPolicyCache removedItems;

    /**
     * The bind methods cast this holder's document to NonDefinitiveInvoice and read the candidate
     * referenced lines from it. The lines already in use come from drataNoActivity's holder
     * instead.
     */
    private DocumentHolder drataNoDataHolder;

    private SettingsService settingsService = ServiceLocator.getSettingsService();

    /**
     * Builds a dialog to edit editItem at editPosition. setItem receives the flags and the
     * listener, while the holder and the removed cache are stored directly on the fragment.
     */
    public static DrataNoItemFragment newForItem(final DocumentHolder drataNoDataHolder, DrataNoItem editItem,
                                                  final int editPosition, final boolean isReadOnly, final boolean isNoteEditable,
                                                  final OrderPolicyCache removedItems, boolean quantityEditable, boolean externalPriceListVisible,
                                                  final DataChangeListener dataChangeListener) {
        DrataNoItemFragment f = new DrataNoItemFragment();

        f.setItem(editItem, editPosition, isReadOnly, isNoteEditable, quantityEditable, externalPriceListVisible,
                dataChangeListener);

        f.itemFactory = new MultipleColdNonDefinitiveSalesInvoiceItemSelectionConfig();
        f.removedItems = removedItems;
        f.drataNoDataHolder = drataNoDataHolder;
        return f;
    }

    /**
     * Builds a dialog for a new line with salesArea preselected. It calls resetInitialized rather
     * than setItem, so no edited item or flags are passed in.
     */
    public static DrataNoItemFragment newForSalesArea(final DocumentHolder drataNoDataHolder, final ContactLink salesArea,
                                                       final OrderPolicyCache removedItems) {
        DrataNoItemFragment f = new DrataNoItemFragment();

        f.resetInitialized();
        f.itemFactory = new MultipleColdNonDefinitiveSalesInvoiceItemSelectionConfig();
        f.selectedSalesArea = salesArea;
        f.removedItems = removedItems;
        f.drataNoDataHolder = drataNoDataHolder;
        return f;
    }

    // Links the item to a not yet used line of the referenced document, preferring a line with the same unit.
    private void bindNormalReference(ColdNonDefinitiveInvoiceItemData valdeVelItemData) {
        TellaTecData drataNoData = ((NonDefinitiveInvoice) drataNoDataHolder.getDocument()).getTellaTec();
        // result collects the referenced lines that are already in use; items is a copy, so
        // removing those lines leaves the document's own list as it is.
        List<DrataNoItem> result = new ArrayList<>();
        List<DrataNoItem> items = new ArrayList<>(drataNoData.getDrataNoItems());
        // A referenced line counts as used when some invoice line already points to it through
        // getStatus, matched by id. Every invoice line is cast to
        // ColdNonDefinitiveInvoiceItemData.
        for (DrataNoItem drataNoItem : drataNoActivity.getDataHolder().getDocument().getDrataNoItems()) {
            AbstractRecord delivery = ((ColdNonDefinitiveInvoiceItemData) drataNoItem).getStatus();
            for (DrataNoItem item : items) {
                if (delivery != null && delivery.getId() != null && delivery.getId().equals(item.getId())) {
                    result.add(item);
                }
            }
        }
        // A line matched more than once appears in result several times, which removeAll treats
        // the same as once.
        items.removeAll(result);
        // The first pass needs product code, batch and unit to match; Objects.equals lets two null
        // batches match. For example, an item P/B/Box with free lines P/B/Piece and P/B/Box binds
        // to the Box line.
        for (DrataNoItem item : items) {
            if (valdeVelItemData.getProductCode().equals(item.getProductCode()) && Objects.equals(valdeVelItemData.getBatch(), item.getBatch())
                    && valdeVelItemData.getUnit().equals(item.getUnit())) {
                valdeVelItemData.setStatus((TellaTecItemData) item);
                valdeVelItemData.setSalesArea(item.getSalesArea());
                return;
            }
        }
        // The second pass drops the unit test. With only P/B/Piece free, the same item binds to
        // it; if neither pass matches, the item stays unbound. A match also replaces the item's
        // sales area with the referenced line's area.
        for (DrataNoItem item : items) {
            if (valdeVelItemData.getProductCode().equals(item.getProductCode()) && Objects.equals(valdeVelItemData.getBatch(), item.getBatch())) {
                valdeVelItemData.setStatus((TellaTecItemData) item);
                valdeVelItemData.setSalesArea(item.getSalesArea());
                return;
            }
        }
    }

    // Same as bindNormalReference, for the other kind of referenced document.
    private void bindSpecialReference(ColdNonDefinitiveInvoiceItemData valdeVelItemData) {
        SalesAssignment drataNoData = ((NonDefinitiveInvoice) drataNoDataHolder.getDocument()).getSalesAssignment();
        // Candidates are the sales assignment's lines. A line counts as used when some invoice
        // line already points to it through getDelivery.
        List<DrataNoItem> items = new ArrayList<>(drataNoData.getDrataNoItems());
        List<DrataNoItem> result = new ArrayList<>();
        for (DrataNoItem drataNoItem : drataNoActivity.getDataHolder().getDocument().getDrataNoItems()) {
            AbstractRecord delivery = ((ColdNonDefinitiveInvoiceItemData) drataNoItem).getDelivery();
            for (DrataNoItem item : items) {
                if (delivery != null && delivery.getId() != null && delivery.getId().equals(item.getId())) {
                    result.add(item);
                }
            }
        }
        items.removeAll(result);
        // Uses the same two passes as the first bind method, unit match first and then product and
        // batch only, but binds through setDelivery.
        for (DrataNoItem item : items) {
            if (valdeVelItemData.getProductCode().equals(item.getProductCode()) && Objects.equals(valdeVelItemData.getBatch(), item.getBatch())
                    && valdeVelItemData.getUnit().equals(item.getUnit())) {
                valdeVelItemData.setDelivery((SortableDocument) item);
                valdeVelItemData.setSalesArea(item.getSalesArea());
                return;
            }
        }
        for (DrataNoItem item : items) {
            if (valdeVelItemData.getProductCode().equals(item.getProductCode()) && Objects.equals(valdeVelItemData.getBatch(), item.getBatch())) {
                valdeVelItemData.setDelivery((SortableDocument) item);
                valdeVelItemData.setSalesArea(item.getSalesArea());
                return;
            }
        }
    }

    /**
     * Each label sits one index after its area, because index 0 is the no-area entry; an empty
     * area list gives only that entry.
     */
    private List<String> buildSalesAreaLabels(List<ContactLink> salesAreas) {
        List<String> salesAreaLabels = new ArrayList<>();
        salesAreaLabels.add(getResources().getString(R.string.no_sales_area));
        for (ContactLink csal : salesAreas) {
            salesAreaLabels.add(csal.getTitle());
        }
        return salesAreaLabels;
    }

    /**
     * Reads the setting that lets the stock field stay editable on referenced lines. A
     * BusinessException counts as false.
     */
    private boolean isChangeTrackingAllowed() {
        try {
            return settingsService.getSettingBoolean("AllowChangeTrackingFactorInReferencedDocument");
        } catch (BusinessException e) {
            return false;
        }
    }

    private void setupSalesAreaSpinner() {
        salesAreaSpinner = rootView.findViewById(R.id.sales_area_spinner);
        TextView salesAreaLabel = rootView.findViewById(R.id.label_salesArea);
        // Areas are loaded before the visibility check, so salesAreas is filled even when the
        // spinner is hidden.
        salesAreas = dataService.listContactLinks(SessionManager.getInstance().getCurrentSalesOfficeId());
        // Boolean.valueOf yields true only for the text "true" in any case; any other value, null
        // included, hides the spinner and its label.
        boolean salesAreaVisible = Boolean.valueOf(settingsService.getSettingString("SalesAreaVisible"));
        if (!salesAreaVisible) {
            salesAreaSpinner.setVisibility(View.GONE);
            salesAreaLabel.setVisibility(View.GONE);
        } else {
            salesAreaSpinner.setVisibility(View.VISIBLE);
            salesAreaLabel.setVisibility(View.VISIBLE);
            SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(getActivity(),
                    R.layout.support_simple_spinner_dropdown_item_right_to_left, buildSalesAreaLabels(salesAreas));
            adapter.setDropDownViewResource(R.layout.sg_dialog_spinner_item);
            salesAreaSpinner.setAdapter(adapter);
            // The preset area's position is indexOf + 1. An area that is not in the list gives -1
            // + 1 = 0, the no-area entry.
            salesAreaSpinner.setSelection(selectedSalesArea != null ? salesAreas.indexOf(selectedSalesArea) + 1 : 0);
            salesAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 clears the choice; position p picks salesAreas.get(p - 1), so
                    // position 2 picks the second area.
                    if (position == 0)
                        setSelectedSalesArea(null);
                    else
                        setSelectedSalesArea(salesAreas.get(position - 1));
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // For an edited line, its own area is matched by id and selected, which overrides the
            // preset. The loop stops at the first match.
            if (editedItem != null) {
                for (int i = 0; i < salesAreas.size(); i++) {
                    ContactLink salesArea = salesAreas.get(i);
                    if (editedItem.getSalesArea() != null && editedItem.getSalesArea().getId().equals(salesArea.getId())) {
                        salesAreaSpinner.setSelection(i + 1);
                        setSelectedSalesArea(salesArea);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The spinner setup has to come before applyReadOnlyState, which calls setEnabled on
     * salesAreaSpinner.
     */
    @Override
    public void initViews() throws BusinessException {
        super.initViews();
        setupSalesAreaSpinner();
        applyReadOnlyState();
    }

    /**
     * Once a product is chosen, shows the amount not yet referenced for it.
     * StockAllocator.buildLine computes it over clones of the invoice's lines, with the source
     * item cleared on each clone rather than on the document's lines.
     */
    @Override
    protected void onSelectionChanged() {
        try {
            if (selectedProduct != null) {
                TextView tv = rootView.findViewById(R.id.edit_item_content);
                tv.setVisibility(View.VISIBLE);
                List<DrataNoItem> items = new ArrayList<>();
                for (DrataNoItem item : drataNoActivity.getDataHolder().getDocument().getDrataNoItems()) {
                    // A line whose clone fails is printed and left out of the computation.
                    try {
                        item.clone();
                        DrataNoItem cloneItem = (DrataNoItem) item.clone();
                        cloneItem.setSourceItem(null);
                        items.add(cloneItem);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                ProductUnits pricing = StockAllocator.buildLine(selectedProduct, items, initialized, editedItem,
                        removedItems, false, false, null);
                // A null result and a rounded amount of zero both show "0 ".
                if (pricing != null && pricing.getRoundedAmount().doubleValue() != 0.0)
                    tv.setText(String.format(getResources().getString(R.string.unrefrenced_amount),
                            VehicleQuantityFormatter.formatQuantityWithoutPrefix(pricing)));
                else
                    tv.setText(String.format(getResources().getString(R.string.unrefrenced_amount), "0 "));
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void applyReadOnlyState() {
        super.applyReadOnlyState();
        // A line that refers to a delivery or a status gets its product field locked and its
        // barcode button hidden. The stock field then follows isChangeTrackingAllowed.
        if (editedItem != null) {
            if (((ColdNonDefinitiveInvoiceItemData) editedItem).getDelivery() != null
                    || ((ColdNonDefinitiveInvoiceItemData) editedItem).getStatus() != null) {
                productAutoComplete.setEnabled(false);
                barcodeButton.setVisibility(View.GONE);
                stockAutoComplete.setEnabled(isChangeTrackingAllowed());
            }
        }
        if (readOnly) {
            salesAreaSpinner.setEnabled(false);
        }
        if (noteOnly){
            salesAreaSpinner.setEnabled(false);
        }
        // && binds tighter than ||, so this test reads: a delivery with an id, or a status with an
        // id. A reference without an id leaves the area editable here.
        if (editedItem != null
                && (((ColdNonDefinitiveInvoiceItemData) editedItem).getDelivery() != null
                && ((ColdNonDefinitiveInvoiceItemData) editedItem).getDelivery().getId() != null
                || ((ColdNonDefinitiveInvoiceItemData) editedItem).getStatus() != null
                && ((ColdNonDefinitiveInvoiceItemData) editedItem).getStatus().getId() != null)) {
            salesAreaSpinner.setEnabled(false);
        }
    }

    @Override
    protected boolean isPriceFilterEnabled() {
        return true;
    }

    /**
     * Computes the line for the given product over the invoice's own lines, not clones, and passes
     * the product id. A BusinessException yields null.
     */
    @Override
    public ProductUnits resolveLine(DocumentRecord product) {
        try {
            return StockAllocator.buildLine(selectedProduct, drataNoActivity.getDataHolder().getDocument().getDrataNoItems(), initialized, editedItem,
                    removedItems, false, false, product.getId());
        } catch (BusinessException e) {
            return null;
        }
    }

    public void setSelectedSalesArea(ContactLink salesArea) {
        this.selectedSalesArea = salesArea;
    }

    /**
     * Runs the base checks first. It then requires an area when areas are shown, and a stock
     * choice whenever stock options exist; each failure shows an error dialog and returns false.
     */
    @Override
    protected boolean validateItem() {
        if (super.validateItem()) {
            if (Boolean.valueOf(settingsService.getSettingString("SalesAreaVisible"))) {
                if (selectedSalesArea == null) {
                    UiHelper.showErrorDialog(getActivity(), R.string.error_validation_title,
                            R.string.error_sales_area_not_selected);
                    return false;
                }
            }
            if (!stockItems.isEmpty() && selectedStock == null) {
                UiHelper.showErrorDialog(getActivity(), R.string.error_validation_title,
                        R.string.error_distribution_center_not_selected);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null for a line that refers to a delivery or a status; other lines get a
     * DrataNoItemAdapter over changedItems.
     */
    @Override
    protected BaseDrataNoItemAdapter createAdapter(List<DrataNoItem> changedItems) {
        if (editedItem != null && (((ColdNonDefinitiveInvoiceItemData) editedItem).getDelivery() != null
                || ((ColdNonDefinitiveInvoiceItemData) editedItem).getStatus() != null))
            return null;
        else
            return new DrataNoItemAdapter(this.getActivity(), R.layout.item_sales_doc_item, changedItems, removedItems,
                    (DrataNoItem) editedItem, initialized);
    }

    /**
     * Stock options are the sales that the sales service lists for the product id, with expired
     * batch info hidden according to the setting.
     */
    @Override
    @NonNull
    protected List<DocumentRecord> findStockItems(@NonNull Long productId) {
        return ServiceLocator.getSalesService().listCustomerSales(productId, PelriVoSettings.isExpiredBatchInfoHidden());
    }

    /**
     * Builds the base item and sets the chosen area, then copies the edited line's delivery and
     * status only if the batch is unchanged. Editing a line bound under batch B and keeping B
     * keeps its reference; switching to C drops it, so a free line with batch C is sought.
     */
    @Override
    public DrataNoItem createItem(ProductUnit selectedStock, Double selectedVolume, String amount, String margin,
                                   DocumentRecord selectedProduct) {
        ColdNonDefinitiveInvoiceItemData valdeVelItemData = (ColdNonDefinitiveInvoiceItemData) super.createItem(
                selectedStock, selectedVolume, amount, margin, selectedProduct);
        NonDefinitiveInvoice drataNoData = (NonDefinitiveInvoice) drataNoActivity.getDataHolder().getDocument();
        valdeVelItemData.setSalesArea(selectedSalesArea);
        SortableDocument orderPeriodItem = editedItem != null ? ((ColdNonDefinitiveInvoiceItemData) editedItem).getDelivery()
                : null;
        TellaTecItemData pelriVoPeriodItem = editedItem != null
                ? ((ColdNonDefinitiveInvoiceItemData) editedItem).getStatus()
                : null;
        if (orderPeriodItem != null && Objects.equals(valdeVelItemData.getBatch(), orderPeriodItem.getBatch())) {
            valdeVelItemData.setDelivery(orderPeriodItem);
        }
        if (pelriVoPeriodItem != null && Objects.equals(valdeVelItemData.getBatch(), pelriVoPeriodItem.getBatch())) {
            valdeVelItemData.setStatus(pelriVoPeriodItem);
        }
        // The sales assignment takes precedence: when it is present only bindSpecialReference can
        // run, even if TellaTec data exists too.
        if (drataNoData.getSalesAssignment() != null) {
            if (valdeVelItemData.getDelivery() == null) {
                bindSpecialReference(valdeVelItemData);
            }
        } else if (drataNoData.getTellaTec() != null && valdeVelItemData.getStatus() == null) {
            bindNormalReference(valdeVelItemData);
        }
        return valdeVelItemData;
    }

    /**
     * Hides the unreferenced-amount text before the base form reset.
     */
    @Override
    protected void clearForm() {
        rootView.findViewById(R.id.edit_item_content).setVisibility(View.GONE);
        super.clearForm();
    }
}
