/*
 * Header fragment for sales-assignment documents, built on the shared DrataNoHeaderFragment.
 * initializeSpinners sets up the payer, plant, store, sales-account and payment-agreement spinners
 * and the customer label, then calls the base class. In the plant and store spinners a placeholder
 * label sits at position 0, so entity index i is spinner position i+1. For a new document they
 * preselect per-user defaults; an existing plant, store or channel on the document takes
 * precedence. updateSpinnerEnabledState then disables every spinner, so the header can only be
 * viewed.
 */
package app.ui.salesassignment;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model2.Document4;
import app.model2.FormSection;
import app.model2.SalesAssignment;
import app.model2.Suggestion;

import app.norrilia.NumberedItemAdapter;

import app.ui.numeric.SpinnerAdapter2;

import app.util.SessionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;
import com.sg.norsalor.ui.salesdoceditor.sa.SalesAssignmentActivity;

import java.util.ArrayList;
import java.util.List;

public class SalesAssignmentEditorFragment extends DrataNoHeaderFragment {
    /**
     * These four are assigned during initializeSpinners. updateSpinnerEnabledState dereferences
     * the three spinners, so it needs that setup to have run first.
     */
    private TextView customerLabel;
    private DmSpinner plantSpinner;
    private DmSpinner storeSpinner;
    private DmSpinner salesAccountSpinner;

    /**
     * Installs the sales-assignment config as the inherited payerService when the fragment is
     * created.
     */
    public SalesAssignmentEditorFragment() {
        payerService = new SalesAssignmentConfig();
    }

    @Override
    public int getTitleRes() {
        return R.string.sales_assignment_document_label;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void initializeSpinners() {

        // All of these run before super.initializeSpinners().
        setupPayerSpinner();
        populatePlants();
        populateStores();
        populateSalesAccounts();
        setupPaymentAgreementSpinner(false);
        populateCustomerName();

        super.initializeSpinners();
    }

    /**
     * Index 0 is the placeholder. Plants [A, B] give [placeholder, A's subtitle, B's subtitle].
     */
    private List<String> buildPlantLabels(List<Document4> plants) {
        final List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.ui_deliveryEditor_plant_label));
        for (Document4 plant : plants) {
            items.add(plant.getSubtitle());
        }
        return items;
    }

    /**
     * Built like the plant labels, with the same plant-label string as the placeholder at index 0.
     */
    private List<String> buildStoreLabels(List<FormSection> items) {
        List<String> labels = new ArrayList<>();
        labels.add(getResources().getString(R.string.ui_deliveryEditor_plant_label));
        for (FormSection item : items) {
            labels.add(item.getTitle());
        }
        return labels;
    }

    /**
     * The activity must be a SalesAssignmentActivity for this cast. Unlike plants and stores, this
     * list has no placeholder, so spinner position equals suggestion index.
     */
    private void populateSalesAccounts() {
        final List<Suggestion> suggestions = ((SalesAssignmentActivity) getActivity()).getSalesAccounts();
        salesAccountSpinner = (DmSpinner) getActivity().findViewById(R.id.salesAccountSpinner);
        salesAccountSpinner.setNodeKey("SELECTED_SALES_ACCOUNT");
        salesAccountSpinner.setSaveSelectedItem(true);
        NumberedItemAdapter adapter = new NumberedItemAdapter(getActivity(), suggestions);
        salesAccountSpinner.setAdapter(adapter);

        if (!listener.isEditMode() && !listener.isCopyMode()) {
            salesAccountSpinner.setLoadPreSelectedItem(true);
            // The count check guards suggestions.get(0): an empty list selects nothing and leaves
            // the channel unchanged. Otherwise the first suggestion becomes the document's
            // channel.
            if (salesAccountSpinner.getAdapter() != null && salesAccountSpinner.getAdapter().getCount() > 0) {
                salesAccountSpinner.setSelection(0);
                ((SalesAssignment) listener.getDocument()).setChannel(suggestions.get(0));
            }
        }

        // For a loaded document, the spinner follows the stored channel. A channel id not in the
        // list leaves the selection as it was. The channel's id must be non-null for the equals
        // call.
        if (listener.isEditMode() || listener.isCopyMode() || listener.isReadOnly()) {
            if (((SalesAssignment) listener.getDocument()).getChannel() != null) {
                for (int itemIndex = 0; itemIndex < suggestions.size(); itemIndex++) {
                    final Suggestion suggestion = suggestions.get(itemIndex);
                    if (((SalesAssignment) listener.getDocument()).getChannel().getId().equals(suggestion.getId())) {
                        salesAccountSpinner.setSelection(itemIndex);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The label is only written when the document has a status4 entry; otherwise it keeps its
     * existing text.
     */
    private void populateCustomerName() {
        customerLabel = (TextView) getActivity().findViewById(R.id.client_text_view);
        SalesAssignment assignment = (SalesAssignment) listener.getDocument();
        if (assignment != null && assignment.getStatus4() != null) {
            customerLabel.setText(assignment.getStatus4().getName());
        }
    }

    private void populatePlants() {
        final List<Document4> plants = catalogService.getPlants();

        plantSpinner = (DmSpinner) getActivity().findViewById(R.id.selectedPlantSpinner);
        plantSpinner.setNodeKey("SelectedPlant");
        plantSpinner.setSaveSelectedItem(true);
        ArrayAdapter<String> adapter;
        // The adapter is only created when the spinner has none, so a later call keeps the first
        // label list.
        if (plantSpinner.getAdapter() == null) {
            adapter = new SpinnerAdapter2<>(getActivity(), R.layout.spinner_item_xml, buildPlantLabels(plants));
            adapter.setDropDownViewResource(R.layout.spinner_item_xml);
            plantSpinner.setAdapter(adapter);
        }
        final SalesAssignment salesAssignment = (SalesAssignment) listener.getDocument();
        // Apply default preferences only when neither editing nor copying
        if (!listener.isEditMode() && !listener.isCopyMode() && salesAssignment.getContact() == null && !populated) {
            Long plantId = configService.findSettingId("DEFAULT_PLANT", SessionManager.getInstance().getCurrentUserId());
            if (plantId != null && !plantId.toString().equals("-1")) {
                if (!plantId.toString().equals("-2")) {
                    for (int plantIndex = 0; plantIndex < plants.size(); plantIndex++) {
                        if (plantId.equals((plants.get(plantIndex)).getId())) {
                            //1 is added to account for first plant_label placeholder "ui_deliveryEditor_plant_label"
                            plantSpinner.setSelection(plantIndex + 1);
                            break;
                        }
                    }
                } else {
                    plantSpinner.setLoadPreSelectedItem(true);
                }
            } else {
                plantSpinner.setSelection(0);
            }
        }

        // Runs in every mode and after the defaults, so a plant stored on the document wins. For
        // example, contact id 10 at index 0 gives position 1.
        if (salesAssignment.getContact() != null) {
            for (int itemIndex = 0; itemIndex < plants.size(); itemIndex++) {
                final Document4 plant = plants.get(itemIndex);
                if (salesAssignment.getContact().getId().equals(plant.getId())) {
                    //itemIndex +1 for hint at position 0
                    plantSpinner.setSelection(itemIndex + 1);
                    break;
                }
            }
        }
    }

    /**
     * Stores are listed for the document's plant (its contact id), or for a null id when no plant
     * is set. Unlike the plant spinner, a new adapter replaces the old one on every call.
     */
    private void populateStores() {
        SalesAssignment salesAssignment = (SalesAssignment) listener.getDocument();
        storeSpinner = (DmSpinner) getActivity().findViewById(R.id.selectedStoreSpinner);
        Long plantId = salesAssignment.getContact() == null ? null : salesAssignment.getContact().getId();
        List<FormSection> items = catalogService.listFormSectionsById(plantId);

        storeSpinner.setNodeKey("SelectedStore");
        storeSpinner.setSaveSelectedItem(true);
        ArrayAdapter<String> adapter = new SpinnerAdapter2<>(getActivity(), R.layout.spinner_item_xml, buildStoreLabels(items));
        adapter.setDropDownViewResource(R.layout.spinner_item_xml);
        storeSpinner.setAdapter(adapter);

        // Same default scheme as plants, read from the DEFAULT_STORE setting, but not gated on the
        // populated flag.
        if (!listener.isEditMode() && !listener.isCopyMode() && salesAssignment.getSecondContact() == null) {
            Long storeId = configService.findSettingId("DEFAULT_STORE", SessionManager.getInstance().getCurrentUserId());
            if (storeId != null && !storeId.toString().equals("-1")) {
                if (!storeId.toString().equals("-2")) {
                    for (int storeIndex = 0; storeIndex < items.size(); storeIndex++) {
                        if (storeId.equals((items.get(storeIndex)).getId())) {
                            //1 is added to account for the placeholder label at position 0
                            storeSpinner.setSelection(storeIndex + 1);
                            break;
                        }
                    }
                } else {
                    storeSpinner.setLoadPreSelectedItem(true);
                }
            } else {
                storeSpinner.setSelection(0);
            }
        }

        // A store already on the document overrides the default, again shifted by one for the
        // placeholder.
        if (salesAssignment.getSecondContact() != null) {
            for (int i = 0; i < items.size(); i++) {
                final FormSection stock = items.get(i);
                if (salesAssignment.getSecondContact().getId().equals(stock.getId())) {
                    storeSpinner.setSelection(i + 1);
                    break;
                }
            }
        }
    }
    /**
     * After the base logic, every spinner is disabled regardless of mode. The inherited spinners
     * must also be non-null here. The description stays editable only in read-only or copy mode.
     */
    @Override
    public void updateSpinnerEnabledState() {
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
        paymentAgreementSpinner.setEnabled(false);

        descriptionLayout.setEnabled(false);
        if(listener.isReadOnly() || listener.isCopyMode()) {
            descriptionLayout.setEnabled(true);
        }
    }

    /**
     * Only the sales-account spinner is rebuilt. For a new document this also resets the channel
     * to the first suggestion.
     */
    @Override
    public void refreshSpinners() {
        super.refreshSpinners();
        populateSalesAccounts();
    }
}
