/*
 * Prices a return invoice and collects the sales accounts offered with it. The base validateResult
 * stores the priced invoice, and this override turns the response's accounts into Suggestion
 * items. createResultIntent adds them beside the invoice under SALES_ACCOUNT_DATA_LIST. The
 * contract and sales services are looked up once, at construction.
 */
package app.processor2;

import app.sales.ServiceLocator;
import app.model2.Suggestion;
import app.network.ApiRequest;
import app.service.ContractService;
import app.service.SalesService;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.ProductDrataNo;
import com.sg.norsalor.processor.model.ReturnInvoice;

import java.util.ArrayList;
import java.util.List;

public class CalculateReturnInvoiceProcessor extends CalculateDrataNoProcessor {

    ContractService returnInvoiceService;
    private List<Suggestion> salesAccounts;
    SalesService accountService;

    public CalculateReturnInvoiceProcessor(Context context, Intent intent) {
        super(context, intent, "RETURN_INVOICE_DATA");
        returnInvoiceService = ServiceLocator.getContractService();
        accountService = ServiceLocator.getSalesService();
    }

    @Override
    public Intent createResultIntent() {
        Intent intent = super.createResultIntent();
        intent.putExtra("SALES_ACCOUNT_DATA_LIST",
                (ArrayList) salesAccounts);
        return intent;
    }

    @Override
    public String getProcessorName() {
        return "calculateReturnInvoice";
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.CalculateReturnInvoice;
    }

    @Override
    public ProductDrataNo createDrataNo() {
        return new ReturnInvoice();
    }

    @Override
    public boolean validateResult(ProductDrataNo response) {
        super.validateResult(response);
        List<com.sg.norsalor.processor.model.SalesAccount> accounts =
                ((ReturnInvoice) response).getAccounts();
        salesAccounts = new ArrayList<>();
        // A response with no account list still yields an empty list, so once validateResult has
        // run the result intent always carries a list.
        if (accounts != null) {
            for (com.sg.norsalor.processor.model.SalesAccount account : accounts)
                salesAccounts.add(account.toData());
        }
        return true;
    }

}
