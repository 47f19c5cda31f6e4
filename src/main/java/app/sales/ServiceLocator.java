/*
 * Keeps one lazily built instance per service in static fields and hands each out through a static
 * getter, which creates the implementation on its first call and returns the cached object after
 * that. The getters that follow getFeatureSettings, apart from the two distribution-state getters,
 * are aliases that forward to a primary getter, so each returns the very same object as its
 * primary. getFeatureSettings builds a new FeatureSettings on each call from the stock service's
 * document. The two PendingDistribution objects are created when the class loads and live for the
 * process.
 */
package app.sales;

import app.service.AttachmentService;
import app.service.ArticleRepository;
import app.service.BrokerRepository;
import app.service.CatalogService;
import app.service.CodeService;
import app.service.ContractService;
import app.service.ClientService;
import app.service.CustomerLookup;
import app.service.CustomerRepository;
import app.service.CustomerService;
import app.service.DeliveryService;
import app.service.DocumentRepository;
import app.service.DocumentService2;
import app.service.EntryRepository;
import app.service.FlagService;
import app.service.InventoryService;
import app.service.InventoryService2;
import app.service.ItemRepository;
import app.service.LineRepository;
import app.service.MeasurementUnitService;
import app.service.NamedItem;
import app.service.OrderService;
import app.service.PaymentRepository;
import app.service.PaymentService;
import app.service.PriceListService;
import app.service.PriceListService2;
import app.service.ProductBatchService;
import app.service.ProductPriceService;
import app.service.RecordUpdater;
import app.service.ReceiptRepository;
import app.service.ReportRepository;
import app.service.ReportService2;
import app.service.ReturnService;
import app.service.RouteReportService;
import app.service.DrataNoLookup;
import app.service.SalesService;
import app.service.SalesService2;
import app.service.SettingsService;
import app.service.StatisticsRepository;
import app.service.StockService;
import app.service.SummaryRepository;
import app.service.SupplierService;
import app.service.TourItemService;
import app.service.UserService;
import app.service.VisitService;
import app.sales2.DrataNoGateway;
import app.sales2.DrataNoGatewayImpl;
import app.model2.Document2;
import app.service.SaleService;

import com.sg.norsalor.business.exception.BusinessException;

public class ServiceLocator {

    /**
     * The first call builds a SalesServiceImpl and caches it. Later calls, and the aliases
     * getProductBiz, getProductService, getPricingService and getProductDetailService, return that
     * same object.
     */
    public static SalesService getSalesService() {
        if (salesService == null) {
            salesService = new SalesServiceImpl();
        }
        return salesService;
    }

    /**
     * Cached like the rest. No alias forwards here, so this getter is the only way to reach the
     * InventoryServiceImpl.
     */
    public static InventoryService getInventoryService() {
        if (inventoryService == null) {
            inventoryService = new InventoryServiceImpl();
        }
        return inventoryService;
    }

    /**
     * getRecommendationBiz forwards here and shares the cached PriceListServiceImpl.
     */
    public static PriceListService getPriceListService() {
        if (priceListService == null) {
            priceListService = new PriceListServiceImpl();
        }
        return priceListService;
    }

    /**
     * Five aliases forward here and share one SettingsServiceImpl: getSettingService, getSettings,
     * getSettingsBiz, getRegistryBiz and getConfigService.
     */
    public static SettingsService getSettingsService() {
        if (settingsService == null) {
            settingsService = new SettingsServiceImpl();
        }
        return settingsService;
    }

    public static ProductBatchService getProductBatchService() {
        if (productBatchService == null) {
            productBatchService = new ProductBatchServiceImpl();
        }
        return productBatchService;
    }

    public static ReturnService getReturnService() {
        // Builds its own ReturnServiceImpl. getContractService builds a second one in a separate
        // field, so these two getters never hand out the same object.
        if (returnService == null) {
            returnService = new ReturnServiceImpl();
        }
        return returnService;
    }

    public static CodeService getCodeService() {
        if (codeService == null) {
            // The CodeServiceImpl gets an anonymous NamedItem whose name is always "9";
            // getContainerReturnService forwards here.
            codeService = new CodeServiceImpl(new NamedItem() {
                @Override
                public String getName() {
                    return "9";
                }
            });
        }
        return codeService;
    }

    public static ClientService getClientService() {
        if (clientService == null) {
            // getReturnInvoiceService shares this DocumentServiceFacade. getClientFacade caches a
            // different class in its own field, although both fields have type ClientService.
            clientService = new DocumentServiceFacade();
        }
        return clientService;
    }

    public static ClientService getClientFacade() {
        if (clientFacade == null) {
            // getSaleService, and through it getStatisticsSaleService, return this
            // DocumentServiceFacadeAlt.
            clientFacade = new DocumentServiceFacadeAlt();
        }
        return clientFacade;
    }

    public static ContractService getContractService() {
        if (contractService == null) {
            // getPelriVoService forwards here, so it returns this second ReturnServiceImpl, not
            // the one from getReturnService.
            contractService = new ReturnServiceImpl();
        }
        return contractService;
    }

    public static SupplierService getSupplierService() {
        if (supplierService == null) {
            // Each SaleDocumentFacade creates its own TransactionManager in a field. Caching one
            // here means every caller, including getPelriVoRequestService, works through the same
            // transaction and session.
            supplierService = new SaleDocumentFacade();
        }
        return supplierService;
    }

    public static CatalogService getCatalogService() {
        if (catalogService == null) {
            // ReportService's protected constructor is reachable because this class is in the same
            // package. getReportService does not return this object; it forwards to
            // getReportService2.
            catalogService = new ReportService();
        }
        return catalogService;
    }

    public static VisitService getVisitService() {
        if (visitService == null) {
            // getSalesAssignmentService forwards here.
            visitService = new InvoiceFacadeBase();
        }
        return visitService;
    }

    public static RouteReportService getRouteReportService() {
        if (routeReportService == null) {
            routeReportService = new ReportServiceBase();
        }
        return routeReportService;
    }

    public static PaymentService getPaymentService() {
        if (paymentService == null) {
            // getSalesPolicyBiz forwards here.
            paymentService = new SalesPolicyFacade();
        }
        return paymentService;
    }

    public static DocumentService2 getDocumentService() {
        if (documentService == null) {
            // Six aliases return this DocumentServiceImpl: getTourBiz, getTourService,
            // getDocumentService2, getSurveyService, getReceiptService and getTourManager.
            // getSurveyService does not return the SurveyService that backs getDocumentRepository.
            documentService = new DocumentServiceImpl();
        }
        return documentService;
    }

    public static UserService getUserService() {
        if (userService == null) {
            // getUserManager forwards here.
            userService = new UserSyncService();
        }
        return userService;
    }

    public static ProductPriceService getProductPriceService() {
        if (productPriceService == null) {
            // getMessageService forwards here.
            productPriceService = new UserMessageService();
        }
        return productPriceService;
    }

    public static MeasurementUnitService getMeasurementUnitService() {
        if (measurementUnitService == null) {
            // getUnitService forwards here.
            measurementUnitService = new VehicleRepositoryDelegate();
        }
        return measurementUnitService;
    }

    public static InventoryService2 getInventoryService2() {
        if (inventoryService2 == null) {
            inventoryService2 = new Driver();
        }
        return inventoryService2;
    }

    public static FlagService getFlagService() {
        if (flagService == null) {
            flagService = new UserPermissions();
        }
        return flagService;
    }

    public static StockService getStockService() {
        if (stockService == null) {
            // Five aliases share this DistributionFacade2: getBasicBiz, getReferenceService,
            // getLookupService, getEntryService and getCodeManager. getFeatureSettings also reads
            // through it.
            stockService = new DistributionFacade2();
        }
        return stockService;
    }

    public static ReportService2 getReportService2() {
        if (reportService2 == null) {
            // getCategoryBiz and getReportService share this TransferService, and with it the
            // single TransactionManager its fields create.
            reportService2 = new TransferService();
        }
        return reportService2;
    }

    public static SalesService2 getSalesService2() {
        if (salesService2 == null) {
            // getColdDefinitiveInvoiceService forwards here.
            salesService2 = new ValdeVelServiceImpl();
        }
        return salesService2;
    }

    public static CustomerService getCustomerService() {
        if (customerService == null) {
            // getColdNonDefinitiveInvoiceService, getSalesInvoiceService, getService and
            // getPrimaryDocSource all return this InvoiceFacade.
            customerService = new InvoiceFacade();
        }
        return customerService;
    }

    public static PriceListService2 getPriceListService2() {
        if (priceListService2 == null) {
            priceListService2 = new CatalogFacade();
        }
        return priceListService2;
    }

    public static DeliveryService getDeliveryService() {
        if (deliveryService == null) {
            deliveryService = new ProductFacade();
        }
        return deliveryService;
    }

    public static AttachmentService getAttachmentService() {
        if (attachmentService == null) {
            // getCustomerBiz forwards here.
            attachmentService = new CustomerServiceImpl();
        }
        return attachmentService;
    }

    public static DocumentRepository getDocumentRepository() {
        if (documentRepository == null) {
            // getGarlaToService and getInstanceRepository share this SurveyService.
            documentRepository = new SurveyService();
        }
        return documentRepository;
    }

    public static ItemRepository getItemRepository() {
        if (itemRepository == null) {
            // Built with a NamedItem named "8", and getContainerDeliveryService forwards here.
            // getArticleRepository passes an ActivityHistoryService a separate NamedItem with the
            // same name.
            itemRepository = new SalesDocumentService3(new NamedItem() {
                @Override
                public String getName() {
                    return "8";
                }
            });
        }
        return itemRepository;
    }

    public static ReceiptRepository getReceiptRepository() {
        if (receiptRepository == null) {
            // getDistributionAssignmentService forwards here.
            receiptRepository = new DeliveryRepositoryService();
        }
        return receiptRepository;
    }

    public static RecordUpdater getRecordUpdater() {
        if (recordUpdater == null) {
            recordUpdater = new TransactionalStockService();
        }
        return recordUpdater;
    }

    public static EntryRepository getEntryRepository() {
        if (entryRepository == null) {
            entryRepository = new UpdateDelegatingService();
        }
        return entryRepository;
    }

    public static LineRepository getLineRepository() {
        if (lineRepository == null) {
            lineRepository = new DocumentSyncService();
        }
        return lineRepository;
    }

    public static TourItemService getTourItemService() {
        if (tourItemService == null) {
            // getExtraPresenceDurationBiz forwards here.
            tourItemService = new PresenceDurationBiz();
        }
        return tourItemService;
    }

    public static ReportRepository getReportRepository() {
        if (reportRepository == null) {
            // Five aliases share this ActivityDocumentService: getHotSalesInvoiceService,
            // getSaleServiceLegacy, getOtherInvoiceService, getDrataNoService and
            // getSecondaryDocSource.
            reportRepository = new ActivityDocumentService();
        }
        return reportRepository;
    }

    public static ArticleRepository getArticleRepository() {
        if (articleRepository == null) {
            articleRepository = new ActivityHistoryService(new NamedItem() {
                @Override
                public String getName() {
                    return "8";
                }
            });
        }
        return articleRepository;
    }

    public static CustomerRepository getCustomerRepository() {
        if (customerRepository == null) {
            customerRepository = new SalesFacade2();
        }
        return customerRepository;
    }

    public static StatisticsRepository getStatisticsRepository() {
        if (statisticsRepository == null) {
            statisticsRepository = new StatisticsFacade();
        }
        return statisticsRepository;
    }

    public static PaymentRepository getPaymentRepository() {
        if (paymentRepository == null) {
            paymentRepository = new LocationTrackingFacade();
        }
        return paymentRepository;
    }

    public static BrokerRepository getBrokerRepository() {
        if (brokerRepository == null) {
            // getBrokerService forwards here.
            brokerRepository = new BrokerService();
        }
        return brokerRepository;
    }

    public static DrataNoLookup getDrataNoLookup() {
        if (drataNoLookup == null) {
            drataNoLookup = new DataAccessFacade();
        }
        return drataNoLookup;
    }

    public static DrataNoGateway getDrataNoGateway() {
        if (drataNoGateway == null) {
            // getTellaTecService forwards here.
            drataNoGateway = new DrataNoGatewayImpl();
        }
        return drataNoGateway;
    }

    public static SummaryRepository getSummaryRepository() {
        if (summaryRepository == null)
        {
            // getOrderBiz forwards here.
            summaryRepository = new SalesFacade();
        }
        return summaryRepository;
    }

    public static OrderService getOrderService()
    {
        if(orderService == null)
        {
            orderService = new InventoryFacade();
        }
        return orderService;
    }

    public static CustomerLookup getCustomerLookup(){
        if(customerLookup == null)
        {
            customerLookup = new PresenceDurationService();
        }
        return customerLookup;
    }

    /**
     * The corporation's module switches; read afresh on each call, since a sync may replace the
     * corporation record.
     */
    public static FeatureSettings getFeatureSettings() {
        Document2 corporation = null;
        try {
            // Goes through getStockService, so the first call here may also be the call that
            // creates the DistributionFacade2.
            corporation = getStockService().getDocument();
        } catch (BusinessException e) {
            // No readable corporation record: every feature stays off.
        }
        // corporation is still null when getDocument threw, and FeatureSettings is built from that
        // null. A new FeatureSettings is made on every call and never cached.
        return new FeatureSettings(corporation);
    }

    // The same services under the names that their callers use.

    public static SettingsService getSettingService() {
        // This getter and the alias getters below hold no state or logic of their own. Each
        // returns whatever its primary getter caches, so changing a primary's implementation
        // changes every alias of it.
        return getSettingsService();
    }

    public static SettingsService getSettings() {
        return getSettingsService();
    }

    /**
     * final and created at class load, so every caller of getClientDistributionState gets this one
     * object, and any state kept inside it is shared by all callers.
     */
    private static final PendingDistribution clientDistribution = new PendingDistribution();
    /**
     * A separate object from clientDistribution, so the two distribution states never share an
     * instance.
     */
    private static final PendingDistribution accountDistribution = new PendingDistribution();

    /** The customer distribution being entered, if any. */
    public static PendingDistribution getClientDistributionState() {
        return clientDistribution;
    }

    /** The customer account distribution being entered, if any. */
    public static PendingDistribution getAccountDistributionState() {
        return accountDistribution;
    }

    public static SettingsService getSettingsBiz() {
        return getSettingsService();
    }

    public static SettingsService getRegistryBiz() {
        return getSettingsService();
    }

    public static ProductPriceService getMessageService() {
        return getProductPriceService();
    }

    public static SalesService getProductBiz() {
        return getSalesService();
    }

    public static SalesService getProductService() {
        return getSalesService();
    }

    public static ReportService2 getCategoryBiz() {
        return getReportService2();
    }

    public static ReportService2 getReportService() {
        return getReportService2();
    }

    public static SummaryRepository getOrderBiz() {
        return getSummaryRepository();
    }

    public static TourItemService getExtraPresenceDurationBiz() {
        return getTourItemService();
    }

    public static DocumentService2 getTourBiz() {
        return getDocumentService();
    }

    public static DocumentService2 getTourService() {
        return getDocumentService();
    }

    public static DocumentService2 getDocumentService2() {
        return getDocumentService();
    }

    public static DocumentService2 getSurveyService() {
        return getDocumentService();
    }

    public static DocumentService2 getReceiptService() {
        return getDocumentService();
    }

    public static AttachmentService getCustomerBiz() {
        return getAttachmentService();
    }

    public static PriceListService getRecommendationBiz() {
        return getPriceListService();
    }

    public static StockService getBasicBiz() {
        return getStockService();
    }

    public static StockService getReferenceService() {
        return getStockService();
    }

    public static PaymentService getSalesPolicyBiz() {
        return getPaymentService();
    }

    public static DocumentRepository getGarlaToService() {
        return getDocumentRepository();
    }

    public static DocumentRepository getInstanceRepository() {
        return getDocumentRepository();
    }

    public static ReportRepository getHotSalesInvoiceService() {
        return getReportRepository();
    }

    public static ContractService getPelriVoService() {
        return getContractService();
    }

    public static ReceiptRepository getDistributionAssignmentService() {
        return getReceiptRepository();
    }

    public static SalesService2 getColdDefinitiveInvoiceService() {
        return getSalesService2();
    }

    public static VisitService getSalesAssignmentService() {
        return getVisitService();
    }

    public static DrataNoGateway getTellaTecService() {
        return getDrataNoGateway();
    }

    public static SupplierService getPelriVoRequestService() {
        return getSupplierService();
    }

    public static ClientService getReturnInvoiceService() {
        return getClientService();
    }

    /** Cold non-definitive invoices (InvoiceFacade on ColdNonDefinitiveInvoiceDao). */
    public static CustomerService getColdNonDefinitiveInvoiceService() {
        return getCustomerService();
    }

    /** RestService case 45, "DELETE_COLD_NON_DEFINITIVE_SALES_INVOICE_DATA". */
    public static CustomerService getSalesInvoiceService() {
        return getCustomerService();
    }

    public static CustomerService getService() {
        return getCustomerService();
    }

    /** Hot sales invoices (ActivityDocumentService on HotSalesInvoiceDao). */
    public static ReportRepository getSaleServiceLegacy() {
        return getReportRepository();
    }

    /** RestService case 26, "DELETE_HOT_SALES_INVOICE". */
    public static ReportRepository getOtherInvoiceService() {
        return getReportRepository();
    }

    /** RestService case 86, "ACTION_TYPE_CANCEL_HOT_SALE_INVOICE". */
    public static ReportRepository getDrataNoService() {
        return getReportRepository();
    }

    /** The hot sales invoice items' source (the dratano.items editor). */
    public static ReportRepository getSecondaryDocSource() {
        return getReportRepository();
    }

    /** The cold non-definitive invoice items' source (valdevel's item dialog). */
    public static CustomerService getPrimaryDocSource() {
        return getCustomerService();
    }

    /**
     * Return invoices on the second return-invoice facade: ReturnInvoiceHandler2 works on
     * getClientService, ReturnInvoiceHandler on this one.
     */
    public static SaleService getSaleService() {
        // Compiles because ClientService is assignable to SaleService; the object returned is the
        // DocumentServiceFacadeAlt from getClientFacade.
        return getClientFacade();
    }

    public static SaleService getStatisticsSaleService() {
        // Two hops, getSaleService and then getClientFacade, lead to the same cached object.
        return getSaleService();
    }

    /** Container delivery documents ("8"), as ContainerDeliveryProcessor reads them. */
    public static ItemRepository getContainerDeliveryService() {
        return getItemRepository();
    }

    /** Container return documents ("9"), as ContainerReturnProcessor reads them. */
    public static CodeService getContainerReturnService() {
        return getCodeService();
    }

    public static SalesService getPricingService() {
        return getSalesService();
    }

    public static SalesService getProductDetailService() {
        return getSalesService();
    }

    public static SettingsService getConfigService() {
        return getSettingsService();
    }

    public static StockService getLookupService() {
        return getStockService();
    }

    public static StockService getEntryService() {
        return getStockService();
    }

    public static StockService getCodeManager() {
        return getStockService();
    }

    public static UserService getUserManager() {
        return getUserService();
    }

    public static DocumentService2 getTourManager() {
        return getDocumentService();
    }

    public static MeasurementUnitService getUnitService() {
        return getMeasurementUnitService();
    }

    public static BrokerRepository getBrokerService() {
        return getBrokerRepository();
    }

    /**
     * Each cache field stays null until its getter first runs. Nothing in this class clears one,
     * so the first instance built serves the rest of the process.
     */
    private static DrataNoGateway drataNoGateway;

    private static RouteReportService routeReportService;

    private static PaymentService paymentService;

    private static DocumentService2 documentService;

    private static UserService userService;

    private static MeasurementUnitService measurementUnitService;

    private static InventoryService2 inventoryService2;

    private static LineRepository lineRepository;

    private static EntryRepository entryRepository;

    private static RecordUpdater recordUpdater;

    private static DeliveryService deliveryService;

    private static ItemRepository itemRepository;

    private static ArticleRepository articleRepository;

    private static CodeService codeService;

    private static ProductPriceService productPriceService;

    private static CustomerLookup customerLookup;

    private static TourItemService tourItemService;

    private static ProductBatchService productBatchService;

    private static BrokerRepository brokerRepository;

    private static PriceListService priceListService;

    private static FlagService flagService;

    private static StockService stockService;

    private static ReportService2 reportService2;

    private static SalesService2 salesService2;

    private static CustomerService customerService;

    private static PriceListService2 priceListService2;

    private static AttachmentService attachmentService;

    private static DocumentRepository documentRepository;

    private static ReceiptRepository receiptRepository;

    private static ReportRepository reportRepository;

    private static CustomerRepository customerRepository;

    private static StatisticsRepository statisticsRepository;

    private static PaymentRepository paymentRepository;

    private static SummaryRepository summaryRepository;

    private static OrderService orderService;

    private static DrataNoLookup drataNoLookup;

    private static SalesService salesService;

    private static InventoryService inventoryService;

    private static SettingsService settingsService;

    private static ReturnService returnService;

    private static ClientService clientService;

    private static ClientService clientFacade;

    private static ContractService contractService;

    private static SupplierService supplierService;

    private static CatalogService catalogService;

    private static VisitService visitService;

}
