/*
 * Fetches the current stock of one product, whose server pk arrives in the intent extra
 * PRODUCT_SRV_PK. The response is converted with toData, and its amount is written into local
 * stock with the current time from DateTimeUtils. getProcessedCount returns a constant 1, and
 * getSuccessMessage uses a dedicated inventory string instead of the default.
 */
package app.sync3;

import app.model2.Product2;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import app.http.ConnectedProcessor;
import app.service.SalesService;
import app.session.ServerSession;
import app.session.ServiceLocator;
import app.util.DateTimeUtils;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.Product;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductInventorySyncProcessor extends
        ConnectedProcessor<Product2, Product> {
    
    private SalesService productRepository = ServiceLocator.getSalesService();
    
    private ServerSession store = app.session.ServiceLocator.getInstance();

    public ProductInventorySyncProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public int getTitleRes() {
        return R.string.sync_inventory;
    }

    @Override
    public String getTag() {
        return "Receiving Product Inventory..";
    }

    @Override
    public String getKey() {
        return "ProductInventoryProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return new ArrayList<String>();
    }

    @Override
    public int getStartRes() {
        return R.string.sync_message_inventory;
    }

    @Override
    public int getProcessedCount() {
        return 1;
    }
    
    @Override
    public String getSuccessMessage() {
        return getContext().getString(R.string.sync_inventory_success);
    }

    @Override
    public void prepare() {

    }
    
    @Override
    public Product2 convert(Product product) {
        return product.toData();
    }

    @Override
    public void store(Product2 item) throws BusinessException {
        // updateProductStock receives only the converted product's amount and description, plus a
        // Date built from the current millis; no other Product2 field is passed.
        productRepository.updateProductStock(item.getAmount(),
                item.getDescription(), new Date(DateTimeUtils.getCurrentTimeMillis()));
    }

    @Override
    public Product fetchPage() throws CommunicationException,
            ServerBizException {
        // A missing extra yields -1, which is still sent, as the header text -1.
        Long id = intent.getLongExtra("PRODUCT_SRV_PK",
                -1L);

        ApiRequest<Product> request = new ApiRequest<Product>();
        request.setParams(ApiOperation.ProductInventory);
        request.setType(Product.class);
        Map<RequestKey, String> map = new HashMap<RequestKey, String>();
        map.put(RequestKey.id, id.toString());
        request.setHeaders(map);
        return store.execute(request);
    }

}
