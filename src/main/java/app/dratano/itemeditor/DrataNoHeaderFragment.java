/*
 * Drives the header screen of a definitive sales invoice. It fills the plant, store and
 * sales-account spinners from the catalog, the host activity and per-user settings, and reacts
 * when the user picks or clears a payment agreement. The agreement listener shares firstLoad,
 * savedTitle, selectedDoc and reloadOnPagDoc with initSectionHelper, and these decide whether the
 * plant, title and store are reset or the section helper is rebuilt and its items reloaded.
 * initializeSpinners must run before updateSpinnerEnabledState, which locks the listed header
 * fields and leaves only the payment agreement and description open, depending on the document's
 * state.
 */
package app.dratano.itemeditor;

import app.model2.FormSection;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.Document4;
import app.model2.Profile;
import app.model2.SalesDocument;
import app.model2.Suggestion;
import app.norrilia.NumberedItemAdapter;
import app.state.ReadinessChecks;
import app.ui.numeric.SpinnerAdapter2;
import app.util.SessionManager;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.salesdoceditor.cdi.ColdDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.cdi.ColdDefinitiveSalesInvoiceFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the shared header fragment of the same simple name, so the parent has to be written with
 * its full package name.
 */
public class DrataNoHeaderFragment extends
        com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment {
    // region Views (IDs, spinners, etc.)

    private DmSpinner              plantSpinner;
    private DmSpinner              storeSpinner;
    private DmSpinner              salesAccountSpinner;

    // endregion

    // region Fields / State
    
    private Profile selectedDoc = null; 
    /**
     * Comment text of the document, captured on the first agreement selection; applySavedTitle
     * writes it back as the section title when the agreement returns to where it started.
     */
    private String  savedTitle  = null; 
    /**
     * Stays true until the first onItemSelected call, which takes the starting snapshot and then
     * clears it, so later selections compare against that snapshot.
     */
    private boolean firstLoad   = true;

    /**
     * Installs the cold definitive invoice flow as payerService in the constructor, so it is in
     * place before any lifecycle or spinner code of the parent can use it.
     */
    public DrataNoHeaderFragment() {
        super();
        payerService = new ColdDefinitiveSalesInvoiceFlow();
    }

    /**
     * Set when an agreement is picked while none was present at the first selection; while it is
     * true, initSectionHelper keeps the plant selection instead of clearing it. It goes back to
     * false only when the starting agreement is picked again.
     */
    private boolean reloadOnPagDoc = false;
    
    @Override
    public int getTitleRes() {
        return R.string.definitive_invoice_header ;
    }

    // endregion

    // region Lifecycle

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    // endregion

    // region Helpers

    private void clearPlantSelection() {
        
        this.getSectionHelper().clearPlant();
        
    }

    /**
     * Index 0 is the no-selection text and index i + 1 is the subtitle of plants[i]; this
     * one-place offset is why plant selections below use i + 1. An empty plant list yields only
     * the placeholder.
     */
    private List<String> buildPlantNames(List<Document4> plants) {
        List<String> names = new ArrayList<String>();
        names.add(getResources().getString(R.string.no_selection));
        for (Document4 plant : plants)
            names.add(plant.getSubtitle());
        return names;
    }

    /**
     * Same layout as buildPlantNames, with index 0 as the placeholder, but takes each store
     * section's title.
     */
    private List<String> buildStoreNames(List<FormSection> stores) {
        List<String> names = new ArrayList<String>();
        names.add(getResources().getString(R.string.no_selection));
        for (FormSection store : stores)
            names.add(store.getTitle());
        return names;
    }

    private void clearStoreSelection() {
        
        this.getSectionHelper().clearStore();
        
    }

    private void applyTitle(String title) {
        this.getSectionHelper().setTitle(title);
    }

    @Override
    protected void initSectionHelper() {
        super.initSectionHelper();
        // Unless an agreement pick has set reloadOnPagDoc, the plant selection is cleared after
        // the parent's setup.
        if (!reloadOnPagDoc) clearPlantSelection();
    }

    // endregion
    // region Spinners setup

    private void loadSalesAccountSpinner() {
        // Casts the host, so this only works inside ColdDefinitiveSalesInvoiceActivity; any other
        // host throws ClassCastException.
        ColdDefinitiveSalesInvoiceActivity activity = (ColdDefinitiveSalesInvoiceActivity) getActivity();
        List<Suggestion> accounts = activity.getSalesAccounts();
        salesAccountSpinner = (DmSpinner) getActivity().findViewById(
                R.id.sales_account);
        salesAccountSpinner.setNodeKey("SELECTED_SALES_ACCOUNT");
        salesAccountSpinner.setSaveSelectedItem(true);

        NumberedItemAdapter adapter = new NumberedItemAdapter(getActivity(),
                accounts);
        salesAccountSpinner.setAdapter(adapter);

        // For a saved, unchanged document, the first account is selected and written into the
        // document as its tour activity; for example, accounts [A, B] gives position 0 and tour
        // activity A. With an empty adapter, nothing is selected or written.
        if (!listener.hasChanges() && !listener.isNewDocument()) {
            salesAccountSpinner.setLoadPreSelectedItem(true);
            if (salesAccountSpinner.getAdapter() != null && salesAccountSpinner.getAdapter().getCount() > 0) {
                salesAccountSpinner.setSelection(0);
                Suggestion preSelectedItem = accounts.get(0);
                ((ColdDefinitiveInvoiceData) listener.getDocument()).setTourActivity(preSelectedItem);
            }
        }
        
        // For changed, new or detail-view documents that already carry a tour activity, the
        // spinner moves to the account with the same id. With no match, the selection stays as it
        // was.
        if ((listener.hasChanges() || listener.isNewDocument() || listener
                .shouldShowDetails()) && ((ColdDefinitiveInvoiceData) listener.getDocument()).getTourActivity() != null) {
            Suggestion selectedActivity = (Suggestion) ((ColdDefinitiveInvoiceData) listener.getDocument())
                    .getTourActivity();
            for (int i = 0; i < accounts.size(); i++) {
                Suggestion sa = accounts.get(i);
                if (selectedActivity.getId().equals(sa.getId())) {
                    salesAccountSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    private void loadPlantSpinner() {
        List<Document4> plants = catalogService.getPlants();
        plantSpinner = (DmSpinner) getActivity().findViewById(R.id.plants);
        plantSpinner.setNodeKey("SelectedPlant");
        plantSpinner.setSaveSelectedItem(true);

        // The adapter is built only on the first call; later calls keep the existing list and only
        // adjust the selection.
        if (plantSpinner.getAdapter() == null) {
            ArrayAdapter<String> plantAdapter = new SpinnerAdapter2<String>(
                    getActivity(), R.layout.spinner_simple_item2,
                    buildPlantNames(plants));
            plantAdapter.setDropDownViewResource(R.layout.spinner_simple_item2);
            plantSpinner.setAdapter(plantAdapter);
        }

        ColdDefinitiveInvoiceData doc = (ColdDefinitiveInvoiceData) listener
                .getOriginalDocument();

        // Defaults apply only to an unchanged saved document that has no plant yet (the plant is
        // held in its tax field) and while populated is false.
        if (!listener.hasChanges() && !listener.isNewDocument()
                && doc.getTax() == null && !populated) {

            Long defaultPlant = configService.findSettingId(
                    "DEFAULT_PLANT", SessionManager
                            .getInstance().getCurrentUserId());
            // -1: no default, -2: restore the last saved selection
            if (defaultPlant == null || defaultPlant.toString().equals("-1"))
                plantSpinner.setSelection(0);
            else if (defaultPlant.toString().equals("-2"))
                plantSpinner.setLoadPreSelectedItem(true);
            else {
                // Any other setting value is a plant id; for example, id 7 found at plants[2]
                // selects position 3. An id that is not in the list leaves the selection
                // untouched.
                for (int i = 0; i < plants.size(); i++) {
                    if (defaultPlant.equals(plants.get(i).getId())) {
                        plantSpinner.setSelection(i + 1);
                        break;
                    }
                }
            }
        }

        // A plant already on the document wins over the default and is selected at its list index
        // plus one.
        if (doc.getTax() != null) {
            for (int i = 0; i < plants.size(); i++) {
                Document4 p = plants.get(i);
                if (doc.getTax().getId().equals(p.getId())) {
                    plantSpinner.setSelection(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Unlike the plant spinner, this builds a fresh adapter on every call, listing the store
     * sections for the document's plant id, or for null when no plant is set.
     */
    private void loadStoreSpinner() {
        ColdDefinitiveInvoiceData doc = (ColdDefinitiveInvoiceData) listener
                .getOriginalDocument();

        storeSpinner = (DmSpinner) getActivity().findViewById(R.id.store);
        Document4 plan = doc.getTax();
        Long planId = (plan == null ? null : plan.getId());
        List<FormSection> brands = catalogService.listFormSectionsById(planId);

        storeSpinner.setNodeKey("SelectedStore");
        storeSpinner.setSaveSelectedItem(true);
        ArrayAdapter<String> brandAdapter = new SpinnerAdapter2<String>(
                getActivity(), R.layout.spinner_simple_item2,
                buildStoreNames(brands));
        brandAdapter.setDropDownViewResource(R.layout.spinner_simple_item2);
        storeSpinner.setAdapter(brandAdapter);

        // DEFAULT_STORE defaults apply to an unchanged saved document whose adjustment field holds
        // no store, using the same value rules as the plant default.
        if (!listener.hasChanges() && !listener.isNewDocument()
                && doc.getAdjustment() == null) {

            Long defaultStore = configService.findSettingId(
                    "DEFAULT_STORE", SessionManager
                            .getInstance().getCurrentUserId());
            // -1: no default, -2: restore the last saved selection
            if (defaultStore == null || defaultStore.toString().equals("-1"))
                storeSpinner.setSelection(0);
            else if (defaultStore.toString().equals("-2"))
                storeSpinner.setLoadPreSelectedItem(true);
            else {
                for (int i = 0; i < brands.size(); i++) {
                    if (defaultStore.equals(brands.get(i).getId())) {
                        storeSpinner.setSelection(i + 1);
                        break;
                    }
                }
            }

        }

        // A store already on the document (held in its adjustment field) is selected at its list
        // index plus one, after any default.
        if (doc.getAdjustment() != null) {
            for (int i = 0; i < brands.size(); i++) {
                FormSection b = brands.get(i);
                if (doc.getAdjustment().getId().equals(b.getId())) {
                    storeSpinner.setSelection(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Spinner position 0 stands for no agreement; position p maps to paymentAgreements[p - 1].
     */
    @Override
    protected AdapterView.OnItemSelectedListener createPaymentAgreementListener(
            final List<Profile> paymentAgreements) {

        return new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Read before this call changes the document, so it holds the agreement that was
                // in effect before this pick.
                Profile previousPaymentAggrement = listener.getOriginalDocument().getPaymentAgreement();
                if (firstLoad) {
                    SalesDocument document = listener.getOriginalDocument();
                    savedTitle = document.getComment();
                    selectedDoc = previousPaymentAggrement;
                    firstLoad = false;
                }

                // Clearing the agreement: if none was set at the start, plant, title and store go
                // back to their cleared or saved state; otherwise the section helper is rebuilt
                // and its items are reloaded.
                if (position == 0) {
                    listener.getOriginalDocument().setPaymentAgreement(null);
                    if (selectedDoc == null) {
                        resetPlantSelection();
                        applySavedTitle();
                        resetStoreSelection();
                    } else {
                        initSectionHelper();
                        reloadItemsFromState();
                    }
                } else {
                    Profile newSelectedDoc = paymentAgreements.get(position - 1);
                    listener.getOriginalDocument().setPaymentAgreement(
                            newSelectedDoc);
                    // Picking the starting agreement again restores plant, title and store and
                    // allows plant clearing again. Picking a different one when the start already
                    // had an agreement only updates the document.
                    if (selectedDoc != null) {
                        if (selectedDoc.getId().equals(newSelectedDoc.getId())) {
                            resetPlantSelection();
                            applySavedTitle();
                            resetStoreSelection();
                            reloadOnPagDoc = false;
                        }
                    } else {
                        // When the start had no agreement, any pick sets reloadOnPagDoc before
                        // initSectionHelper, so the plant selection survives the rebuild.
                        reloadOnPagDoc = true;
                        initSectionHelper();
                        reloadItemsFromState();
                    }
                }
                // The first getPreLoadSelectItemTimes selections never refresh. After that, a
                // change of agreement id calls listener.refresh(), with a null agreement or null
                // id counted as 0; for example, going from none to id 5 compares 0 with 5 and
                // refreshes.
                setPaymentSelectCount(getPaymentSelectCount() + 1);
                if (getPaymentSelectCount() > paymentAgreementSpinner
                        .getPreLoadSelectItemTimes()) {
                    Profile selectedPaymentAggrement = listener
                            .getOriginalDocument().getPaymentAgreement();
                    long previousId = (previousPaymentAggrement == null
                            || previousPaymentAggrement.getId() == null ? 0L
                            : previousPaymentAggrement.getId());
                    long selectedId = (selectedPaymentAggrement != null
                            && selectedPaymentAggrement.getId() != null
                            ? selectedPaymentAggrement.getId() : 0L);
                    if (selectedId != previousId) {
                        listener.refresh();
                    }
                }

            }
            
            private void reloadItemsFromState() {
                
                getSectionHelper().reloadItems();
                
                
            }
            
            private void resetStoreSelection() {
                
                clearStoreSelection();
                
                
            }
            
            private void applySavedTitle() {
                applyTitle(savedTitle);
                
                
            }
            
            private void resetPlantSelection() {
                
                clearPlantSelection();
                
                
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                    
            }
        };
    }

    /**
     * Fills the subclass spinners before the parent's initializeSpinners runs. plantSpinner,
     * storeSpinner and salesAccountSpinner are assigned only here, through their load methods.
     */
    @Override
    public void initializeSpinners() {
        setupPayerSpinner();
        loadPlantSpinner();
        loadStoreSpinner();
        loadSalesAccountSpinner();
        setupPaymentAgreementSpinner(false);
        super.initializeSpinners();
    }

    @Override
    public void refreshSpinners() {
        // After the parent refresh, only the sales-account spinner is rebuilt; the plant and store
        // spinners keep their adapters and selections.
        super.refreshSpinners();
        loadSalesAccountSpinner();
    }

    @Override
    public void updateSpinnerEnabledState() {
        // Dereferences the plant, store and sales-account spinners, so it must run after
        // initializeSpinners has assigned them.
        super.updateSpinnerEnabledState();
        brokerSpinner.setEnabled(false);
        payerSpinner.setEnabled(false);
        partnerSpinner.setEnabled(false);
        salesAccountSpinner.setEnabled(false);
        salesAreaSpinner.setEnabled(false);
        salesTypeSpinner.setEnabled(false);
        plantSpinner.setEnabled(false);
        storeSpinner.setEnabled(false);
        orderTypeSpinner.setEnabled(false);
        descriptionLayout.setEnabled(false);

        // In detail view, for a new document or when read-only, the agreement is locked and the
        // description is re-enabled; otherwise the agreement stays editable.
        if (listener.shouldShowDetails() || listener.isNewDocument()
                || listener.isReadOnly()) {
            paymentAgreementSpinner.setEnabled(false);
            descriptionLayout.setEnabled(true);
        } else {
            paymentAgreementSpinner.setEnabled(true);
        }
        
        // Even then, an agreement already on the document is locked unless ReadinessChecks allows
        // it to be edited.
        if ( listener.getOriginalDocument().getPaymentAgreement() != null &&
                !ReadinessChecks.canEditPaymentAgreement() )

            paymentAgreementSpinner.setEnabled(false);        
        
    }

    // endregion
}
