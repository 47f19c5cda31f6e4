package testing;

import static testing.Receive.input;
import static testing.Receive.receive;

import android.content.Context;

import com.google.gson.JsonParser;

import stubs.server.CompanyServer;

/** A return permit the office has issued on the tour item of customer 101 (one line of two bottles of water). */
public final class ReturnPermit {

    private static final String PERMITS = "[{\"id\": \"701\", \"srvPk\": 701, \"number\": \"RP-701\", \"customerId\": 101,"
            + " \"currencyId\": 1, \"payerType\": 1, \"salesTypeId\": 1, \"date\": \"/Date(1765000000000+0000)/\","
            + " \"tourItemId\": 601, \"salesOfficeId\": 1, \"plantId\": 1, \"items\": [{\"id\": 801, \"productId\": 301,"
            + " \"unitId\": 1, \"quantity\": \"2\", \"fee\": \"10000\", \"price\": \"20000\", \"netPrice\": \"20000\","
            + " \"type\": 1, \"index\": 1, \"returnReasonId\": 1}]}]";

    private ReturnPermit() {
    }

    /** After the login: the data a permit refers to, then the tour that brings the permit. */
    public static void receiveWithTheTour(CompanyServer server, Context app) throws Exception {
        receive(new app.sync4.UserDataProcessor(app, input()));
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        receive(new app.sync2.PayerTypeProcessor(app, input()));
        receive(new app.sync2.PlantProcessor(app, input()));
        receive(new app.sync2.SalesTypeProcessor(app, input()));
        receive(new app.sync2.CurrencyProcessor(app, input()));
        receive(new app.sync2.MeasurementUnitProcessor(app, input()));
        receive(new app.sync2.ReturnReasonProcessor(app, input()));
        receive(new app.sync3.ProductsProcessor(app, input()));
        holdWithTheTour(server);
        receive(new app.tour2.TourProcessor(app, input()));
    }

    /** The stand-in's tour carries the permit on its first visit, for a receive from the main menu. */
    public static void holdWithTheTour(CompanyServer server) {
        server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject()
                .add("returnPermits", JsonParser.parseString(PERMITS));
    }
}
