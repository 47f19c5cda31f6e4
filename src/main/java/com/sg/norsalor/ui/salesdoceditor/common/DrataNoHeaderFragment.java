/*
 * Abstract base fragment for a sales document editor's header. It binds spinners for broker,
 * partner, payer, payment agreement, sales area, sales type and order type, plus a description
 * field and a profit totals panel, to the document that the host activity exposes through
 * DrataNoHost. Each setup method follows the same pattern: it fills the spinner, attaches a
 * listener that writes the chosen entry into the document and calls onHeaderChanged only after the
 * spinner's preload selections, and then selects the document's current value or a configured
 * default. onResume runs initializeSpinners on every resume and then hides header fields left
 * unfilled. The populated flag limits the default selections to the first pass.
 */
package com.sg.norsalor.ui.salesdoceditor.common;

import app.model2.ContactLink;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.PricingRecord;
import app.model2.Profile;
import model.SalesDocItem;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.SelectedSaleDocument;
import app.model2.Settings2;
import app.model2.SalesArea2;

import app.norrilia.ListItemAdapter;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoHost;
import app.norrilia.DrataNoInputPanel;

import app.util.AppUtils;
import app.util.SessionManager;

import app.ui.numeric.SpinnerAdapter2;

import app.service.AttachmentService;
import app.service.CatalogService;
import app.service.CustomerRepository;
import app.service.SalesService;
import app.service.SettingsService;
import app.service.StockService;

import app.sales.ServiceLocator;

import kotlin.collections.CollectionsKt;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must assign payerService before onCreateView, because the layout id is read from it.
 * setupPayerSpinner and setupPaymentAgreementSpinner are not called from initializeSpinners, so a
 * subclass has to call them itself.
 */
public abstract class DrataNoHeaderFragment extends BaseFragment {

    protected DmSpinner brokerSpinner;
    protected DmSpinner paymentAgreementSpinner;
    protected View rootView;
    protected DmSpinner salesAreaSpinner;
    protected DmSpinner salesTypeSpinner;
    protected DmSpinner orderTypeSpinner;
    protected DmSpinner payerSpinner;
    protected DmSpinner partnerSpinner;
    /**
     * Host activity, assigned in onAttach. Every setup method reads the document and the view,
     * edit, history and finalized modes through it, so none of them may run before the fragment is
     * attached.
     */
    protected DrataNoHost listener;
    protected DrataNoEditorApi payerService;
    /**
     * Service instances are fetched once, when the fragment is constructed, and every call in this
     * fragment reuses them.
     */
    protected AttachmentService partnerService = ServiceLocator.getAttachmentService();
    protected CustomerRepository dataService = ServiceLocator.getCustomerRepository();
    protected StockService catalogService = ServiceLocator.getStockService();
    protected SettingsService configService = ServiceLocator.getSettingsService();
    protected TextInputLayout descriptionLayout;
    // All partners of the current customer
    protected List<Settings2> customerPartners = new ArrayList<>();
    // Partners shown in the partner spinner
    protected List<Settings2> partners = new ArrayList<>();
    private final CatalogService documentService = ServiceLocator.getCatalogService();
    /**
     * Tracks whether the cost/profit row opened by toggleTotals is expanded. It starts collapsed,
     * and each toggle flips it.
     */
    private boolean totalsExpanded = false;
    /**
     * Each spinner has its own selection counter. A listener calls onHeaderChanged only once its
     * counter exceeds the spinner's getPreLoadSelectItemTimes(), so the programmatic selections
     * made during setup do not count as user changes.
     */
    private int orderTypeSelectCount;
    // Set once the spinners have been populated
    protected boolean populated = false;
    private int paymentSelectCount;
    private int brokerSelectCount;
    private int partnerSelectCount;
    private int salesAreaSelectCount;
    private int salesTypeSelectCount;
    private int payerSelectCount;
    /**
     * Created lazily by initSectionHelper and reused on later resumes.
     */
    private DrataNoInputPanel sectionHelper;

    protected DrataNoHeaderFragment() {
    }

    /**
     * Creates the string list used to populate the sales type spinner.
     */
    private List<String> salesTypeNames(List<SalesArea2> types) {
        // Position 0 is the dash entry and means no sales type, so spinner position p maps to
        // types.get(p - 1).
        List<String> names = new ArrayList<>();
        names.add(getResources().getString(R.string.dash));
        for (SalesArea2 profile : types) names.add(profile.getName());
        return names;
    }

    /**
     * Toggles the visibility of profit details when totals row is tapped.
     */
    private void onTotalsClicked(View v) {
        toggleTotals();
    }

    /**
     * Selects the sales area spinner entry matching the given id.
     */
    private void selectSalesAreaById(List<ContactLink> salesAreas, Long id) {
        // The +1 skips the dash entry added by salesAreaNames. If no area matches, the current
        // selection is left unchanged. id must not be null, because equals is called on it.
        for (int i = 0; i < salesAreas.size(); i++) {
            ContactLink area = salesAreas.get(i);
            if (id.equals(area.getId())) {
                salesAreaSpinner.setSelection(i + 1);
                return;
            }
        }
    }

    private void toggleTotals() {
        // Views are looked up on each toggle rather than cached, so this needs rootView to be
        // inflated.
        View backgroundLayout = rootView.findViewById(R.id.background_prifit);
        TextView costTextView = rootView.findViewById(R.id.totalsCost);
        TextView profitTextView = rootView.findViewById(R.id.totalsProfit);
        ImageView icon = rootView.findViewById(R.id.icon);
        if (totalsExpanded) {
            backgroundLayout.setVisibility(View.GONE);
            // In the collapsed state the icon is rotated 180 degrees, and in the expanded state it
            // is rotated back to 0.
            icon.animate().rotation(180).start();
            totalsExpanded = false;
        } else {
            backgroundLayout.setVisibility(View.VISIBLE);
            totalsExpanded = true;
            // The names are swapped: gift items are summed into salePriceSum and shown as profit,
            // while non-gift items go into nonSalePriceSum and are shown as cost. Both are
            // quantity × unit price; a line without one (its order sent without its calculation)
            // adds nothing.
            double nonSalePriceSum = 0;
            // Unit prices are strings and must parse as numbers. For example, quantity 3 at "2.5"
            // adds 7.5 to its sum.
            double salePriceSum = 0;
            for (DrataNoItem it : listener.getSalesDocument().getDrataNoItems()) {
                if (it.getUnitPrice() == null) {
                    continue;
                }
                if (it.isGift()) {
                    salePriceSum += it.getQuantity() * Double.parseDouble(it.getUnitPrice());
                } else {
                    nonSalePriceSum += it.getQuantity() * Double.parseDouble(it.getUnitPrice());
                }
            }
            // The sums are printed with String.valueOf without price formatting, unlike the profit
            // figures in bindProfitTotals.
            costTextView.setText(String.valueOf(nonSalePriceSum));
            profitTextView.setText(String.valueOf(salePriceSum));
            icon.animate().rotation(0).start();
        }
    }

    private void bindProfitTotals() {
        RelativeLayout layout_rel = rootView.findViewById(R.id.layout_items_profit_totals);
        // A fresh LayoutTransition animates the visibility changes of the totals row on every
        // bind.
        layout_rel.setLayoutTransition(new LayoutTransition());
        // The panel is shown only in view mode. In other modes the host's profit info is cleared
        // and the panel is hidden.
        if (listener.isViewMode()) {
            SalesDocument order = listener.getSalesDocument();
            RelativeLayout layout = rootView.findViewById(R.id.layout_items_profit_totals);
            layout.setOnClickListener(v -> onTotalsClicked(v));
            layout.setVisibility(View.VISIBLE);

            TextView totalNet = rootView.findViewById(R.id.profit_total_value);
            TextView qty = rootView.findViewById(R.id.profit_info_quantity);
            TextView disc = rootView.findViewById(R.id.profit_info_discount);
            TextView item = rootView.findViewById(R.id.profit_info_item);
            TextView totalProfit = rootView.findViewById(R.id.profit_total);
            TextView totalProfitPercent = rootView.findViewById(R.id.profit_total_percent);

            // Null totals from the document are shown as "0" instead of being left empty.
            totalNet.setText(order.getNetTotal() == null ? "0" : order.getNetTotal());
            qty.setText(order.getQuantityTotal() == null ? "0" : order.getQuantityTotal());
            disc.setText(order.getDiscountTotal() == null ? "0" : order.getDiscountTotal());
            item.setText(order.getItemsTotal() == null ? "0" : order.getItemsTotal());

            boolean checkShowProfitMargine = false;
            try {
                // A failed settings lookup is swallowed, which leaves the profit margin hidden.
                checkShowProfitMargine = configService.checkSettingValue("showProfitMargin", SessionManager.getInstance().getCurrentUserId());
            } catch (BusinessException e) {
            }

            double totalPrice = 0;
            double profit = 0;
            boolean enableProfit = true;

            for (DrataNoItem i : order.getDrataNoItems()) {
                Double quantity = i.getQuantity();
                // findPriceCondition returns null for items without a usable price condition. A
                // single such item disables the whole profit display and stops the loop.
                Double originalPrice = findPriceCondition(i.getUnitPrice(), i.getGoodsPacket().getProduct().getId(),
                        i.getPriceListId(), i.getGoodsPacket().getUnit().getId());
                if (originalPrice == null) {
                    enableProfit = false;
                    break;
                }
                // Each item adds original price × quantity to totalPrice. Non-gift items also
                // subtract their reduction amount, which must parse as a number, before the item
                // is added to profit. Example: a non-gift item with quantity 2, price 10 and
                // reduction "3" gives totalPrice 20 and profit 17.
                double it = (originalPrice * quantity);
                totalPrice += it;
                if (!i.isGift()) {
                    it -= Double.parseDouble(i.getReductionAmount());
                }
                profit += it;
            }

            // Profit figures need all three: the showProfitMargin setting, a price for every item,
            // and the host's permission. If any one is missing, the profit values, their labels
            // and their two icons are hidden.
            if (!(checkShowProfitMargine && enableProfit && listener.canShowProfit())) {
                totalProfit.setVisibility(View.GONE);
                totalProfitPercent.setVisibility(View.GONE);
                rootView.findViewById(R.id.profit_total_label).setVisibility(View.GONE);
                rootView.findViewById(R.id.profit_total_percent_label).setVisibility(View.GONE);
                rootView.findViewById(R.id.imageView6).setVisibility(View.GONE);
                rootView.findViewById(R.id.imageView5).setVisibility(View.GONE);
            } else {
                totalProfit.setText(AppUtils.formatPrice(profit));
                // Profit as a percentage of totalPrice, forced to 0 when totalPrice is 0 to avoid
                // dividing by zero. The example above gives 17 / 20 × 100 = 85%.
                totalProfitPercent.setText(String.format("%s%%", AppUtils.formatPrice(totalPrice == 0 ? 0 : profit / totalPrice * 100)));
            }
            TextView discoundPer = rootView.findViewById(R.id.profit_info_discount_per);
            // The discount percent comes from the host, not from the items summed above.
            discoundPer.setText(String.format(getString(R.string.discound_per), listener.getDiscountPercent()));

        } else {
            listener.setProfitInfo("");
            layout_rel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when both sales areas have the same id (null counts as 0).
     */
    private boolean isSalesAreaUnchanged(ContactLink initial, ContactLink current) {
        // Example: a null area and an area with id 0 both map to 0, so the two count as unchanged.
        long iId = initial == null || initial.getId() == null ? 0L : initial.getId();
        long cId = current != null && current.getId() != null ? current.getId() : 0L;
        return iId == cId;
    }

    /**
     * Looks up the price condition for the given goods and unit; null when there is no price,
     * the price is zero or more than one condition matches.
     */
    private Double findPriceCondition(String price, Long goodsId, Long priceListId, Long unitId) {
        // The passed price is only checked for null and zero. The value returned comes from the
        // matching pricing record instead.
        if (price == null) {
            return null;
        }
        if (Double.parseDouble(price) == 0.0) {
            return null;
        }
        SalesService priceService = ServiceLocator.getSalesService();
        int matches = 0;
        // Without a price list, the list is fetched from SalesService. If that call fails,
        // priceListId stays null and is still passed to listProductGroups.
        if (priceListId == null) {
            try {
                priceListId = priceService.fetchSaleRemote(goodsId, false).getSrvPk();
            } catch (BusinessException e) {
            }
        }
        Double conditionPrice = null;
        // A record matches when its item's address code equals "2" and its batch id equals unitId.
        // Each match overwrites conditionPrice, so the count decides whether the result can be
        // trusted.
        for (PricingRecord record : priceService.listProductGroups(priceListId)) {
            if (catalogService.getAddress(record.getItemId()).getCode().equals("2")
                    && record.getBatchId().equals(unitId)) {
                matches++;
                conditionPrice = Double.parseDouble(record.getPrice());
            }
        }
        // Zero matches return the still-null conditionPrice, one match returns its price, and two
        // or more return null.
        return matches <= 1 ? conditionPrice : null;
    }

    /**
     * Creates the string list used to populate the payment agreement spinner.
     */
    private List<String> paymentAgreementNames(List<Profile> payViews) {
        List<String> names = new ArrayList<>();
        // The dash at position 0 stands for no agreement, so position p maps to payViews.get(p -
        // 1).
        names.add(getResources().getString(R.string.dash));
        for (Profile payView : payViews) names.add(payView.getTitle());
        return names;
    }

    /**
     * Creates the string list used to populate the sales area spinner.
     */
    private List<String> salesAreaNames(List<ContactLink> salesAreas) {
        List<String> names = new ArrayList<>();
        names.add(getResources().getString(R.string.dash));
        // Areas are listed by code, after the leading dash entry.
        for (ContactLink sa : salesAreas) names.add(sa.getCode());
        return names;
    }

    /**
     * Creates a listener for payment agreement spinner to handle selection.
     */
    protected AdapterView.OnItemSelectedListener createPaymentAgreementListener(List<Profile> payViews) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The previous agreement is read before it is overwritten, so the ids of the old
                // and new values can be compared.
                Profile initial = listener.getDocument().getPaymentAgreement();
                if (position == 0) listener.getDocument().setPaymentAgreement(null);
                else listener.getDocument().setPaymentAgreement(payViews.get(position - 1));
                // The change check is skipped while the count is at or below the preload
                // selections.
                paymentSelectCount++;
                if (paymentSelectCount > paymentAgreementSpinner.getPreLoadSelectItemTimes()) {
                    Profile current = listener.getDocument().getPaymentAgreement();
                    long cId;
                    long iId;
                    // A null agreement or a null id counts as 0. Switching between no agreement
                    // and an agreement with id 0 therefore does not call onHeaderChanged.
                    if (initial != null && initial.getId() != null) {
                        cId = initial.getId();
                    } else {
                        cId = 0L;
                    }
                    if (current != null && current.getId() != null) {
                        iId = current.getId();
                    } else {
                        iId = 0L;
                    }
                    if (iId != cId) listener.onHeaderChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    /**
     * Lets the host reset or adjust the payment counter, for example to make the next selections
     * count as preload.
     */
    public void setPaymentSelectCount(int count) {
        this.paymentSelectCount = count;
    }

    public DrataNoInputPanel getSectionHelper() {
        return sectionHelper;
    }

    public void initializeSpinners() {
        // The order matters. updateSpinnerEnabledState dereferences the spinners and
        // descriptionLayout, so they must already be assigned. populated is set last, so the
        // default-selection branches guarded by !populated run only on the first call.
        setupBrokerSpinner();
        setupPartnerSpinner();
        bindProfitTotals();
        setupSalesAreaSpinner();
        setupSalesTypeSpinner();
        setupOrderTypeSpinner();
        setupDescriptionField();
        updateSpinnerEnabledState();
        initSectionHelper();
        // The soft keyboard stays hidden when the header opens.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        populated = true;
    }

    public void refreshSpinners() {
        // Refreshes only the profit panel and the description from the document. Spinner
        // selections are left untouched.
        bindProfitTotals();
        setupDescriptionField();
    }

    public void updateSpinnerEnabledState() {
        // Prevent editing spinners in view/history mode
        if (listener.isViewMode() || listener.isHistoryMode() || listener.isFinalized()) {
            if (brokerSpinner != null) brokerSpinner.setEnabled(false);
            salesAreaSpinner.setEnabled(false);
            salesTypeSpinner.setEnabled(false);
            orderTypeSpinner.setEnabled(false);
            payerSpinner.setEnabled(false);
            descriptionLayout.setEnabled(false);
        } else {
            // A broker spinner with exactly one entry stays disabled, because there is nothing to
            // choose.
            if (brokerSpinner != null)
                brokerSpinner.setEnabled(brokerSpinner.getAdapter().getCount() != 1);
            salesAreaSpinner.setEnabled(true);
            salesTypeSpinner.setEnabled(true);
            orderTypeSpinner.setEnabled(true);
            payerSpinner.setEnabled(true);
            descriptionLayout.setEnabled(true);
        }
        // Partner has its own rule: it is also locked in edit mode when the host reports a fixed
        // partner.
        if ((listener.isPartnerFixed() && listener.isEditMode())
                || listener.isViewMode() || listener.isHistoryMode() || listener.isFinalized())
            partnerSpinner.setEnabled(false);
        else partnerSpinner.setEnabled(true);
    }

    /**
     * Common partner spinner setup.
     */
    protected void setupPartnerSpinner() {
        Customer2 customer = listener.getDocument().getCustomer();
        Long customerSrvPk = (customer != null) ? customer.getId() : null;

        // The partner lists are rebuilt only for a customer with an id. Otherwise they keep their
        // previous contents, which are empty on first use.
        if (customerSrvPk != null) {
            customerPartners.clear();
            partners.clear();
            customerPartners.addAll(partnerService.listSettings(customerSrvPk));
            // Empty first entry
            partners.add(new Settings2());
            // For a customer with a partner role, only partners that also have a role are offered.
            // Otherwise every partner of the customer is listed.
            if (customer.getPartnerRole() != null) {
                for (Settings2 partner : customerPartners) {
                    if (partner.getPartnerRole() != null) partners.add(partner);
                }
            } else {
                partners.addAll(customerPartners);
            }
        }

        partnerSpinner = requireActivity().findViewById(R.id.sales_document_header_partner);

        // The adapter wraps the partners list itself, not a copy of names, so positions map
        // directly to partners and position 0 is the empty entry.
        ListItemAdapter partnerSpinnerAdapter = new ListItemAdapter(getActivity(), partners);
        partnerSpinner.setAdapter(partnerSpinnerAdapter);

        partnerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                Settings2 initial = listener.getDocument().getAddress();
                // Position 0 stores the empty Settings2, whose id is presumably null, so it
                // compares as 0 like no address at all.
                listener.getDocument().setAddress(partners.get(position));
                partnerSelectCount++;
                if(partnerSelectCount > partnerSpinner.getPreLoadSelectItemTimes()) {
                    Settings2 current = listener.getDocument().getAddress();
                    long cId; long iId;
                    if(initial != null && initial.getId() != null)
                        cId = initial.getId();
                    else cId = 0;

                    if(current != null && current.getId() != null)
                        iId = current.getId();
                    else iId = 0;

                    if(iId != cId) listener.onHeaderChanged();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // An existing address is selected by id. Without an id nothing is selected.
        if (listener.getDocument().getAddress() != null) {
            for (int i = 0; i < partners.size(); i++) {
                Settings2 partner = partners.get(i);
                if (listener.getDocument().getAddress() != null && listener.getDocument().getAddress().getId() != null) {
                    if (listener.getDocument().getAddress().getId().equals(partner.getId())) {
                        partnerSpinner.setSelection(i);
                        break;
                    }
                }
            }
        } else if (!(listener.getDocument() instanceof SelectedSaleDocument) && partners.size() == 2){
            // Exactly one real partner (the empty entry plus one) is picked automatically for
            // documents other than SelectedSaleDocument. The address is also set directly, not
            // only through the listener.
            partnerSpinner.setSelection(1);
            listener.getDocument().setAddress(partners.get(1));
        }
    }

    /**
     * Sets up and populates the description text field.
     */
    protected void setupDescriptionField() {
        descriptionLayout = requireActivity().findViewById(R.id.sales_document_header_description);
        // The description is capped at 256 characters. The filter is reapplied on every refresh.
        descriptionLayout.getEditText().setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(256) });

        // Load description from model
        SalesDocument order = listener.getSalesDocument();
        descriptionLayout.getEditText().setText(order.getDescription());
    }

    public void setupBrokerSpinner() {
        final List<MainBrokerData> brokers = listener.getBrokers();
        // A null broker list leaves brokerSpinner unassigned, which updateSpinnerEnabledState
        // allows for.
        if (brokers != null) {
            boolean found = false;
            for (int i = 0; i < brokers.size(); i++) {
                MainBrokerData broker = brokers.get(i);
                if (listener.getDocument().getBroker() != null && listener.getDocument().getBroker().getId() != null) {
                    if (listener.getDocument().getBroker().getId().equals(broker.getId())) {
                        found = true;
                        break;
                    }
                }
            }
            // A document broker missing from the list is appended to the host's list when it has
            // an id and a non-empty name, so its name can be displayed. This changes the list
            // returned by getBrokers.
            if (!found && listener.getDocument().getBroker() != null && listener.getDocument().getBroker().getId() != null && !listener.getDocument().getBroker().getName().isEmpty())
                brokers.add(listener.getDocument().getBroker());
            brokerSpinner = requireActivity().findViewById(R.id.merchan);
            SpinnerAdapter2<String> brokerSpinnerAdapter = new SpinnerAdapter2<>(getActivity(), R.layout.cell_simple,
                    brokerNames(brokers));
            brokerSpinnerAdapter.setDropDownViewResource(R.layout.cell_simple);
            brokerSpinner.setAdapter(brokerSpinnerAdapter);
            brokerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    MainBrokerData initial = listener.getDocument().getBroker();
                    // Broker names have no dash entry, so position p maps to brokers.get(p). The
                    // choice is also stored in SessionManager.
                    listener.getDocument().setBroker(brokers.get(position));
                    SessionManager.getInstance().setBroker(brokers.get(position));
                    brokerSelectCount++;
                    if (brokerSelectCount > brokerSpinner.getPreLoadSelectItemTimes()) {
                        MainBrokerData current = listener.getDocument().getBroker();
                        long cId;
                        long iId;
                        if (initial != null && initial.getId() != null)
                            cId = initial.getId();
                        else cId = 0;

                        if (current != null && current.getId() != null)
                            iId = current.getId();
                        else iId = 0;

                        if (iId != cId) listener.onHeaderChanged();
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Because found implies a document broker, this branch runs whenever the document has
            // one and selects it by id.
            if (found || listener.getDocument().getBroker() != null) {
                for (int i = 0; i < brokers.size(); i++) {
                    MainBrokerData broker = brokers.get(i);
                    if (listener.getDocument().getBroker().getId() != null) {
                        if (listener.getDocument().getBroker().getId().equals(broker.getId())) {
                            brokerSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            } else {
                // Without a document broker, the entry whose srvPk equals the current user's srvPk
                // is selected. If there is no such entry, the spinner keeps its default position.
                Long userSrvPk = SessionManager.getInstance().getCurrentUser().getSrvPk();
                for (int i = 0; i < brokers.size(); i++) {
                    if (brokers.get(i).getSrvPk().equals(userSrvPk)) {
                        brokerSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    protected void setupPayerSpinner() {
        final List<NamedEntry> payers;
        Long customerId = listener.getDocument().getCustomer() != null ? listener.getDocument().getCustomer().getId() : null;
        if (customerId != null) {
            // Payers are looked up by the customer's parent customer, and only when the customer
            // has an id. Otherwise the list is empty.
            payers = payerService.findSummaries(listener.getDocument().getCustomer().getParentCustomer());
        } else {
            payers = new ArrayList<>();
        }

        payerSpinner = requireActivity().findViewById(R.id.sales_document_header_payer);

        // The adapter is built only on the first call. Later calls keep its entries while the
        // listener uses the freshly loaded payers.
        if (payerSpinner.getAdapter() == null) {
            SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(
                    getActivity(),
                    R.layout.cell_simple,
                    payerNames(payers));
            adapter.setDropDownViewResource(R.layout.cell_simple);
            payerSpinner.setAdapter(adapter);
        }

        // Preselect the last payer for customers with a payer reference
        if (!payers.isEmpty() && listener.getDocument().getCustomer() != null && listener.getDocument().getCustomer().getParentCustomer() != null) {
            // For a customer with a parent, the last payer in the list is preselected.
            payerSpinner.setSelection(payers.size() - 1);
        }
        payerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                NamedEntry initial = listener.getDocument().getPayer();
                // Payer names have no dash entry, so position p maps directly to payers.get(p).
                listener.getDocument().setPayer(payers.get(position));
                payerSelectCount++;
                if(payerSelectCount > payerSpinner.getPreLoadSelectItemTimes()) {
                    NamedEntry current = listener.getDocument().getPayer();
                    long cId;
                    long iId;
                    if(initial != null && initial.getId() != null)
                        cId = initial.getId();
                    else cId = 0;

                    if(current != null && current.getId() != null)
                        iId = current.getId();
                    else iId = 0;

                    if(iId != cId) listener.onHeaderChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (listener.getDocument().getPayer() != null) {
            for (int i = 0; i < payers.size(); i++) {
                NamedEntry payer = payers.get(i);
                // The document payer's id must not be null, because equals is called on it.
                if (listener.getDocument().getPayer().getId().equals(payer.getId())) {
                    payerSpinner.setSelection(i);
                    break;
                }
            }
        } else if (customerId != null && !listener.isEditMode() && !listener.isHistoryMode() && listener.getDocument().getCustomer().getParentCustomer() == null && !populated) {
            // No selected payer: use default setting
            String payerId = configService.findSettingText("DEFAULT_PAYER",
                    SessionManager.getInstance().getCurrentUserId());
            // A missing setting or "-1" selects position 0, which is the first payer. Other values
            // are matched against payer codes, not ids.
            if (payerId == null || payerId.equals("-1")) {
                payerSpinner.setSelection(0);
            } else {
                for (int i = 0; i < payers.size(); i++) {
                    NamedEntry payer = payers.get(i);
                    if (payerId.equals(payer.getCode())) {
                        payerSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    protected void setupPaymentAgreementSpinner(boolean selectDefault) {
        List<Profile> payViews = catalogService.listKinds();
        paymentAgreementSpinner = requireActivity().findViewById(R.id.sales_document_header_payment_agreement);

        // Set the key for storing selected item
        paymentAgreementSpinner.setNodeKey("SelectedSalesPaymentAgreement");
        paymentAgreementSpinner.setSaveSelectedItem(true);
        if (paymentAgreementSpinner.getAdapter() == null) {
            SpinnerAdapter2<String> payViewSpinnerAdapter = new SpinnerAdapter2<>(
                    getActivity(), R.layout.cell_simple, paymentAgreementNames(payViews));
            payViewSpinnerAdapter.setDropDownViewResource(R.layout.cell_simple);
            paymentAgreementSpinner.setAdapter(payViewSpinnerAdapter);
        }
        // Defaults are applied only for new documents that have no agreement yet, on the first
        // pass, and only when the caller asks for them.
        if (selectDefault && !listener.isEditMode() && !listener.isHistoryMode() && listener.getDocument().getPaymentAgreement() == null && !populated) {
            Long def = configService.findSettingId("DEFAULT_PAYMENT_AGREEMENT",
                    SessionManager.getInstance().getCurrentUserId());
            // The setting is read as an id: null or -1 selects the dash, -2 defers to the
            // spinner's preselected item, and any other value is matched against agreement ids
            // with a +1 offset.
            if (def == null || def.toString().equals("-1"))
                paymentAgreementSpinner.setSelection(0);
            else if (!def.toString().equals("-2")) {
                for (int i = 0; i < payViews.size(); i++) {
                    Profile payView = payViews.get(i);
                    if (def.equals(payView.getId())) {
                        paymentAgreementSpinner.setSelection(i + 1);
                        break;
                    }
                }
            } else paymentAgreementSpinner.setLoadPreSelectedItem(true);
        }
        // The listener is attached after the default selection and before the existing agreement
        // is reselected.
        paymentAgreementSpinner.setOnItemSelectedListener(createPaymentAgreementListener(payViews));

        // Handle already selected value
        if (listener.getDocument().getPaymentAgreement() != null) {
            for (int i = 0; i < payViews.size(); i++) {
                Profile payView = payViews.get(i);
                // The id of an existing agreement must not be null, because equals is called on
                // it.
                if (listener.getDocument().getPaymentAgreement().getId().equals(payView.getId())) {
                    paymentAgreementSpinner.setSelection(i + 1);
                    break;
                }
            }
        }
    }

    public void setupSalesAreaSpinner() {
        salesAreaSpinner = requireActivity().findViewById(R.id.sales_document_header_sales_area);

        // Set the key for storing selected item
        salesAreaSpinner.setNodeKey("SelectedSalesArea");
        salesAreaSpinner.setSaveSelectedItem(true);
        TextView salesAreaTitle = requireActivity().findViewById(R.id.sales_document_header_sales_area_title);
        // Only the sales areas of the current sales office are listed.
        final List<ContactLink> salesAreas = catalogService.listSalesAreas(SessionManager.getInstance().getCurrentSalesOfficeId());
        ContactLink defaultSalesArea = null;
        // The last active area in the list becomes the fallback default, used by the -3 setting
        // and when the spinner is hidden.
        for (ContactLink tempSalesArea : salesAreas) {
            if (tempSalesArea.isActive())
                defaultSalesArea = tempSalesArea;
        }
        // Boolean.valueOf is true only for the string "true", ignoring case. A missing setting
        // hides the spinner.
        boolean salesAreaVisible = Boolean.valueOf(configService.getSettingString("SalesAreaVisible"));

        if (salesAreaVisible) {
            if (salesAreaSpinner.getAdapter() == null) {
                SpinnerAdapter2<String> brokerSpinnerAdapter = new SpinnerAdapter2<>(getActivity(),
                        R.layout.cell_simple, salesAreaNames(salesAreas));
                brokerSpinnerAdapter.setDropDownViewResource(R.layout.cell_simple_dropdown);
                salesAreaSpinner.setAdapter(brokerSpinnerAdapter);
            }
            salesAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The previous area is read from getSalesDocument(), while the new one is
                    // written through getDocument().
                    ContactLink initial = listener.getSalesDocument().getSalesArea();
                    if (position == 0) listener.getDocument().setSalesArea(null);
                    else listener.getDocument().setSalesArea(salesAreas.get(position - 1));
                    salesAreaSelectCount++;
                    if(salesAreaSelectCount > salesAreaSpinner.getPreLoadSelectItemTimes()) {
                        ContactLink current = listener.getSalesDocument().getSalesArea();
                        // isSalesAreaUnchanged returns true when the ids match, so onHeaderChanged
                        // fires here only when the selected area has a different id, like every
                        // other spinner in this class.
                        if (!isSalesAreaUnchanged(initial, current)) listener.onHeaderChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            if (!listener.isEditMode() && !listener.isHistoryMode() && listener.getDocument().getSalesArea() == null && !populated) {
                Long def = configService.findSettingId("DEFAULT_SALES_AREA",
                        SessionManager.getInstance().getCurrentUserId());
                // Setting codes: null or -1 selects the dash, -2 defers to the spinner's
                // preselected item, -3 selects the active fallback (or the dash if there is none),
                // and any other value is treated as an area id.
                if (def == null || def.toString().equals("-1"))
                    salesAreaSpinner.setSelection(0);
                else if (def.toString().equals("-2"))
                    salesAreaSpinner.setLoadPreSelectedItem(true);
                else if (def.toString().equals("-3"))
                    salesAreaSpinner.setSelection(defaultSalesArea != null ? salesAreas.indexOf(defaultSalesArea) + 1 : 0);
                else selectSalesAreaById(salesAreas, def);
            }
            // To be able to select already selected value
            if (listener.getDocument().getSalesArea() != null)
                selectSalesAreaById(salesAreas, listener.getDocument().getSalesArea().getId());
        } else {
            salesAreaSpinner.setVisibility(View.GONE);
            salesAreaTitle.setVisibility(View.GONE);
            // When the spinner is hidden, new documents still get the active area directly, with
            // no listener involved.
            if (!listener.isEditMode() && !listener.isHistoryMode() && defaultSalesArea != null)
                listener.getDocument().setSalesArea(defaultSalesArea);
        }
    }

    protected void setupSalesTypeSpinner() {
        // Sales types come from the catalog's sales area list that takes no office argument.
        List<SalesArea2> salesTypes = catalogService.listSalesAreas();
        salesTypeSpinner = requireActivity().findViewById(R.id.sales_document_header_sales_type);

        // Set the key for storing selected item
        salesTypeSpinner.setNodeKey("SelectedSalesType");
        salesTypeSpinner.setSaveSelectedItem(true);
        if (salesTypeSpinner.getAdapter() == null) {
            SpinnerAdapter2<String> brokerSpinnerAdapter = new SpinnerAdapter2<>(getActivity(),
                    R.layout.cell_simple, salesTypeNames(salesTypes));
            brokerSpinnerAdapter.setDropDownViewResource(R.layout.cell_simple_dropdown);
            salesTypeSpinner.setAdapter(brokerSpinnerAdapter);
        }
        salesTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SalesArea2 initial = listener.getDocument().getSalesType();
                if (position == 0) listener.getDocument().setSalesType(null);
                else listener.getDocument().setSalesType(salesTypes.get(position - 1));
                salesTypeSelectCount++;
                if (salesTypeSelectCount > salesTypeSpinner.getPreLoadSelectItemTimes()) {
                    SalesArea2 current = listener.getDocument().getSalesType();
                    long cId; long iId;
                    if (initial != null && initial.getId() != null)
                        cId = initial.getId();
                    else cId = 0;

                    if (current != null && current.getId() != null)
                        iId = current.getId();
                    else iId = 0;
                    if (iId != cId) listener.onHeaderChanged();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (!listener.isEditMode() && !listener.isHistoryMode() && listener.getDocument().getSalesType() == null && !populated) {
            Long def = configService.findSettingId("DEFAULT_SALES_TYPE",
                    SessionManager.getInstance().getCurrentUserId());
            // no default in the settings yet: the first sales type (the documents are stored with one)
            if (def == null && !salesTypes.isEmpty())
                salesTypeSpinner.setSelection(1);
            else if (def == null || def.toString().equals("-1"))
                salesTypeSpinner.setSelection(0);
            else if (!def.toString().equals("-2")) {
                for (int i = 0; i < salesTypes.size(); i++) {
                    SalesArea2 salesType = salesTypes.get(i);
                    if (def.equals(salesType.getId())) {
                        salesTypeSpinner.setSelection(i + 1);
                        break;
                    }
                }
            } else salesTypeSpinner.setLoadPreSelectedItem(true);
        }

        // To be able to select already selected value
        if (listener.getDocument().getSalesType() != null) {
            for (int i = 0; i < salesTypes.size(); i++) {
                SalesArea2 salesType = salesTypes.get(i);
                // The id of an existing sales type must not be null, because equals is called on
                // it.
                if (listener.getDocument().getSalesType().getId().equals(salesType.getId())) {
                    salesTypeSpinner.setSelection(i + 1);
                    break;
                }
            }
        }
    }

    private void setupOrderTypeSpinner() {
        Long salesOfficeServerPk = SessionManager.getInstance().getCurrentSalesOfficeId();
        // Order types are the sales office's currencies. The adapter gets a Kotlin list copy of
        // them and has no dash entry, so position p maps to items.get(p).
        List<Order2> items = documentService.listSalesOfficeCurrencies(salesOfficeServerPk);
        orderTypeSpinner = requireActivity().findViewById(R.id.sales_document_header_order_type);
        if (orderTypeSpinner.getAdapter() == null) {
            SpinnerAdapter2<Order2> orderTypeSpinnerAdapter = new SpinnerAdapter2<Order2>(getActivity(), R.layout.cell_simple, CollectionsKt.toList(items));
            orderTypeSpinnerAdapter.setDropDownViewResource(R.layout.cell_simple);
            orderTypeSpinner.setAdapter(orderTypeSpinnerAdapter);
        }
        orderTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Order2 initial = listener.getDocument().getCurrency();
                // Every selection stores a currency, because there is no empty entry to clear it
                // with.
                listener.getDocument().setCurrency(items.get(position));
                orderTypeSelectCount++;
                if (orderTypeSelectCount > orderTypeSpinner.getPreLoadSelectItemTimes()) {
                    Order2 current = listener.getDocument().getCurrency();
                    long cId;
                    long iId;
                    if (initial != null && initial.getId() != null)
                        cId = initial.getId();
                    else cId = 0;

                    if (current != null && current.getId() != null)
                        iId = current.getId();
                    else iId = 0;

                    if (iId != cId) listener.onHeaderChanged();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (listener.getDocument().getCurrency() != null) {
            for (int i = 0; i < items.size(); i++) {
                Order2 current = items.get(i);
                // The id of an existing currency must not be null, because equals is called on it.
                if (listener.getDocument().getCurrency().getId().equals(current.getId())) {
                    orderTypeSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                Order2 item = items.get(i);
                // Select the default order type
                if (Boolean.TRUE.equals(item.getEnabled())) {
                    orderTypeSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Creates the input panel once and refreshes it.
     */
    protected void initSectionHelper() {
        if (sectionHelper == null) {
            // The host activity must be a DrataNoActivity, or this cast fails.
            DrataNoActivity activity = (DrataNoActivity) getActivity();
            sectionHelper = new DrataNoInputPanel(activity, listener);
        }
        // refresh runs on every call, including the first.
        sectionHelper.refresh();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement DrataNoHost. Otherwise attaching fails with a
            // descriptive ClassCastException.
            listener = (DrataNoHost) activity;
        } catch (ClassCastException e) {
            // The cause is not chained, so only the message identifies the failing activity.
            throw new ClassCastException(activity + " must implement DrataNoListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout resource id comes from payerService, so payerService must be set before the
        // view is created.
        rootView = inflater.inflate(payerService.getWarehouseCount(), container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Spinners are set up before fields are hidden, so every spinner that received an adapter
        // in initializeSpinners stays visible.
        initializeSpinners();
        // The field container is the grandparent of the partner spinner, looked up in rootView.
        hideUnfilledFields((ViewGroup) rootView.findViewById(R.id.sales_document_header_partner).getParent().getParent());
    }

    /**
     * A header layout holds the fields of several editors, each a word over its spinner or text: a field that this
     * editor leaves unfilled stays hidden.
     */
    private static void hideUnfilledFields(ViewGroup fields) {
        for (int i = 0; i < fields.getChildCount(); i++) {
            View field = fields.getChildAt(i);
            // A field is a group of exactly two children with a TextView label first. Any other
            // child is left as it is.
            View value = field instanceof ViewGroup && ((ViewGroup) field).getChildCount() == 2
                    && ((ViewGroup) field).getChildAt(0) instanceof TextView ? ((ViewGroup) field).getChildAt(1) : null;
            // Spinners without an adapter are hidden, as are read-only TextViews with empty text.
            // EditTexts and other views keep their visibility.
            if (value instanceof android.widget.Spinner)
                field.setVisibility(((android.widget.Spinner) value).getAdapter() == null ? View.GONE : View.VISIBLE);
            else if (value instanceof TextView && !(value instanceof android.widget.EditText))
                field.setVisibility(((TextView) value).getText().length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In view mode, focus starts on the item total instead of an editable field.
        if (listener.isViewMode()) {
            view.findViewById(R.id.profit_info_item).requestFocus();
        }
        // With FOCUS_BEFORE_DESCENDANTS, the root view takes focus before its children.
        view.setFocusableInTouchMode(true);
        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    String getDescriptionText() {
        // Returns null until setupDescriptionField has assigned descriptionLayout.
        return descriptionLayout != null ? descriptionLayout.getEditText().getText().toString() : null;
    }

    /**
     * There is no dash entry, so names line up with broker positions one to one.
     */
    protected List<String> brokerNames(List<MainBrokerData> brokers) {
        List<String> names = new ArrayList<>();
        for (MainBrokerData tempBroker : brokers) {
            names.add(tempBroker.getName());
        }
        return names;
    }

    protected List<String> payerNames(List<NamedEntry> payers) {
        // The names line up with payer positions one to one, matching the listener's
        // payers.get(position).
        List<String> list = new ArrayList<>();
        for (NamedEntry customer : payers) list.add(customer.getName());
        return list;
    }

    public int getPaymentSelectCount() {
        // Read by the host together with setPaymentSelectCount to manage the payment preload
        // threshold.
        return paymentSelectCount;
    }
}
