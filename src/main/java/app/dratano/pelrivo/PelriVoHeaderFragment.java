/*
 * Sets up the return permit header, using PelriVoDelegate as its payer service. initializeSpinners
 * sets up the payer, plant and account spinners and hides the sales-person fields before handing
 * over to the base class. The plant spinner starts with a no-plant placeholder, so plant i sits at
 * row i + 1, and its selection comes from the DEFAULT_PLANT setting for new documents or from the
 * document's customer. The account spinner takes the host activity's sales accounts: a new
 * document takes the first one as its agent, while edit, copy and view restore the stored agent.
 * updateSpinnerEnabledState then disables every header control.
 */
package app.dratano.pelrivo;

import app.model2.Document4;
import app.model2.PelriVoData;
import app.model2.Suggestion;
import app.norrilia.ListItemAdapter;
import app.norrilia.NumberedItemAdapter;
import app.ui.numeric.SpinnerAdapter2;
import app.util.SessionManager;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;
import com.sg.norsalor.ui.salesdoceditor.rp.PelriVoActivity;

import java.util.ArrayList;
import java.util.List;

public class PelriVoHeaderFragment extends DrataNoHeaderFragment {
    /**
     * Both spinners are assigned only inside their setup methods, so they are null until
     * initializeSpinners has run.
     */
    private DmSpinner plantSpinner;
    private DmSpinner accountSpinner;

    public PelriVoHeaderFragment() {
        this.payerService = new PelriVoDelegate();
    }

    private void setupPlantSpinner() {
        List<Document4> plants = this.catalogService.getPlants();
        // The plant spinner is bound to the view with id sales_org_spinner, and its selection is
        // saved under the node key "SelectedPlant".
        this.plantSpinner = (DmSpinner) getActivity().findViewById(R.id.sales_org_spinner);
        this.plantSpinner.setNodeKey("SelectedPlant");
        this.plantSpinner.setSaveSelectedItem(true);
        // The adapter is created only once, so a repeated call keeps the existing rows.
        if (this.plantSpinner.getAdapter() == null) {
            ArrayAdapter<String> plantAdapter = new SpinnerAdapter2<>(getActivity(), R.layout.drop_down_list_item, buildPlantNames(plants));
            plantAdapter.setDropDownViewResource(R.layout.drop_down_list_item);
            this.plantSpinner.setAdapter(plantAdapter);
        }
        // The original document must be a PelriVoData, or this cast throws ClassCastException.
        PelriVoData orderData = (PelriVoData) this.listener.getOriginalDocument();
        // The setting is used only for a new document that has no customer and is not yet
        // populated.
        if (!this.listener.isEditMode() && !this.listener.isCopyMode() && orderData.getCustomer2() == null && !this.populated) {
            Long lastSelectedPlant = this.configService.findSettingId("DEFAULT_PLANT", SessionManager.getInstance().getCurrentUserId());
            // "-1" selects no plant, "-2" restores the spinner's saved selection
            if (lastSelectedPlant == null || lastSelectedPlant.toString().equals("-1")) {
                this.plantSpinner.setSelection(0);
            } else if (lastSelectedPlant.toString().equals("-2")) {
                this.plantSpinner.setLoadPreSelectedItem(true);
            } else {
                // A match selects row i + 1 because of the placeholder: with plants of ids 5 and 9
                // and a setting of 9, row 2 is selected; with no match the selection is left
                // unchanged.
                for (int i = 0; i < plants.size(); i++) {
                    if (lastSelectedPlant.equals(plants.get(i).getId())) {
                        this.plantSpinner.setSelection(i + 1);
                        break;
                    }
                }
            }
        }
        // When the document has a customer, its id picks the plant row, again offset by one for
        // the placeholder.
        if (orderData.getCustomer2() != null) {
            for (int i = 0; i < plants.size(); i++) {
                if (orderData.getCustomer2().getId().equals(plants.get(i).getId())) {
                    this.plantSpinner.setSelection(i + 1);
                    return;
                }
            }
        }
    }

    private void setupAccountSpinner() {
        // The host must be a PelriVoActivity, or this cast throws ClassCastException.
        List<Suggestion> items = ((PelriVoActivity) getActivity()).getSalesAccounts();
        this.accountSpinner = (DmSpinner) getActivity().findViewById(R.id.sales_organization_spinner);
        this.accountSpinner.setNodeKey("SELECTED_SALES_ACCOUNT");
        this.accountSpinner.setSaveSelectedItem(true);
        // A new adapter is built on every call, including the call from refreshSpinners.
        NumberedItemAdapter adapter = new NumberedItemAdapter(getActivity(), items);
        this.accountSpinner.setAdapter(adapter);
        if (!this.listener.isEditMode() && !this.listener.isCopyMode() && !this.listener.isViewMode()) {
            this.accountSpinner.setLoadPreSelectedItem(true);
            // Only a non-empty adapter makes the first account the document's agent; items.get(0)
            // is reached only after that check.
            if (!(this.accountSpinner.getAdapter() == null || this.accountSpinner.getAdapter().getCount() <= 0)) {
                this.accountSpinner.setSelection(0);
                ((PelriVoData) this.listener.getDocument()).setAgent(items.get(0));
            }
        }
        // Account rows have no placeholder, so the agent's match at index i selects row i
        // directly.
        if ((this.listener.isEditMode() || this.listener.isCopyMode() || this.listener.isViewMode()) && ((PelriVoData) this.listener.getDocument()).getAgent() != null) {
            for (int i = 0; i < items.size(); i++) {
                Suggestion item = items.get(i);
                if (((PelriVoData) this.listener.getDocument()).getAgent().getId().equals(item.getId())) {
                    this.accountSpinner.setSelection(i);
                    return;
                }
            }
        }
    }

    private List<String> buildPlantNames(List<Document4> plants) {
        List<String> plantNames = new ArrayList<>();
        // The placeholder text fills row 0, which is why plant rows are shifted by one.
        plantNames.add(getResources().getString(R.string.no_selected_plant));
        for (Document4 plant : plants) {
            plantNames.add(plant.getName());
        }
        return plantNames;
    }

    private void hideSpecialFields() {
        TextView partnerTitle = (TextView) getActivity().findViewById(R.id.opportunity_sales_persons_title);
        DmSpinner partnerSpinner = (DmSpinner) getActivity().findViewById(R.id.opportunity_sales_persons_spinner);
        partnerTitle.setVisibility(View.GONE);
        partnerSpinner.setVisibility(View.GONE);
    }

    @Override
    public void initializeSpinners() {
        setupPayerSpinner();
        setupPlantSpinner();
        hideSpecialFields();
        setupAccountSpinner();
        super.initializeSpinners();
    }

    @Override
    public void refreshSpinners() {
        super.refreshSpinners();
        setupAccountSpinner();
    }

    @Override
    public void updateSpinnerEnabledState() {
        super.updateSpinnerEnabledState();
        // Turns the header read-only; plantSpinner and accountSpinner must already be set by
        // initializeSpinners, or these calls throw NullPointerException.
        this.brokerSpinner.setEnabled(false);
        this.payerSpinner.setEnabled(false);
        this.partnerSpinner.setEnabled(false);
        this.accountSpinner.setEnabled(false);
        this.salesAreaSpinner.setEnabled(false);
        this.salesTypeSpinner.setEnabled(false);
        this.plantSpinner.setEnabled(false);
        this.orderTypeSpinner.setEnabled(false);
        this.descriptionLayout.setEnabled(false);
    }

    @Override
    public int getTitleRes() {
        return 2131888588;
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
    }

    @Override
    protected void setupPartnerSpinner() {
        // The partner spinner is bound to the view with id plant_spinner and filled from the
        // partners list of the base class.
        this.partnerSpinner = (DmSpinner) getActivity().findViewById(R.id.plant_spinner);
        ListItemAdapter listItemAdapter2 = new ListItemAdapter(getActivity(), this.partners);
        this.partnerSpinner.setAdapter(listItemAdapter2);
    }
}
