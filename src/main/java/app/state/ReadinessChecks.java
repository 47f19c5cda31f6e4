/*
 * Static permission checks over one shared FlagService. Most public methods read a single Boolean
 * flag, some keyed by a customer id, and pass it through unboxOrFalse, so an unset (null) flag
 * counts as not permitted. allReady initializes the store and confirms that a fixed set of flags
 * is non-null; if any is missing, it resets the store and returns false. resetState exposes the
 * same reset. isSendReminderEnabled reads a per-user setting from the settings service instead of
 * the flag store.
 */
package app.state;

import app.sales.ServiceLocator;
import app.service.FlagService;
import app.ui.helpers.AppUtils;

public class ReadinessChecks {
    /**
     * Fetched once when the class is initialized. Every method, including allReady and resetState,
     * works on this same instance.
     */
    private static FlagService store = ServiceLocator.getFlagService();

    /**
     * The flag is keyed by customer id; allReady only probes it with a null id.
     */
    public static boolean canSetLocation(Long id) {
        return unboxOrFalse(store.getCanRegisterCustomerLocation(id));
    }

    /**
     * Turns a missing flag into a denial: null → false, TRUE → true, FALSE → false.
     */
    private static boolean unboxOrFalse(Boolean value) {
        return value != null ? value.booleanValue() : false;
    }

    /**
     * Covers invoices only. Orders use isDeleteAllowed and return invoices use
     * canDeleteReturnInvoice, each with its own flag.
     */
    public static boolean canDelete() {
        return unboxOrFalse(store.getCanDeleteInvoice());
    }

    /**
     * This flag is in allReady's required set, so after a true allReady it reflects the stored
     * value rather than a null default.
     */
    public static boolean isAiSuggestionRequired() {
        return unboxOrFalse(store.getRequirementToUseAISuggestionsInSalesRequests());
    }

    /**
     * Invoice cancellation. Order cancellation is isRevokeAllowed and return-invoice cancellation
     * is canRevokeReturnInvoice.
     */
    public static boolean canRevoke() {
        return unboxOrFalse(store.getCanCancelInvoice());
    }

    /**
     * The same store reset that allReady performs when a flag is missing.
     */
    public static void resetState() {
        store.reset();
    }

    public static boolean isDeleteAllowed() {
        return unboxOrFalse(store.getCanDeleteOrder());
    }

    public static boolean isRevokeAllowed() {
        return unboxOrFalse(store.getCanCancelOrder());
    }

    public static boolean canEnterPriceManually() {
        return unboxOrFalse(store.getCanEnterPriceManually());
    }

    public static boolean canDeleteReturnInvoice() {
        return unboxOrFalse(store.getCanDeleteReturnInvoice());
    }

    public static boolean canOnlyReceiptAutomaticallyInGroup() {
        return unboxOrFalse(store.getCanOnlyReceiptAutomaticallyInGroup());
    }

    public static boolean canRevokeReturnInvoice() {
        return unboxOrFalse(store.getCanCancelReturnInvoice());
    }

    public static boolean isFreeProductSelectionEnabled() {
        return unboxOrFalse(store.getUserCanSetFreeProductResult());
    }

    public static boolean canModifyInvoice() {
        return unboxOrFalse(store.getCanModifyInvoice());
    }

    public static boolean canRegisterReturnDocumentWithNoReference() {
        return unboxOrFalse(store.getCanRegisterReturnDocumentWithNoReference());
    }

    public static boolean canPrintSalesDocumentInSaveState() {
        return unboxOrFalse(store.getCanPrintSalesDocumentInSaveState());
    }

    public static boolean canPrintReport() {
        return unboxOrFalse(store.getCanPrintReport());
    }

    public static boolean canPrintSalesDocumentInSendState() {
        return unboxOrFalse(store.getCanPrintSalesDocumentInSendState());
    }

    public static boolean canCancelSalesAssignment() {
        return unboxOrFalse(store.getCanCancelSalesAssignment());
    }

    public static boolean canRedistributeSalesAssignment() {
        return unboxOrFalse(store.getCanRedistributeSalesAssignment());
    }

    public static boolean canCloseSalesAssignment() {
        return unboxOrFalse(store.getCanCloseSalesAssignment());
    }

    /**
     * Reads the assignment-level partial-delivery flag. canAddPartialDeliveryReason reads the
     * separate sale-request-assignment flag.
     */
    public static boolean isPartialDeliveryReasonAllowed() {
        return unboxOrFalse(store.getCanPartiallyDeliverAssignment());
    }

    public static boolean canEditLocation(Long id) {
        return unboxOrFalse(store.getCanEditCustomerLocation(id));
    }

    public static boolean canRegisterConsignmentDocument() {
        return unboxOrFalse(store.getCanRegisterConsignmentDocument());
    }

    public static boolean canEdit(Long id) {
        return unboxOrFalse(store.getCanEditCustomer(id));
    }

    public static boolean canAddPartialDeliveryReason() {
        return unboxOrFalse(store.getCanPartiallyDeliverSaleRequestAssignment());
    }

    /**
     * This flag is not among allReady's checks, so it can still be null after a true allReady and
     * then reads as false.
     */
    public static boolean canCancelSaleRequestAssignment() {
        return unboxOrFalse(store.getCanCancelSaleRequestAssignment());
    }

    public static boolean canSendContainerRepository() {
        return unboxOrFalse(store.getCanSendContainerRepository());
    }

    /**
     * The flag read here is not in allReady's required set, so an unset value gives false even
     * when allReady succeeded.
     */
    public static boolean isReturnWithBaseEnabled() {
        return unboxOrFalse(store.getRegisteringTheReturnedInvoiceBasedOnTheInvoice());
    }

    public static boolean canRegisterReturnInvoiceWithoutBase() {
        return unboxOrFalse(store.getCanRegisterReturnInvoiceWithoutBase());
    }

    // Initializes the store and checks that every setting is loaded; resets the store otherwise
    public static boolean allReady() {
        // Runs before any flag is read, so the null checks below look at the store after
        // initialization.
        store.init();
        // Each getter/fetcher must return non-null for the store to count as ready; one null
        // anywhere makes the whole check fail. Ids are passed as null here, so id-keyed values are
        // probed without a specific id. The four values inside the feature-one group are
        // required only while that feature is enabled.
        if (!(store.getCanSendUnCalculatedOrders() == null || store.getCanSaveBrokerTimeWithCustomer(null) == null || store.getCanRegisterCustomerLocation(null) == null || store.getCanEditCustomer(null) == null || store.getCanRegisterPelriVo() == null || store.getCanRegisterBankAccountForCustomer(null) == null || store.getCanEnterPriceManually() == null || store.getCanViewInventoryRemaining() == null || store.getCanViewProductsSellPrice() == null || store.getCanViewProductsConsumerPrice() == null || store.getCanSaveQuantitativeInvoice() == null || store.getCanRegisterWasteReturnProduct() == null || store.getCanRegisterGoodReturnProduct() == null || store.getCanPartiallyDeliverSaleRequestAssignment() == null || store.getCanModifyInvoice() == null || (AppUtils.isFeatureOneEnabled() && (store.getCanRegisterConsignmentDocument() == null || store.getCanSendContainerRepository() == null || store.getCanEditContainerPrice() == null || store.getCanKeepProductForReDistributation() == null)) || store.getCanChangeReductionAmountInEquivalence() == null || store.getCanCancelColdDefInvoiceAndReuseOrder() == null || store.isEnabled() == null || store.getCanPrintReceiptPaymentDocument() == null || store.getCanRedistributeColdDefInvoice() == null || store.getCanSaveOrdersForCommittableRemainingTrackingFactor() == null || store.getCanSharePrintImage() == null || store.getCanCancelOrder() == null || store.getChangedFeeInTorroFen() == null || store.getCanPartiallyDeliverAssignment() == null || store.getCanCancelReturnInvoice() == null || store.getCanRegisterUnplannedReceiptWithoutBase() == null || store.getCanViewCustomersLimitedToTour() == null || store.getCanDeliverWasteVehicleRepository() == null || store.getCanCancelPelriVo() == null || store.getCanCancelColdDefInvoiceAndCancelOrder() == null || store.getCanRedistributeSalesAssignment() == null || store.getCanSetSettlementRespite() == null || store.getCanSaveDocumentWithoutLocation() == null || store.getCanRegisterUnplannedReceipt() == null || store.getCanViewCustomerAccountInfo(null) == null || store.getCanRegisterPelriVoRequestWithoutBase() == null || store.getCanEditCustomerLocation(null) == null || store.getCanChangeProductTrackingFactorPriority() == null || store.getCanRegisterReturnDocumentWithNoReference() == null || store.getCanCancelSalesAssignment() == null || store.getCanPrintSalesDocumentInSaveState() == null || store.getCanPrintReport() == null || store.getCanViewProductsQuota() == null || store.getRegisterOrderInLessThanSubmittedTime() == null || store.getChangedPoliciesInTorroFen() == null || store.getCanDeleteReturnInvoice() == null || store.getCanSaveRequestForCOACustomers() == null || store.getCanPayReturnInvoiceByCash() == null || store.getCanAttachImageSurvey() == null || store.getCanAttachImageCustomers() == null || store.getCanCancelInvoice() == null || store.getCanDeleteInvoice() == null || store.getCanDeleteOrder() == null || store.getCanChangeAdjustment() == null || store.getCanViewCOACustomers() == null || store.getCanOnlyReceiptAutomaticallyInGroup() == null || store.getCanSetDifferentSettlementMethodFromSourceDoc() == null || store.getCanSaveSalesDocumentForCustomerInEditingState() == null || store.getCanDeclareCustomer() == null || store.getCanDeliverVehicleRepository() == null || store.getCanCloseSalesAssignment() == null || store.getUserCanSetFreeProductResult() == null || store.getCanRegisterDocumentForPendingCustomers() == null || store.getCanPrintSalesDocumentInSendState() == null || store.getCanReusePelriVo() == null || store.getRequirementToUseAISuggestionsInSalesRequests() == null)) {
            // True only when the negated OR finds no null. Example: if only getCanPrintReport()
            // returns null, the OR is true, its negation false, and control falls through to the
            // reset below.
            return true;
        }
        // The reset runs on the failure path, so a failed readiness check leaves the store in the
        // same state as resetState.
        store.reset();
        return false;
    }

    /**
     * Reads the flag for registering; cancelling and reusing use canCancelPelriVo and
     * canReusePelriVo.
     */
    public static boolean isPelriVoEnabled() {
        return unboxOrFalse(store.getCanRegisterPelriVo());
    }

    public static boolean canAttachCustomerImage() {
        return unboxOrFalse(store.getCanAttachImageCustomers());
    }

    public static boolean canRegisterPelriVoRequestWithoutBase() {
        return unboxOrFalse(store.getCanRegisterPelriVoRequestWithoutBase());
    }

    public static boolean canAttachSurveyImage() {
        return unboxOrFalse(store.getCanAttachImageSurvey());
    }

    public static boolean canRegisterGoodReturnProduct() {
        return unboxOrFalse(store.getCanRegisterGoodReturnProduct());
    }

    public static boolean canCancelPelriVo() {
        return unboxOrFalse(store.getCanCancelPelriVo());
    }

    public static boolean canReusePelriVo() {
        return unboxOrFalse(store.getCanReusePelriVo());
    }

    public static boolean canCancelColdDefInvoiceAndCancelOrder() {
        return unboxOrFalse(store.getCanCancelColdDefInvoiceAndCancelOrder());
    }

    public static boolean canPrintReceiptPaymentDocument() {
        return unboxOrFalse(store.getCanPrintReceiptPaymentDocument());
    }

    public static boolean canCancelColdDefInvoiceAndReuseOrder() {
        return unboxOrFalse(store.getCanCancelColdDefInvoiceAndReuseOrder());
    }

    public static boolean canRedistributeColdDefInvoice() {
        return unboxOrFalse(store.getCanRedistributeColdDefInvoice());
    }

    /**
     * Like canRedistributeSaleRequestAssignment and canPrintSalesRequestAndOrder, this flag is
     * outside allReady's required set.
     */
    public static boolean canCloseSaleRequestAssignment() {
        return unboxOrFalse(store.getCanCloseSaleRequestAssignment());
    }

    public static boolean canRegisterWasteReturnProduct() {
        return unboxOrFalse(store.getCanRegisterWasteReturnProduct());
    }

    /**
     * The vehicle repository flag; waste deliveries use canDeliverUnhealthyRepository and its own
     * flag.
     */
    public static boolean canDeliverRepository() {
        return unboxOrFalse(store.getCanDeliverVehicleRepository());
    }

    public static boolean canDeliverUnhealthyRepository() {
        return unboxOrFalse(store.getCanDeliverWasteVehicleRepository());
    }

    public static boolean isReturnPaymentEnabled() {
        return unboxOrFalse(store.getCanPayReturnInvoiceByCash());
    }

    /**
     * Keyed by customer id, like canSetLocation, canEditLocation, canEdit,
     * canRegisterBankAccountForCustomer and canSaveBrokerTimeWithCustomer.
     */
    public static boolean isAccountDetailsAllowed(Long id) {
        return unboxOrFalse(store.getCanViewCustomerAccountInfo(id));
    }

    public static boolean canViewCustomersLimitedToTour() {
        return unboxOrFalse(store.getCanViewCustomersLimitedToTour());
    }

    public static boolean canSaveDocumentWithoutLocation() {
        return unboxOrFalse(store.getCanSaveDocumentWithoutLocation());
    }

    public static boolean canChangeFeeInTorroFen() {
        return unboxOrFalse(store.getChangedFeeInTorroFen());
    }

    public static boolean canChangeTrackingFactorPriority() {
        return unboxOrFalse(store.getCanChangeProductTrackingFactorPriority());
    }

    public static boolean canChangeReductionAmountInEquivalence() {
        return unboxOrFalse(store.getCanChangeReductionAmountInEquivalence());
    }

    /**
     * Reads the settlement-respite request flag, which allReady does not check.
     * isInstallmentEnabled reads the respite-setting flag, which allReady does check.
     */
    public static boolean canRequestSettlementRespite() {
        return unboxOrFalse(store.getRegisterSettlementRespiteRequest());
    }

    public static boolean canRedistributeSaleRequestAssignment() {
        return unboxOrFalse(store.getCanRedistributeSaleRequestAssignment());
    }

    public static boolean canChangeSalesPolicy() {
        return unboxOrFalse(store.getChangedPoliciesInTorroFen());
    }

    public static boolean canPrintSalesRequestAndOrder() {
        return unboxOrFalse(store.getCanPrintSalesRequestAndOrder());
    }

    public static boolean canUseUnexecutedOrderReasonsWithoutReference() {
        return unboxOrFalse(store.getCanUseUnexecutedOrderingActivityReasonsWithoutReference());
    }

    public static boolean isAdjustmentEnabled() {
        return unboxOrFalse(store.getCanChangeAdjustment());
    }

    public static boolean canKeepProductForRedistribution() {
        return unboxOrFalse(store.getCanKeepProductForReDistributation());
    }

    public static boolean canRegisterDocumentForPendingCustomers() {
        return unboxOrFalse(store.getCanRegisterDocumentForPendingCustomers());
    }

    public static boolean canRegisterUnplannedReceipt() {
        return unboxOrFalse(store.getCanRegisterUnplannedReceipt());
    }

    public static boolean canRegisterUnplannedReceiptWithoutBase() {
        return unboxOrFalse(store.getCanRegisterUnplannedReceiptWithoutBase());
    }

    public static boolean canEditPaymentAgreement() {
        return unboxOrFalse(store.getCanSetDifferentSettlementMethodFromSourceDoc());
    }

    public static boolean canSendUncalculatedOrders() {
        return unboxOrFalse(store.getCanSendUnCalculatedOrders());
    }

    public static boolean isInstallmentEnabled() {
        return unboxOrFalse(store.getCanSetSettlementRespite());
    }

    /**
     * Backed by the store's isEnabled() value, the same one allReady includes in its null checks.
     */
    public static boolean canChangeControlOfSettlementPeriod() {
        return unboxOrFalse(store.isEnabled());
    }

    public static boolean canDeclareCustomer() {
        return unboxOrFalse(store.getCanDeclareCustomer());
    }

    /**
     * This flag is also absent from allReady's checks, so it reads false whenever it is unset.
     */
    public static boolean isReceiptDeleteEnabled() {
        return unboxOrFalse(store.getAbilityToDeleteReceiptsSentToTheServer());
    }

    public static boolean canRegisterOrderInLessThanSubmittedTime() {
        return unboxOrFalse(store.getRegisterOrderInLessThanSubmittedTime());
    }

    public static boolean canSaveRequestForCoaCustomers() {
        return unboxOrFalse(store.getCanSaveRequestForCOACustomers());
    }

    public static boolean canRegisterBankAccountForCustomer(Long id) {
        return unboxOrFalse(store.getCanRegisterBankAccountForCustomer(id));
    }

    public static boolean canSaveSalesDocumentForCustomerInEditingState() {
        return unboxOrFalse(store.getCanSaveSalesDocumentForCustomerInEditingState());
    }

    public static boolean canViewCoaCustomers() {
        return unboxOrFalse(store.getCanViewCOACustomers());
    }

    public static boolean canSaveOrdersForCommittableRemainingTrackingFactor() {
        return unboxOrFalse(store.getCanSaveOrdersForCommittableRemainingTrackingFactor());
    }

    public static boolean canViewInventoryRemaining() {
        return unboxOrFalse(store.getCanViewInventoryRemaining());
    }

    public static boolean canSharePrintImage() {
        return unboxOrFalse(store.getCanSharePrintImage());
    }

    public static boolean canViewConsumerPrice() {
        return unboxOrFalse(store.getCanViewProductsConsumerPrice());
    }

    public static boolean canEditContainerPrice() {
        return unboxOrFalse(store.getCanEditContainerPrice());
    }

    public static boolean canViewProductsQuota() {
        return unboxOrFalse(store.getCanViewProductsQuota());
    }

    public static boolean canSaveBrokerTimeWithCustomer(Long id) {
        return unboxOrFalse(store.getCanSaveBrokerTimeWithCustomer(id));
    }

    public static boolean canViewSellPrice() {
        return unboxOrFalse(store.getCanViewProductsSellPrice());
    }

    /** Sending a customer's locations is blocked when the user may neither set nor edit them. */
    public static boolean isLocationSendBlocked(Long id) {
        return !canSetLocation(id) && !canEditLocation(id);
    }

    /** Whether leaving a receipt screen reminds of unsent receipts: the user's ASK_4_NETWORK_TRANSMISSION setting (GUESS). */
    public static boolean isSendReminderEnabled() {
        try {
            // The setting is looked up for the current session user. A null result becomes false
            // through unboxOrFalse.
            return unboxOrFalse(ServiceLocator.getSettingsService().checkSettingValue("ASK_4_NETWORK_TRANSMISSION",
                    app.util.SessionManager.getInstance().getCurrentUserId()));
        } catch (com.sg.norsalor.business.exception.BusinessException e) {
            // A BusinessException from the lookup is treated like an unset setting: no reminder.
            return false;
        }
    }
}
