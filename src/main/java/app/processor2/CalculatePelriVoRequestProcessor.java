/*
 * Prices a return permit request and returns the priced request together with the sales accounts
 * the server sends back. Both come out of validateResult: the base call stores the priced
 * document, then each account is converted to a Suggestion. createResultIntent adds that list
 * under SALES_ACCOUNT_DATA_LIST. The document's own account is left as the server priced it.
 */
package app.processor2;

import app.model2.Suggestion;
import app.network.ApiRequest;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.ProductDrataNo;
import com.sg.norsalor.processor.model.PelriVoRequest;

import java.util.ArrayList;
import java.util.List;

public class CalculatePelriVoRequestProcessor extends
        CalculateDrataNoProcessor {

    private List<Suggestion> salesAccounts;
    public CalculatePelriVoRequestProcessor(Context context, Intent intent) {
        super(context, intent, "RETURN_PERMIT_REQUEST_DATA");
    }

    @Override
    public Intent createResultIntent() {
        Intent intent = super.createResultIntent();
        intent.putExtra("SALES_ACCOUNT_DATA_LIST", (ArrayList) salesAccounts);
        return intent;
    }

    @Override
    public String getProcessorName() {
        return "CalculatePelriVoRequest";
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.CalculatePelriVoRequest;
    }

    @Override
    public ProductDrataNo createDrataNo() {
        return new PelriVoRequest();
    }

    @Override
    public boolean validateResult(ProductDrataNo result) {
        // The base call must come first because it sets drataNo from the same response. The cast
        // holds because sendRequest parses the answer into the request's class, a PelriVoRequest.
        super.validateResult(result);
        List<com.sg.norsalor.processor.model.SalesAccount> accounts =
                ((PelriVoRequest)result).getAccounts();
        salesAccounts = new ArrayList<>();
        for (com.sg.norsalor.processor.model.SalesAccount account : accounts)
            salesAccounts.add(account.toData());
        return true;
    }

}
