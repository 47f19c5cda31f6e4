/*
 * Drives the header of a return invoice editor: it extends the shared header fragment with seller,
 * payer, receiver, plant and store spinners whose selections are written straight into the
 * ReturnInvoiceData held by the listener. setupSpinners builds these spinners in a fixed order. A
 * seller change rebuilds the payer and receiver spinners, a payer change rebuilds the receiver
 * spinner, and every plant callback rebuilds the store spinner, because each later list is looked
 * up from the earlier choice. Each spinner has its own selection counter, checked against that
 * spinner's getPreLoadSelectItemTimes, so the first callbacks never call listener.refresh and
 * later ones do so only when the selected id really changes. When the listener reports
 * isReplaceAllowed, the plant, store and seller spinners are hidden, several others are disabled,
 * and the partner spinner is filled from the customer's own settings.
 */
package app.returninvoice;

import app.norrilia.ListItemAdapter;
import app.ui.helpers.UiHelper;
import app.ui.numeric.SpinnerAdapter2;
import app.util.SessionManager;

import app.model2.Customer2;
import app.model2.Document4;
import app.model2.FormSection;
import app.model2.NamedEntry;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import model.SalesDocItem;
import app.model2.Settings2;
import app.model2.Suggestion;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.UserData;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;
import java.util.List;

public class DrataNoHeaderFragment2 extends com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment {

    /**
     * Counts onItemSelected callbacks for the plant spinner; like the other counters below it is
     * never reset, so rebuilding a spinner keeps adding to the same count.
     */
    private int plantSelectCount;
    private int sellerSelectCount;
    private DmSpinner plantSpinner;
    private DmSpinner storeSpinner;
    private DmSpinner receiverSpinner;
    private DmSpinner sellerSpinner;
    /**
     * Counts callbacks of the payer spinner (see setupPayerSpinner), not of a spinner named after
     * routes.
     */
    private int routeSelectCount;
    private int receiverSelectCount;
    private int storeSelectCount;

    /**
     * Replaces the inherited payerService, so every payerService call in this class (getMaxItems,
     * findSummaries) goes to a ReturnInvoiceHandler2.
     */
    public DrataNoHeaderFragment2() {
        payerService = new ReturnInvoiceHandler2();
    }

    /**
     * Returns false after showing an error dialog as soon as any DrataNo item, read as
     * ReturnInvoiceItemData, has a unit; with no items, or none with a unit, it returns true. The
     * seller handler uses it to refuse a seller change.
     */
    private boolean canEditHeader() {
        for (SalesDocItem item : listener.getDocument().getDrataNoItems()) {
            if (((ReturnInvoiceItemData) item).getUnit() != null) {
                UiHelper.showErrorDialog(getActivity(), payerService.getMaxItems(),
                        2131887361);
                return false;
            }
        }
        return true;
    }

    /**
     * Spinner positions are list index + 1 because buildSellerLabels puts a placeholder at
     * position 0. Example: sellers [srvPk 7, srvPk 9] and a document user with srvPk 9 gives
     * setSelection(2). If the user is set but not in the list, the selection is left as it was.
     */
    private void selectSellerEmployee(List<UserData> sellers, ReturnInvoiceData account) {
        if (account.getUser() != null) {
            for (int i = 0; i < sellers.size(); i++) {
                UserData seller = sellers.get(i);
                if (account.getUser().getSrvPk().equals(seller.getSrvPk())) {
                    sellerSpinner.setSelection(i + 1);
                    return;
                }
            }
        } else {
            // With no seller on the document, a DEFAULT_SALES_EMPLOYEE setting equal to 1 selects
            // the logged-in user if that user is in the list; any other value, or no setting,
            // selects the placeholder.
            Long defaultSellerId = configService.findSettingId("DEFAULT_SALES_EMPLOYEE",
                    SessionManager.getInstance().getCurrentUserId());
            if (defaultSellerId != null && defaultSellerId.toString().equals("1")) {
                Long currentSellerId = SessionManager.getInstance().getCurrentUser().getSrvPk();
                for (int i = 0; i < sellers.size(); i++) {
                    if (currentSellerId.equals(sellers.get(i).getSrvPk())) {
                        sellerSpinner.setSelection(i + 1);
                        return;
                    }
                }
            } else {
                sellerSpinner.setSelection(0);
            }
        }
    }

    /**
     * Plant, store and seller labels start with the same placeholder string, so label i + 1
     * belongs to list item i and position 0 means "none" in their handlers.
     */
    private List<String> buildPlantLabels(List<Document4> plants) {
        List<String> labels = new ArrayList<String>();
        labels.add(getResources().getString(2131886856));
        for (Document4 plant : plants) {
            labels.add(plant.getSubtitle());
        }
        return labels;
    }

    /**
     * Receiver labels have no placeholder, so a spinner position is used directly as an index into
     * the receiver list.
     */
    private List<String> buildReceiverLabels(List<Suggestion> receivers) {
        List<String> labels = new ArrayList<String>();
        for (Suggestion receiver : receivers) {
            labels.add(receiver.getText());
        }
        return labels;
    }

    private List<String> buildStoreLabels(List<FormSection> stores) {
        List<String> labels = new ArrayList<String>();
        labels.add(getResources().getString(2131886856));
        for (FormSection store : stores) {
            labels.add(store.getTitle());
        }
        return labels;
    }

    private List<String> buildSellerLabels(List<UserData> sellers) {
        List<String> labels = new ArrayList<String>();
        labels.add(getResources().getString(2131886856));
        for (UserData seller : sellers) {
            labels.add(seller.getName());
        }
        return labels;
    }

    /**
     * Runs only when the activity was started with a LATEST_INVOICES_ID extra (-1 when absent). It
     * then switches off pre-selected item loading on the inherited spinners; only
     * paymentAgreementSpinner is null-checked.
     */
    private void clearPreSelection() {
       long invoiceId = getActivity().getIntent().getLongExtra("LATEST_INVOICES_ID", -1L);
        if (invoiceId != -1) {
            salesTypeSpinner.setLoadPreSelectedItem(false);
            orderTypeSpinner.setLoadPreSelectedItem(false);
            if (paymentAgreementSpinner != null) {
                paymentAgreementSpinner.setLoadPreSelectedItem(false);
            }
            salesAreaSpinner.setLoadPreSelectedItem(false);
            payerSpinner.setLoadPreSelectedItem(false);
            partnerSpinner.setLoadPreSelectedItem(false);
        }
    }

    /**
     * Order matters: setupPayerSpinner may write a default payer that setupReceiverSpinner then
     * passes to findRoutes, and setupStoreSpinner lists stores for the plant that
     * setupPlantSpinner has restored on the document.
     */
    private void setupSpinners() {
        setupSellerSpinner();
        setupPayerSpinner();
        setupReceiverSpinner();
        setupPlantSpinner();
        setupStoreSpinner();
    }

    /**
     * Stores the chosen plant as the document's payment. The adapter is built only on the first
     * call, but the selection listener is installed again on every call.
     */
    private void setupPlantSpinner() {
        final List<Document4> plants = catalogService.getPlants();
        plantSpinner = getActivity().findViewById(2131363916);
        // In replace mode the spinner and its companion view are hidden and none of the selection
        // logic below runs.
        if (((ReplacedItemListener) listener).isReplaceAllowed()) {
            plantSpinner.setVisibility(View.GONE);
            getActivity().findViewById(2131363917).setVisibility(View.GONE);
        } else {
            plantSpinner.setNodeKey("SelectedPlant");
            plantSpinner.setSaveSelectedItem(true);
            if (plantSpinner.getAdapter() == null) {
                final SpinnerAdapter2 spinnerAdapter = new SpinnerAdapter2(this.getActivity(),
                        2131559063, buildPlantLabels(plants));
                spinnerAdapter.setDropDownViewResource(2131559063);
                plantSpinner.setAdapter(spinnerAdapter);
            }
            plantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> adapterView, final View view, final int n,
                                           final long n2) {
                    // The previous plant is read before the write below, so the refresh check can
                    // compare old and new ids.
                    final ReturnInvoiceData payment = (ReturnInvoiceData)listener.getOriginalDocument();
                    final Document4 plant = payment.getPayment();
                    // Position 0 is the placeholder and clears the plant; any other position maps
                    // to plants.get(n - 1).
                    if (n == 0) {
                        ((ReturnInvoiceData)listener.getOriginalDocument()).setPayment(null);
                    }
                    else {
                        ((ReturnInvoiceData)listener.getOriginalDocument()).setPayment(plants.get(n - 1));
                    }
                    ++DrataNoHeaderFragment2.this.plantSelectCount;
                    // Callbacks up to the spinner's pre-load count only record the value; after
                    // that a refresh runs when the id changes. A missing plant or id counts as 0:
                    // going from no plant (0) to plant id 5 refreshes, while picking plant 5 again
                    // does not.
                    if (plantSelectCount > plantSpinner.getPreLoadSelectItemTimes()) {
                        final Document4 plant2 = payment.getPayment();
                        long id = 0L;
                        long id2;
                        if (plant == null || plant.getId() == null) {
                            id2 = 0L;
                        }
                        else {
                            id2 = plant.getId();
                        }
                        if (plant2 != null && plant2.getId() != null) {
                            id = plant2.getId();
                        }
                        if (id != id2) {
                            listener.refresh();
                        }
                    }
                    // Runs on every callback, including the counted ones, because the store list
                    // is looked up by the selected plant's id.
                    setupStoreSpinner();
                }

                @Override
                public void onNothingSelected(final AdapterView<?> adapterView) {
                }
            });
            // Default plants apply only to an existing, unchanged document with no plant yet while
            // populated is false.
            if (!listener.hasChanges() && !listener.isNewDocument() && ((ReturnInvoiceData)listener.getOriginalDocument()).getPayment() == null && !populated) {
                final Long defaultPlantId = configService.findSettingId("DEFAULT_PLANT",
                        SessionManager.getInstance().getCurrentUserId());
                // For DEFAULT_PLANT, null or -1 selects the placeholder, -2 switches on the
                // spinner's pre-selected item loading, and any other value selects the plant with
                // that id; an id not in the list leaves the selection unchanged.
                if (defaultPlantId != null && !defaultPlantId.toString().equals(("-1"))) {
                    if (!defaultPlantId.toString().equals(("-2"))) {
                        for (int i = 0; i < plants.size(); ++i) {
                            if (defaultPlantId.equals(plants.get(i).getId())) {
                                plantSpinner.setSelection(i + 1);
                                break;
                            }
                        }
                    }
                    else {
                        plantSpinner.setLoadPreSelectedItem(true);
                    }
                }
                else {
                    plantSpinner.setSelection(0);
                }
            }
            // A plant already on the document is selected by id at index + 1; this requires that
            // plant to have a non-null id.
            if (((ReturnInvoiceData)listener.getOriginalDocument()).getPayment() != null) {
                for (int i = 0; i < plants.size(); ++i) {
                    final Document4 plant3 = plants.get(i);
                    if (((ReturnInvoiceData)listener.getOriginalDocument()).getPayment()
                            .getId().equals(plant3.getId())) {
                        plantSpinner.setSelection(i + 1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Unlike the other spinners, the receiver list is built from listener.getDocument(), while the
     * initial selection is taken from the original document.
     */
    private void setupReceiverSpinner() {
        List<Suggestion> receivers = new ArrayList<Suggestion>();
        final ReturnInvoiceData account = (ReturnInvoiceData)listener.getDocument();
        boolean unitSold = false;
        for (ReturnInvoiceItemData item : account.getItems()) {
            if (item.getUnit() != null) {
                unitSold = true;
                break;
            }
        }
        // Receivers are looked up only when there are no items yet or an item has a unit.
        if (((ReplacedItemListener) listener).isReplaceAllowed() || (account.getItems().size() > 0 && !unitSold)) {
            Suggestion agent = account.getAgent();
            if (agent != null) {
                receivers.add(agent);
            }
        } else {
            // Routes are looked up by the payer's sort key, the seller's srvPk and the customer
            // id, and each may be null except the customer. A BusinessException is swallowed and
            // leaves the list empty.
            try {
                receivers = dataService.findRoutes(account.getPayer() != null ? account.getPayer().getSortKey() : null,
                        account.getUser() != null ? account.getUser().getSrvPk() : null, account.getCustomer().getId());
            } catch (BusinessException ex) {
            }
        }
        final List<Suggestion> agentList = receivers;
        receiverSpinner = (DmSpinner) getActivity().findViewById(2131363919);
        receiverSpinner.setNodeKey("SelectedReceiverAccount");
        receiverSpinner.setSaveSelectedItem(true);
        // The adapter is replaced on every call, so each rebuild after a seller or payer change
        // shows the current route list.
        final SpinnerAdapter2 spinnerAdapter = new SpinnerAdapter2(this.getActivity(),
                2131559063, buildReceiverLabels(agentList));
        spinnerAdapter.setDropDownViewResource(2131559063);
        receiverSpinner.setAdapter(spinnerAdapter);
        receiverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Suggestion agent = account.getAgent();
                // The previous agent is kept before this write so the id check below can compare
                // old and new; null or id-less agents count as 0.
                account.setAgent(agentList.get(position));
                ++receiverSelectCount;
                if (receiverSelectCount > receiverSpinner.getPreLoadSelectItemTimes()) {
                    Suggestion returnAgent = account.getAgent();
                    long beforeId = agent == null || agent.getId() == null? 0 : agent.getId();
                    long currentId = returnAgent == null || returnAgent.getId() == null? 0 : returnAgent.getId();
                    if (currentId != beforeId) {
                        listener.refresh();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The receiver is matched with equals, not by id, and selected at index i because this
        // list has no placeholder.
        Suggestion receiver = ((ReturnInvoiceData)listener.getOriginalDocument()).getAgent();
        if (receiver != null) {
            for (int i = 0; i < agentList.size(); ++i) {
                if (receiver.equals(agentList.get(i))) {
                    receiverSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Sellers are the users listed for the document's customer. A hot-seller or visitor session
     * user who is not in that list by srvPk is inserted at the front, so that user can always be
     * chosen.
     */
    private void setupSellerSpinner() {
        List<UserData> sellers = dataService.listUsers(null, listener.getDocument().getCustomer().getId());
        UserData currentUser;
        if (SessionManager.getInstance().getCurrentUser().getIsHotSeller()
                || SessionManager.getInstance().getCurrentUser().getIsVisitor()) {
            currentUser = SessionManager.getInstance().getCurrentUser();
            boolean addUser = true;
            for (UserData seller : sellers) {
                if (currentUser.getSrvPk().equals(seller.getSrvPk())) {
                    addUser = false;
                    break;
                }
            }
            if (addUser) {
                sellers.add(0, currentUser);
            }
        }
        sellerSpinner = (DmSpinner) getActivity().findViewById(2131363928);
        // In replace mode the seller spinner and its companion view are hidden and no seller is
        // preselected.
        if (((ReplacedItemListener) listener).isReplaceAllowed()) {
            sellerSpinner.setVisibility(View.GONE);
            getActivity().findViewById(2131363929).setVisibility(View.GONE);
        } else {
            sellerSpinner.setNodeKey("SelectedSellerEmployee");
            sellerSpinner.setSaveSelectedItem(true);
            final SpinnerAdapter2 spinnerAdapter = new SpinnerAdapter2(this.getActivity(),
                    2131559063, buildSellerLabels(sellers));
            spinnerAdapter.setDropDownViewResource(2131559063);
            sellerSpinner.setAdapter(spinnerAdapter);
            // The handler keeps this original-document reference from setup time instead of
            // reading the listener again on each callback.
            final ReturnInvoiceData account = (ReturnInvoiceData) listener.getOriginalDocument();
            sellerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    UserData seller = account.getUser();
                    // Position 0 clears the seller; otherwise sellers.get(position - 1) is stored,
                    // matching the placeholder offset.
                    if (position == 0) {
                        account.setUser(null);
                    } else {
                        account.setUser(sellers.get(position - 1));
                    }
                    ++sellerSelectCount;
                    if (sellerSelectCount > sellerSpinner.getPreLoadSelectItemTimes()) {
                        UserData returnSeller = account.getUser();
                        long beforeUserId = seller == null || seller.getSrvPk() == null? 0 : seller.getSrvPk();
                        long currentUserId = returnSeller == null || returnSeller.getSrvPk() == null? 0 : returnSeller.getSrvPk();
                        // A real change has three outcomes. If canEditHeader refuses, the old
                        // seller is restored and reselected. If DrataNo items exist and the new
                        // seller is neither "none" nor the session user, it is also reverted and
                        // an error dialog is shown. Otherwise the change is kept. Example: session
                        // user srvPk 7 with items present, picking srvPk 9 is reverted, while
                        // picking 7 or the placeholder is kept.
                        if (currentUserId != beforeUserId) {
                            if (!canEditHeader()) {
                                account.setUser(seller);
                                selectSellerEmployee(sellers, account);
                            } else if (currentUserId != 0 && listener.getDocument().getDrataNoItems().size() > 0
                                    && currentUserId != SessionManager.getInstance().getCurrentUser().getSrvPk()) {
                                account.setUser(seller);
                                selectSellerEmployee(sellers, account);
                                UiHelper.showErrorDialog(getActivity(), payerService.getMaxItems(),
                                        2131887414);
                            } else {
                                // An accepted seller change clears the receiver and rebuilds the
                                // payer and receiver spinners, since both are derived from the
                                // seller.
                                listener.refresh();
                                ((ReturnInvoiceData)listener.getOriginalDocument()).setAgent(null);
                                setupPayerSpinner();
                                setupReceiverSpinner();
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Sets the initial seller after the listener is installed, so the resulting callback
            // goes through the counting logic above.
            selectSellerEmployee(sellers, account);
        }
    }

    /**
     * Stores are listed for the current plant id, which is null when no plant is chosen; the
     * adapter is rebuilt on every call because the plant handler calls this method.
     */
    private void setupStoreSpinner() {
        ReturnInvoiceData account = (ReturnInvoiceData) listener.getOriginalDocument();
        storeSpinner = getActivity().findViewById(2131363931);
        if (((ReplacedItemListener) listener).isReplaceAllowed()) {
            storeSpinner.setVisibility(View.GONE);
            getActivity().findViewById(2131363932).setVisibility(View.GONE);
            // Returns before any listing or selection, so in replace mode the store on the
            // document is never changed here.
            return;
        }
        final Long paymentId = account.getPayment() == null ? null : account.getPayment().getId();
        final List<FormSection> stores = catalogService.listFormSectionsById(paymentId);
        storeSpinner.setNodeKey("SelectedStore");
        storeSpinner.setSaveSelectedItem(true);
        final SpinnerAdapter2 spinnerAdapter = new SpinnerAdapter2(this.getActivity(),
                2131559063, buildStoreLabels(stores));
        spinnerAdapter.setDropDownViewResource(2131559063);
        storeSpinner.setAdapter(spinnerAdapter);
        storeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the original document again on each callback, so a later change to that
                // document is still seen.
                ReturnInvoiceData account = (ReturnInvoiceData) listener.getOriginalDocument();
                FormSection shipmentStore = account.getShipment();
                if (position == 0) {
                    account.setShipment(null);
                } else {
                    account.setShipment(stores.get(position - 1));
                }
                // The same pre-load counting and id comparison as for the plant spinner; a store
                // change alone only triggers refresh and rebuilds nothing.
                ++storeSelectCount;
                if (storeSelectCount > storeSpinner.getPreLoadSelectItemTimes()) {
                    FormSection currentStore = account.getShipment();
                    long beforeStoreId = shipmentStore == null || shipmentStore.getId() == null ? 0 : shipmentStore.getId();
                    long currentStoreId = currentStore == null || currentStore.getId() == null ? 0 : currentStore.getId();
                    if (currentStoreId != beforeStoreId) {
                        listener.refresh();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // DEFAULT_STORE follows the same rules as DEFAULT_PLANT (-1 or null gives the placeholder,
        // -2 gives pre-selected loading, any other value is matched by id) but does not check
        // populated.
        if (!listener.hasChanges() && !listener.isNewDocument() && account.getShipment() == null) {
            Long defaultStoreId = configService.findSettingId("DEFAULT_STORE",
                    SessionManager.getInstance().getCurrentUserId());
            if (defaultStoreId != null && !defaultStoreId.toString().equals(("-1"))) {
                if (!defaultStoreId.toString().equals(("-2"))) {
                    for (int i = 0; i < stores.size(); ++i) {
                        if (defaultStoreId.equals(stores.get(i).getId())) {
                            storeSpinner.setSelection(i + 1);
                            break;
                        }
                    }
                }
                else {
                    storeSpinner.setLoadPreSelectedItem(true);
                }
            }
            else {
                storeSpinner.setSelection(0);
            }
        }
        // A store already on the document is selected at index + 1; if its id is not in the list
        // for the current plant, the selection is left as the defaults set it.
        if (account.getShipment() != null) {
            for (int i = 0; i < stores.size(); ++i) {
                FormSection store = stores.get(i);
                if (account.getShipment().getId().equals(store.getId())) {
                    storeSpinner.setSelection(i + 1);
                    return;
                }
            }
        }
    }

    /**
     * This fragment's spinners are built before the base setup, and clearPreSelection runs last,
     * once the inherited spinners have been set up by the base class.
     */
    @Override
    public void initializeSpinners() {
        setupSpinners();
        super.initializeSpinners();
        clearPreSelection();
    }

    /**
     * The receiver list is rebuilt after each base refresh because it depends on the current items
     * and payer.
     */
    @Override
    public void refreshSpinners() {
        super.refreshSpinners();
        setupReceiverSpinner();
    }

    /**
     * Editable means details hidden, not new and not read-only. In that case the broker spinner is
     * enabled only when its adapter has more than one entry. The payer spinner is not enabled
     * here; setupPayerSpinner enables it only when a seller is set.
     */
    @Override
    public void updateSpinnerEnabledState() {
        if (!listener.shouldShowDetails() && !listener.isNewDocument() && !listener.isReadOnly()) {
            if (brokerSpinner != null) {
                if (brokerSpinner.getAdapter().getCount() == 1) {
                    brokerSpinner.setEnabled(Boolean.FALSE);
                } else {
                    brokerSpinner.setEnabled(Boolean.TRUE);
                }
            }
            salesAreaSpinner.setEnabled(Boolean.TRUE);
            salesTypeSpinner.setEnabled(Boolean.TRUE);
            orderTypeSpinner.setEnabled(Boolean.TRUE);
            descriptionLayout.setEnabled(Boolean.TRUE);
            sellerSpinner.setEnabled(Boolean.TRUE);
            receiverSpinner.setEnabled(Boolean.TRUE);
        } else {
            if (brokerSpinner != null) {
                brokerSpinner.setEnabled(Boolean.FALSE);
            }
            salesAreaSpinner.setEnabled(Boolean.FALSE);
            salesTypeSpinner.setEnabled(Boolean.FALSE);
            orderTypeSpinner.setEnabled(Boolean.FALSE);
            payerSpinner.setEnabled(Boolean.FALSE);
            descriptionLayout.setEnabled(Boolean.TRUE);
            sellerSpinner.setEnabled(false);
            receiverSpinner.setEnabled(false);
            // Partner, plant and store are locked only for new or read-only documents, not when
            // only the details view is shown.
            if (listener.isNewDocument() || listener.isReadOnly()) {
                partnerSpinner.setEnabled(Boolean.FALSE);
                plantSpinner.setEnabled(false);
                storeSpinner.setEnabled(false);
            }
        }
        // Replace mode then overrides both branches. The description stays enabled only when the
        // document is editable by the same three-way test.
        if (((ReplacedItemListener) listener).isReplaceAllowed()) {
            receiverSpinner.setEnabled(false);
            salesAreaSpinner.setEnabled(false);
            salesTypeSpinner.setEnabled(false);
            orderTypeSpinner.setEnabled(false);
            payerSpinner.setEnabled(false);
            partnerSpinner.setEnabled(false);
            if (listener.shouldShowDetails() || listener.isNewDocument() || listener.isReadOnly()) {
                descriptionLayout.setEnabled(false);
            } else {
                descriptionLayout.setEnabled(true);
            }
        }
    }

    /**
     * In replace mode the partner list is rebuilt only when both a state lookup and a customer id
     * exist; otherwise the previous list contents are shown unchanged.
     */
    @Override
    protected void setupPartnerSpinner() {
        if (((ReplacedItemListener) listener).isReplaceAllowed()) {
            Customer2 customer = listener.getOriginalDocument().getCustomer();
            Settings2 lookup = listener.getOriginalDocument().getStateLookup();
            Long customerId = customer != null ? customer.getId() : null;
            if (lookup != null && customerId != null) {
                customerPartners.clear();
                partners.clear();
                final List<Settings2> byCustomers = partnerService.listSettings(customerId);
                customerPartners.addAll(byCustomers);

                // If the customer's canSellTo is set, only the partner whose id equals the
                // document's state lookup is kept; otherwise all of the customer's settings are
                // listed.
                if (customer.getCanSellTo() != null) {
                    for (final Settings2 l : customerPartners) {
                        if (l.getId().equals(lookup.getId())) {
                            partners.add(l);
                        }
                    }
                } else {
                    partners.addAll(customerPartners);
                }
            }
            partnerSpinner = getActivity().findViewById(2131363841);
            ListItemAdapter adapter = new ListItemAdapter(getActivity(), partners);
            partnerSpinner.setAdapter(adapter);
            if (listener.getOriginalDocument().getStateLookup() != null) {
                for (int i = 0; i < partners.size(); i++) {
                    final Settings2 partner = partners.get(i);
                    if (listener.getOriginalDocument().getStateLookup() != null) {
                        if (listener.getOriginalDocument().getStateLookup().getId() != null) {
                            if (listener.getOriginalDocument().getStateLookup().getId().equals(partner.getId())) {
                                partnerSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                }
            } else {
                // With no state lookup and exactly two partners, the entry at index 1 is selected
                // and written back to the document as its state lookup.
                if ((partners.size()) == 2) {
                    partnerSpinner.setSelection(1);
                    listener.getOriginalDocument().setStateLookup(partners.get(1));
                }
            }
        } else {
            super.setupPartnerSpinner();
        }
    }

    /**
     * Payers are the summaries for the customer's parent customer, or an empty list when the
     * customer or its id is null. The adapter is created only when the spinner has none, and its
     * positions map directly to the list because no placeholder is added.
     */
    @Override
    protected void setupPayerSpinner() {
        final Long customerId = listener.getOriginalDocument().getCustomer() == null ? null : listener.getOriginalDocument().getCustomer().getId();
        List<NamedEntry> payers;
        if (customerId != null) {
            payers = this.payerService.findSummaries(listener.getOriginalDocument().getCustomer().getParentCustomer());
        } else {
            payers = new ArrayList<NamedEntry>();
        }
        payerSpinner = (DmSpinner) getActivity().findViewById(2131363912);
        if (payerSpinner.getAdapter() == null){
            SpinnerAdapter2 adapter = new SpinnerAdapter2(getActivity(), 2131559063,
                    DrataNoHeaderFragment2.this.payerNames(payers));
            adapter.setDropDownViewResource(2131559063);
            payerSpinner.setAdapter(adapter);
        }
        final List<NamedEntry> finalList = payers;
        payerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                NamedEntry oldPayer = listener.getOriginalDocument().getPayer();
                // The previous payer is read before the write so the id check below can compare
                // old and new. After the pre-load count, a changed id refreshes, clears the
                // receiver and rebuilds the receiver spinner, because findRoutes uses the payer's
                // sort key.
                listener.getOriginalDocument().setPayer(finalList.get(position));
                ++routeSelectCount;
                if (routeSelectCount > payerSpinner.getPreLoadSelectItemTimes()) {
                    NamedEntry returnPayer = listener.getOriginalDocument().getPayer();
                    long beforePayerId = oldPayer == null || oldPayer.getId() == null ? 0 : oldPayer.getId();
                    long currentPayerId = returnPayer == null || returnPayer.getId() == null ? 0 : returnPayer.getId();
                    if (currentPayerId != beforePayerId) {
                        listener.refresh();
                        ((ReturnInvoiceData)listener.getOriginalDocument()).setAgent(null);
                        setupReceiverSpinner();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        NamedEntry payer = listener.getOriginalDocument().getPayer();
        // With no payer yet, the first payer whose sort key is "1" is both selected and written to
        // the document at once, without waiting for the callback. Otherwise the current payer is
        // matched by id.
        if (payer == null) {
            for (int i = 0; i < payers.size(); ++i) {
                if (payers.get(i).getSortKey().equals("1")) {
                    payerSpinner.setSelection(i);
                    listener.getOriginalDocument().setPayer(payers.get(i));
                    break;
                }
            }
        } else {
            for (int i = 0; i < payers.size(); ++i) {
                if (listener.getOriginalDocument().getPayer().getId().equals(payers.get(i).getId())) {
                    payerSpinner.setSelection(i);
                    break;
                }
            }
        }
        // The payer can be changed only once a seller is set on the document.
        payerSpinner.setEnabled(((ReturnInvoiceData) listener.getOriginalDocument()).getUser() != null);
    }

    @Override
    public int getTitleRes() {
        return 2131888580;
    }

    @Override
    public void onResume() {
        // Rebuilds this fragment's spinners on every resume, before the base resume runs, so they
        // reflect the document's current plant, payer and seller.
        this.setupSpinners();
        super.onResume();
    }

    @Override
    public void setArguments(final Bundle bundle) {
        super.setArguments(bundle);
    }
}
