/*
 * Sends one container return document, passed in through the intent, to the server and applies the
 * result. The constructor reads the document and keeps its entry. loadInput passes it to
 * renameClients with "3", and toRequest and sendRequest convert it, post it and keep the result.
 * validateResult stores an accepted copy, rebuilds the document on status 2, and reports the error
 * and restores the entry on status 1, 3 or 4. createResultIntent then hands the last result back,
 * with the rebuilt document only for status 2.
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
import app.service.CodeService;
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

public class ContainerReturnProcessor extends CoaAwareProcessor<OrderGroupData, LanriMex, LanriMexResponseResult> {
    /**
     * The entry of the passed-in document, captured at construction and written back by
     * updateItemLink after a failed send.
     */
    NamedEntry clientRecord;
    private CodeService docService =
            ServiceLocator.getCodeService();
    private AttachmentService pricingService =
            ServiceLocator.getAttachmentService();
    private StockService taxService =
            ServiceLocator.getStockService();
    private ServerSession serializer =
            app.session.ServiceLocator.getInstance();
    private LanriMexResponseResult lastResult;
    private OrderGroupData lanriMex = null;
    /**
     * Set only by applyResult, so it stays null unless a status 2 result has arrived.
     */
    private OrderGroupData returnDoc = null;

    public ContainerReturnProcessor(Context context, Intent intent) {
        // The CONTAINER_DOC_DATA extra must be present, since getEntry is called on it right away.
        super(context, intent);
        lanriMex = (OrderGroupData) intent.getSerializableExtra("CONTAINER_DOC_DATA");

        clientRecord = lanriMex.getEntry();
    }

    /**
     * Does nothing when the document had no entry.
     */
    private void updateItemLink(OrderGroupData doc) {
        if (clientRecord != null) {
            docService.setClientNames(doc.getGuid(), clientRecord.getCode(), clientRecord.getSortKey());
        }
    }

    private ApiRequest<LanriMex> buildRequest(LanriMex data) {
        ApiRequest<LanriMex> request = new ApiRequest<>();

        request.setBody(data);
        request.setParams(ApiOperation.ContainerReturn);
        request.setType(LanriMex.class);

        Map<RequestKey, String> headers = new HashMap<>();
        Long userId = SessionManager.getInstance().getCurrentSalesOffice().getId();
        headers.put(RequestKey.id, userId.toString());

        request.setHeaders(headers);

        return request;
    }

    // Rebuilds the document from the server copy, filling its references from local data
    private void applyResult(LanriMexResponseResult doc) throws BusinessException {
        returnDoc = doc.getLanriMex().toData();
        OrderGroupData item = (OrderGroupData) docService.findClientByCode(doc.getLanriMex().getClientId(), false);

        // Customer and currency arrive as ids only and are replaced by the local objects with
        // those server keys.
        returnDoc.setCustomer(pricingService.getCustomerBySrvPk(returnDoc.getCustomer().getId(), false));
        returnDoc.setCurrency(taxService.getOrder(returnDoc.getCurrency().getSrvPk()));

        returnDoc.setName(item.getName());
        returnDoc.setLocationPeriod(SessionManager.getInstance().getCurrentUserSalesOffice());

        returnDoc.setPayer(item.getPayer());
        returnDoc.setDetail(item.getDetail());
        returnDoc.setCreateDate(item.getCreateDate());

        // Status and main broker stay null when the server copy does not carry them.
        returnDoc.setStatus(returnDoc.getStatus2() != null ? taxService.getFormSection(returnDoc.getStatus2().getServerPk()) : null);
        returnDoc.setMainBroker(returnDoc.getMainBroker() != null ?
                ServiceLocator.getBrokerRepository().findBrokerBySrvPk(returnDoc.getMainBroker().getSrvPk()) : null);

        returnDoc.setLocked(true);
        returnDoc.setDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
    }

    @Override
    public OrderGroupData loadInput() throws BusinessException {
        List<String> guidList = new ArrayList<>();
        guidList.add(lanriMex.getGuid());
        docService.renameClients(guidList, "SENDING_SALES_DOC_TYPE", "3");
        return lanriMex;
    }

    @Override
    public LanriMex toRequest(OrderGroupData data) {
        LanriMex doc = new LanriMex();
        doc.fromData(data);
        return doc;
    }

    @Override
    public LanriMexResponseResult sendRequest(LanriMex doc) {
        ApiRequest<LanriMex> request = buildRequest(doc);
        lastResult = serializer.executeAs(request, LanriMexResponseResult.class);
        return lastResult;
    }

    @Override
    public boolean validateResult(LanriMexResponseResult result) throws BusinessException {
        AttachmentData responseWrapper = result.toData();

        if (result.getStatus() == 0) {
            OrderGroupData updatedDoc = result.getLanriMex().toData();
            LanriMex doc = new LanriMex();
            doc.fromData(updatedDoc);
            result.setLanriMex(doc);
            // The accepted copy is converted to local data and back before applyCodeResponse
            // stores it.
            docService.applyCodeResponse(result.toData());

            // The print image is saved under an RCSD name and then cleared so it is not carried
            // further.
            if (responseWrapper.getData() != null) {
                saveReturnFile(updatedDoc, responseWrapper.getData());
                result.setPrintImage(null);
                responseWrapper.setData(null);
            }

            return true;
        } else if (result.getStatus() == 1) {
            OrderGroupData srcItem = new OrderGroupData();
            srcItem.setClientId(result.getClientId());
            Customer3 infoBean = new Customer3();
            infoBean.setMessage(result.getErrorMessage());
            srcItem.setErrorInfo(infoBean);

            // Each failure status shows the server's message at once and then writes the original
            // entry back.
            showError(srcItem.getErrorInfo().getMessage(), true);
            // The relink uses the guid of the document that was sent.
            updateItemLink(lanriMex);

            result.setPrintImage(null);
            responseWrapper.setData(null);

            return false;
        } else if (result.getStatus() == 3) {
            OrderGroupData srcItem = new OrderGroupData();
            srcItem.setClientId(result.getClientId());
            Customer3 infoBean = new Customer3();
            infoBean.setMessage(result.getErrorMessage());
            srcItem.setErrorInfo(infoBean);

            showError(srcItem.getErrorInfo().getMessage(), true);
            updateItemLink(lanriMex);

            result.setPrintImage(null);
            responseWrapper.setData(null);

            return false;
        } else if (result.getStatus() == 4) {
            OrderGroupData srcItem = new OrderGroupData();
            srcItem.setClientId(result.getClientId());
            Customer3 infoBean = new Customer3();
            infoBean.setMessage(result.getErrorMessage());
            srcItem.setErrorInfo(infoBean);

            showError(srcItem.getErrorInfo().getMessage(), true);
            updateItemLink(lanriMex);

            result.setPrintImage(null);
            responseWrapper.setData(null);

            return false;
        } else if (result.getStatus() == 2) {
            applyResult(result);
            result.setPrintImage(null);
            responseWrapper.setData(null);

            return true;
        }

        return false;
    }

    @Override
    public Intent createResultIntent() {
        // Returns null only when no request has been sent.
        if (lastResult == null)
            return null;
        AttachmentData response = lastResult.toData();
        // returnDoc is attached only for status 2, the one case where applyResult builds it.
        if (lastResult.getStatus() == 2)
            response.setDetail(returnDoc);
        Intent intent = new Intent();
        intent.putExtra("RETURN_CONTAINER_RESULT", response);
        return intent;
    }

    /**
     * The name is "RCSD-" plus the guid plus the current print output extension.
     */
    protected void saveReturnFile(OrderGroupData detail, byte[] data) {
        String ext = PrintImageUtils.getOutputFormat().getFileNameExtension();
        String name = "RCSD-" + detail.getGuid() + ext;
        AppUtils.saveReportFile(data, name);
    }

    @Override
    public String getTitle() {
        return "Sending ReturnLanriMex.";
    }

    @Override
    public String getProcessorName() {
        return "PlaceContainerReturnProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getSuccessMessageRes() {
        return 2131888846;
    }

    @Override
    public int getStartMessageRes() {
        return 2131888847;
    }

}
