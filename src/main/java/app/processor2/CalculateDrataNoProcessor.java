/*
 * Prices a sales document on the server and hands the priced copy back to the caller. loadInput
 * reads the document and an optional tour id from the intent. toRequest turns them into the model
 * a subclass supplies through createDrataNo, and sendRequest posts it with the subclass's
 * operation. validateResult converts the answer into the drataNo field, which createResultIntent
 * returns. One intent key, given by the subclass, names both the input extra and the result extra.
 */
package app.processor2;

import com.sg.norsalor.R;
import app.http.CoaAwareProcessor;
import app.model2.SalesDocument;
import app.network.ApiRequest;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.ProductDrataNo;

import java.util.ArrayList;
import java.util.List;

public abstract class CalculateDrataNoProcessor extends
        CoaAwareProcessor<SalesDocument, ProductDrataNo, ProductDrataNo> {

    private ServerSession service = ServerSessionProvider.getInstance();
    protected SalesDocument drataNo;
    /**
     * Set by loadInput and read by toRequest, so loadInput must run first. The value -1 means the
     * intent carried no tour, and then no tour id is put on the request.
     */
    private Long tourId;
    private String resultKey;

    public CalculateDrataNoProcessor(Context context, Intent intent, String arg) {
        super(context, intent);
        this.resultKey = arg;
    }

    @Override
    public ProductDrataNo sendRequest(ProductDrataNo request) {
        ApiRequest<ProductDrataNo> apiRequest = new ApiRequest<>();
        apiRequest.setBody(request);
        apiRequest.setType(ProductDrataNo.class);
        apiRequest.setParams(getRequestType());
        // The answer is parsed as the request's runtime class, for example HotSalesInvoice, which
        // is what lets subclasses cast the result in validateResult.
        return service.executeAs(apiRequest, request.getClass());
    }

    @Override
    public Intent createResultIntent() {
        Intent intent = new Intent();
        intent.putExtra(resultKey, drataNo);
        return intent;
    }

    @Override
    public boolean validateResult(ProductDrataNo result) {
        drataNo = result.toData();
        // the server's answer is the document priced (stored IS_CALCULATED)
        drataNo.setCalculated(true);
        return true;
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
        return R.string.sales_doc_calculate_simulating_start_message;
    }

    @Override
    public int getSuccessMessageRes() {
        return R.string.sales_doc_calculate_simulating_end_message;
    }

    public abstract ApiRequest.ApiOperation getRequestType();

    public abstract ProductDrataNo createDrataNo();

    @Override
    public ProductDrataNo toRequest(SalesDocument input) {
        ProductDrataNo drataNo = createDrataNo();
        drataNo.fromData(input);
        if (tourId != -1) {
            drataNo.setTourId(tourId);
        }
        return drataNo;
    }

    @Override
    public SalesDocument loadInput() {
        SalesDocument data = (SalesDocument) intent.getSerializableExtra(resultKey);
        tourId = intent
                .getLongExtra("TOUR_SRV_PK", -1L);
        return data;
    }
}
