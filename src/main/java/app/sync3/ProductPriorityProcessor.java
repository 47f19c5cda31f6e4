/*
 * Fetches one priority result from the server in a single request and turns it into per-user sort
 * settings. The order and invoice priority method codes are each mapped to a local sort id and
 * saved with their ascending flags for the current user. When a code maps to a sort id, the user's
 * selected sort and its direction are reset to null. convert passes the result through unchanged,
 * and getProcessedCount is fixed at 1.
 */
package app.sync3;

import app.http.ConnectedProcessor;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.session.ServerSession;
import app.session.ServerSessionProvider;
import app.service.SettingsService;
import app.session.ServiceLocator;
import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.ProductPriorityResult;

import java.util.List;
import com.sg.norsalor.business.exception.BusinessException;

public class ProductPriorityProcessor extends
        ConnectedProcessor<ProductPriorityResult, ProductPriorityResult> {

    private ServerSession service = ServerSessionProvider.getInstance();
    SettingsService store = ServiceLocator.getSettingsService();

    public ProductPriorityProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public int getTitleRes() {
        return R.string.product_priority_title;
    }

    @Override
    public String getTag() {
        return "Receiving product priorities failed.";
    }

    @Override
    public String getKey() {
        return "ProductPrioritiesProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        // Returns null rather than an empty list, so no required processors are declared.
        return null;
    }

    @Override
    public int getStartRes() {
        return R.string.product_priority_start;
    }

    @Override
    public int getProcessedCount() {
        // Fixed at 1 because a run always handles exactly one result object.
        return 1;
    }

    @Override
    public void prepare() {

    }

    @Override
    public ProductPriorityResult convert(ProductPriorityResult items) {
        return items;
    }

	@Override
	public void store(ProductPriorityResult items) throws BusinessException {
		Long orderSortId;
		Boolean orderIsAscending;
		Long invoiceSortId;
		Boolean invoiceIsAscending;
		
		// A null result writes no settings at all, so the previously stored values stay.
		if(items != null){
			// The ascending flag is read before the method check. It is overwritten with null when
			// the method code is null, so that the flag is cleared along with the sort id.
			orderIsAscending = items.isOrderIsAscending();
			// map the server's priority method code to the local sort id
			if(items.getOrderPriorityMethod() != null){
				// For example, code 3 gives sort id 7 and code 4 gives 6. Any code outside 1 to 5
				// yields a null sort id but keeps the server's ascending flag.
				switch (items.getOrderPriorityMethod()) {
				case 1:
					orderSortId = 2L;
					break;
				case 2:
					orderSortId = 3L;
					break;
				case 3:
					orderSortId = 7L;
					break;
				case 4:
					orderSortId = 6L;
					break;
				case 5:
					orderSortId = 4L;
					break;
				default:
					orderSortId = null;
					break;
				}
			}
			else{
				orderSortId = null;
				orderIsAscending = null;
			}
			// Both settings are written even when null, which clears any stored order priority for
			// this user.
			store.setSettingPair("OrderPriorityMethod", orderSortId, SessionManager.getInstance().getCurrentUserId());
			store.setSettingWithFlag("OrderIsAscending", orderIsAscending,
					SessionManager.getInstance().getCurrentUserId());
            // The user's own selected order sort and its direction are cleared only when a known
            // method code was mapped.
            if(orderSortId != null){
                store.setSettingPair(
                        "SelectedOrderSort", null, SessionManager.getInstance()
                                .getCurrentUserId());
                store.setSettingWithFlag(
                        "SelectedOrderSortIsAsc", null, SessionManager.getInstance()
                                .getCurrentUserId());
            }


			invoiceIsAscending = items.isInvoiceIsAscending();
			if(items.getInvoicePriorityMethod() != null){
				// Same table as the order mapping except code 5, which maps to 5 here instead of
				// 4.
				switch (items.getInvoicePriorityMethod()) {
				case 1:
					invoiceSortId = 2L;
					break;
				case 2:
					invoiceSortId = 3L;
					break;
				case 3:
					invoiceSortId = 7L;
					break;
				case 4:
					invoiceSortId = 6L;
					break;
				case 5:
					invoiceSortId = 5L;
					break;

				default:
					invoiceSortId = null;
					break;
				}
			}
			else{
				invoiceSortId = null;
				invoiceIsAscending = null;
			}
			store.setSettingPair("InvoicePriorityMethod", invoiceSortId, SessionManager.getInstance().getCurrentUserId());
			store.setSettingWithFlag("InvoiceIsAscending", invoiceIsAscending,
					SessionManager.getInstance().getCurrentUserId());
            // Mirrors the order branch: the selected invoice sort and its direction are cleared
            // only when invoiceSortId was mapped.
            if(invoiceSortId != null){
                store.setSettingPair(
                        "SelectedInvoiceSort", null, SessionManager.getInstance()
                                .getCurrentUserId());
                store.setSettingWithFlag(
                        "SelectedInvoiceSortIsAsc", null, SessionManager.getInstance()
                                .getCurrentUserId());
            }
		}
		
	}

    @Override
    public ProductPriorityResult fetchPage() throws CommunicationException, ServerBizException {
    	// The request carries no headers, so the result is not scoped to an office or a page.
    	ApiRequest<ProductPriorityResult> request = new ApiRequest<ProductPriorityResult>();
    	request.setType(ProductPriorityResult.class);
    	request.setParams(ApiOperation.ProductPriorities);

        return service.execute(request);
    }
}
