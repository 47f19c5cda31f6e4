/*
 * Sends an order for pricing and saving, optionally through COA, and returns the server's outcome
 * together with the priced order. The constructor picks the order service and the order file
 * naming that the inherited steps need. loadInput adds a stored signature, and sendRequest adds
 * COA routing and three warning headers. validateResult saves any print image and acts on the
 * status, and createResultIntent wraps the answer under PRICED_ORDER_RESULT.
 */
package app.processor2;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.order.OrderFeatureImpl;
import app.inventory2.BitmapFileStore;
import app.sales.ServiceLocator;
import app.model2.OrderData;
import app.model2.SalesDocument;
import app.model2.SalesResponse;
import app.network.ApiRequest;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.Order;
import com.sg.norsalor.processor.model.OrderResponseResult;
import com.sg.norsalor.processor.model.ProductDrataNo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PricedOrderProcessor extends DrataNoProcessor {

    /**
     * The priced order taken from the server's answer; validateResult sets it and
     * createResultIntent attaches it.
     */
    protected OrderData drataNo = null;
    private Boolean callThroughCoa;
    private String coaAuthenticationToken;
    /**
     * A session of its own, which this class's sendRequest uses in place of the inherited one.
     */
    protected ServerSession service2 = ServerSessionProvider.getInstance();

    public PricedOrderProcessor(Context context, Intent intent) {
        super(context, intent, "ORDER_DATA", "PRICED_ORDER_RESULT");
        this.callThroughCoa = intent.getBooleanExtra("CALL_THROUGH_COA", false);
        this.coaAuthenticationToken = intent.getStringExtra("COA_AUTHENTICATION_TOKEN");
        this.statusService = ServiceLocator.getOrderBiz();
        this.fileNameService = new OrderFeatureImpl();
    }

    @Override
    public com.sg.norsalor.processor.model.DrataNoResponseResult sendRequest(com.sg.norsalor.processor.model.ProductDrataNo request) {
        ApiRequest<ProductDrataNo> apiRequest = new ApiRequest<>();
        apiRequest.setBody(request);
        apiRequest.setType(ProductDrataNo.class);
        apiRequest.setParams(getRequestType());
        // With COA the request is marked retryable, and its path is set to the COA token read from
        // the intent.
        if (callThroughCoa) {
            apiRequest.setRetryable(true);
            apiRequest.setPath(coaAuthenticationToken);
        }
        Map<ApiRequest.RequestKey, String> headers = new HashMap<>();
        // Each warning flag defaults to false and is sent as "true" or "false".
        boolean suppressWarnings = intent.getBooleanExtra("SUPPRESS_WARNINGS", false);
        boolean coaSuppressWarnings = intent.getBooleanExtra("COA_SUPPRESS_WARNINGS", false);
        boolean suppressCapacityCheckWarnings = intent.getBooleanExtra("SUPPRESS_CAPACITY_CHECK_WARNING", false);
        headers.put(ApiRequest.RequestKey.SuppressWarnings, String.valueOf(suppressWarnings));
        headers.put(ApiRequest.RequestKey.CoaSuppressWarnings, String.valueOf(coaSuppressWarnings));
        headers.put(ApiRequest.RequestKey.SuppressCapacityCheckWarnings, String.valueOf(suppressCapacityCheckWarnings));
        apiRequest.setHeaders(headers);
        return response = service2.executeAs(apiRequest, getResultClass());
    }


    @Override
    public boolean validateResult(com.sg.norsalor.processor.model.DrataNoResponseResult response) throws BusinessException {
        // Read before the status checks, so drataNo is set even when the status is a failure.
        drataNo = (OrderData) response.getDrataNo().toData();
        SalesResponse responseData = response.toData();
        // A print image is saved as a file and then cleared from the kept response, which
        // createResultIntent converts again.
        if (responseData.getData() != null) {
            saveImage(responseData.getData());
            response.setPrintImage(null);
            responseData.setData(null);
        }
        // Status 0 and 2 count as success, but only status 0 records the client code and marks the
        // order sent ("2", over loadInput's sending mark "3"). Statuses 3
        // and 4 report the server message, and any other status fails silently.
        if (response.getStatus() == 0) {
            statusService.setClientCode(drataNo.getGuid(), drataNo.getId());
            statusService.setClientNames(drataNoData.getCode(), "SENDING_SALES_DOC_TYPE", "2");
            return true;
        } else if (response.getStatus() == 2) {
            return true;
        } else if (response.getStatus() == 3) {
            onServerError(response.getErrorMessage());
            return false;
        } else if (response.getStatus() == 4) {
            onServerError(response.getErrorMessage());
            return false;
        }
        return false;
    }

    @Override
    public Intent createResultIntent() {
        // Null when no answer was kept, since there is nothing to report.
        if (response == null)
            return null;
        SalesResponse result = response.toData();
        // The priced order is attached when the call went through COA or the status is 2. For
        // status 0 without COA, the result carries no order.
        if (callThroughCoa || response.getStatus() == 2)
            result.setProductSalesData(drataNo);
        Intent intent = new Intent();
        intent.putExtra(resultKey, result);
        return intent;
    }

    @Override
    public String getProcessorName() {
        return "PricedOrderProcessor";
    }

    @Override
    public int getStartMessageRes() {
        return R.string.sales_doc_request_pricing_start_message;
    }

    @Override
    public int getSuccessMessageRes() {
        return R.string.sales_doc_request_pricing_end_message;
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.PricedOrder;
    }

    @Override
    public Class<? extends com.sg.norsalor.processor.model.DrataNoResponseResult> getResultClass() {
        return OrderResponseResult.class;
    }

    @Override
    public com.sg.norsalor.processor.model.ProductDrataNo createDrataNo() {
        return new Order();
    }

    @Override
    public SalesDocument loadInput() {
        // super.loadInput runs first, so the sending type is noted and marked before the signature
        // is added.
        super.loadInput();
        // The signature is looked for as <id>.png in the app's files directory, for example 15.png
        // for id 15. Without that file the sign stays as it was read.
        File file = new File(getContext().getFilesDir().getAbsolutePath(), drataNoData.getId() + ".png");
        if (file.exists()) {
            byte[] imageData = BitmapFileStore.Companion.readImageBytes(getContext(), String.valueOf(drataNoData.getId()));
            drataNoData.setSign(Base64.encodeToString(imageData, Base64.DEFAULT));
        }
        return drataNoData;
    }
}
