/*
 * Deletes an order through DrataNoSendProcessor, using the order service and the DeleteOrder
 * operation. Its own sendRequest marks the request retryable and uses the COA token as its path
 * when CALL_THROUGH_COA is set; otherwise the request is built as in
 * AbstractDrataNoCancelProcessor. The result intent gains VISITOR_CUSTOMER_ID, taken from the
 * loaded order.
 */
package app.processor2;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.DocId;

import app.model2.OrderData;
import app.sales.ServiceLocator;
import app.network.ApiRequest;

public class DeleteOrderProcessor extends DrataNoSendProcessor {

    /**
     * getBooleanExtra defaults to false, so callThroughCoa is never null and its unboxing in
     * sendRequest cannot throw. coaAuthToken is null when its extra is absent.
     */
    private Boolean callThroughCoa;
    private String coaAuthToken;

    public DeleteOrderProcessor(Context context, Intent intent) {
        super(context, intent);
        callThroughCoa = intent.getBooleanExtra("CALL_THROUGH_COA", false);
        coaAuthToken = intent.getStringExtra("COA_AUTHENTICATION_TOKEN");
        docId = intent.getStringExtra("SALES_DOC_GUID");
        docService = ServiceLocator.getOrderBiz();
    }

    @Override
    public DocId.OrderId toRequest(String request) {
        return new DocId.OrderId(request);
    }

    /**
     * Casts drataNo to OrderData, so it needs the base class to have loaded an order before the
     * intent is built.
     */
    @Override
    public Intent createResultIntent() {
        final Intent intent = super.createResultIntent();
        // The extra is added only when the base class returned an intent.
        if (intent != null) {
            intent.putExtra("VISITOR_CUSTOMER_ID", ((OrderData) drataNo).getOrderId());
        }
        return intent;
    }

    @Override
    public String getTitle() {
        return "Deleting order";
    }

    @Override
    public String getProcessorName() {
        return "DeleteOrderProcessor";
    }

    @Override
    public int getStartMessageRes() {
        return 2131886699;
    }

    @Override
    public int getSuccessMessageRes() {
        return 2131886700;
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.DeleteOrder;
    }

    @Override
    public Void sendRequest(DocId docId) {
        final ApiRequest<DocId> request = new ApiRequest<>();
        request.setParams(getRequestType());
        request.setBody(docId);
        if (callThroughCoa) {
            request.setRetryable(true);
            // The token is carried as the request path, not as a header.
            request.setPath(coaAuthToken);
        }
        getSender().executeAs(request, Void.class);
        return null;
    }

}
