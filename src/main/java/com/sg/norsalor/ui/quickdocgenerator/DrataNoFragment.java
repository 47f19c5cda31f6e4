/*
 * Builds a quick sales-document form. When the activity is created, it fills a set of spinners and
 * two text fields from services and the session. Each user choice is written straight into the
 * FormContext that the host activity returns from getSalesDocumentData. Every spinner setup
 * follows one pattern: load the options, bind string labels through an adapter, install a listener
 * that maps the position back to a model object, then select the document's current value or, on
 * the first pass, a per-user default read from settings. Some listeners rebuild other spinners: a
 * seller change rebuilds delivery options and receiver accounts, a delivery option change rebuilds
 * receiver accounts, and a plant change rebuilds stores. The initialSetupDone flag, set after the
 * first full setup pass, stops later rebuilds from applying the settings defaults for sales type,
 * payment agreement, sales area and plant.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.model2.ContactLink;
import app.model2.SalesArea2;
import app.model2.Customer2;
import app.model2.Document4;
import app.model2.FormContext;
import app.model2.FormSection;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.OrderDocument;
import app.model2.Profile;
import app.model2.Settings2;
import app.model2.Suggestion;

import app.norrilia.ListItemAdapter;
import app.norrilia.SettlementStatus;

import app.util.SessionManager;

import app.ui.numeric.SpinnerAdapter2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.data.UserData;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;
import java.util.List;

import app.service.AttachmentService;
import app.service.CatalogService;
import app.service.CustomerRepository;
import app.service.SettingsService;
import app.service.StockService;

import app.sales.ServiceLocator;

import collections.CollectionUtils;

/**
 * Needs a hosting activity that implements QuickDocHost. The document state lives behind that
 * host, so this fragment only keeps view references, the address lists and the first-pass flag.
 */
public class DrataNoFragment extends BaseFragment {

    /**
     * Services are fetched from ServiceLocator once, when the fragment instance is constructed,
     * and are reused by every setup method and listener.
     */
    private final AttachmentService attachmentService = ServiceLocator.getAttachmentService();
    private final CustomerRepository customerRepository = ServiceLocator.getCustomerRepository();
    private final StockService stockService = ServiceLocator.getStockService();
    private final SettingsService settingsService = ServiceLocator.getSettingsService();
    private final CatalogService catalogService = ServiceLocator.getCatalogService();
    /**
     * allAddresses holds every address of the current customer. visibleAddresses is what the
     * address spinner shows, with a blank Settings2 at index 0, so spinner positions index it
     * directly. Both lists are cleared and refilled on each setupAddressSpinner call.
     */
    private final List<Settings2> allAddresses = new ArrayList<>();
    private final List<Settings2> visibleAddresses = new ArrayList<>();
    /**
     * Assigned in setupSearchField and in focusNameField. saveTextFields dereferences both, so it
     * must not run before setupAllSpinners has.
     */
    private TextInputLayout titleLayout;
    private TextInputLayout nameLayout;
    /**
     * False during the first setupAllSpinners pass. Once it is true, spinners rebuilt later skip
     * the settings-default lookup and only restore the document's own value.
     */
    private boolean initialSetupDone = false;
    /**
     * Set in onAttach. Every document read and write in this fragment goes through
     * host.getSalesDocumentData().
     */
    private QuickDocHost host;

    @Override
    public int getTitleRes() {
        return R.string.quickDocDrataNo;
    }

    /**
     * One label per broker in list order, with no leading none entry, so spinner position i is
     * brokers.get(i).
     */
    protected List<String> getMainBrokerNames(List<MainBrokerData> items) {
        List<String> result = new ArrayList<>();
        for (MainBrokerData item : items) {
            result.add(item.getName());
        }
        return result;
    }

    /**
     * One label per delivery option with no none entry, so spinner position i is
     * deliveryOptions.get(i) in the listener.
     */
    protected List<String> getDeliveryOptionNames(List<NamedEntry> items) {
        List<String> result = new ArrayList<>();
        for (NamedEntry item : items) {
            result.add(item.getName());
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All spinners and text fields are found through requireActivity().findViewById, so the
        // whole setup runs here, after the fragment's view has been created.
        setupAllSpinners();
    }

    @Override
    public void onAttach(@NonNull Activity context) {
        // The cast checks the host at attach time. An activity that is not a QuickDocHost fails
        // here with a ClassCastException naming the activity, before any setup method dereferences
        // host.
        super.onAttach(context);
        try {
            host = (QuickDocHost) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement DrataNoListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final int layout = R.layout.quick_sales_doc_form;
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A root that is focusable in touch mode and takes focus before its descendants can hold
        // focus itself, instead of focus going to the first input field.
        view.setFocusableInTouchMode(true);
        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * No text listener is installed in this fragment, so the document only holds the typed title
     * and name after this runs. Callers must invoke it before they read those values.
     */
    public void saveTextFields() {
        host.getSalesDocumentData().setTitle(titleLayout.getEditText().getText().toString());
        host.getSalesDocumentData().setName(nameLayout.getEditText().getText().toString());
    }

    /**
     * Rebuilds the addresses for the document's customer (getAnswer). With no customer or no
     * customer id, both lists stay empty, and the spinner shows no rows, not even the blank entry.
     */
    protected void setupAddressSpinner() {
        allAddresses.clear();
        visibleAddresses.clear();
        final Customer2 customer = host.getSalesDocumentData().getAnswer();
        final Long customerId = customer != null ? customer.getId() : null;
        if (customerId != null) {
            // Addresses are loaded by the customer id on every call, so the list always reflects
            // the current document customer.
            final List<Settings2> addresses = attachmentService.listSettings(customerId);
            // Get the addresses associated with the customer only
            allAddresses.addAll(addresses);
            // The blank Settings2 is the "no address" choice. Selecting it stores that blank
            // object, not null, as the document's category.
            visibleAddresses.add(new Settings2()); // No address option
            // When the customer has an owner, only addresses carrying an ownerId are offered.
            // Otherwise every loaded address is shown behind the blank entry.
            if (customer.getOwner() != null) {
                // That customer has delivery address(es)
                for (Settings2 address : allAddresses) {
                    if (address.getOwnerId() != null) {
                        visibleAddresses.add(address);
                    }
                }
            } else {
                visibleAddresses.addAll(allAddresses);
            }
        }

        // The adapter wraps visibleAddresses itself, so the listener below can index the same list
        // by position.
        final DmSpinner spinner = requireActivity().findViewById(R.id.spinner_customer_address);
        final ListItemAdapter adapter = new ListItemAdapter(requireActivity(), visibleAddresses);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map one-to-one to visibleAddresses, including position 0 for the blank
                // entry.
                host.getSalesDocumentData().setCategory(visibleAddresses.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // An existing category is re-selected by matching its id against each visible address. If
        // none matches, the spinner keeps its default position.
        if (host.getSalesDocumentData().getCategory() != null) {
            for (int i = 0; i < visibleAddresses.size(); i++) {
                Settings2 address = visibleAddresses.get(i);
                if ((host.getSalesDocumentData().getCategory() != null)
                        && (host.getSalesDocumentData().getCategory().getId() != null)
                        && host.getSalesDocumentData().getCategory().getId().equals(address.getId())) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } else {
            // If there is only a valid address except the null one, select it
            if (visibleAddresses.size() == 2) {
                // Example: a customer with one usable address A gives visibleAddresses = [blank,
                // A], size 2. A at position 1 is selected and also written to the document
                // immediately rather than waiting for the listener.
                spinner.setSelection(1);
                host.getSalesDocumentData().setCategory(visibleAddresses.get(1));
            }
        }

    }

    /**
     * Does nothing when the host has no broker list, leaving the spinner untouched.
     */
    protected void setupBrokerSpinner() {
        final List<MainBrokerData> brokers = host.getBrokers();
        if (brokers == null)
            return;
        final DmSpinner spinner = requireActivity().findViewById(R.id.spinner_main_broker);
        final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(requireActivity(), R.layout.view_simple_list_item_1,
                getMainBrokerNames(brokers));
        adapter.setDropDownViewResource(R.layout.view_simple_list_item_1);
        spinner.setAdapter(adapter);
        // A list with exactly one broker leaves nothing to choose, so the spinner is disabled in
        // that case.
        spinner.setEnabled(spinner.getAdapter().getCount() != 1);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The chosen broker is stored both in the document and in SessionManager, so
                // picking one here also changes the session's broker.
                host.getSalesDocumentData().setMainBroker(brokers.get(position));

                SessionManager.getInstance().setBroker(brokers.get(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        // An existing main broker is matched by id. Otherwise the broker whose server key equals
        // the current user's is pre-selected. With no match, the spinner stays at position 0.
        if (host.getSalesDocumentData().getMainBroker() != null) {
            for (int i = 0; i < brokers.size(); i++) {
                MainBrokerData broker = brokers.get(i);
                if ((host.getSalesDocumentData().getMainBroker().getId() != null)
                        && host.getSalesDocumentData().getMainBroker().getId().equals(broker.getId())) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } else {
            Long currentUserId = SessionManager.getInstance().getCurrentUser().getSrvPk();
            for (int i = 0; i < brokers.size(); i++) {
                // Example: brokers with srvPk [7, 12] and a current user with srvPk 12 select
                // position 1.
                if (brokers.get(i).getSrvPk().equals(currentUserId)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
        if (brokers.size() == 1) {
            spinner.setEnabled(false);
        }
    }

    /**
     * Delivery options come from the contract service for the customer's parent customer. There is
     * no none row, so positions map directly to the list.
     */
    protected void setupDeliveryOptionSpinner() {
        final List<NamedEntry> deliveryOptions;
        // The list is loaded only when the document has a customer and the host's document
        // formatter returns a non-null id. Otherwise it stays empty.
        Long customerId = host.getSalesDocumentData().getAnswer() == null ? null : host.getDocumentFormatter().getId();
        if (customerId != null) {
            deliveryOptions = ServiceLocator.getContractService().listZonesForFilter(host.getSalesDocumentData().getAnswer().getParentCustomer());
        } else {
            deliveryOptions = new ArrayList<>();
        }

        final DmSpinner spinner = requireActivity().findViewById(R.id.spinner_delivery_option);
        final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(requireActivity(), R.layout.view_simple_list_item_1,
                getDeliveryOptionNames(deliveryOptions));
        adapter.setDropDownViewResource(R.layout.view_simple_list_item_1);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Choosing an option stores it and rebuilds receiver accounts, because findRoutes
                // filters by this option's sort key.
                host.getSalesDocumentData().setItemType(deliveryOptions.get(position));
                setupReceiverAccountSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        // With no option in the document, the first option whose sort key is "1" becomes the
        // default and is written at once. An existing option is re-selected by id. If nothing
        // matches, no selection is made.
        NamedEntry deliveryOption = host.getSalesDocumentData().getItemType();
        if (deliveryOption == null) {
            for (int i = 0; i < deliveryOptions.size(); i++) {
                if (deliveryOptions.get(i).getSortKey().equals("1")) {
                    spinner.setSelection(i);
                    host.getSalesDocumentData().setItemType(deliveryOptions.get(i));
                    break;
                }
            }
        } else {
            for (int i = 0; i < deliveryOptions.size(); i++) {
                if (host.getSalesDocumentData().getItemType().getId().equals(deliveryOptions.get(i).getId())) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
        // Editable only while the document has a seller. The seller listener rebuilds this
        // spinner, so the enabled state follows each seller change.
        spinner.setEnabled(host.getSalesDocumentData().getUser() != null);
    }

    private void setupSellerSpinner() {
        // Sellers are listed for the host's document formatter id. This list backs both the labels
        // and the listener's position lookup.
        final List<UserData> sellers = customerRepository.listUsers(null, host.getDocumentFormatter().getId());
        // Hot sellers and visitors must always be offered. The current user is matched by server
        // key and inserted at the front when absent. Example: sellers [B, C] with current user A
        // not among them give labels [none, A, B, C].
        if (SessionManager.getInstance().getCurrentUser().getIsHotSeller() || SessionManager.getInstance().getCurrentUser().getIsVisitor()) {
            UserData currentUser = SessionManager.getInstance().getCurrentUser();
            boolean userIsInList = false;
            for (UserData user : sellers) {
                if (currentUser.getSrvPk().equals(user.getSrvPk())) {
                    userIsInList = true;
                    break;
                }
            }
            if (!userIsInList) {
                sellers.add(0, currentUser);
            }
        }

        final DmSpinner spinoer = requireActivity().findViewById(R.id.spinner_seller_employee);
        // Keyed and saved like the other DmSpinners here, but this method restores nothing from
        // the document's current user. Any initial selection comes from the spinner itself.
        spinoer.setNodeKey("SelectedSellerEmployee");
        spinoer.setSaveSelectedItem(true);
        final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(requireActivity(), R.layout.view_simple_list_item_1,
                getUserNames(sellers));
        adapter.setDropDownViewResource(R.layout.view_simple_list_item_1);
        spinoer.setAdapter(adapter);

        spinoer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the none label added by getUserNames, so sellers are read at
                // position - 1. Both dependent spinners are rebuilt: delivery options are enabled
                // only with a seller, and receiver accounts are queried by seller id.
                if (position == 0) {
                    host.getSalesDocumentData().setUser(null);
                } else {
                    host.getSalesDocumentData().setUser(sellers.get(position - 1));
                }
                setupDeliveryOptionSpinner();
                setupReceiverAccountSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupPaymentAgreementSpinner() {
        // Payment agreements come from stockService.listKinds and are labelled by code behind a
        // leading none row, so position p maps to paymentAgreements.get(p - 1).
        final List<Profile> paymentAgreements = stockService.listKinds();
        // This spinner is shaped by the system settings decisions
        final DmSpinner spinner = requireActivity().findViewById(R.id.spinner_sales_payment_agreement);
        spinner.setNodeKey("SelectedSalesPaymentAgreement");
        spinner.setSaveSelectedItem(true);
        final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(requireActivity(), R.layout.view_simple_list_item_1,
                getPaymentAgreementNames(paymentAgreements));
        adapter.setDropDownViewResource(R.layout.view_simple_list_item_1);
        spinner.setAdapter(adapter);

        Profile formLayout = host.getSalesDocumentData().getLayout();

        // The settings default applies only on the first pass and only when the document has no
        // layout. A null or -1 value selects none, and -2 turns on the spinner's pre-selected item
        // loading. Any other value is an id matched against the list. An unmatched id selects
        // nothing.
        if (formLayout == null && !initialSetupDone) {
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            Long defaultPaymentAgreementId = settingsService.findSettingId("DEFAULT_PAYMENT_AGREEMENT", currentUserId);
            // default is clean
            if (defaultPaymentAgreementId == null || defaultPaymentAgreementId.toString().equals("-1")) {
                spinner.setSelection(0);
                // default is last
            } else if (defaultPaymentAgreementId.toString().equals("-2")) {
                spinner.setLoadPreSelectedItem(true);
                // default is some payment agreement id in specific
            } else {
                for (int i = 0; i < paymentAgreements.size(); i++) {
                    if (defaultPaymentAgreementId.equals(paymentAgreements.get(i).getId())) {
                        // Example: a default id equal to the third agreement's id (i = 2) selects
                        // position 3, because position 0 is none.
                        spinner.setSelection(i + 1);
                        break;
                    }
                }
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 0 clears the layout. Otherwise the agreement at position - 1 is stored.
                if (position == 0) {
                    host.getSalesDocumentData().setLayout(null);
                } else {
                    host.getSalesDocumentData().setLayout(paymentAgreements.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        // A layout already in the document is re-selected by id after the default step, so on the
        // first pass it takes precedence over whatever the default selected.
        if (host.getSalesDocumentData().getLayout() != null) {
            for (int i = 0; i < paymentAgreements.size(); i++) {
                final Profile paymentAgreement = paymentAgreements.get(i);
                if (host.getSalesDocumentData().getLayout().getId().equals(paymentAgreement.getId())) {
                    spinner.setSelection(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Stores are listed for the document's plant, using a null id when there is none. refreshStore
     * rebuilds this spinner whenever the plant changes.
     */
    private void setupStoreSpinner() {
        final FormContext doc = host.getSalesDocumentData();
        final DmSpinner spinner = requireActivity().findViewById(R.id.spinner_store);


        Document4 plant = doc.getQuestion();
        Long plantId = plant == null ? null : plant.getId();
        // This list backs both the labels and the listener's position lookup, offset by the none
        // row.
        final List<FormSection> stores = stockService.listFormSectionsById(plantId);
        spinner.setNodeKey("SelectedStore");
        spinner.setSaveSelectedItem(true);
        final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(requireActivity(), R.layout.view_simple_list_item_1,
                getStoreNames(stores));
        adapter.setDropDownViewResource(R.layout.view_simple_list_item_1);
        spinner.setAdapter(adapter);

        // Unlike the other defaults, the store default is not gated by initialSetupDone. Any
        // rebuild while the document has no store applies DEFAULT_STORE again. Setting values:
        // null or -1 select none, -2 uses the spinner's pre-selection, and any other value is a
        // store id matched at i + 1.
        if (doc.getSection() == null) {
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            Long defaultStoreId = settingsService.findSettingId("DEFAULT_STORE", currentUserId);
            // default is clean
            if (defaultStoreId == null || defaultStoreId.toString().equals("-1")) {
                spinner.setSelection(0);
            } else if (defaultStoreId.toString().equals("-2")) {
                spinner.setLoadPreSelectedItem(true);
            } else {
                for (int i = 0; i < stores.size(); i++) {
                    if (defaultStoreId.equals(stores.get(i).getId())) {
                        spinner.setSelection(i + 1);
                        break;
                    }
                }
            }
        }

        // A store already in the document is matched by id within the current plant's list. If
        // that plant's stores lack it, no row is selected from the document.
        if (doc.getSection() != null) {
            for (int i = 0; i < stores.size(); i++) {
                FormSection owner = stores.get(i);
                if (doc.getSection().getId().equals(owner.getId())) {
                    spinner.setSelection(i + 1);
                    break;
                }
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The document is read again from the host at selection time, not taken from the
                // doc captured during setup.
                final FormContext doc = host.getSalesDocumentData();
                if (position == 0) {
                    doc.setSection(null);
                } else {
                    doc.setSection(stores.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Binds nameLayout and requests the soft keyboard for the name field without the full-screen
     * extract editor. The whole field is hidden while invoice settlement is open.
     */
    private void focusNameField() {
        nameLayout = requireActivity().findViewById(R.id.input_layout_name);
        nameLayout.getEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        InputMethodManager imm =
                (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameLayout.getEditText(), InputMethodManager.SHOW_IMPLICIT);
        if (SettlementStatus.isInvoiceSettlementOpen()){
            nameLayout.setVisibility(View.GONE);
        }
    }

    private void setupSalesAreaSpinner() {
        // Sales areas are listed for the current sales office. activeSalesArea ends as the last
        // active area in list order, because the loop does not stop at the first match.
        final DmSpinner spinoer = requireActivity().findViewById(R.id.spinner_sales_area);
        spinoer.setNodeKey("SelectedSalesArea");
        spinoer.setSaveSelectedItem(true);
        final TextView salesAreaLabel = requireActivity().findViewById(R.id.label_sales_area);

        final List<ContactLink> salesAreas = stockService.listSalesAreas(SessionManager.getInstance()
                .getCurrentSalesOfficeId());

        ContactLink activeSalesArea = null;
        for (int i = 0; i < salesAreas.size(); i++) {
            ContactLink salesArea = salesAreas.get(i);
            if (salesArea.isActive()) {
                activeSalesArea = salesArea;

            }
        }

        // Boolean.valueOf returns true only for the text "true", in any case, so a missing or
        // different setting hides the spinner and its label. The method then returns without an
        // adapter or listener, after writing a status directly.
        if (Boolean.valueOf(settingsService.getSettingString("SalesAreaVisible")) == false) {
            spinoer.setVisibility(View.GONE);
            salesAreaLabel.setVisibility(View.GONE);

            // While hidden, the document's status comes from the current tour first and from the
            // active sales area second. With neither, the status is left as it was.
            ContactLink lastSalesArea = findLastSalesArea();
            if (lastSalesArea != null) {
                host.getSalesDocumentData().setStatus(lastSalesArea);
            } else {
                if (activeSalesArea != null) {
                    host.getSalesDocumentData().setStatus(activeSalesArea);

                }
            }
            return;
        }

        final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(requireActivity(), R.layout.view_simple_list_item_1,
                getSalesAreaNames(salesAreas));
        adapter.setDropDownViewResource(R.layout.view_simple_list_item_1);
        spinoer.setAdapter(adapter);


        spinoer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears the status. Otherwise the area at position - 1 is stored.
                if (position == 0) {
                    host.getSalesDocumentData().setStatus(null);
                } else {
                    host.getSalesDocumentData().setStatus(salesAreas.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // First-pass default when the document has no status. Null or -1 selects none, -2 uses the
        // spinner's pre-selection, and -3 selects the active area. Any other value is an area id
        // matched at i + 1.
        if (host.getSalesDocumentData().getStatus() == null && !initialSetupDone) {
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            Long defaultSalesAreaId = settingsService.findSettingId("DEFAULT_SALES_AREA", currentUserId);

            // default is clean
            if (defaultSalesAreaId == null || defaultSalesAreaId.toString().equals("-1")) {
                spinoer.setSelection(0);
            }
            // default is last
            else if (defaultSalesAreaId.toString().equals("-2")) {
                spinoer.setLoadPreSelectedItem(true);
            }
            // default is the active sales area
            else if (defaultSalesAreaId.toString().equals("-3")) {
                // indexOf + 1 accounts for the none row. Example: an active area at list index 2
                // selects position 3. With no active area, position 0 is chosen.
                spinoer.setSelection(activeSalesArea != null ? salesAreas.indexOf(activeSalesArea) + 1 : 0);
            } else {
                for (int i = 0; i < salesAreas.size(); i++) {
                    if (defaultSalesAreaId.equals(salesAreas.get(i).getId())) {
                        spinoer.setSelection(i + 1);
                        break;
                    }
                }
            }
        }

        // A status already in the document is re-selected by id, so it wins over the default
        // chosen above.
        if (host.getSalesDocumentData().getStatus() != null) {
            for (int i = 0; i < salesAreas.size(); i++) {
                ContactLink salesArea = salesAreas.get(i);
                if (host.getSalesDocumentData().getStatus().getId().equals(salesArea.getId())) {
                    spinoer.setSelection(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Derives a sales area from the current tour: the parent id of the first assignment returned
     * for that tour is looked up as a ContactLink. Returns null when there is no tour or no
     * assignment, or when a BusinessException is thrown.
     */
    private ContactLink findLastSalesArea() {
        final Long salesAreaId = ServiceLocator.getTourService().getCurrentTourId();
        if (salesAreaId != null) {
            try {
                List<OrderDocument> docs = ServiceLocator.getReceiptRepository().listAssignmentsByTour(salesAreaId,
                        false);
                // The tour's first open assignment gives it; a tour with none (a visitor's) gives none.
                if (docs.isEmpty()) return null;
                final Long currentStatusId = docs.get(0).getParentId();
                return ServiceLocator.getStockService().getContactLink(currentStatusId);
            } catch (BusinessException ignored) {
            }
        }
        return null;
    }

    /**
     * Routes are queried for the document's customer, filtered by the delivery option's sort key
     * and the seller's server key, either of which may be null. With no customer, or on a
     * BusinessException, the list stays empty. No none row is added, so positions map directly.
     */
    private void setupReceiverAccountSpinner() {
        List<Suggestion> routes = new ArrayList<>();
        try {
            final String currentRoutingSettings = host.getSalesDocumentData().getItemType() != null ? host.getSalesDocumentData().getItemType().getSortKey() : null;
            final Long currentSellerId = host.getSalesDocumentData().getUser() != null ? host.getSalesDocumentData().getUser().getSrvPk() : null;
            if (host.getSalesDocumentData().getAnswer() != null) {
                routes = customerRepository.findRoutes(currentRoutingSettings, currentSellerId, host.getSalesDocumentData().getAnswer().getId());
            }
        } catch (BusinessException e) {
        }

        final DmSpinner spinner = requireActivity().findViewById(R.id.spinner_receiver_account);
        spinner.setNodeKey("SelectedReceiverAccount");
        spinner.setSaveSelectedItem(true);

        final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(requireActivity(),
                R.layout.view_simple_list_item_1, getReceiverAccountNames(routes));
        adapter.setDropDownViewResource(R.layout.view_simple_list_item_1);
        spinner.setAdapter(adapter);

        // A final copy is needed because routes is reassigned above, and the anonymous listener
        // can only capture an effectively final variable.
        final List<Suggestion> accounts = routes;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final FormContext doc = host.getSalesDocumentData();
                // The route at this exact position becomes the document's rule. There is no none
                // entry to clear it.
                final Suggestion rule = accounts.get(position);
                doc.setRule(rule);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The current rule is re-selected with equals rather than by id. If the rebuilt list does
        // not contain it, no selection is made here.
        final Suggestion currentAccount = host.getSalesDocumentData().getRule();
        if (currentAccount != null) {
            for (int i = 0; i < routes.size(); i++) {

                if (currentAccount.equals(routes.get(i))) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
    }

    protected void setupSalesTypeSpinner() {
        // Sales types come from the no-argument listSalesAreas overload and are labelled by name
        // behind a none row. The choice is stored as the document's workflow.
        final List<SalesArea2> salesTypes = stockService.listSalesAreas();
        final DmSpinner spinner = requireActivity().findViewById(R.id.spinner_sales_type);
        spinner.setNodeKey("SelectedSalesType");
        spinner.setSaveSelectedItem(true);

        final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(requireActivity(), R.layout.view_simple_list_item_1,
                getSalesTypeNames(salesTypes));
        adapter.setDropDownViewResource(R.layout.view_simple_list_item_1);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position == 0) {
                    host.getSalesDocumentData().setWorkflow(null);
                } else {
                    host.getSalesDocumentData().setWorkflow(salesTypes.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        SalesArea2 formType = host.getSalesDocumentData().getWorkflow();

        // First-pass default when the document has no workflow. Because the first branch catches a
        // null setting whenever the list is non-empty, the second branch's null test only covers a
        // null setting with an empty list. Values -1 and -2 and specific ids behave as in the
        // other spinners.
        if (formType == null && !initialSetupDone) {
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            Long defaultSalesTypeId = settingsService.findSettingId("DEFAULT_SALES_TYPE", currentUserId);
            // no default in the settings yet: the first sales type (the invoices are stored with one)
            if (defaultSalesTypeId == null && !salesTypes.isEmpty()) {
                // Position 1 is the first real sales type, since position 0 is the none label.
                spinner.setSelection(1);
                // default is clean
            } else if (defaultSalesTypeId == null || defaultSalesTypeId.toString().equals("-1")) {
                spinner.setSelection(0);
                // default is last
            } else if (defaultSalesTypeId.toString().equals("-2")) {
                spinner.setLoadPreSelectedItem(true);
                // default is some sales type id in specific
            } else {
                for (int i = 0; i < salesTypes.size(); i++) {
                    if (defaultSalesTypeId.equals(salesTypes.get(i).getId())) {
                        spinner.setSelection(i + 1);
                        break;
                    }
                }
            }
        }

        // A workflow already in the document is re-selected by id, overriding the default chosen
        // above.
        if (host.getSalesDocumentData().getWorkflow() != null) {
            for (int i = 0; i < salesTypes.size(); i++) {
                final SalesArea2 formType2 = salesTypes.get(i);
                if (host.getSalesDocumentData().getWorkflow().getId().equals(formType2.getId())) {
                    spinner.setSelection(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Binds titleLayout, limits the title to 256 characters and requests the soft keyboard without
     * the extract editor. It runs after focusNameField in the setup pass, so its keyboard request
     * comes second.
     */
    private void setupSearchField() {
        titleLayout = requireActivity().findViewById(R.id.input_layout_title);
        titleLayout.getEditText().setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(256)});
        titleLayout.getEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        InputMethodManager imm = (InputMethodManager) requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(titleLayout.getEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Plants are labelled by subtitle behind a none row. The selection becomes the document's
     * question, which setupStoreSpinner uses to list stores.
     */
    private void setupPlantSpinner() {
        final List<Document4> plants = stockService.getPlants();

        final DmSpinner spinner = requireActivity().findViewById(R.id.spinner_plant);
        spinner.setNodeKey("SelectedPlant");
        spinner.setSaveSelectedItem(true);

        final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(requireActivity(), R.layout.view_simple_list_item_1,
                getPlantNames(plants));
        adapter.setDropDownViewResource(R.layout.view_simple_list_item_1);
        spinner.setAdapter(adapter);

        final FormContext doc = host.getSalesDocumentData();
        Document4 plant = doc.getQuestion();
        // First-pass default when the document has no plant. Null or -1 selects none, -2 uses the
        // spinner's pre-selection, and any other value is a plant id matched at i + 1.
        if (plant == null && !initialSetupDone) {
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            Long defaultPlantId = settingsService.findSettingId("DEFAULT_PLANT", currentUserId);
            // default is clean
            if (defaultPlantId == null || defaultPlantId.toString().equals("-1")) {
                spinner.setSelection(0);
            } else if (defaultPlantId.toString().equals("-2")) {
                spinner.setLoadPreSelectedItem(true);
            } else {
                for (int i = 0; i < plants.size(); i++) {
                    if (defaultPlantId.equals(plants.get(i).getId())) {
                        spinner.setSelection(i + 1);
                        break;
                    }
                }
            }
        }

        // A plant already in the document is re-selected by id, taking precedence over the default
        // above.
        if (doc.getQuestion() != null) {
            for (int i = 0; i < plants.size(); i++) {
                final Document4 plant1 = plants.get(i);
                if (doc.getQuestion().getId().equals(plant1.getId())) {
                    spinner.setSelection(i + 1);
                    break;
                }
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Every plant change, including choosing none, stores the plant and then rebuilds
                // the store spinner for that plant.
                if (position == 0) {
                    host.getSalesDocumentData().setQuestion(null);
                } else {
                    final Document4 doc = plants.get(position - 1);
                    host.getSalesDocumentData().setQuestion(doc);
                }
                refreshStore();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    private void setupItemSpinner() {
        // Options come from listSalesOfficeCurrencies for the current sales office and are
        // labelled by CollectionUtils.toStringList with no none row. Position i maps to
        // items.get(i), stored as the document's calculation.
        final List<Order2> items = catalogService.listSalesOfficeCurrencies(
                SessionManager.getInstance().getCurrentSalesOfficeId());
        final DmSpinner spinner = requireActivity().findViewById(R.id.spinner_item);
        final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(requireActivity(), R.layout.view_simple_list_item_1, CollectionUtils.toStringList(items));
        adapter.setDropDownViewResource(R.layout.view_simple_list_item_1);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                FormContext doc = host.getSalesDocumentData();
                doc.setCalculation(items.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        // An existing calculation is matched by id. Otherwise the first item whose getEnabled is
        // true is selected. With no enabled item, the spinner keeps its default position.
        Order2 selectedItem = host.getSalesDocumentData().getCalculation();
        if (selectedItem != null) {
            for (int i = 0; i < items.size(); i++) {
                Order2 item = items.get(i);
                if (host.getSalesDocumentData().getCalculation().getId().equals(item.getId())) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                Order2 item = items.get(i);
                if (item.getEnabled()) {
                    spinner.setSelection(i);
                    break;

                }
            }

        }
    }

    /**
     * Delivery options and receiver accounts read the seller and delivery option from the
     * document, so they are set up after the seller. Stores depend on the document's plant, so
     * they follow plants. focusNameField and setupSearchField bind the layouts that saveTextFields
     * uses.
     */
    private void setupAllSpinners() {
        setupBrokerSpinner();
        setupSellerSpinner();
        setupDeliveryOptionSpinner();
        setupAddressSpinner();
        setupReceiverAccountSpinner();
        setupSalesTypeSpinner();
        setupPaymentAgreementSpinner();
        focusNameField();
        setupSalesAreaSpinner();
        setupPlantSpinner();
        setupStoreSpinner();
        setupSearchField();
        setupItemSpinner();
        // Set only after the whole pass, so every default lookup during the first pass still runs.
        // Any rebuild triggered by a listener after this point skips the gated defaults.
        initialSetupDone = true;
    }

    /**
     * This helper and the other helpers below that add general_none put it at index 0, which is
     * why listeners and restores offset list indexes by one.
     */
    private List<String> getPaymentAgreementNames(List<Profile> paymentAgreements) {
        final List<String> result = new ArrayList<>();
        result.add(getResources().getString(R.string.general_none));
        for (Profile paymentAgreement : paymentAgreements) {
            result.add(paymentAgreement.getCode());
        }
        return result;
    }

    private List<String> getPlantNames(List<Document4> plants) {
        final List<String> result = new ArrayList<>();
        result.add(getResources().getString(R.string.general_none));
        for (Document4 plant : plants) {
            result.add(plant.getSubtitle());
        }
        return result;
    }

    private List<String> getSalesAreaNames(List<ContactLink> salesAreas) {
        final List<String> result = new ArrayList<>();
        result.add(getResources().getString(R.string.general_none));
        for (ContactLink salesArea : salesAreas) {
            result.add(salesArea.getCode());
        }
        return result;
    }

    /**
     * No none row here: receiver account positions map directly to routes, matching the direct
     * get(position) in that listener.
     */
    private List<String> getReceiverAccountNames(List<Suggestion> accounts) {
        final List<String> result = new ArrayList<>();
        for (Suggestion account : accounts) {
            result.add(account.getText());
        }
        return result;
    }

    private List<String> getSalesTypeNames(List<SalesArea2> salesTypes) {
        final List<String> result = new ArrayList<>();
        result.add(getResources().getString(R.string.general_none));
        for (SalesArea2 salesType : salesTypes) {
            result.add(salesType.getName());
        }
        return result;
    }

    private List<String> getStoreNames(List<FormSection> stores) {
        final List<String> result = new ArrayList<>();
        result.add(getResources().getString(R.string.general_none));
        for (FormSection store : stores) {
            result.add(store.getTitle());
        }
        return result;
    }

    private List<String> getUserNames(List<UserData> sellers) {
        // The none label at index 0 shifts every seller by one, including a current user inserted
        // at the front of the list.
        final List<String> result = new ArrayList<>();
        result.add(getResources().getString(R.string.general_none));
        for (UserData seller : sellers) {
            result.add(seller.getName());
        }
        return result;
    }

    /**
     * Entry point for the plant listener. It rebuilds the whole store spinner, which re-reads
     * stores for the new plant and re-applies the document's store or the store default.
     */
    private void refreshStore() {
        setupStoreSpinner();
    }
}
