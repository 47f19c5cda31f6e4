package app.processor2;

import com.sg.norsalor.R;
import app.ui.helpers.AppUtils;
import app.http.CoaAwareProcessor;
import app.model2.SalesDocument;
import app.network.ApiRequest;
import printing.image.PrintImageUtils;
import app.norrilia.DrataNoEditorApi;
import app.service.SaleService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.ProductDrataNo;
import com.sg.norsalor.processor.model.DrataNoResponseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for sending a sales document. It loads the document from the intent, marks its
 * sending state, and restores the route names on a server error.
 */
public abstract class DrataNoProcessor extends CoaAwareProcessor<SalesDocument, ProductDrataNo, DrataNoResponseResult> {

    private ServerSession service = ServerSessionProvider.getInstance();
    protected String routeCode;
    protected String routeName;

    protected String resultKey;
    protected SalesDocument drataNoData;
    protected com.sg.norsalor.processor.model.DrataNoResponseResult response;
    protected SaleService statusService;
    protected DrataNoEditorApi fileNameService;

    /**
     * This constructor sets the services directly. The shorter one leaves them null, so subclasses
     * must assign statusService and fileNameService before loadInput, saveImage or onServerError
     * run.
     */
    public DrataNoProcessor(Context context, Intent intent, String dataKey, String resultKey,
                             SaleService statusService, DrataNoEditorApi fileNameService) {
        super(context, intent);
        this.resultKey = resultKey;
        // Throws a ClassCastException if the extra holds another type. The value is null if the
        // extra is absent.
        this.drataNoData = (SalesDocument) intent
                .getSerializableExtra(dataKey);
        this.statusService = statusService;
        this.fileNameService = fileNameService;
    }

    public DrataNoProcessor(Context context, Intent intent, String dataKey, String resultKey) {
        super(context, intent);
        this.resultKey = resultKey;
        this.drataNoData = (SalesDocument) intent
                .getSerializableExtra(dataKey);
    }

    protected void saveImage(byte[] data) {
        // The extension depends on the configured print output format. The base name comes from
        // fileNameService applied to the document id.
        String format = PrintImageUtils.getOutputFormat().getFileNameExtension();
        AppUtils.saveReportFile(data, fileNameService.formatValue(String.valueOf(drataNoData.getId())) + format);
    }

    @Override
    public com.sg.norsalor.processor.model.DrataNoResponseResult sendRequest(com.sg.norsalor.processor.model.ProductDrataNo request)
            throws CommunicationException, ServerBizException {
        ApiRequest<ProductDrataNo> drataNoApiRequest = new ApiRequest<>();
        drataNoApiRequest.setBody(request);
        drataNoApiRequest.setType(ProductDrataNo.class);
        drataNoApiRequest.setParams(getRequestType());
        Map<ApiRequest.RequestKey, String> headers = new HashMap<>();
        boolean suppressWarnings = intent.getBooleanExtra("SUPPRESS_WARNINGS", false);
        headers.put(ApiRequest.RequestKey.SuppressWarnings, String.valueOf(suppressWarnings));
        drataNoApiRequest.setHeaders(headers);
        // The result is also stored in the response field that subclasses read.
        return response = service.executeAs(drataNoApiRequest, getResultClass());
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public List<String> getRequiredStatuses() {
        return new ArrayList<>();
    }

    @Override
    public int getStartMessageRes() {
        return R.string.sales_doc_request_saving_start_message;
    }

    @Override
    public int getSuccessMessageRes() {
        return R.string.sales_doc_request_saving_end_message;
    }

    public abstract com.sg.norsalor.processor.model.ProductDrataNo createDrataNo();

    public abstract ApiRequest.ApiOperation getRequestType();

    public abstract Class<? extends com.sg.norsalor.processor.model.DrataNoResponseResult> getResultClass();

    /**
     * Restores the route code and name that loadInput saved. This reverses the sending marker set
     * there.
     */
    @Override
    public void onServerError(String message) throws BusinessException {
        super.onServerError(message);
        statusService.setClientNames(drataNoData.getCode(), routeCode, routeName);
    }

    @Override
    public com.sg.norsalor.processor.model.ProductDrataNo toRequest(SalesDocument input) {
        ProductDrataNo drataNo = createDrataNo();
        drataNo.fromData(input);
        return drataNo;
    }

    @Override
    public SalesDocument loadInput() {
        // The route code and name (the document's status: its lookup type and code) are captured
        // before the marker overwrites the client names, so onServerError can restore them.
        routeCode = drataNoData.getStatus().getCode();
        routeName = drataNoData.getStatus().getSortKey();
        // Marks the document as being sent. onServerError replaces this marker with the saved
        // route code and name.
        statusService.setClientNames(drataNoData.getCode(), "SENDING_SALES_DOC_TYPE",
                "3");
        return drataNoData;
    }
}
