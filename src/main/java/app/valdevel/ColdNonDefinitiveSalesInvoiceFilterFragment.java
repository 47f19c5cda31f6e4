/*
 * Builds the filter header for a cold non-definitive sales invoice. Each spinner shows a list,
 * writes the picked entry into the NonDefinitiveInvoice held by listener, and calls
 * listener.onHeaderChanged only when the picked id really changes after the spinner's preload
 * selections. initializeSpinners sets up the plant before the store, because the store list is
 * read for the chosen plant, and every plant pick rebuilds the store spinner. Default plant and
 * store come from per-user settings for new documents. updateSpinnerEnabledState then locks every
 * spinner it sets except the payment agreement, whose state follows the document's mode.
 */
package app.valdevel;

import app.model2.Customer2;
import app.model2.Document4;
import app.model2.FormSection;
import app.model2.NonDefinitiveInvoice;
import app.model2.Settings2;
import app.model2.Suggestion;

import app.state.ReadinessChecks;
import app.util.SessionManager;
import app.norrilia.ListItemAdapter;
import app.norrilia.NumberedItemAdapter;
import app.ui.numeric.SpinnerAdapter2;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.salesdoceditor.cndi.ColdNonDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;

import java.util.ArrayList;
import java.util.List;

public class ColdNonDefinitiveSalesInvoiceFilterFragment extends DrataNoHeaderFragment {

    /**
     * Replaces the inherited payerService with the cold non-definitive invoice module at
     * construction, before any spinner setup runs.
     */
    public ColdNonDefinitiveSalesInvoiceFilterFragment() {
        payerService = new ColdNonDefinitiveInvoiceModule();
    }

    /**
     * The label list is one longer than plans: index 0 is the "none" label and index i shows
     * plans.get(i - 1). The plant listener and the default selection undo this offset with
     * position - 1 and i + 1. For example, two plants give the labels none, first subtitle, second
     * subtitle.
     */
    private List<String> buildPlantLabels(List<Document4> plans) {
        List<String> labels = new ArrayList<>();
        labels.add(getResources().getString(R.string.label_none));
        for (Document4 plant : plans) {
            labels.add(plant.getSubtitle());
        }

        return labels;
    }

    private DmSpinner storeSpinner;
    private DmSpinner salesAccountSpinner;
    private DmSpinner plantSpinner;
    /**
     * These count selection callbacks per spinner. Only callbacks beyond the spinner's
     * getPreLoadSelectItemTimes are treated as user changes that may call onHeaderChanged. They
     * are not reset when a spinner is rebuilt.
     */
    private int salesAccountSelectCount;
    private int plantSelectCount;
    private int storeSelectCount;

    /**
     * Uses the same layout as the plant labels, with "none" first and then each section title, so
     * spinner position p maps to sections.get(p - 1).
     */
    private List<String> buildStoreLabels(List<FormSection> sections) {
        List<String> labels = new ArrayList<>();
        labels.add(getResources().getString(R.string.label_none));
        for (FormSection plant : sections) {
            labels.add(plant.getTitle());
        }

        return labels;
    }

    /**
     * Fills the sales account spinner with the document's own sales account as its single entry,
     * so no other activity can be chosen here.
     */
    private void setupSalesAccountSpinner() {

        salesAccountSpinner = (DmSpinner) getActivity().findViewById(
                R.id.sales_account_spinner);

        Suggestion activity = ((NonDefinitiveInvoice) ((ColdNonDefinitiveSalesInvoiceActivity) getActivity())
                .getDocument()).getAccount();

        // The document's current sales account is the only entry of the list
        List<Suggestion> activitylist = new ArrayList<>();

        // If the document has no sales account, this adds a null entry and the list still has size
        // 1.
        activitylist.add(activity);

        salesAccountSpinner = (DmSpinner) getActivity().findViewById(R.id.sales_account_spinner);

        salesAccountSpinner.setNodeKey("SELECTED_SALES_ACCOUNT");
        salesAccountSpinner.setSaveSelectedItem(true);

        // NumberedItemAdapter shows the Suggestion list directly, so the spinner position equals
        // the list index with no "none" offset, unlike the plant and store spinners.
        NumberedItemAdapter kAdapter = new NumberedItemAdapter(getActivity(), activitylist);

        salesAccountSpinner.setAdapter(kAdapter);

        salesAccountSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // Keeps the previous account before overwriting it, so the change test
                        // below can compare the old and new ids.
                        Suggestion oS = ((NonDefinitiveInvoice) listener
                                .getDocument()).getAccount();

                        ((NonDefinitiveInvoice) listener.getDocument())
                                .setAccount(activitylist.get(position));

                        salesAccountSelectCount += 1;
                        // The first getPreLoadSelectItemTimes callbacks only copy the value into
                        // the document. For example, if it returns 1, the first callback is silent
                        // and only the second and later ones can fire onHeaderChanged.
                        if (salesAccountSelectCount > salesAccountSpinner.getPreLoadSelectItemTimes()) {
                            Suggestion oSNext = ((NonDefinitiveInvoice) listener
                                    .getDocument()).getAccount();


                            // A null account or a null id counts as 0. So going from no account to
                            // an entry whose id is null is not a change, while going from id 7 to
                            // no account (7 vs 0) is.
                            long old = (oS != null && oS.getId() != null) ? oS.getId() : 0;
                            long n = oSNext != null && oSNext.getId() != null ? oSNext.getId() : 0;
                            if (n != old)
                                listener.onHeaderChanged();

                        }


                    }

                });

        // For a new document (neither edit nor read-only) this turns on preselected-item loading
        // and selects index 0. It also writes that entry into the document directly, so the
        // account is set even if no callback follows.
        if (!listener.isEditMode() && !listener.isReadOnly()) {
            salesAccountSpinner.setLoadPreSelectedItem(true);
            if (salesAccountSpinner.getAdapter() != null && salesAccountSpinner.getAdapter().getCount() > 0) {
                salesAccountSpinner.setSelection(0);
                ((NonDefinitiveInvoice) listener
                        .getDocument()).setAccount(activitylist.get(0));
            }
        }
        // In edit, read-only and copy modes the spinner is pointed at the entry whose id equals
        // the document's account id.
        if (listener.isEditMode() || listener.isReadOnly() || listener.isCopyMode()) {
            if (((NonDefinitiveInvoice) listener.getDocument()).getAccount() != null) {
                for (int i = 0; i < activitylist.size(); i++) {
                    Suggestion p = activitylist.get(i);
                    if (((NonDefinitiveInvoice) listener.getDocument()).getAccount().getId()
                            .equals(p.getId())) {
                        salesAccountSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
        salesAccountSpinner.setEnabled(false);

    }

    private void setupPlantSpinner() {
        // The plant list is read once per setup and captured by the listener, so positions map
        // into exactly this list.
        final List<Document4> plantsSource = catalogService.getPlants();
        plantSpinner = (DmSpinner) getActivity().findViewById(
                R.id.cash_register_spinner);
        plantSpinner.setNodeKey("SelectedPlant");
        plantSpinner.setSaveSelectedItem(true);
        // The adapter is built only when the spinner has none; later setups reuse the existing
        // labels.
        if (plantSpinner.getAdapter() == null) {
            ArrayAdapter<String> plantAdapter = new SpinnerAdapter2<String>(getActivity(),
                    R.layout.spinner_item, buildPlantLabels(plantsSource));
            plantAdapter.setDropDownViewResource(R.layout.spinner_item);

            plantSpinner.setAdapter(plantAdapter);
        }
        plantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                Document4 old = ((NonDefinitiveInvoice) listener
                        .getDocument()).getPlan();
                // Position 0 is the "none" label and clears the plan; position 2, for example,
                // stores plantsSource.get(1).
                if (position == 0) {
                    ((NonDefinitiveInvoice) listener
                            .getDocument()).setPlan(null);
                } else {
                    ((NonDefinitiveInvoice) listener
                            .getDocument()).setPlan(plantsSource
                            .get(position - 1));
                }
                plantSelectCount += 1;
                if (plantSelectCount > plantSpinner.getPreLoadSelectItemTimes()) {
                    Document4 nextOne = ((NonDefinitiveInvoice) listener
                            .getDocument()).getPlan();
                    long a1 = (old != null && old.getId() != null) ? old.getId() : 0;
                    long a2 = nextOne != null && nextOne.getId() != null ? nextOne.getId() : 0;
                    if (a1 != a2)
                        listener.onHeaderChanged();
                }
                // Runs on every plant callback, preload ones included, so the store list is
                // reloaded for the plan just written.
                setupStoreSpinner();

            }
        });

        // Defaults apply only to a new document with no plan yet and when populated is
        // false.
        if (!listener.isEditMode() && !listener.isReadOnly()
                && ((NonDefinitiveInvoice) listener.getDocument())
                .getPlan() == null && !populated) {

            // Handling of the setting's value: null or -1 selects "none", and -2 turns on the
            // spinner's preselected-item loading instead of choosing here. Any other value selects
            // the plant with that id at i + 1; an id not in the list leaves the selection
            // unchanged.
            Long plantId = configService.findSettingId("DEFAULT_PLANT",
                    SessionManager.getInstance().getCurrentUserId());
            if (plantId != null && !plantId.toString().equals("-1")) {
                if (!plantId.toString().equals("-2")) {
                    for (int i = 0; i < plantsSource.size(); i++) {
                        Document4 p = plantsSource.get(i);
                        if (plantId.equals(p.getId())) {
                            plantSpinner.setSelection(i + 1);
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
        // Runs after the defaults in every mode, so an existing plan's position is the last
        // selection made here.
        if ((((NonDefinitiveInvoice) listener.getDocument())
                .getPlan()) != null) {
            for (int i = 0; i < plantsSource.size(); i++) {
                Document4 p = plantsSource.get(i);
                if ((((NonDefinitiveInvoice) listener
                        .getDocument()).getPlan())
                        .getId().equals(p.getId())) {
                    plantSpinner.setSelection(i + 1);
                    break;
                }
            }
        }
    }

    private void setupStoreSpinner() {
        // Called from initializeSpinners and from every plant pick. Each call reads the stores for
        // the document's current plan, passing a null id when there is no plan, and builds a fresh
        // adapter.
        final NonDefinitiveInvoice invoice = (NonDefinitiveInvoice) listener.getDocument();
        storeSpinner = (DmSpinner) getActivity().findViewById(
                R.id.storage_location_spinner);
        final List<FormSection> stores;
        Long plantId = null;
        Document4 plant = invoice.getPlan();
        if (plant != null)
            plantId = plant.getId();
        stores = catalogService.listFormSectionsById(plantId);

        storeSpinner.setNodeKey("SelectedStore");
        storeSpinner.setSaveSelectedItem(true);

        // Unlike the plant spinner, the adapter is replaced on every call, because the store list
        // depends on the plant.
        ArrayAdapter<String> storeAdapter = new SpinnerAdapter2<>(getActivity(),
                                                                  R.layout.spinner_item,
                                                                  buildStoreLabels(stores));
        storeAdapter.setDropDownViewResource(R.layout.spinner_item);

        storeSpinner.setAdapter(storeAdapter);

        storeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                NonDefinitiveInvoice currentInvoice = (NonDefinitiveInvoice) listener.getDocument();
                FormSection old = currentInvoice.getContact();
                // Position 0 clears the contact; position p stores stores.get(p - 1) from the list
                // this setup loaded.
                if (position == 0)
                    currentInvoice.setContact(null);
                else
                    currentInvoice.setContact(stores.get(position - 1));

                storeSelectCount += 1;

                if (storeSelectCount > storeSpinner.getPreLoadSelectItemTimes()) {
                    FormSection nextOne = currentInvoice.getContact();
                    long a1 = old != null && old.getId() != null ? old.getId() : 0;
                    long a2 = nextOne != null && nextOne.getId() != null ? nextOne.getId() : 0;
                    if (a1 != a2) {
                        listener.onHeaderChanged();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // nothing to do
            }
        });

        // Store defaults use the same -1 / -2 / id rules as the plant default, but they are not
        // gated on populated.
        if (!listener.isEditMode()
                && !listener.isReadOnly()
                && invoice.getContact() == null) {

            // Each setting value has the same outcome as for DEFAULT_PLANT, but the match is
            // searched only in the current plant's stores. A default store outside that plant
            // leaves the selection unchanged.
            Long storeId = configService.findSettingId("DEFAULT_STORE", SessionManager.getInstance().getCurrentUserId());

            if (storeId != null && !storeId.toString().equals("-1")) {
                if (!storeId.toString().equals("-2")) {
                    for (int i = 0; i < stores.size(); i++) {
                        FormSection store = stores.get(i);
                        if (storeId.equals(store.getId())) {
                            storeSpinner.setSelection(i + 1);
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

        if (invoice.getContact() != null) {
            for (int i = 0; i < stores.size(); i++) {
                FormSection p = stores.get(i);
                if (invoice.getContact().getId().equals(p.getId())) {
                    storeSpinner.setSelection(i + 1);
                    break;
                }
            }
        }
        storeSpinner.setEnabled(false);
    }

    /**
     * The plant must be set up before the store so the store list is read for the chosen plan.
     * super.initializeSpinners runs last, after these setups.
     */
    @Override
    public void initializeSpinners() {
        setupPayerSpinner();
        setupPlantSpinner();
        setupStoreSpinner();
        setupSalesAccountSpinner();
        setupPaymentAgreementSpinner(false);
        super.initializeSpinners();
    }

    /**
     * Rebuilds the sales account spinner after the base refresh, so it shows the document's
     * current account.
     */
    @Override
    public void refreshSpinners() {
        super.refreshSpinners();
        setupSalesAccountSpinner();
    }

    /**
     * The payment agreement is editable only outside copy, read-only and finalized modes. The last
     * check locks it again when the document has a source document and
     * ReadinessChecks.canEditPaymentAgreement() is false. The description is enabled in both
     * branches, and the other listed spinners are disabled in every case.
     */
    @Override
    public void updateSpinnerEnabledState() {
        if (listener.isCopyMode() || listener.isReadOnly()
                || listener.isFinalized()) {
            paymentAgreementSpinner.setEnabled(false);
            descriptionLayout.setEnabled(true);
        } else {
            paymentAgreementSpinner.setEnabled(true);
            descriptionLayout.setEnabled(true);
        }
        brokerSpinner.setEnabled(false);
        salesAccountSpinner.setEnabled(false);
        salesTypeSpinner.setEnabled(false);
        orderTypeSpinner.setEnabled(false);
        salesAreaSpinner.setEnabled(false);
        payerSpinner.setEnabled(false);
        plantSpinner.setEnabled(false);
        storeSpinner.setEnabled(false);
        partnerSpinner.setEnabled(false);
        if (listener.getDocument()
                .getSourceDocument() != null && !ReadinessChecks.canEditPaymentAgreement())
            paymentAgreementSpinner.setEnabled(false);

    }

    /**
     * Partners are loaded only when the document has both an address and a customer id. If the
     * customer has a fixed partner, only the loaded entry whose id matches the current address is
     * added to partners; otherwise all loaded entries are added.
     */
    @Override
    protected void setupPartnerSpinner() {
        Customer2 customer = listener.getDocument().getCustomer();
        Settings2 currentPartner = listener.getDocument().getAddress();
        Long customerId = null;
        if (customer != null)
            customerId = customer.getId();

        if (currentPartner != null && customerId != null) {
            List<Settings2> gpartners = partnerService.listSettings(customerId);
            customerPartners.addAll(gpartners);
            if (customer.getFixedPartner() != null) {
                for (Settings2 sp : customerPartners) {
                    if (sp.getId().equals(currentPartner.getId()))
                        partners.add(sp);
                }
            } else {
                partners.addAll(customerPartners);
            }
        }

        partnerSpinner = (DmSpinner) getActivity().findViewById(
                R.id.business_partner_spinner);
        ListItemAdapter adapter2 = new ListItemAdapter(
                getActivity(), partners);
        partnerSpinner.setAdapter(adapter2);

        // An existing address is matched by id. With no address, the block above added nothing, so
        // the size test counts what partners already held. When it holds exactly two entries,
        // index 1 is selected and written to the document as its address.
        if (listener.getDocument().getAddress() != null) {
            Settings2 tmp = null;
            for (int i = 0; i < partners.size(); i++) {
                tmp = partners.get(i);
                if (listener.getDocument().getAddress() != null
                        && listener.getDocument().getAddress().getId() != null
                        && listener.getDocument().getAddress().getId()
                        .equals(tmp.getId())) {
                    partnerSpinner.setSelection(i);
                    break;
                }
            }
        } else if (partners.size() == 2) {
            partnerSpinner.setSelection(1);
            listener.getDocument()
                    .setAddress(partners.get(1));
        }
    }

    /**
     * Keeps the base setup but turns off preselected-item loading for the sales type spinner.
     */
    @Override
    protected void setupSalesTypeSpinner() {
        super.setupSalesTypeSpinner();
        salesTypeSpinner.setLoadPreSelectedItem(false);
    }

    @Override
    public int getTitleRes() {
        return R.string.title_request_filter;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
