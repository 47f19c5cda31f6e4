/*
 * Sends container delivery documents to the server as one batch and applies each document's result
 * locally. The constructor reads intent extras that decide which documents loadInput gathers: a
 * tour, a tour item, one document by guid or by id, or every client record. loadInput passes the
 * gathered documents to renameClients with "3" and remembers each one's entry by guid. toRequest
 * converts them to LanriMex objects, and sendRequest posts them and keeps the results.
 * validateResult sorts the results by status, stores accepted documents and print files, reports
 * failures and writes the remembered entries back, and createResultIntent returns the first result
 * together with the last document validateResult touched.
 */
package app.processor2;

import app.http.CoaAwareProcessor;
import app.model2.AttachmentData;
import app.model2.BaseEntity;
import app.model2.Customer3;
import app.model2.NamedEntry;
import app.model2.OrderGroupData;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import app.service.AttachmentService;
import app.service.ItemRepository;
import app.service.StockService;
import app.sales.ServiceLocator;
import app.session.ServerSession;
import app.ui.helpers.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;
import printing.image.PrintImageUtils;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.LanriMex;
import com.sg.norsalor.processor.model.LanriMexResponseResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContainerDeliveryProcessor extends CoaAwareProcessor<List<OrderGroupData>, LanriMex[], LanriMexResponseResult[]> {
    private ItemRepository docService =
            ServiceLocator.getItemRepository();
    private AttachmentService pricingService =
            ServiceLocator.getAttachmentService();
    private StockService taxService =
            ServiceLocator.getStockService();
    private ServerSession serializer =
            app.session.ServiceLocator.getInstance();
    /**
     * Set by sendRequest and read by createResultIntent; it stays null until a request has been
     * sent.
     */
    private LanriMexResponseResult[] lastResults;
    /**
     * Holds the last document validateResult produced, either a failure placeholder or a copy
     * rebuilt by applyResult; createResultIntent attaches it to the result.
     */
    private OrderGroupData currentDoc = null;
    /**
     * Entry of each loaded document keyed by guid, filled by indexItems in loadInput and read back
     * by updateItemLinks after failures.
     */
    private Map<String, NamedEntry> itemsByClient = new HashMap<>();
    /**
     * True when the intent carries a document id; it selects single-document lookup, the
     * per-document error text and the message resources.
     */
    private Boolean isLanriMex;

    private Boolean fromTour;
    private Long lanriMexId;
    private String lanriMexGuid;

    public ContainerDeliveryProcessor(Context context, Intent intent) {
        super(context, intent);

        fromTour = intent.getBooleanExtra("IS_FROM_TOUR_PROCESSOR", false);
        lanriMexId = intent.getLongExtra("DELIVERY_CONTAINER_DOC_ID", -1);
        lanriMexGuid = intent.getStringExtra("DELIVERY_CONTAINER_DOC_GUID");

        // getLongExtra returns -1 when the extra is absent, so -1 means no single document was
        // requested.
        if (lanriMexId != -1)
            isLanriMex = true;
        else
            isLanriMex = false;

        if (isLanriMex)
            setEnabled(false);

        // This runs after the check above, so tour mode enables the processor even when a document
        // id was also given; a failed tour lookup is ignored.
        if (fromTour) {
            List<OrderGroupData> items = new ArrayList<OrderGroupData>();
            Long tourId = intent.getLongExtra("TOUR_ID", -1);

            try {
                if (tourId != -1)
                    items = docService.listProviderContacts(tourId);
            } catch (BusinessException e) {
            }

            setEnabled(true);
        }
    }

    /**
     * For each document whose guid has a remembered entry, the entry's code and sort key are
     * written back through setClientNames; documents without an entry are skipped.
     */
    private void updateItemLinks(List<OrderGroupData> items) {
        for (OrderGroupData item : items) {
            NamedEntry value = itemsByClient.get(item.getGuid());
            if (value != null) {
                docService.setClientNames(item.getGuid(), value.getCode(), value.getSortKey());
            }
        }
    }

    /**
     * put overwrites, so when two documents share a guid the later one's entry is kept.
     */
    private void indexItems(List<OrderGroupData> items) {
        for (OrderGroupData item : items) {
            itemsByClient.put(item.getGuid(), item.getEntry());
        }
    }

    private List<AttachmentData> toDataList(List<LanriMexResponseResult> contents) {
        List<AttachmentData> dataList = new ArrayList<>();
        for (LanriMexResponseResult result : contents) {
            dataList.add(result.toData());
        }
        return dataList;
    }

    /**
     * Collects every guid and passes them in a single renameClients call with prevStatus and "3";
     * an empty list still makes the call.
     */
    private void validateSendingDocs(List<OrderGroupData> items, String prevStatus) throws BusinessException {
        List<String> guidList = new ArrayList<>();
        for (OrderGroupData item : items) {
            guidList.add(item.getGuid());
        }
        docService.renameClients(guidList, prevStatus, "3");
    }

    /**
     * The body is the whole array, so the server receives every document in one ContainerDelivery
     * request.
     */
    private ApiRequest<LanriMex[]> buildRequest(LanriMex[] data) {
        ApiRequest<LanriMex[]> request = new ApiRequest<>();

        request.setBody(data);
        request.setParams(ApiOperation.ContainerDelivery);
        request.setType(LanriMex[].class);

        Map<RequestKey, String> headers = new HashMap<>();
        // The id header is the current sales office id; toString on a null id would throw.
        Long userId = SessionManager.getInstance().getCurrentSalesOffice().getId();
        headers.put(RequestKey.id, userId.toString());

        request.setHeaders(headers);

        return request;
    }

    // Rebuilds the document from the server copy, filling its references from local data
    private void applyResult(LanriMexResponseResult result) throws BusinessException {
        currentDoc = result.getLanriMex().toData();
        // The local record found by the server copy's client id supplies the name, payer, detail
        // and create date below.
        OrderGroupData item = (OrderGroupData) docService.findClientByCode(result.getLanriMex().getClientId(), false);

        // The server copy carries only ids for customer and currency, so each is replaced by the
        // local object looked up by server key.
        currentDoc.setCustomer(pricingService.getCustomerBySrvPk(currentDoc.getCustomer().getId(), false));
        currentDoc.setCurrency(taxService.getOrder(currentDoc.getCurrency().getSrvPk()));

        currentDoc.setName(item.getName());
        currentDoc.setLocationPeriod(SessionManager.getInstance().getCurrentUserSalesOffice());

        currentDoc.setPayer(item.getPayer());
        currentDoc.setDetail(item.getDetail());
        currentDoc.setCreateDate(item.getCreateDate());

        // Status and main broker are looked up only when the server copy has them; otherwise they
        // are set to null.
        currentDoc.setStatus(currentDoc.getStatus2() != null ? taxService.getFormSection(currentDoc.getStatus2().getServerPk()) : null);
        currentDoc.setMainBroker(currentDoc.getMainBroker() != null ?
                ServiceLocator.getBrokerRepository().findBrokerBySrvPk(currentDoc.getMainBroker().getSrvPk()) : null);

        currentDoc.setVisible(true);
        currentDoc.setDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
    }

    @Override
    public List<OrderGroupData> loadInput() throws BusinessException {
        // Precedence is tour id, then tour item id, then guid, then document id, then all client
        // records. For example, an intent with TOUR_ID 7 and DELIVERY_CONTAINER_DOC_ID 12 sends
        // the documents of tour 7 and never looks up id 12.
        List<OrderGroupData> items = new ArrayList<OrderGroupData>();
        Long tourId = intent.getLongExtra("TOUR_ID", -1);
        Long tourItemId = intent.getLongExtra("TOUR_ITEM_ID", -1);

        if (tourId != -1) {
            items = docService.listProviderContacts(tourId);
        } else if (tourItemId != -1) {
            items = docService.listItems(tourItemId);
        } else {
            if (lanriMexGuid != null) {
                try {
                    // A failed lookup by guid is passed on to the caller, so no empty batch is
                    // sent.
                    OrderGroupData clientRecord = (OrderGroupData) docService.findClientByCode(lanriMexGuid, false);
                    items.add(clientRecord);
                } catch (BusinessException e) {
                    throw e;
                }
            } else {
                if (isLanriMex) {
                    try {
                        // When the lookup by owner id fails, the same id is tried with findItem
                        // instead.
                        OrderGroupData clientRecord = (OrderGroupData) docService.findClientByOwner(lanriMexId, true);
                        items.add(clientRecord);
                    } catch (BusinessException e) {
                        OrderGroupData item = docService.findItem(lanriMexId, true);
                        items.add(item);
                    }
                } else {
                    items = docService.listAllClientRecords();
                }
            }
        }

        // Every loaded document is passed to validateSendingDocs before its entry is indexed, so
        // validateResult can later restore the entry of any that fail.
        validateSendingDocs(items, "SENDING_SALES_DOC_TYPE");
        indexItems(items);
        return items;
    }

    @Override
    public LanriMex[] toRequest(List<OrderGroupData> items) {
        List<LanriMex> docList = new ArrayList<>();
        for (OrderGroupData item : items) {
            LanriMex doc = new LanriMex();
            doc.fromData(item);
            docList.add(doc);
        }
        return docList.toArray(new LanriMex[docList.size()]);
    }

    @Override
    public LanriMexResponseResult[] sendRequest(LanriMex[] docs) {
        ApiRequest<LanriMex[]> request = buildRequest(docs);
        lastResults = serializer.executeAs(request, LanriMexResponseResult[].class);
        return lastResults;
    }

    @Override
    public boolean validateResult(LanriMexResponseResult[] results) throws BusinessException {
        List<LanriMexResponseResult> savedDocs = new ArrayList<>();
        List<OrderGroupData> returnedDocs = new ArrayList<>();
        List<OrderGroupData> newDocs = new ArrayList<>();
        List<OrderGroupData> returnsFinalized = new ArrayList<>();

        // Statuses 1, 3 and 4 are failures; they are collected to be reported and relinked
        for (LanriMexResponseResult result : results) {
            AttachmentData responseWrapper = result.toData();

            // An accepted copy is converted to local data and back, and the rebuilt LanriMex
            // replaces the one in the result, so replaceItems stores it in local form.
            if (result.getStatus() == 0) {
                OrderGroupData updatedDoc = result.getLanriMex().toData();
                LanriMex doc = new LanriMex();
                doc.fromData(updatedDoc);
                result.setLanriMex(doc);
                savedDocs.add(result);

                // The print image is written to a file and then cleared from both the result and
                // its wrapper.
                if (responseWrapper.getData() != null) {
                    saveDocFile(updatedDoc, responseWrapper.getData());
                    result.setPrintImage(null);
                    responseWrapper.setData(null);
                }
            } else if (result.getStatus() == 1) {
                OrderGroupData srcItem = new OrderGroupData();
                srcItem.setClientId(result.getClientId());
                Customer3 infoBean = new Customer3();
                infoBean.setMessage(result.getErrorMessage());
                srcItem.setErrorInfo(infoBean);
                newDocs.add(srcItem);

                // Since each failure overwrites currentDoc, it ends as the last failed or rebuilt
                // document in result order.
                currentDoc = srcItem;

                result.setPrintImage(null);
                responseWrapper.setData(null);
            } else if (result.getStatus() == 3) {
                OrderGroupData srcItem = new OrderGroupData();
                srcItem.setClientId(result.getClientId());
                Customer3 infoBean = new Customer3();
                infoBean.setMessage(result.getErrorMessage());
                srcItem.setErrorInfo(infoBean);
                returnedDocs.add(srcItem);

                currentDoc = srcItem;

                result.setPrintImage(null);
                responseWrapper.setData(null);
            } else if (result.getStatus() == 4) {
                OrderGroupData srcItem = new OrderGroupData();
                srcItem.setClientId(result.getClientId());
                Customer3 infoBean = new Customer3();
                infoBean.setMessage(result.getErrorMessage());
                srcItem.setErrorInfo(infoBean);
                returnsFinalized.add(srcItem);

                currentDoc = srcItem;

                result.setPrintImage(null);
                responseWrapper.setData(null);
            } else if (result.getStatus() == 2) {
                applyResult(result);
                result.setPrintImage(null);
                responseWrapper.setData(null);
            }
        }

        // Only status 1 placeholders are passed as replaceItems' second argument; status 3 and 4
        // ones are not.
        List<OrderGroupData> resultMap = new ArrayList<>();
        for (OrderGroupData key : newDocs) {
            resultMap.add(key);
        }

        docService.replaceItems(toDataList(savedDocs), resultMap);

        // In tour mode the tour message is shown first, followed by either the first failure's
        // server text, which is used in single-document mode, or the generic message.
        if (returnedDocs.size() > 0 || returnsFinalized.size() > 0 || newDocs.size() > 0) {
            if (fromTour)
                showError(getContext().getString(2131888860), true);
            if (isLanriMex)
                showError(firstNonEmpty(newDocs, returnsFinalized, returnedDocs).getErrorInfo().getMessage(), true);
            else
                showError(getContext().getString(2131888798), true);
        }

        // Every failed placeholder gets its remembered entry written back, whatever its status.
        updateItemLinks(returnedDocs);
        updateItemLinks(returnsFinalized);
        updateItemLinks(newDocs);
        return returnedDocs.size() <= 0 && returnsFinalized.size() <= 0 && newDocs.size() <= 0;
    }

    /**
     * Checks the lists in the order new, finalized, returned and returns the first element of the
     * first non-empty one, or null when all are empty or null.
     */
    private OrderGroupData firstNonEmpty(List<OrderGroupData> newDocs, List<OrderGroupData> returnsFinalized, List<OrderGroupData> returnedDocs) {
        if (newDocs != null && newDocs.size() > 0)
            return newDocs.get(0);

        if (returnsFinalized != null && returnsFinalized.size() > 0)
            return returnsFinalized.get(0);

        if (returnedDocs != null && returnedDocs.size() > 0)
            return returnedDocs.get(0);

        return null;
    }

    @Override
    public Intent createResultIntent() {
        if (lastResults == null || lastResults.length == 0)
            return null;

        LanriMexResponseResult firstResult = lastResults[0];
        AttachmentData response = firstResult.toData();

        if (currentDoc != null)
            response.setDetail(currentDoc);

        Intent intent = new Intent();
        intent.putExtra("DELIVERY_CONTAINER_RESULT", response);
        return intent;
    }

    /**
     * The name is "DCSD-" plus the guid plus the extension of the current print output format.
     */
    protected void saveDocFile(OrderGroupData doc, byte[] data) {
        String ext = PrintImageUtils.getOutputFormat().getFileNameExtension();
        String name = "DCSD-" + doc.getGuid() + ext;
        AppUtils.saveReportFile(data, name);
    }

    @Override
    public String getTitle() {
        return "Sending DeliveryLanriMex.";
    }

    @Override
    public String getProcessorName() {
        return "PlaceContainerDeliveryProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return new ArrayList<String>();
    }

    /**
     * Single-document sends and batch sends use different message resources.
     */
    @Override
    public int getSuccessMessageRes() {
        if (isLanriMex)
            return 2131888815;
        else
            return 2131888811;
    }

    @Override
    public int getStartMessageRes() {
        if (isLanriMex)
            return 2131888816;
        else
            return 2131888812;
    }
}
