package testing;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;

import app.http.BaseHttpProcessor;
import app.http.ResultListener;
import app.notification.BundleNotification;

/** Runs one receive step of the app's own processors in the test's thread, as the tests' logged-in app receives. */
public final class Receive {

    private Receive() {
    }

    /** The input a receive step gets: its notification (silent, as the login's corporation step). */
    public static Intent input() {
        return new Intent().putExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK",
                new BundleNotification(R.string.app_load_data_flow_corporation, 0, 1, false));
    }

    /** Runs the processor's steps; a failed step fails the test with the processor's key. */
    public static void receive(BaseHttpProcessor<?, ?> processor) {
        final Throwable[] failure = new Throwable[1];
        processor.execute(new ResultListener() {
            @Override
            public void onSuccess(int id, Intent data) {
            }

            @Override
            public void onFailure(int id, Throwable error) {
                failure[0] = error;
            }

            @Override
            public void onFailureWithIntent(int id, Throwable error, Intent result) {
                failure[0] = error;
            }
        }, false);
        if (failure[0] != null) throw new AssertionError(processor.getKey(), failure[0]);
    }

    /** Receives the user's data, the office's customers and the currencies: what every document on a customer needs. */
    public static void receiveCustomers(Context app) {
        receive(new app.sync4.UserDataProcessor(app, input()));
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        receive(new app.sync2.CurrencyProcessor(app, input()));
    }

    /** Receives the sales types, plants, units, products and their prices: what a document's priced lines need. */
    public static void receiveProducts(Context app) {
        receive(new app.sync2.SalesTypeProcessor(app, input()));
        receive(new app.sync2.PlantProcessor(app, input()));
        receive(new app.sync2.MeasurementUnitProcessor(app, input()));
        receive(new app.sync3.ProductsProcessor(app, input()));
        receive(new app.sync3.ProductPricesProcessor(app, input()));
    }

    /** Receives the customers, payer types, return reasons, products with prices and stock: what a return document needs. */
    public static void receiveForReturns(Context app) {
        receiveCustomers(app);
        receive(new app.sync2.PayerTypeProcessor(app, input()));
        receive(new app.sync2.ReturnReasonProcessor(app, input()));
        receiveProducts(app);
        receive(new app.sync3.ProductsInventoryProcessor(app, input()));
    }
}
