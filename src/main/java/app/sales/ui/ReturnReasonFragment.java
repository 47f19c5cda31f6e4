/*
 * Edits or adds one return line through the base item dialog, adding a return reason spinner and a
 * sales area spinner. A factory method stores the preselected reason or area and the source
 * document id before any view exists. initViews then builds the area spinner, then the reason
 * spinner, then applies the read-only rules. The spinner listeners keep selectedReason and
 * selectedArea current, and validateItem and createItem read them when the line is saved. Both
 * spinners put a placeholder at index 0, so spinner position equals list index plus one.
 */
package app.sales.ui;

import app.calc.AutoCompletePair;
import app.model2.ContactLink;
import app.model2.DocumentRecord;
import app.model2.DrataNoItem;
import app.model2.ProductUnit;
import app.model2.PelriVoRequestItemData;
import app.model2.Resource2;
import model.SalesDocItem;
import app.model2.SalesDocument;

import app.norrilia.DataChangeListener;
import app.norrilia.DocumentHolder;

import app.sales.ServiceLocator;

import app.service.ContractService;
import app.service.SettingsService;
import app.service.StockService;

import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import app.ui.numeric.SpinnerAdapter2;

import app.util.SessionManager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.dratano.BaseDrataNoItemAdapter;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;
import com.sg.norsalor.ui.dratano.SearchDrataNoAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReturnReasonFragment extends DrataNoItemBaseDialog {
    /**
     * Shows the placeholder plus one entry per return reason. It must exist before
     * applyReadOnlyState and the button handlers use it.
     */
    private DmSpinner reasonSpinner;

    /**
     * The current sales office's areas, in the order the area spinner shows them after its
     * placeholder.
     */
    private List<ContactLink> salesAreas;

    private DmSpinner salesAreaSpinner;

    private StockService stockService = ServiceLocator.getStockService();

    private SettingsService settingsService = ServiceLocator.getSettingsService();

    private ContractService contractService = ServiceLocator.getContractService();

    /**
     * Source document id given to the search adapter, or null when the document has none.
     */
    private Long docId = null;

    private ContactLink selectedArea;

    /**
     * Chosen reason, or null when the placeholder is selected. createItem copies it onto the new
     * line.
     */
    private Resource2 selectedReason;

    /**
     * A BusinessException is shown to the user, and the spinner then offers just the blank entry.
     */
    private List<Resource2> loadReasons() {
        // On failure the list stays empty rather than null, so the label builder and the index
        // lookups still work.
        List<Resource2> reasons = new ArrayList<>();
        try {
            reasons.addAll(contractService.listReturnReasons());
        } catch (BusinessException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(getActivity()), Toast.LENGTH_LONG).show();
        }
        return reasons;
    }

    private List<String> buildReasonLabels(List<Resource2> reasons) {
        List<String> labels = new ArrayList<>();
        // The placeholder label takes index 0, which moves every reason one position down.
        labels.add(getResources().getString(R.string.deliver_unit_name_grid));
        for (Resource2 reason : reasons) {
            labels.add(reason.getTitle());
        }
        return labels;
    }

    private List<String> buildAreaLabels(List<ContactLink> areas) {
        List<String> labels = new ArrayList<>();
        // The area spinner gets the same placeholder at index 0 for the same offset.
        labels.add(getResources().getString(R.string.deliver_unit_name_grid));
        for (ContactLink area : areas) {
            labels.add(area.getName());
        }
        return labels;
    }

    /**
     * docId stays null when there is no source document.
     */
    private void readDocument(SalesDocument document) {
        if (document.getSourceDocument() != null) {
            docId = document.getSourceDocument().getId();
        }
    }

    /**
     * The line's current reason (a request's or a return permit's line) is copied in so the
     * spinner can preselect it.
     */
    public static ReturnReasonFragment newInstanceForItem(DocumentHolder dataHolder, SalesDocItem item, int title, boolean forced, boolean foriegnOrder,
                                                          boolean showExistingItemQtyInfo, boolean notSavedItem, DataChangeListener dataChangeListener) {
        ReturnReasonFragment fragment = new ReturnReasonFragment();
        // setItem runs first so the edit state exists, then the line's detail is cast to
        // Resource2. A detail of any other type fails here.
        fragment.setItem(item, title, forced, foriegnOrder, showExistingItemQtyInfo, notSavedItem, dataChangeListener);
        fragment.itemFactory = new PelriVoItemSelectionFactory();
        fragment.selectedReason = (Resource2) item.getDetail();
        fragment.readDocument(dataHolder.getDocument());
        return fragment;
    }

    public static ReturnReasonFragment newInstanceForArea(DocumentHolder dataHolder, ContactLink contactLink) {
        ReturnReasonFragment fragment = new ReturnReasonFragment();
        fragment.resetInitialized();
        fragment.itemFactory = new PelriVoItemSelectionFactory();
        fragment.selectedArea = contactLink;
        fragment.readDocument(dataHolder.getDocument());
        return fragment;
    }

    private void setupReasonSpinner() {
        reasonSpinner = (DmSpinner) rootView.findViewById(R.id.reason_spinner);
        reasonSpinner.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.reason_label).setVisibility(View.VISIBLE);
        // The selection is saved under the key SelectedReturnReason, which the -2 default below
        // restores.
        reasonSpinner.setNodeKey("SelectedReturnReason");
        reasonSpinner.setSaveSelectedItem(true);
        // The spinner is filled when the dialog is not yet initialized or a product is selected.
        // Otherwise the existing spinner is left as it is.
        if (!initialized || selectedProduct != null) {
            final List<Resource2> reasons = loadReasons();
            SpinnerAdapter2<String> adapter2 = new SpinnerAdapter2<>(getActivity(), R.layout.spinner_item, buildReasonLabels(reasons));
            adapter2.setDropDownViewResource(R.layout.spinner_item);
            reasonSpinner.setAdapter(adapter2);
            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 clears the reason. For reasons [A, B, C], position 2 selects
                    // reasons.get(1), which is B.
                    if (position == 0) {
                        selectedReason = null;
                    } else {
                        selectedReason = reasons.get(position - 1);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Matched by id; the position is the index + 1 (the blank entry comes first).
            if (initialized && selectedReason != null && editedItem != null) {
                for (int i = 0; i < reasons.size(); i++) {
                    if (reasons.get(i).getId().equals(selectedReason.getId())) {
                        reasonSpinner.setSelection(i + 1, true);
                        break;
                    }
                }
            }
            // The per-user default applies only when no reason came from the edited line or an
            // earlier selection.
            if (selectedReason == null) {
                Long defaultReason = settingsService.findSettingId("DEFAULT_RETURN_REASON", SessionManager.getInstance().getCurrentUserId());
                // -1 selects nothing, -2 restores the saved selection
                if (defaultReason == null || defaultReason.toString().equals("-1")) {
                    reasonSpinner.setSelection(0);
                } else if (defaultReason.toString().equals("-2")) {
                    reasonSpinner.setLoadPreSelectedItem(true);
                } else {
                    // An id that matches no listed reason leaves the selection unchanged.
                    for (int i = 0; i < reasons.size(); i++) {
                        if (defaultReason.equals(reasons.get(i).getId())) {
                            reasonSpinner.setSelection(i + 1);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void setupAreaSpinner() {
        salesAreaSpinner = (DmSpinner) rootView.findViewById(R.id.sales_area_spinner);
        TextView areaLabel = (TextView) rootView.findViewById(R.id.sales_area_label);
        // Areas are loaded even when the spinner is hidden, because validation and the listener
        // index into this list.
        salesAreas = stockService.listContactLinks(SessionManager.getInstance().getCurrentSalesOfficeId());
        // With the area setting off, the spinner is hidden and an edited line keeps its existing
        // area.
        if (!Boolean.valueOf(settingsService.getSettingString("SalesAreaVisible"))) {
            salesAreaSpinner.setVisibility(View.GONE);
            areaLabel.setVisibility(View.GONE);
            if (editedItem != null && editedItem.getSalesArea() != null) {
                setSelectedArea(editedItem.getSalesArea());
            }
        } else {
            salesAreaSpinner.setVisibility(View.VISIBLE);
            areaLabel.setVisibility(View.VISIBLE);
            SpinnerAdapter2<String> adapter2 = new SpinnerAdapter2<>(getActivity(), R.layout.spinner_item, buildAreaLabels(salesAreas));
            adapter2.setDropDownViewResource(R.layout.grid_header);
            salesAreaSpinner.setAdapter(adapter2);
            // indexOf relies on equals. An area not in the list gives -1 + 1 = 0, which selects
            // the placeholder.
            salesAreaSpinner.setSelection(selectedArea == null ? 0 : salesAreas.indexOf(selectedArea) + 1);
            salesAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        setSelectedArea(null);
                    } else {
                        setSelectedArea(salesAreas.get(position - 1));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // For an edited line the area is matched by id, and that overrides the factory
            // preselection. Areas A and B with the line on B select position 2.
            if (editedItem != null) {
                for (int i = 0; i < salesAreas.size(); i++) {
                    ContactLink salesArea = salesAreas.get(i);
                    if (editedItem.getSalesArea() != null && editedItem.getSalesArea().getId().equals(salesArea.getId())) {
                        salesAreaSpinner.setSelection(i + 1);
                        setSelectedArea(salesArea);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void initViews() throws BusinessException {
        super.initViews();
        // The spinners must be created before applyReadOnlyState, which disables both of them.
        setupAreaSpinner();
        setupReasonSpinner();
        applyReadOnlyState();
    }

    @Override
    public void setupButtons() {
        Button confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
        Button addSupplementaft = (Button) rootView.findViewById(R.id.add_button);
        confirmButton.setVisibility(View.VISIBLE);
        addSupplementaft.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons first pass the reason position to validateReturnCount. Confirm then
                // calls onConfirmClicked, and the add button calls saveAndClose.
                int pos = reasonSpinner.getSelectedItemPosition();
                if (PelriVoSettings.validateReturnCount(getActivity(), pos)) {
                    onConfirmClicked();
                }
            }
        });
        addSupplementaft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = reasonSpinner.getSelectedItemPosition();
                if (PelriVoSettings.validateReturnCount(getActivity(), pos)) {
                    saveAndClose();
                }
            }
        });
    }

    @Override
    protected void applyReadOnlyState() {
        // a read-only document's line (a return permit's) is only shown: nothing in it changes
        readOnly |= drataNoActivity.isReadOnly();
        super.applyReadOnlyState();
        View submitButton = rootView.findViewById(R.id.submit_button);
        // A line tied to a base-invoice unit cannot change product, barcode, area or stock, and
        // its submit button is hidden.
        if (initialized && editedItem != null && editedItem.getUnit() != null) {
            productAutoComplete.setEnabled(false);
            barcodeButton.setVisibility(View.GONE);
            salesAreaSpinner.setEnabled(false);
            stockAutoComplete.setEnabled(false);
            if (submitButton != null) {
                submitButton.setVisibility(View.GONE);
            }
        }
        if (readOnly) {
            salesAreaSpinner.setEnabled(false);
            reasonSpinner.setEnabled(false);
        }
        // A read-only document also locks the price and hides both save buttons.
        if (drataNoActivity.isReadOnly()) {
            priceLayout.setEnabled(false);
            rootView.findViewById(R.id.confirm_button).setVisibility(View.GONE);
            rootView.findViewById(R.id.add_button).setVisibility(View.GONE);
        }
        // In note-only mode only the note stays editable, so both spinners are locked.
        if (noteOnly) {
            salesAreaSpinner.setEnabled(false);
            reasonSpinner.setEnabled(false);
        }
    }

    @Override
    protected boolean validateItem() {
        if (super.validateItem()) {
            // After the base checks, an area is required only when the setting shows the area
            // spinner. A stock is required only when stock choices exist.
            if (Boolean.valueOf(settingsService.getSettingString("SalesAreaVisible")) && selectedArea == null) {
                UiHelper.showErrorDialog(getActivity(), R.string.error_invalid_key, R.string.sales_area_is_empty_message);
                return false;
            }
            if (!stockItems.isEmpty() && selectedStock == null) {
                UiHelper.showErrorDialog(getActivity(), R.string.error_invalid_key, R.string.stock_is_not_selected_message);
                return false;
            }
            return true;
        }
        return false;
    }

    public void setSelectedArea(ContactLink selectedArea) {
        this.selectedArea = selectedArea;
    }

    @Override
    protected BaseDrataNoItemAdapter createAdapter(List<DrataNoItem> items) {
        return new SearchDrataNoAdapter(getActivity(), R.layout.sales_doc_item, items, docId, null);
    }

    @Override
    protected List<ProductUnit> getUnits() {
        // Lines with a unit list deliveries for selectedProduct, passing true. Other lines use the
        // base units.
        if (initialized && editedItem != null && editedItem.getUnit() != null) {
            return productService.listDeliveries(selectedProduct.getSrvPk(), true);
        }
        return super.getUnits();
    }

    @Override
    public SalesDocItem createItem(ProductUnit selectedUnit, Double quantity, String comment, String existingQtyInfo, DocumentRecord selectedSearch) {
        // The base line is cast to PelriVoRequestItemData, then gets the current reason and area.
        PelriVoRequestItemData item = (PelriVoRequestItemData) super.createItem(selectedUnit, quantity, comment, existingQtyInfo, selectedSearch);
        item.setDetail(selectedReason);
        PelriVoRequestItemData editedLocal = (PelriVoRequestItemData) editedItem;
        // New lines get a null unit, and edited lines keep their unit, so a line's base invoice
        // link is never changed here.
        AutoCompletePair unit = null;
        item.setSalesArea(selectedArea);
        if (editedLocal != null) {
            unit = editedLocal.getUnit();
        }
        item.setUnit(unit);
        return item;
    }
}
