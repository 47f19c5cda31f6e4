/*
 * Sends a batch of orders in one request and applies each per-order answer to local storage.
 * loadInput chooses the batch from the intent, marks every order as sending (type 3), caches each
 * order's sending type and attaches signature images. toRequest and sendRequest then send the
 * batch with warning-suppression headers. validateResult sorts the answers by status, stores
 * accepted and saved orders, collects failures for the error messages and restores the cached
 * sending type of retried and waiting orders. It fills lastResults, lastDoc and productsByKey,
 * which createResultIntent reads afterwards.
 */
package app.processor2;

import app.model2.OrderData;
import app.model2.Plan;
import app.model2.BaseEntity;
import app.model2.ProductInventoryData;
import app.model2.Offer;
import app.model2.OrderLine;
import app.model2.OrderItem2;
import app.model2.SalesResponse;
import app.model2.SalesDocument;
import app.model2.DrataNoItem;
import app.model2.DatedRef;
import app.model2.Brand;
import app.model2.NamedEntry;
import app.model2.OrderItemData;
import app.model2.AbstractDocument;
import app.model2.FormSection;
import app.http.CoaAwareProcessor;
import app.inventory2.BitmapFileStore;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.session.ServerSession;
import app.session.ServerSessionProvider;
import app.sales.ServiceLocator;
import app.service.SaleService;
import app.service.SummaryRepository;
import app.service.StockService;
import app.service.SalesService;
import app.service.PaymentService;
import app.service.AttachmentService;
import app.util.SessionManager;
import app.state.ReadinessChecks;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.Order;
import com.sg.norsalor.processor.model.OrderResponseResult;
import com.sg.norsalor.processor.model.ProductDrataNoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type arguments follow the pipeline: loadInput yields the list of orders, toRequest turns it
 * into the Order array, and sendRequest returns the response array that validateResult receives.
 */
public class OrderSendProcessor extends CoaAwareProcessor<List<OrderData>, Order[], OrderResponseResult[]> {

    /**
     * Looks up pack offers and the product detail and unit records while saveSentDoc rebuilds
     * order items.
     */
    protected SalesService itemService = ServiceLocator.getSalesService();
    /**
     * Finds local records by client code, stores server ids and sets or renames the sending type.
     */
    protected SaleService documentService = ServiceLocator.getOrderBiz();
    protected AttachmentService pricingService = ServiceLocator.getAttachmentService();
    /**
     * Resolves plants, stores, currency, addresses, payment agreements and item types in
     * saveSentDoc.
     */
    protected StockService referenceService = ServiceLocator.getStockService();
    /**
     * Resolves sales policies by server key, both for free items and in applyTypes.
     */
    protected PaymentService typeService = ServiceLocator.getPaymentService();
    // raw API responses from last send; toDataArray(lastResults) is placed on the result intent as
    // SEND_MULTIPLE_ORDERS_RESULT and also supplies the single-order result
    private OrderResponseResult[] lastResults;
    // last order handled while processing the results; attached to the single-order result
    private OrderData lastDoc = null;
    // order code -> sending type stored before sending, restored for orders that were not accepted
    private Map<String, NamedEntry> productsByKey = new HashMap<>();
    /**
     * Comes from the same locator call as documentService, but is used through the
     * SummaryRepository type to load, rename and merge order summaries.
     */
    private SummaryRepository drataNoService = ServiceLocator.getOrderBiz();
    /**
     * Runs the request built in sendRequest and parses the answer into the response array.
     */
    private ServerSession sender = ServerSessionProvider.getInstance();
    private Boolean fromTour;
    private Boolean throughCoa;
    private String coaToken;
    private Long orderId;
    private String orderGuid;
    private Boolean hasOrderId;

    // hasOrderId is set when an ORDER_ID extra is given; it selects the single-order messages
    public OrderSendProcessor(Context context, Intent intent) {
        super(context, intent);
        // Kept because loadInput and sendRequest read further extras from it after construction.
        this.intent = intent;
        fromTour = intent.getBooleanExtra("IS_FROM_TOUR_PROCESSOR", false);
        throughCoa = intent.getBooleanExtra("CALL_THROUGH_COA", false);
        coaToken = intent.getStringExtra("COA_AUTHENTICATION_TOKEN");
        orderId = intent.getLongExtra("ORDER_ID", -1L);
        orderGuid = intent.getStringExtra("ORDER_GUID");
        // ORDER_ID defaults to -1 when the extra is absent, so an explicit -1 also counts as no
        // order id.
        if (orderId != -1L) {
            hasOrderId = true;
        } else {
            hasOrderId = false;
        }
        // Only sends started from a tour force the processor enabled; otherwise the base class's
        // setting stands.
        if (fromTour) {
            setEnabled(true);
        }
    }

    /**
     * The answer's own client id is preferred, then the one inside the returned order; null is
     * returned when neither has one.
     */
    private String resolveClientId(OrderResponseResult source) {
        if (source.getClientId() != null) {
            return source.getClientId();
        }
        if (source.getDrataNo() != null) {
            return source.getDrataNo().getClientId();
        }
        return null;
    }

    /**
     * Every item of the returned order gets type 1 before conversion, so the converted items carry
     * that type.
     */
    private void setDefaultItemType(Order o) {
        for (ProductDrataNoItem pi : o.getItems()) {
            pi.setType(Integer.parseInt("1"));
        }
    }

    /**
     * Puts back the sending type (code and sort key) cached by cacheProducts for each order in the
     * list; orders with no cached sending type are left unchanged.
     */
    private void applyStoredItems(List<OrderData> list) {
        // Orders with no entry in productsByKey, such as the placeholders built in validateResult
        // whose code was never set, are skipped.
        for (OrderData o : list) {
            NamedEntry group = productsByKey.get(o.getCode());
            if (group != null) {
                documentService.setClientNames(o.getCode(), group.getCode(), group.getSortKey());
            }
        }
    }

    /**
     * Keeps the input order, one SalesResponse per result.
     */
    private List<SalesResponse> toDataList(List<OrderResponseResult> res) {
        List<SalesResponse> list = new ArrayList<SalesResponse>();
        for (OrderResponseResult responseResult : res) {
            list.add(responseResult.toData());
        }
        return list;
    }

    // stores the sending type for every order of the batch
    private void markSendingType(List<OrderData> list, String key) throws BusinessException {
        // Only the codes are passed, so all orders of the batch are renamed in a single service
        // call, and an empty batch passes an empty list.
        List<String> codes = new ArrayList<String>();
        for (OrderData o : list) {
            codes.add(o.getCode());
        }
        documentService.renameClients(codes, key, "3");
    }

    /**
     * Rebuilds an order the server accepted or saved as a local OrderData. References that arrive
     * as server keys are swapped for local records, and seller, channel and comment are copied
     * from the existing local record found by the order's client id. The order is then stored
     * under its reference code with sending type 2 and becomes lastDoc.
     */
    private void saveSentDoc(OrderResponseResult incoming) throws BusinessException {
        setDefaultItemType((Order) incoming.getDrataNo());
        OrderData o = (OrderData) incoming.getDrataNo().toData();
        // The existing record must be found, because its seller, channel and comment are read
        // without a check.
        BaseEntity existing = documentService.findClientByCode(incoming.getDrataNo().getClientId(), true);
        o.setCustomerData(pricingService.getCustomerBySrvPk(o.getCustomerData().getCustomerId(), false));
        o.setStateLookup(o.getStateLookup().getOwnerId() != null ? pricingService.findSettings(o.getStateLookup().getOwnerId()) : null);
        o.setSalesArea(o.getSalesArea() != null && o.getSalesArea().getId() != null ? referenceService.getContactLink(o.getSalesArea().getId()) : null);
        o.setPaymentAgreement(o.getPaymentAgreement() != null ? referenceService.findPaymentAgreementById(o.getPaymentAgreement().getOwnerId()) : null);
        o.setCurrency(referenceService.getOrder(o.getCurrency().getSrvPk()));
        o.setSellerId(existing.getSellerId());
        // A stored sent order always starts out as not approved.
        o.setApproved(false);
        o.setUserCyvoTro(referenceService.getSalesArea(o.getUserCyvoTro().getLinkedId()));
        // The sales office comes from the current session, not from the server's answer.
        o.setUserLocationPeriod(SessionManager.getInstance().getCurrentUserSalesOffice());
        o.setChannel(existing.getChannel());
        o.setPayer(referenceService.findAddress(o.getPayer().getCode(), o.getPayer().getSortKey()));
        // From here on the reference code is the order's code, so the server id and the sending
        // type below are stored under it.
        o.setCode(o.getReferenceCode());
        o.setSendResult(o.getSendResult());
        o.setComment(existing.getComment());
        // The plant and store come back as server keys (Order.toData); both are resolved locally
        // and their ids select the inventory below.
        Plan plan = o.getCustomer3() != null ? referenceService.getPlan(o.getCustomer3().getParentId()) : null;
        o.setCustomer(plan);
        FormSection brand = o.getStatus3() != null ? referenceService.getFormSection(o.getStatus3().getServerPk()) : null;
        o.setStatus(brand);
        for (DrataNoItem item : o.getItems()) {
            OrderItemData itemRecord = (OrderItemData) item;
            if (itemRecord.getParent() != null) {
                // The parent item is replaced by the local record with the same id.
                itemRecord.setParent((OrderItemData) documentService.findClientNote(itemRecord.getParent().getId(), false));
            }
            if (item.getNorriLia() != null) {
                // The pack is replaced by the local one with the same base id, and its items are
                // searched for the item's pack item.
                Offer line = itemService.findProductPack(item.getNorriLia().getBaseId());
                item.setNorriLia(line);
                for (OrderItem2 j : line.getItems()) {
                    // The first pack item whose code matches the item's pack item is taken; if none
                    // matches, the pack item stays unchanged.
                    if (j.getCode().equals(item.getNorriLiaItem().getId())) {
                        item.setNorriLiaItem(j);
                        break;
                    }
                }
            }
            // Two ways of resolving the detail: when the readiness flag is on, an inventory record
            // matched by plant, store and five key/count pairs is preferred, and the plain detail
            // record is the fallback. When the flag is off, the detail is built from the five
            // pairs alone. In every branch at most one of detail and detailRecord is left
            // non-null.
            if (itemRecord.getProductDetail() != null) {
                if (ReadinessChecks.isPelriVoEnabled()) {
                    ProductInventoryData productInventory = itemService.createSaleWithItems(
                            plan != null ? plan.getId() : null, brand != null ? brand.getId() : null,
                            itemRecord.getProductDetail().getKey1(), itemRecord.getProductDetail().getCount1(),
                            itemRecord.getProductDetail().getKey2(), itemRecord.getProductDetail().getCount2(),
                            itemRecord.getProductDetail().getKey3(), itemRecord.getProductDetail().getCount3(),
                            itemRecord.getProductDetail().getKey4(), itemRecord.getProductDetail().getCount4(),
                            itemRecord.getProductDetail().getKey5(), itemRecord.getProductDetail().getCount5());
                    if (productInventory == null) {
                        // No inventory record exists for this plant, store and key set, so the
                        // plain detail record is used and the inventory detail is cleared.
                        itemRecord.setDetailRecord(itemService.findSaleItem(itemRecord.getProductDetail().getKey1(),
                                itemRecord.getProductDetail().getCount1(), itemRecord.getProductDetail().getKey2(),
                                itemRecord.getProductDetail().getCount2(), itemRecord.getProductDetail().getKey3(),
                                itemRecord.getProductDetail().getCount3(), itemRecord.getProductDetail().getKey4(),
                                itemRecord.getProductDetail().getCount4(), itemRecord.getProductDetail().getKey5(),
                                itemRecord.getProductDetail().getCount5()));
                        itemRecord.setDetail(null);
                    } else {
                        itemRecord.setDetail(productInventory);
                        itemRecord.setDetailRecord(null);
                    }
                } else {
                    itemRecord.setDetail(itemRecord.getProductDetail() != null ? itemService.createSaleItem(
                            itemRecord.getProductDetail().getKey1(), itemRecord.getProductDetail().getCount1(),
                            itemRecord.getProductDetail().getKey2(), itemRecord.getProductDetail().getCount2(),
                            itemRecord.getProductDetail().getKey3(), itemRecord.getProductDetail().getCount3(),
                            itemRecord.getProductDetail().getKey4(), itemRecord.getProductDetail().getCount4(),
                            itemRecord.getProductDetail().getKey5(), itemRecord.getProductDetail().getCount5()) : null);
                    itemRecord.setDetailRecord(null);
                }
            }
            // Items without a free-product policy get line type 1; free items get line type 2 and
            // their policy resolved from its server key.
            if (itemRecord.getFreeProductCondition() == null) {
                // The unit detail is looked up the same way in both branches, from the product
                // amount and the unit's secondary id.
                itemRecord.setUnitDetail(itemService.findSaleItemForProduct(itemRecord.getProductUnit().getProduct().getAmount(), itemRecord.getProductUnit().getUnit().getSecondaryId()));
                itemRecord.setItemType(referenceService.findAddress("ITEM_TYPE", "1"));
            } else {
                itemRecord.setUnitDetail(itemService.findSaleItemForProduct(itemRecord.getProductUnit().getProduct().getAmount(), itemRecord.getProductUnit().getUnit().getSecondaryId()));
                itemRecord.setFreePolicy(typeService.findSalesPolicyBySrvPk(itemRecord.getFreeProductCondition().getLinkedId()));
                itemRecord.setItemType(referenceService.findAddress("ITEM_TYPE", "2"));
            }
            // Each item's policy results get their sales policy re-resolved, and then so do the
            // order's attachments.
            applyTypes(itemRecord.getPolicyResults());
        }
        applyTypes(o.getAttachments());
        // The server id is stored under the reference code set above, and the sending type is then
        // set to 2.
        documentService.setClientCode(o.getCode(), o.getId());
        documentService.setClientNames(o.getCode(), "SENDING_SALES_DOC_TYPE", "2");
        lastDoc = o;
    }

    /**
     * Keeps the response order, so index 0 of the array matches lastResults[0].
     */
    private SalesResponse[] toDataArray(OrderResponseResult[] result) {
        SalesResponse[] list = new SalesResponse[result.length];
        for (int i = 0; i < result.length; i++) {
            list[i] = result[i].toData();
        }
        return list;
    }

    /**
     * Remembers each order's sending type by code, so orders that are not accepted can get it back
     * in handleResults.
     */
    private void cacheProducts(List<OrderData> list) {
        for (OrderData o : list) {
            // A later order with the same code overwrites the earlier entry.
            productsByKey.put(o.getCode(), o.getSendingType());
        }
    }

    // returns the first element of the first non-empty list
    private OrderData firstNonEmpty(List<OrderData> first, List<OrderData> second, List<OrderData> third) {
        if (first != null && first.size() > 0) {
            return first.get(0);
        }
        if (second != null && second.size() > 0) {
            return second.get(0);
        }
        if (third != null && third.size() > 0) {
            return third.get(0);
        }
        return null;
    }

    @Override
    public List<OrderData> loadInput() throws BusinessException {
        List<OrderData> batch = new ArrayList<OrderData>();
        // The extras are checked in this order: TOUR_ID, TOUR_ITEM_ID, ORDER_GUID, ORDER_ID, and
        // when none is set, all summaries; only the first one present is used.
        Long tourId = intent.getLongExtra("TOUR_ID", -1L);
        Long tourItemId = intent.getLongExtra("TOUR_ITEM_ID", -1L);
        if (tourId != -1L) {
            batch = drataNoService.listSummaryNotes(tourId);
        } else if (tourItemId != -1L) {
            batch = drataNoService.listSummaryDetails(tourItemId);
        } else {
            String orderGuid = this.orderGuid;
            if (orderGuid != null) {
                try {
                    // The guid is looked up as a client code, and the order is then reloaded by
                    // its local id with both load flags set.
                    OrderData order = (OrderData) documentService.findClientByCode(orderGuid, false);
                    batch.add((OrderData) drataNoService.findClientForUpdate(order.getId(), true, true));
                } catch (BusinessException e) {
                    throw e;
                }
            } else {
                if (hasOrderId) {
                    try {
                        // If loading by id fails, the same id is tried as a summary key instead.
                        batch.add(drataNoService.loadSummary(orderId, true));
                    } catch (BusinessException e) {
                        batch.add(drataNoService.findSummaryByKey(orderId, true));
                    }
                } else {
                    batch = drataNoService.listAllSummaries();
                }
            }
        }
        // Every order in the batch is marked with sending type 3 and has its sending type cached before
        // anything is sent.
        markSendingType(batch, "SENDING_SALES_DOC_TYPE");
        cacheProducts(batch);
        for (OrderData o : batch) {
            // The signature is looked for as the order code plus ".png" in the app's files
            // directory; orders without that file keep their sign unchanged.
            if (new File(getContext().getFilesDir().getAbsolutePath(), o.getCode() + ".png").exists()) {
                o.setSign(Base64.encodeToString(BitmapFileStore.Companion.readImageBytes(getContext(), o.getCode()), Base64.DEFAULT));
            }
        }
        return batch;
    }

    @Override
    public boolean validateResult(OrderResponseResult[] result) throws BusinessException {
        // Answers are sorted by status: 0 goes to successful, 1 to denied, 3 to retried, 4 to
        // waiting, and 2 is stored at once. Any other status is ignored.
        List<OrderResponseResult> successful = new ArrayList<OrderResponseResult>();
        List<OrderData> denied = new ArrayList<OrderData>();
        List<OrderData> retried = new ArrayList<OrderData>();
        List<OrderData> waiting = new ArrayList<OrderData>();
        for (OrderResponseResult incoming : result) {
            if (incoming.getStatus() == 0) {
                successful.add(incoming);
                // With the CoA token, accepted orders are also rebuilt and stored like status 2
                // answers.
                if (throughCoa) {
                    saveSentDoc(incoming);
                }
            } else if (incoming.getStatus() == 1) {
                // Failed answers become placeholder orders that carry only the client id and a
                // reason; each one also becomes lastDoc, so lastDoc ends as the last failed or
                // stored order in the answer.
                OrderData o = new OrderData();
                o.setClientId(resolveClientId(incoming));
                DatedRef r = new DatedRef();
                // A denied order takes its reason from the error message, or else from the first
                // warning; with neither, the reason stays unset.
                if (incoming.getErrorMessage() != null) {
                    r.setReason(incoming.getErrorMessage());
                } else if (incoming.getWarnings() != null && !incoming.getWarnings().isEmpty()) {
                    r.setReason(incoming.getWarnings().get(0));
                }
                o.setSendResult(r);
                denied.add(o);
                lastDoc = o;
            } else if (incoming.getStatus() == 3) {
                OrderData o = new OrderData();
                o.setClientId(resolveClientId(incoming));
                DatedRef r = new DatedRef();
                r.setReason(incoming.getErrorMessage());
                o.setSendResult(r);
                retried.add(o);
                lastDoc = o;
            } else if (incoming.getStatus() == 4) {
                OrderData o = new OrderData();
                o.setClientId(resolveClientId(incoming));
                DatedRef r = new DatedRef();
                r.setReason(incoming.getErrorMessage());
                o.setSendResult(r);
                waiting.add(o);
                lastDoc = o;
            } else if (incoming.getStatus() == 2) {
                // A status 2 order is stored as sent and is not added to any list, so it never
                // makes the batch fail.
                saveSentDoc(incoming);
            }
        }
        List<SalesDocument> detailed = new ArrayList<SalesDocument>();
        for (OrderData order : denied) {
            detailed.add(order);
        }
        // Accepted answers that carry a returned order get their summary renamed from the answer's
        // client id to the server id; the resolveClientId fallback is not used here.
        for (OrderResponseResult ok : successful) {
            if (ok.getDrataNo() != null) {
                Long internalId = Long.valueOf(ok.getDrataNo().getId());
                drataNoService.renameSummary(ok.getClientId(), internalId);
            }
        }
        // The accepted answers and the denied placeholders are merged together; retried and
        // waiting orders are not part of it.
        drataNoService.mergeClientRecords(toDataList(successful), detailed);
        // Any denied, retried or waiting order means errors are shown. A tour send first shows its
        // own message, and then either the first failure's reason (when an order id was given) or
        // a general message follows. For example, one waiting order sent by id shows that order's
        // error message.
        if (retried.size() > 0 || waiting.size() > 0 || denied.size() > 0) {
            if (fromTour) {
                showError(getContext().getString(2131888860), true);
            }
            if (hasOrderId) {
                showError(firstNonEmpty(denied, waiting, retried).getSendResult().getReason(), true);
            } else {
                showError(getContext().getString(2131888832), true);
            }
        }
        // Only retried and waiting orders get their cached sending type back; denied orders do not.
        applyStoredItems(retried);
        applyStoredItems(waiting);
        // True only when every answer was accepted, saved as sent or had an unknown status.
        return retried.size() <= 0 && waiting.size() <= 0 && denied.size() <= 0;
    }

    @Override
    public OrderResponseResult[] sendRequest(Order[] input) {
        ApiRequest<Order[]> req = new ApiRequest<Order[]>();
        req.setBody(input);
        req.setParams(ApiOperation.Order);
        // For a CoA send the request is marked retryable and the CoA token goes into the request
        // path.
        if (throughCoa) {
            req.setRetryable(true);
            req.setPath(coaToken);
        }
        // All three headers are always sent, as "true" or "false", and each defaults to false when
        // its extra is absent.
        Map<ApiRequest.RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();
        boolean mistakeEdit = intent.getBooleanExtra("SUPPRESS_WARNINGS", false);
        boolean coaSuppress = intent.getBooleanExtra("COA_SUPPRESS_WARNINGS", false);
        boolean appSuppress = intent.getBooleanExtra("SUPPRESS_CAPACITY_CHECK_WARNING", false);
        headers.put(ApiRequest.RequestKey.SuppressWarnings, String.valueOf(mistakeEdit));
        headers.put(ApiRequest.RequestKey.CoaSuppressWarnings, String.valueOf(coaSuppress));
        headers.put(ApiRequest.RequestKey.SuppressCapacityCheckWarnings, String.valueOf(appSuppress));
        req.setHeaders(headers);
        // The answer is kept for createResultIntent and returned to the pipeline for validation.
        lastResults = sender.executeAs(req, OrderResponseResult[].class);
        return lastResults;
    }

    // re-resolves the sales policy (OrderCondition) of each policy result by the id that
    // DrataNoPolicyResult.toData leaves in its status
    protected void applyTypes(List<AbstractDocument> list) {
        // A null status, or a null list, would throw here, so every entry must carry the status
        // that toData left in it.
        for (AbstractDocument i : list) {
            i.setStatus(typeService.findSalesPolicyBySrvPk(i.getStatus().getLinkedId()));
        }
    }

    @Override
    public Intent createResultIntent() {
        // No answer, or an empty one, means no result intent.
        if (lastResults == null || lastResults.length == 0) {
            return null;
        }
        // The first answer serves as the single-order result; lastDoc, set during validation, is
        // attached to it when present.
        SalesResponse toDrataNoData = lastResults[0].toData();
        if (lastDoc != null) {
            toDrataNoData.setProductSalesData(lastDoc);
        }
        Intent intent = new Intent();
        // Every answer goes back as an array under SEND_MULTIPLE_ORDERS_RESULT, next to the single
        // result.
        intent.putExtra("SEND_MULTIPLE_ORDERS_RESULT", toDataArray(lastResults));
        intent.putExtra("SINGLE_NON_PRICED_ORDER_SEND_RESULT", toDrataNoData);
        return intent;
    }

    @Override
    public String getTitle() {
        if (hasOrderId) {
            return "Sending order.";
        }
        return "Sending orders.";
    }

    @Override
    public String getProcessorName() {
        return "OrderProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        // A new empty list on each call, so this processor demands no statuses.
        return new ArrayList<String>();
    }

    @Override
    public int getStartMessageRes() {
        // A send given an order id uses the single-order message, and every other send uses the
        // batch message.
        if (hasOrderId) {
            return 2131888828;
        } else {
            return 2131888834;
        }
    }

    @Override
    public int getSuccessMessageRes() {
        if (hasOrderId) {
            return 2131888830;
        } else {
            return 2131888835;
        }
    }

    @Override
    public Order[] toRequest(List<OrderData> orders) {
        // One Order per input order, filled by fromData and kept in the same order as the input.
        List<Order> o = new ArrayList<Order>();
        for (OrderData drataNo : orders) {
            Order order = new Order();
            order.fromData(drataNo);
            o.add(order);
        }
        return o.toArray(new Order[o.size()]);
    }
}
