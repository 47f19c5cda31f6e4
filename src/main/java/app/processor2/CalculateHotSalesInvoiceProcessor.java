/*
 * Prices a hot sales invoice and returns, besides the priced document, the sales accounts the
 * server sends with it. validateResult first clears the account on the priced document and then
 * keeps each returned account as a Suggestion. createResultIntent adds that list to the base
 * result under SALES_ACCOUNT_DATA_LIST.
 */
package app.processor2;

import app.model2.Suggestion;
import app.network.ApiRequest;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.HotSalesInvoice;
import com.sg.norsalor.processor.model.ProductDrataNo;

import java.util.ArrayList;
import java.util.List;

public class CalculateHotSalesInvoiceProcessor extends CalculateDrataNoProcessor {

    private List<Suggestion> salesAccounts;

    public CalculateHotSalesInvoiceProcessor(Context context, Intent intent) {
        super(context, intent, "HOT_SALES_INVOICE_DATA");
    }

    @Override
    public Intent createResultIntent() {
        Intent intent = super.createResultIntent();
        // List does not extend Serializable, so the cast to ArrayList selects the Serializable
        // putExtra. salesAccounts is always built as an ArrayList, and it is null only if
        // validateResult never ran.
        intent.putExtra("SALES_ACCOUNT_DATA_LIST",
                (ArrayList) salesAccounts);
        return intent;
    }

    @Override
    public String getProcessorName() {
        return "CalculateHotSalesInvoiceProcessor";
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.CalculateHotSalesInvoice;
    }

    @Override
    public ProductDrataNo createDrataNo() {
        return new HotSalesInvoice();
    }

    @Override
    public boolean validateResult(ProductDrataNo result) {
        super.validateResult(result);
        drataNo.setAccount(null);
        List<com.sg.norsalor.processor.model.SalesAccount> accounts =
                ((HotSalesInvoice) result).getAccounts();
        salesAccounts = new ArrayList<>();
        for (com.sg.norsalor.processor.model.SalesAccount account : accounts)
            salesAccounts.add(account.toData());
        return true;
    }

}
