/*
 * Switches for delivery screens: init and reset, then Boolean queries, most with no arguments. A
 * few take a Long id: credit check, cash payment, return, discount, price list and payment method.
 * No method declares a checked exception. The returns are boxed Boolean, so using one directly in
 * an if condition unboxes it and throws NullPointerException if an implementation returns null.
 */
package app.service;

public interface BaseDeliveryFragment extends BaseService {

    void init();

    void reset();

    Boolean isOrderEnabled();

    Boolean isReturnEnabled();

    Boolean isInvoiceEnabled();

    Boolean isDeliveryEnabled();

    Boolean isPaymentEnabled();

    Boolean isDiscountEnabled();

    Boolean isPromotionEnabled();

    Boolean isGpsRequired();

    Boolean isPhotoRequired();

    Boolean isSignatureRequired();

    Boolean isNoteRequired();

    Boolean isBarcodeScanEnabled();

    Boolean isPrintEnabled();

    Boolean isOfflineModeEnabled();

    /**
     * This takes an id, while the related isCreditLimitEnabled and isDebtCheckEnabled take none.
     */
    Boolean isCreditCheckEnabled(Long id);

    Boolean isStockCheckEnabled();

    Boolean isPriceEditable();

    Boolean isQuantityEditable();

    Boolean isCustomerCreationEnabled();

    Boolean isCustomerEditEnabled();

    Boolean isRouteEnabled();

    Boolean isTourEnabled();

    Boolean isVisitPlanEnabled();

    Boolean isSurveyEnabled();

    Boolean isChequeEnabled();

    /**
     * Cash-payment permission is asked per id; isPaymentEnabled and isPaymentMethodAllowed are
     * separate queries.
     */
    Boolean isCashPaymentAllowed(Long id);

    Boolean isBatchEnabled();

    Boolean isSerialNumberEnabled();

    Boolean isExpiryDateEnabled();

    Boolean isFreeItemEnabled();

    /**
     * This per-id return permission is separate from the global isReturnEnabled.
     */
    Boolean isReturnAllowed(Long id);

    Boolean isTaxEnabled();

    Boolean isRoundingEnabled();

    Boolean isMultiCurrencyEnabled();

    Boolean isLocationTrackingEnabled();

    Boolean isAutoSyncEnabled();

    /**
     * This per-id discount permission is separate from the global isDiscountEnabled.
     */
    Boolean isDiscountAllowed(Long id);

    Boolean isMinimumOrderEnabled();

    Boolean isMaximumOrderEnabled();

    Boolean isCreditLimitEnabled();

    Boolean isDebtCheckEnabled();

    Boolean isVisitReasonRequired();

    Boolean isNoSaleReasonRequired();

    Boolean isStockReportEnabled();

    Boolean isSalesReportEnabled();

    Boolean isTargetEnabled();

    Boolean isCommissionEnabled();

    Boolean isDistanceCheckEnabled();

    Boolean isTimeCheckEnabled();

    Boolean isDocumentEditEnabled();

    Boolean isDocumentDeleteEnabled();

    Boolean isDraftEnabled();

    Boolean isAttachmentEnabled();

    Boolean isContractEnabled();

    Boolean isWarehouseEnabled();

    Boolean isVanSalesEnabled();

    Boolean isPreSalesEnabled();

    Boolean isPriceListAllowed(Long id);

    Boolean isProductImageEnabled();

    Boolean isProductSearchEnabled();

    Boolean isCategoryFilterEnabled();

    Boolean isFavoriteEnabled();

    Boolean isHistoryEnabled();

    Boolean isSuggestionEnabled();

    Boolean isSmsEnabled();

    Boolean isNotificationEnabled();

    Boolean isMessageEnabled();

    Boolean isCallEnabled();

    Boolean isMapEnabled();

    Boolean isPaymentMethodAllowed(Long id);

    Boolean isPackagingEnabled();

    Boolean isWeightEnabled();

    Boolean isVolumeEnabled();

    Boolean isUnitConversionEnabled();

    Boolean isSettlementEnabled();

    Boolean isCollectionEnabled();

    Boolean isTransferEnabled();

    Boolean isLoadingEnabled();

    Boolean isUnloadingEnabled();

    Boolean isInventoryCountEnabled();
}
