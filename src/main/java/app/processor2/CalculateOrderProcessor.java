/*
 * Plugs orders into the shared calculation flow. The document is read from and returned under
 * ORDER_DATA, sent as an Order model and priced with the CalculateOrder operation.
 */
package app.processor2;

import app.network.ApiRequest;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.Order;
import com.sg.norsalor.processor.model.ProductDrataNo;

public class CalculateOrderProcessor extends CalculateDrataNoProcessor {

    public CalculateOrderProcessor(Context context, Intent intent) {
        super(context, intent, "ORDER_DATA");
    }

    @Override
    public String getProcessorName() {
        return "CalculateOrderProcessor";
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.CalculateOrder;
    }

    @Override
    public ProductDrataNo createDrataNo() {
        return new Order();
    }

}
