/*
 * Holds the parts of one API call: a body of type T with its Class token, the ApiOperation it
 * targets, a header map keyed by RequestKey, a path and a retry flag. Each part is stored and read
 * through plain setters and getters with no checks, so any reference never set stays null. The two
 * nested enums limit which header keys and which operations a request can name.
 */
package app.network;

import java.util.Map;

public class ApiRequest<T> {

    /**
     * The field named params holds the request body of type T; it is read by getBody and written
     * by setBody.
     */
    private T params;
    /**
     * Class object for T, kept because the generic type T is erased at runtime; null until setType
     * is called.
     */
    private Class<T> type;

    public Class<T> getType() {
        return type;
    }

    /**
     * The field named body holds the ApiOperation of this request; it is read by getParams and
     * written by setParams.
     */
    private ApiOperation body;

    /**
     * Returns the value stored by setBody, held in the field named params.
     */
    public T getBody() {
        return params;
    }

    /**
     * Returns the ApiOperation stored by setParams, held in the field named body.
     */
    public ApiOperation getParams() {
        return body;
    }

    /**
     * Header values keyed by RequestKey constants, so only keys listed in that enum can be stored.
     */
    private Map<RequestKey, String> headers;

    /**
     * Returns the stored map reference itself, so a caller that changes it changes this request's
     * headers.
     */
    public Map<RequestKey, String> getHeaders() {
        return headers;
    }

    /**
     * Path string of the call, null until setPath is called.
     */
    private String path;

    public String getPath() {
        return path;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    /**
     * Starts false, so a request is only retryable after setRetryable(true).
     */
    private boolean retryable = false;

    public void setBody(T body) {
        this.params = body;
    }

    public void setType(Class<T> type) {
        this.type = type;
    }

    public void setParams(ApiOperation params) {
        this.body = params;
    }

    /**
     * Keeps the caller's map by reference; later changes to that map show up in this request.
     */
    public void setHeaders(Map<RequestKey, String> headers) {
        this.headers = headers;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Keys allowed in the header map; constant names such as id, isFirst and rahkaranUsername keep
     * their mixed case as written.
     */
    public enum RequestKey {
        FromDate,
        SalesPolicyIDs,
        ToDate,
        DeviceSerial,
        Username,
        Password,
        id,
        GetTourMode,
        FromIndex,
        RecordCount,
        SalesOfficeId,
        SuppressWarnings,
        CoaSuppressWarnings,
        ProductId,
        AttachmentType,
        SendAttachmentContent,
        Mode,
        ApkPartSize,
        ApkReceivedSize,
        CustomerId,
        LastUpdate,
        ReportId,
        DistributionAssignmentId,
        TourId,
        SuppressCapacityCheckWarnings,
        DeliveryType,
        PlantId,
        MessageId,
        UserId,
        rahkaranUsername,
        isFirst,
        BrokerId,
        CustomersId,
        InvoiceId,
    }

    /**
     * Operations a request can target; the constants carry no fields, so each one is only its name
     * and ordinal.
     */
    public enum ApiOperation {
        Products,
        ProductsPrices,
        ProductInventory,
        User,
        Employees,
        ParentCustomers,
        NoneParentCustomers,
        MeasurementUnits,
        UnexecutedActivity,
        PaymentAgreements,
        Order,
        Tour,
        FinishTour,
        SalesPolicy,
        MissSalesPolicy,
        PolicyInterpretations,
        CalculateOrder,
        Banks,
        Currencies,
        SalesArea,
        SalesType,
        PricedOrder,
        Settings,
        CalculateHotSalesInvoice,
        PricedHotSalesInvoice,
        Corporation,
        DeleteOrder,
        DeleteInvoice,
        Plant,
        ProductImages,
        GetLatestVersion,
        GetLatestApk,
        GetProductCategories,
        UpdateCustomersAddressesLocation,
        TrackingFactors,
        ProductsInventory,
        GetAccountInfo,
        GetAccountProductAssociationInfo,
        GetLatestInvoicesInfo,
        ExtraFields,
        getRegionalDivisions,
        CustomerExtraInfo,
        SubmitCustomer,
        CalculateColdNonDefinitiveInvoice,
        PricedColdNonDefinitiveInvoice,
        ReturnReasons,
        CalculateReturnInvoice,
        GetReturnInvoiceByPelriVo,
        PricedReturnInvoice,
        DeleteReturnInvoice,
        GetAccountsInfo,
        CustomersLatestInvoicesInfoProcessor,
        CalculateColdDefinitiveInvoice,
        PricedColdDefinitiveInvoice,
        PricedColdDefinitiveInvoiceWithoutCalculate,
        CancelDeliveryColdDefinitiveInvoice,
        LocationTracking,
        CalculatePelriVoRequest,
        PricedPelriVoRequest,
        DeletePelriVoRequest,
        AccessPermission,
        SubmitTourItemActivityUnexecutedReason,
        DeleteTourItemActivityUnexecutedReason,
        SubmitReceipt,
        DeleteReceipt,
        SendVehicleRepositoryDelivery,
        DeleteVehicleRepositoryDelivery,
        SubmitTourItemUnexecutedReason,
        DeleteTourItemUnexecutedReason,
        GetCustomerCategories,
        GarlaTo,
        Reports,
        GetReport,
        DeleteGarlaToInstance,
        SubmitGarlaToInstance,
        SubmitGarlaToInstances,
        CustomerImages,
        SubmitPayment,
        DeletePayment,
        DistributionShift,
        CancelDistributionAssignment,
        GetDistibutionAssignment,
        GetAttachmentPairs,
        GetProductImagesPairs,
        PayerType,
        ProductsList,
        ProductPriorities,
        Containers,
        LatestContainerDocs,
        ContainerDelivery,
        DeleteContainerDeliveryDocument,
        DeleteContainerReturnDocument,
        CancelInvoice,
        CancelReturnInvoice,
        ContainerReturn,
        CustomersLatestContainerDocsProcessor,
        GetUserNewMessages,
        GetUserMessage,
        SeenMessage,
        GetUserOldSeenMessages,
        AdministrationToken,
        AdministrationPage,
        DeleteDistributionAssignment,
        PaymentServicesProviders,
        ProductPacks,
        ProductsTrackingFactors,
        RelatedBroker,
        UserActivityLog,
        MainBrokers,
        GetRecommendationDoc,
        ProductsQuota,
        GetInvoiceForModification,
        CalculateTorroFen,
        PlaceTorroFen,
        PharmaProductInfo,
        GetSuppliers,
        GetPhysicalShapes,
        GetProductExpirationCriticalInterval,
        SendInvoiceToBankPartnerCompany,
        IssueSettlementRespiteRequest,
        DeleteSettlementRespiteRequest,
        ForcedProductPlan,
        CancelOrder,
        CheckMustTourBeRemovedFromHandheld;
    }
}
