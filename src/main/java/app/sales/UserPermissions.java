/*
 * Holds the current user's permission flags for the current sales office and loads them lazily on
 * first use. Every getter calls init while nothing is loaded. init opens a new transaction
 * session, builds the permission and customer lookups over it, fetches the user's records and maps
 * each record's header code onto one flag. A flag keeps its declared starting value, null or
 * false, when no record names it. Six getters also take a customer id and narrow the flag through
 * isRestrictedCustomer, which needs the customer lookup that init creates. reset drops the loaded
 * state so the next getter reloads.
 */
package app.sales;

import app.model2.Account2;

import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.data.UserData;

import app.customer.dao.CustomerDao;
import app.model3.Document2;
import app.service.FlagService;
import app.stock.dao.StockDao;
import app.stock.impl.PermissionDao;
import app.util.SessionManager;
import transaction.TransactionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Each FlagService getter here returns the flag that matches its own name, except isEnabled, which
 * returns canChangeCotrolOfSettlementPeriod.
 */
public class UserPermissions implements FlagService {
    /**
     * Permission record lookup. init creates it over the session of sessionContext and uses it
     * only there, to fetch the user's records.
     */
    private StockDao permissionService;

    /**
     * Customer lookup used by isRestrictedCustomer. It stays null until init gets past the
     * signed-in user check. The customer-scoped getters return early while their flag is null, so
     * they never reach it before it exists.
     */
    private CustomerDao customerFilter;

    /**
     * Transaction manager whose session backs both lookups. init replaces it on every load, and
     * reset leaves it in place.
     */
    private TransactionManager sessionContext;
    /**
     * Most flags start as null, and a getter returns null as-is when no record for that code was
     * loaded. Once init sets a flag it is never null again until reset, because init assigns it
     * from a primitive boolean.
     */
    private Boolean canDeclareCustomer = null;
    private Boolean canEditCustomer = null;
    private Boolean canEditCustomerLocation = null;
    private Boolean canRegisterPelriVo = null;
    private Boolean canViewCustomerAccountInfo = null;
    private Boolean canEnterPriceManually = null;
    private Boolean canViewInventoryRemaining = null;
    private Boolean canViewProductsSellPrice = null;
    private Boolean canViewProductsConsumerPrice = null;
    private Boolean canSetSettlementRespite = null;
    private Boolean canRegisterWasteReturnProduct = null;
    private Boolean canRegisterGoodReturnProduct = null;
    private Boolean canRegisterDocumentForPendingCustomers = null;
    private Boolean canPayReturnInvoiceByCash = null;
    private Boolean canRegisterConsignmentDocument = null;
    private Boolean canRegisterReturnDocumentWithNoReference = null;
    private Boolean canEditContainerPrice = null;
    private Boolean canChangeAdjustment = null;
    private Boolean canCancelInvoice = null;
    private Boolean canDeleteInvoice = null;
    private Boolean canRegisterUnplannedReceipt = null;
    private Boolean canRegisterUnplannedReceiptWithoutBase = null;
    private Boolean canDeliverVehicleRepository = null;
    private Boolean canDeliverWasteVehicleRepository = null;
    private Boolean canChangeProductTrackingFactorPriority = null;
    private Boolean userCanSetFreeProductResult = null;
    private Boolean canCancelSalesAssignment = null;
    private Boolean canRedistributeSalesAssignment = null;
    private Boolean canPartiallyDeliverAssignment = null;
    private Boolean canCloseSalesAssignment = null;
    private Boolean canCancelPelriVo = null;
    private Boolean canReusePelriVo = null;
    private Boolean canCancelColdDefInvoiceAndCancelOrder = null;
    private Boolean canCancelColdDefInvoiceAndReuseOrder = null;
    private Boolean canRedistributeColdDefInvoice = null;
    private Boolean canSharePrintImage = null;
    private Boolean canSaveDocumentWithoutLocation = null;
    private Boolean canSendUnCalculatedOrders = null;
    private Boolean canRegisterCustomerLocation = null;
    private Boolean canSendContainerRepository = null;
    private Boolean canSaveBrokerTimeWithCustomer = null;
    private Boolean canRegisterPelriVoRequestWithoutBase = null;
    private Boolean canRegisterReturnInvoiceWithoutBase = null;
    private Boolean registeringTheReturnedInvoiceBasedOnTheInvoice = null;
    private Boolean canCancelOrder = null;
    private Boolean canDeleteOrder = null;
    private Boolean canRegisterBankAccountForCustomer = null;
    private Boolean canSaveOrdersForCommittableRemainingTrackingFactor = null;
    private Boolean canPrintSalesDocumentInSaveState = null;
    private Boolean canPrintSalesDocumentInSendState = null;
    private Boolean canPrintReceiptPaymentDocument = null;
    private Boolean canPrintReport = null;
    private Boolean canViewProductsQuota = null;
    private Boolean canViewCOACustomers = null;
    private Boolean canSaveRequestForCOACustomers = null;
    /**
     * Widens isRestrictedCustomer. When this is TRUE, customers outside the customer filter also
     * count as allowed; null and false both leave them excluded.
     */
    private Boolean canBehaveMainBrokerCustomersLikeOwnCustomers = null;
    private Boolean canSaveSalesDocumentForCustomerInEditingState = null;
    private Boolean canSaveQuantitativeInvoice = null;
    /**
     * Read by isEnabled; no getter of its own name is defined.
     */
    private Boolean canChangeCotrolOfSettlementPeriod = null;
    private Boolean canKeepProductForReDistributation = null;
    private Boolean registerOrderInLessThanSubmittedTime = null;
    private Boolean canDeleteReturnInvoice = null;
    private Boolean canCancelReturnInvoice = null;
    private Boolean canAttachImageCustomers = null;
    private Boolean canAttachImageSurvey = null;
    private Boolean canModifyInvoice = null;
    private Boolean changedFeeInTorroFen = null;
    private Boolean changedPoliciesInTorroFen = null;
    private Boolean canChangeReductionAmountInEquivalence = null;
    private Boolean canViewCustomersLimitedToTour = null;
    private Boolean canOnlyReceiptAutomaticallyInGroup = null;
    private Boolean canSetDifferentSettlementMethodFromSourceDoc = null;
    private Boolean canCancelSaleRequestAssignment = null;
    private Boolean canRedistributeSaleRequestAssignment = null;
    private Boolean canPartiallyDeliverSaleRequestAssignment = null;
    private Boolean canCloseSaleRequestAssignment = null;
    /**
     * Starts at false rather than null, as do the three flags declared after it that also start at
     * false. Its getter therefore never returns null, and reset puts false back.
     */
    private Boolean abilityToDeleteReceiptsSentToTheServer = false;
    private Boolean canPrintSalesRequestAndOrder = null;
    private Boolean canUseUnexecutedOrderingActivityReasonsWithoutReference = false;
    private Boolean registerSettlementRespiteRequest = false;
    private Boolean requirementToUseAISuggestionsInSalesRequests = false;
    /**
     * Becomes true only at the end of a load that found a signed-in user, even when the record
     * lookup failed. A failed lookup is therefore not retried until reset. With no signed-in user
     * it stays false, so the next getter tries again.
     */
    private boolean isInited = false;

    /**
     * Leaves both lookups and the session unset. Nothing is loaded until the first getter call or
     * an explicit init call.
     */
    public UserPermissions() {
    }

    // null represents Not Restricted. return true if the id is available to calling user,
    // i.e. if the customer belongs to the calling user or main broker customers
    // are treated like own customers
    private boolean isRestrictedCustomer(Long customerId) {
        // A null id skips the lookup and returns true. The customer-scoped getters then return
        // their flag unchanged.
        if (customerId == null)
            return true;

        // Runs a fresh lookup on every call, because this class keeps no cache of results. It
        // needs customerFilter, which init creates.
        boolean myCustomer = customerFilter.existsById(customerId);
        // Example: if id 42 is absent from the filter, the result is false unless
        // canBehaveMainBrokerCustomersLikeOwnCustomers is TRUE. Boolean.TRUE.equals treats a null
        // flag as false without unboxing it.
        return myCustomer || (!myCustomer && Boolean.TRUE.equals(canBehaveMainBrokerCustomersLikeOwnCustomers));
    }

    /**
     * Each getter first loads the flags if needed. When no user is signed in, the load does
     * nothing and the getter returns the declared starting value, here null.
     */
    @Override
    public Boolean getCanCancelColdDefInvoiceAndReuseOrder() {
        if (!isInited)
            init();
        return canCancelColdDefInvoiceAndReuseOrder;
    }

    /**
     * Set only by records whose header code is CanDeliverVehicleRepository. The waste variant has
     * its own code and flag.
     */
    @Override
    public Boolean getCanDeliverVehicleRepository() {
        if (!isInited)
            init();
        return canDeliverVehicleRepository;
    }

    /**
     * Kept apart from the good-return flag. Each has its own header code, so a record granting one
     * leaves the other at null.
     */
    @Override
    public Boolean getCanRegisterWasteReturnProduct() {
        if (!isInited)
            init();
        return canRegisterWasteReturnProduct;
    }

    /**
     * Callers get null, not false, when no record named CanEditContainerPrice was loaded.
     */
    @Override
    public Boolean getCanEditContainerPrice() {
        if (!isInited)
            init();
        return canEditContainerPrice;
    }

    /**
     * Flag and header code share the name RegisteringTheReturnedInvoiceBasedOnTheInvoice, without
     * the can prefix most codes carry.
     */
    @Override
    public Boolean getRegisteringTheReturnedInvoiceBasedOnTheInvoice() {
        if (!isInited)
            init();
        return registeringTheReturnedInvoiceBasedOnTheInvoice;
    }

    /**
     * The header code is matched exactly, spelling included. A stored record must carry
     * CanKeepProductForReDistributation character for character to set this flag.
     */
    @Override
    public Boolean getCanKeepProductForReDistributation() {
        if (!isInited)
            init();
        return canKeepProductForReDistributation;
    }

    /**
     * Independent of the reuse-order variant below. The two codes set two different flags.
     */
    @Override
    public Boolean getCanCancelColdDefInvoiceAndCancelOrder() {
        if (!isInited)
            init();
        return canCancelColdDefInvoiceAndCancelOrder;
    }

    /**
     * Returns null before any load, or when the current user's records hold no CanRegisterPelriVo
     * entry.
     */
    @Override
    public Boolean getCanRegisterPelriVo() {
        if (!isInited)
            init();
        return canRegisterPelriVo;
    }

    @Override
    public Boolean getCanPayReturnInvoiceByCash() {
        if (!isInited)
            init();
        return canPayReturnInvoiceByCash;
    }

    @Override
    public Boolean getCanReusePelriVo() {
        if (!isInited)
            init();
        return canReusePelriVo;
    }

    /**
     * Like most flags here, three states reach the caller: true, false, or null when no record set
     * it.
     */
    @Override
    public Boolean getCanRegisterConsignmentDocument() {
        if (!isInited)
            init();
        return canRegisterConsignmentDocument;
    }

    /**
     * When no record set the flag, it returns null untouched, so isRestrictedCustomer never runs
     * before customerFilter exists. Otherwise it ANDs customer access with the flag, and the
     * lookup runs first. Flag true and a null id give true. Flag true and a customer outside the
     * filter give false unless main broker customers count as own. Flag false gives false either
     * way.
     */
    @Override
    public Boolean getCanRegisterCustomerLocation(Long customerId) {
        if (!isInited)
            init();
        if (canRegisterCustomerLocation == null)
            return canRegisterCustomerLocation;
        // The flag is unboxed here, which is only reached once the null case above has returned.
        return isRestrictedCustomer(customerId) && canRegisterCustomerLocation;
    }

    /**
     * Returns the value from the CanCancelInvoice record. Deleting an invoice is governed by a
     * separate flag, canDeleteInvoice.
     */
    @Override
    public Boolean getCanCancelInvoice() {
        if (!isInited)
            init();
        return canCancelInvoice;
    }

    /**
     * Separate from canRegisterReturnDocumentWithNoReference. Each has its own code, and one does
     * not imply the other.
     */
    @Override
    public Boolean getCanRegisterReturnInvoiceWithoutBase() {
        if (!isInited)
            init();
        return canRegisterReturnInvoiceWithoutBase;
    }

    @Override
    public Boolean getCanSendUnCalculatedOrders() {
        if (!isInited)
            init();
        return canSendUnCalculatedOrders;
    }

    @Override
    public Boolean getCanViewInventoryRemaining() {
        if (!isInited)
            init();
        return canViewInventoryRemaining;
    }

    /**
     * Flag and code share the name RegisterOrderInLessThanSubmittedTime.
     */
    @Override
    public Boolean getRegisterOrderInLessThanSubmittedTime() {
        if (!isInited)
            init();
        return registerOrderInLessThanSubmittedTime;
    }

    @Override
    public Boolean getCanViewProductsSellPrice() {
        if (!isInited)
            init();
        return canViewProductsSellPrice;
    }

    /**
     * Never null, because the flag starts at false and init only assigns primitive values to it.
     */
    @Override
    public Boolean getAbilityToDeleteReceiptsSentToTheServer() {
        if (!isInited)
            init();
        return abilityToDeleteReceiptsSentToTheServer;
    }

    /**
     * Set from the CanViewCustomersLimitedToTour record. Nothing else in this class reads it.
     */
    @Override
    public Boolean getCanViewCustomersLimitedToTour() {
        if (!isInited)
            init();
        return canViewCustomersLimitedToTour;
    }

    @Override
    public Boolean getCanCancelSaleRequestAssignment() {
        if (!isInited)
            init();
        return canCancelSaleRequestAssignment;
    }

    /**
     * Governs the without-base case only. The plain unplanned-receipt permission is a separate
     * flag.
     */
    @Override
    public Boolean getCanRegisterUnplannedReceiptWithoutBase() {
        if (!isInited)
            init();
        return canRegisterUnplannedReceiptWithoutBase;
    }

    /**
     * Returns canChangeCotrolOfSettlementPeriod, which the CanChangeCotrolOfSettlementPeriod code
     * sets. There is no enabled flag of its own.
     */
    @Override
    public Boolean isEnabled() {
        if (!isInited)
            init();
        return canChangeCotrolOfSettlementPeriod;
    }

    /**
     * Set from the ChangedFeeInTorroFen code. Its sibling for policies has its own code.
     */
    @Override
    public Boolean getChangedFeeInTorroFen() {
        if (!isInited)
            init();
        return changedFeeInTorroFen;
    }

    @Override
    public Boolean getCanOnlyReceiptAutomaticallyInGroup() {
        if (!isInited)
            init();
        return canOnlyReceiptAutomaticallyInGroup;
    }

    /**
     * Only reports the flag. Customer-scoped getters do not consult it, and it does not widen
     * isRestrictedCustomer.
     */
    @Override
    public Boolean getCanViewCOACustomers() {
        if (!isInited)
            init();
        return canViewCOACustomers;
    }
    /**
     * Separate from canRegisterPelriVo. A user may hold one without the other.
     */
    @Override
    public Boolean getCanRegisterPelriVoRequestWithoutBase() {
        if (!isInited)
            init();
        return canRegisterPelriVoRequestWithoutBase;
    }

    @Override
    public Boolean getCanCancelOrder() {
        if (!isInited)
            init();
        return canCancelOrder;
    }

    /**
     * Starts at false like the other three flags reset to false, so callers never see null here.
     */
    @Override
    public Boolean getRequirementToUseAISuggestionsInSalesRequests() {
        if (!isInited)
            init();
        return requirementToUseAISuggestionsInSalesRequests;
    }

    @Override
    public Boolean getCanCloseSaleRequestAssignment() {
        if (!isInited)
            init();
        return canCloseSaleRequestAssignment;
    }

    /**
     * Returns null, not false, until a CanRegisterDocumentForPendingCustomers record is loaded.
     */
    @Override
    public Boolean getCanRegisterDocumentForPendingCustomers() {
        if (!isInited)
            init();
        return canRegisterDocumentForPendingCustomers;
    }

    @Override
    public Boolean getCanChangeAdjustment() {
        if (!isInited)
            init();
        return canChangeAdjustment;
    }

    @Override
    public Boolean getCanAttachImageCustomers() {
        if (!isInited)
            init();
        return canAttachImageCustomers;
    }

    @Override
    public Boolean getCanSaveDocumentWithoutLocation() {
        if (!isInited)
            init();
        return canSaveDocumentWithoutLocation;
    }

    /**
     * Printing in the save state is a separate flag with its own code.
     */
    @Override
    public Boolean getCanPrintSalesDocumentInSendState() {
        if (!isInited)
            init();
        return canPrintSalesDocumentInSendState;
    }

    @Override
    public Boolean getCanModifyInvoice() {
        if (!isInited)
            init();
        return canModifyInvoice;
    }

    /**
     * Same null pass-through and customer narrowing as getCanRegisterCustomerLocation. A customer
     * in the filter with the flag true gives true.
     */
    @Override
    public Boolean getCanRegisterBankAccountForCustomer(Long customerId) {
        if (!isInited)
            init();
        if (canRegisterBankAccountForCustomer == null)
            return canRegisterBankAccountForCustomer;
        return isRestrictedCustomer(customerId) && canRegisterBankAccountForCustomer;
    }

    @Override
    public Boolean getCanSetSettlementRespite() {
        if (!isInited)
            init();
        return canSetSettlementRespite;
    }

    /**
     * Covers sales assignments. The sale-request assignment permissions use separate codes and
     * flags.
     */
    @Override
    public Boolean getCanCloseSalesAssignment() {
        if (!isInited)
            init();
        return canCloseSalesAssignment;
    }

    @Override
    public Boolean getCanRedistributeSaleRequestAssignment() {
        if (!isInited)
            init();
        return canRedistributeSaleRequestAssignment;
    }

    /**
     * Set only from the CanPrintReport record. Receipt payment printing is its own flag.
     */
    @Override
    public Boolean getCanPrintReport() {
        if (!isInited)
            init();
        return canPrintReport;
    }

    @Override
    public Boolean getCanRedistributeSalesAssignment() {
        if (!isInited)
            init();
        return canRedistributeSalesAssignment;
    }

    /**
     * Null pass-through, then customer narrowing. Example: flag true, customer not in the filter
     * and the main broker flag false give false, while a null id gives true.
     */
    @Override
    public Boolean getCanEditCustomerLocation(Long customerId) {
        if (!isInited)
            init();
        if (canEditCustomerLocation == null)
            return canEditCustomerLocation;
        return isRestrictedCustomer(customerId) && canEditCustomerLocation;
    }

    /**
     * Set from the long code CanSaveOrdersForCommittableRemainingTrackingFactor, which must match
     * exactly.
     */
    @Override
    public Boolean getCanSaveOrdersForCommittableRemainingTrackingFactor() {
        if (!isInited)
            init();
        return canSaveOrdersForCommittableRemainingTrackingFactor;
    }
    @Override
    public Boolean getCanAttachImageSurvey() {
        if (!isInited)
            init();
        return canAttachImageSurvey;
    }

    @Override
    public Boolean getCanDeleteOrder() {
        if (!isInited)
            init();
        return canDeleteOrder;
    }

    @Override
    public Boolean getCanPrintSalesDocumentInSaveState() {
        if (!isInited)
            init();
        return canPrintSalesDocumentInSaveState;
    }

    /**
     * Set only by CanRedistributeColdDefInvoice, independent of the two cold-def cancel flags.
     */
    @Override
    public Boolean getCanRedistributeColdDefInvoice() {
        if (!isInited)
            init();
        return canRedistributeColdDefInvoice;
    }

    /**
     * Loads flags for the signed-in user and current sales office. A second call while loaded
     * applies the records again over current values without clearing them. A code removed from the
     * records keeps its old value until reset restores starting values.
     */
    @Override
    public void init() {
        // With no signed-in user there is nothing to load. It returns before any session is
        // created and leaves isInited false, so a later getter retries.
        UserData userInfo = SessionManager.getInstance().getCurrentUser();
        if (null == userInfo)
            return;
        // The current sales office and the user id together select which records apply.
        Account2 cyvoTro = SessionManager.getInstance().getCurrentSalesOffice();
        // Each load opens a new transaction manager and builds both lookups on its session,
        // replacing any from an earlier load.
        sessionContext = new TransactionManager();
        permissionService = new PermissionDao(sessionContext.getSession());
        // Fully qualified because this class is a different type from the imported one of the same
        // simple name.
        customerFilter = new app.customer.CustomerDao(sessionContext.getSession());

        // Starts empty, so a FinderException leaves zero records. The loop then does nothing,
        // every flag keeps its starting value, and the load still counts as done.
        List<Document2> lst = new ArrayList<>();
        try {
            // Records for this user id and sales office id; each carries a header code and a flag.
            lst = permissionService.findStockMovements(userInfo.getId(), cyvoTro.getId());
        } catch (FinderException ignored) {
        }
        // Records are applied in list order. With two records for the same code, the later one
        // decides the flag.
        for (Document2 stockMovement : lst) {
            // Unboxed to a primitive before the switch, so any flag assigned below becomes
            // non-null.
            boolean b = stockMovement.getInfo().isFlag();
            // Codes are compared as exact, case-sensitive strings. A code with no matching case
            // goes to default and changes nothing.
            switch (stockMovement.getHeaderCode()) {
                case "CanDeclareCustomer":
                    canDeclareCustomer = b;
                    break;
                case "CanEditCustomer":
                    canEditCustomer = b;
                    break;
                case "CanEditCustomerLocation":
                    canEditCustomerLocation = b;
                    break;
                case "CanRegisterPelriVo":
                    canRegisterPelriVo = b;
                    break;
                case "CanViewCustomerAccountInfo":
                    canViewCustomerAccountInfo = b;
                    break;
                case "CanEnterPriceManually":
                    canEnterPriceManually = b;
                    break;
                case "CanViewInventoryRemaining":
                    canViewInventoryRemaining = b;
                    break;
                case "CanViewProductsSellPrice":
                    canViewProductsSellPrice = b;
                    break;
                case "CanViewProductsConsumerPrice":
                    canViewProductsConsumerPrice = b;
                    break;
                case "CanSetSettlementRespite":
                    canSetSettlementRespite = b;
                    break;
                case "CanRegisterWasteReturnProduct":
                    canRegisterWasteReturnProduct = b;
                    break;
                case "CanRegisterGoodReturnProduct":
                    canRegisterGoodReturnProduct = b;
                    break;
                case "CanRegisterDocumentForPendingCustomers":
                    canRegisterDocumentForPendingCustomers = b;
                    break;
                case "CanPayReturnInvoiceByCash":
                    canPayReturnInvoiceByCash = b;
                    break;
                case "CanRegisterConsignmentDocument":
                    canRegisterConsignmentDocument = b;
                    break;
                case "CanRegisterReturnDocumentWithNoReference":
                    canRegisterReturnDocumentWithNoReference = b;
                    break;
                case "CanEditContainerPrice":
                    canEditContainerPrice = b;
                    break;
                case "CanChangeAdjustment":
                    canChangeAdjustment = b;
                    break;
                case "CanCancelInvoice":
                    canCancelInvoice = b;
                    break;
                case "CanRegisterUnplannedReceipt":
                    canRegisterUnplannedReceipt = b;
                    break;
                case "CanRegisterUnplannedReceiptWithoutBase":
                    canRegisterUnplannedReceiptWithoutBase = b;
                    break;
                case "CanDeliverVehicleRepository":
                    canDeliverVehicleRepository = b;
                    break;
                case "CanDeliverWasteVehicleRepository":
                    canDeliverWasteVehicleRepository = b;
                    break;
                case "CanChangeProductTrackingFactorPriority":
                    canChangeProductTrackingFactorPriority = b;
                    break;
                case "UserCanSetFreeProductResult":
                    userCanSetFreeProductResult = b;
                    break;
                case "CanCancelSalesAssignment":
                    canCancelSalesAssignment = b;
                    break;
                case "CanRedistributeSalesAssignment":
                    canRedistributeSalesAssignment = b;
                    break;
                case "CanPartiallyDeliverAssignment":
                    canPartiallyDeliverAssignment = b;
                    break;
                case "CanCloseSalesAssignment":
                    canCloseSalesAssignment = b;
                    break;
                case "CanCancelPelriVo":
                    canCancelPelriVo = b;
                    break;
                case "CanReusePelriVo":
                    canReusePelriVo = b;
                    break;
                case "CanCancelColdDefInvoiceAndCancelOrder":
                    canCancelColdDefInvoiceAndCancelOrder = b;
                    break;
                case "CanCancelColdDefInvoiceAndReuseOrder":
                    canCancelColdDefInvoiceAndReuseOrder = b;
                    break;
                case "CanRedistributeColdDefInvoice":
                    canRedistributeColdDefInvoice = b;
                    break;
                case "CanSharePrintImage":
                    canSharePrintImage = b;
                    break;
                case "CanSaveDocumentWithoutLocation":
                    canSaveDocumentWithoutLocation = b;
                    break;
                case "CanSendUnCalculatedOrders":
                    canSendUnCalculatedOrders = b;
                    break;
                case "CanRegisterCustomerLocation":
                    canRegisterCustomerLocation = b;
                    break;
                case "CanSendContainerRepository":
                    canSendContainerRepository = b;
                    break;
                case "CanSaveBrokerTimeWithCustomer":
                    canSaveBrokerTimeWithCustomer = b;
                    break;
                case "CanRegisterPelriVoRequestWithoutBase":
                    canRegisterPelriVoRequestWithoutBase = b;
                    break;
                case "CanRegisterReturnInvoiceWithoutBase":
                    canRegisterReturnInvoiceWithoutBase = b;
                    break;
                case "RegisteringTheReturnedInvoiceBasedOnTheInvoice":
                    registeringTheReturnedInvoiceBasedOnTheInvoice = b;
                    break;
                case "CanCancelOrder":
                    canCancelOrder = b;
                    break;
                case "CanDeleteOrder":
                    canDeleteOrder = b;
                    break;
                case "CanRegisterBankAccountForCustomer":
                    canRegisterBankAccountForCustomer = b;
                    break;
                case "CanSaveOrdersForCommittableRemainingTrackingFactor":
                    canSaveOrdersForCommittableRemainingTrackingFactor = b;
                    break;
                case "CanPrintSalesDocumentInSaveState":
                    canPrintSalesDocumentInSaveState = b;
                    break;
                case "CanPrintSalesDocumentInSendState":
                    canPrintSalesDocumentInSendState = b;
                    break;
                case "CanPrintReceiptPaymentDocument":
                    canPrintReceiptPaymentDocument = b;
                    break;
                case "CanPrintReport":
                    canPrintReport = b;
                    break;
                case "CanViewProductsQuota":
                    canViewProductsQuota = b;
                    break;
                case "CanViewCOACustomers":
                    canViewCOACustomers = b;
                    break;
                case "CanSaveRequestForCOACustomers":
                    canSaveRequestForCOACustomers = b;
                    break;
                // Matched on this exact label, spelled Custoemrs, while the field reads Customers.
                // Changing either the label or the stored code breaks the link to the flag that
                // widens isRestrictedCustomer.
                case "CanBehaveMainBrokerCustoemrsLikeOwnCustomers":
                    canBehaveMainBrokerCustomersLikeOwnCustomers = b;
                    break;
                case "CanSaveSalesDocumentForCustomerInEditingState":
                    canSaveSalesDocumentForCustomerInEditingState = b;
                    break;
                case "CanSaveQuantitativeInvoice":
                    canSaveQuantitativeInvoice = b;
                    break;
                // This code feeds isEnabled, not a same-named getter.
                case "CanChangeCotrolOfSettlementPeriod":
                    canChangeCotrolOfSettlementPeriod = b;
                    break;
                case "CanKeepProductForReDistributation":
                    canKeepProductForReDistributation = b;
                    break;
                case "RegisterOrderInLessThanSubmittedTime":
                    registerOrderInLessThanSubmittedTime = b;
                    break;
                case "CanDeleteReturnInvoice":
                    canDeleteReturnInvoice = b;
                    break;
                case "CanCancelReturnInvoice":
                    canCancelReturnInvoice = b;
                    break;
                case "CanAttachImageCustomers":
                    canAttachImageCustomers = b;
                    break;
                case "CanAttachImageSurvey":
                    canAttachImageSurvey = b;
                    break;
                case "CanModifyInvoice":
                    canModifyInvoice = b;
                    break;
                case "ChangedFeeInTorroFen":
                    changedFeeInTorroFen = b;
                    break;
                case "ChangedPoliciesInTorroFen":
                    changedPoliciesInTorroFen = b;
                    break;
                case "CanChangeReductionAmountInEquivalence":
                    canChangeReductionAmountInEquivalence = b;
                    break;
                case "CanViewCustomersLimitedToTour":
                    canViewCustomersLimitedToTour = b;
                    break;
                case "CanOnlyReceiptAutomaticallyInGroup":
                    canOnlyReceiptAutomaticallyInGroup = b;
                    break;
                case "CanSetDifferentSettlementMethodFromSourceDoc":
                    canSetDifferentSettlementMethodFromSourceDoc = b;
                    break;
                case "CanCancelSaleRequestAssignment":
                    canCancelSaleRequestAssignment = b;
                    break;
                case "CanRedistributeSaleRequestAssignment":
                    canRedistributeSaleRequestAssignment = b;
                    break;
                case "CanPartiallyDeliverSaleRequestAssignment":
                    canPartiallyDeliverSaleRequestAssignment = b;
                    break;
                case "CanCloseSaleRequestAssignment":
                    canCloseSaleRequestAssignment = b;
                    break;
                // One of the four flags that start at false. A record here may set it to true or
                // back to false.
                case "AbilityToDeleteReceiptsSentToTheServer":
                    abilityToDeleteReceiptsSentToTheServer = b;
                    break;
                case "CanPrintSalesRequestAndOrder":
                    canPrintSalesRequestAndOrder = b;
                    break;
                case "CanUseUnexecutedOrderingActivityReasonsWithoutReference":
                    canUseUnexecutedOrderingActivityReasonsWithoutReference = b;
                    break;
                case "RegisterSettlementRespiteRequest":
                    registerSettlementRespiteRequest = b;
                    break;
                case "RequirementToUseAISuggestionsInSalesRequests":
                    requirementToUseAISuggestionsInSalesRequests = b;
                    break;
                // Unknown codes fall through silently. Records for permissions this class does not
                // track are ignored.
                default:
            }
        }
        // Reached only after every record is applied. An exception thrown while creating the
        // session or lookups leaves isInited false.
        isInited = true;
    }

    /**
     * Covers sales assignments. The sale-request variant reads
     * canPartiallyDeliverSaleRequestAssignment.
     */
    @Override
    public Boolean getCanPartiallyDeliverAssignment() {
        if (!isInited)
            init();
        return canPartiallyDeliverAssignment;
    }

    /**
     * Not customer-scoped, unlike the edit-customer getter, so no id is checked.
     */
    @Override
    public Boolean getCanDeclareCustomer() {
        if (!isInited)
            init();

        return canDeclareCustomer;
    }

    @Override
    public Boolean getCanChangeReductionAmountInEquivalence() {
        if (!isInited)
            init();
        return canChangeReductionAmountInEquivalence;
    }

    /**
     * Never null: it starts at false and returns false until a RegisterSettlementRespiteRequest
     * record says otherwise.
     */
    @Override
    public Boolean getRegisterSettlementRespiteRequest() {
        if (!isInited)
            init();

        return registerSettlementRespiteRequest;
    }

    @Override
    public Boolean getCanDeleteInvoice() {
        if (!isInited)
            init();
        return canDeleteInvoice;
    }

    /**
     * The without-base variant has its own getter and code.
     */
    @Override
    public Boolean getCanRegisterUnplannedReceipt() {
        if (!isInited)
            init();
        return canRegisterUnplannedReceipt;
    }

    @Override
    public Boolean getCanSaveQuantitativeInvoice() {
        if (!isInited)
            init();
        return canSaveQuantitativeInvoice;
    }

    @Override
    public Boolean getCanCancelSalesAssignment() {
        if (!isInited)
            init();
        return canCancelSalesAssignment;
    }

    @Override
    public Boolean getCanRegisterGoodReturnProduct() {
        if (!isInited)
            init();
        return canRegisterGoodReturnProduct;
    }

    /**
     * Set by CanSaveRequestForCOACustomers. Viewing those customers is a separate flag.
     */
    @Override
    public Boolean getCanSaveRequestForCOACustomers() {
        if (!isInited)
            init();
        return canSaveRequestForCOACustomers;
    }

    @Override
    public Boolean getCanDeliverWasteVehicleRepository() {
        if (!isInited)
            init();
        return canDeliverWasteVehicleRepository;
    }

    @Override
    public Boolean getCanSendContainerRepository() {
        if (!isInited)
            init();
        return canSendContainerRepository;
    }

    @Override
    public Boolean getCanViewProductsQuota() {
        if (!isInited)
            init();
        return canViewProductsQuota;
    }

    /**
     * Null pass-through, then customer narrowing. Flag true with a null id gives true; flag true
     * with an own customer gives true; flag false always gives false.
     */
    @Override
    public Boolean getCanViewCustomerAccountInfo(Long customerId) {
        if (!isInited)
            init();
        if (canViewCustomerAccountInfo == null)
            return canViewCustomerAccountInfo;
        return isRestrictedCustomer(customerId) && canViewCustomerAccountInfo;
    }

    @Override
    public Boolean getCanCancelPelriVo() {
        if (!isInited)
            init();
        return canCancelPelriVo;
    }

    @Override
    public Boolean getCanSetDifferentSettlementMethodFromSourceDoc() {
        if (!isInited)
            init();
        return canSetDifferentSettlementMethodFromSourceDoc;
    }

    /**
     * Clears the loaded marker and returns every flag to its initial value, so a code missing from
     * the next load keeps that initial value.
     */
    @Override
    public void reset() {
        // Chained assignments set every flag on each line to null, its declared starting value.
        canDeclareCustomer = canEditCustomer = canEditCustomerLocation = canRegisterPelriVo = null;
        canViewCustomerAccountInfo = canEnterPriceManually = canViewInventoryRemaining = null;
        canViewProductsSellPrice = canViewProductsConsumerPrice = canSetSettlementRespite = null;
        canRegisterWasteReturnProduct = canRegisterGoodReturnProduct = null;
        canRegisterDocumentForPendingCustomers = canPayReturnInvoiceByCash = null;
        canRegisterConsignmentDocument = canRegisterReturnDocumentWithNoReference = null;
        canEditContainerPrice = canChangeAdjustment = canCancelInvoice = canDeleteInvoice = null;
        canRegisterUnplannedReceipt = canRegisterUnplannedReceiptWithoutBase = null;
        canDeliverVehicleRepository = canDeliverWasteVehicleRepository = null;
        canChangeProductTrackingFactorPriority = userCanSetFreeProductResult = null;
        canCancelSalesAssignment = canRedistributeSalesAssignment = null;
        canPartiallyDeliverAssignment = canCloseSalesAssignment = null;
        canCancelPelriVo = canReusePelriVo = null;
        canCancelColdDefInvoiceAndCancelOrder = canCancelColdDefInvoiceAndReuseOrder = null;
        canRedistributeColdDefInvoice = canSharePrintImage = canSaveDocumentWithoutLocation = null;
        canSendUnCalculatedOrders = canRegisterCustomerLocation = canSendContainerRepository = null;
        canSaveBrokerTimeWithCustomer = canRegisterPelriVoRequestWithoutBase = null;
        canRegisterReturnInvoiceWithoutBase = registeringTheReturnedInvoiceBasedOnTheInvoice = null;
        canCancelOrder = canDeleteOrder = canRegisterBankAccountForCustomer = null;
        canSaveOrdersForCommittableRemainingTrackingFactor = null;
        canPrintSalesDocumentInSaveState = canPrintSalesDocumentInSendState = null;
        canPrintReceiptPaymentDocument = canPrintReport = canViewProductsQuota = null;
        canViewCOACustomers = canSaveRequestForCOACustomers = null;
        canBehaveMainBrokerCustomersLikeOwnCustomers = null;
        canSaveSalesDocumentForCustomerInEditingState = canSaveQuantitativeInvoice = null;
        canChangeCotrolOfSettlementPeriod = canKeepProductForReDistributation = null;
        registerOrderInLessThanSubmittedTime = canDeleteReturnInvoice = canCancelReturnInvoice = null;
        canAttachImageCustomers = canAttachImageSurvey = canModifyInvoice = null;
        changedFeeInTorroFen = changedPoliciesInTorroFen = null;
        canChangeReductionAmountInEquivalence = canViewCustomersLimitedToTour = null;
        canOnlyReceiptAutomaticallyInGroup = canSetDifferentSettlementMethodFromSourceDoc = null;
        canCancelSaleRequestAssignment = canRedistributeSaleRequestAssignment = null;
        canPartiallyDeliverSaleRequestAssignment = canCloseSaleRequestAssignment = null;
        canPrintSalesRequestAndOrder = null;
        // These four return to false, matching their declarations, so their getters stay non-null
        // after reset.
        abilityToDeleteReceiptsSentToTheServer = false;
        canUseUnexecutedOrderingActivityReasonsWithoutReference = false;
        registerSettlementRespiteRequest = false;
        requirementToUseAISuggestionsInSalesRequests = false;
        // Cleared last. The next getter runs init, which builds a new session and new lookups.
        isInited = false;
    }

    @Override
    public Boolean getCanChangeProductTrackingFactorPriority() {
        if (!isInited)
            init();
        return canChangeProductTrackingFactorPriority;
    }

    /**
     * Counterpart to getCanPartiallyDeliverAssignment for sale-request assignments, with its own
     * code.
     */
    @Override
    public Boolean getCanPartiallyDeliverSaleRequestAssignment() {
        if (!isInited)
            init();
        return canPartiallyDeliverSaleRequestAssignment;
    }

    @Override
    public Boolean getCanViewProductsConsumerPrice() {
        if (!isInited)
            init();
        return canViewProductsConsumerPrice;
    }

    /**
     * Set from CanPrintSalesRequestAndOrder. Unlike the four flags that start at false, it starts
     * at null.
     */
    @Override
    public Boolean getCanPrintSalesRequestAndOrder() {
        if (!isInited)
            init();
        return canPrintSalesRequestAndOrder;
    }

    @Override
    public Boolean getCanSaveSalesDocumentForCustomerInEditingState() {
        if (!isInited)
            init();
        return canSaveSalesDocumentForCustomerInEditingState;
    }

    /**
     * Returns null until a CanEnterPriceManually record is loaded.
     */
    @Override
    public Boolean getCanEnterPriceManually() {
        if (!isInited)
            init();
        return canEnterPriceManually;
    }

    @Override
    public Boolean getCanSharePrintImage() {
        if (!isInited)
            init();
        return canSharePrintImage;
    }

    /**
     * Null pass-through, then customer narrowing, as in the other customer-scoped getters. A
     * customer outside the filter gets false unless main broker customers are treated as own.
     */
    @Override
    public Boolean getCanEditCustomer(Long customerId) {
        if (!isInited)
            init();
        if (canEditCustomer == null)
            return canEditCustomer;
        return isRestrictedCustomer(customerId) && canEditCustomer;
    }

    @Override
    public Boolean getCanDeleteReturnInvoice() {
        if (!isInited)
            init();
        return canDeleteReturnInvoice;
    }

    @Override
    public Boolean getCanPrintReceiptPaymentDocument() {
        if (!isInited)
            init();
        return canPrintReceiptPaymentDocument;
    }

    @Override
    public Boolean getCanCancelReturnInvoice() {
        if (!isInited)
            init();
        return canCancelReturnInvoice;
    }

    /**
     * Set from the ChangedPoliciesInTorroFen code, separate from the fee flag.
     */
    @Override
    public Boolean getChangedPoliciesInTorroFen() {
        if (!isInited)
            init();
        return changedPoliciesInTorroFen;
    }

    /**
     * Never null: it starts at false and reset restores false.
     */
    @Override
    public Boolean getCanUseUnexecutedOrderingActivityReasonsWithoutReference() {
        if (!isInited)
            init();
        return canUseUnexecutedOrderingActivityReasonsWithoutReference;
    }

    /**
     * Flag and code share the name UserCanSetFreeProductResult, with the User prefix kept.
     */
    @Override
    public Boolean getUserCanSetFreeProductResult() {
        if (!isInited)
            init();
        return userCanSetFreeProductResult;
    }

    /**
     * Independent of canRegisterReturnInvoiceWithoutBase. Each is set by its own code.
     */
    @Override
    public Boolean getCanRegisterReturnDocumentWithNoReference() {
        if (!isInited)
            init();
        return canRegisterReturnDocumentWithNoReference;
    }

    /**
     * Null pass-through, then customer narrowing. With the flag true and customer 7 in the filter
     * the result is true; with 7 absent and main broker customers not treated as own it is false.
     */
    @Override
    public Boolean getCanSaveBrokerTimeWithCustomer(Long customerId) {
        if (!isInited)
            init();
        if (canSaveBrokerTimeWithCustomer == null)
            return canSaveBrokerTimeWithCustomer;
        return isRestrictedCustomer(customerId) && canSaveBrokerTimeWithCustomer;
    }
}
