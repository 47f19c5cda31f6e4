package testing;

import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;

import org.robolectric.Robolectric;

import app.ui.helpers.UiHelper;
import app.util.SessionManager;
import stubs.server.CompanyServer;

/** Hot sale invoices as the van seller makes them: customer list, the invoice editor, a line of water, save (which sends it and has it calculated). */
public final class HotSale {

    private HotSale() {
    }

    /**
     * Receives from the main menu the basic data (the company's shelf survey asked before no document: the seed's is
     * before orders and hot sales), the tour (seed tour 501, here without visits) with its customers and the
     * products' stock, and starts the tour from its screen, as the document gate wants.
     */
    public static void prepare(CompanyServer server, MainMenuActivity menu) throws Exception {
        server.held("garlaToStructures").getAsJsonArray().get(0).getAsJsonObject().add("requiredInActivities", new com.google.gson.JsonArray());
        server.held("tour").getAsJsonObject().getAsJsonArray("items").remove(0);
        TourScreen.receiveFromMenu(menu);
        MenuReceive requests = new MenuReceive();
        try {
            requests.click(menu, 2131362786); // Receive products' inventory
        } finally {
            requests.stop();
        }
        TourScreen.startedFromMenu(menu);
    }

    /** The same by the receive processors and a stored started tour: UnplannedReceiptActivityTest's and PrintHotSalesInvoiceActivityTest's way until they take prepare(server, menu). */
    public static void prepare(Application app) throws Exception {
        receive(new app.sync4.UserDataProcessor(app, input()));
        receive(new app.sync2.SettingSyncTask(app, input()));
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        receive(new app.sync2.PayerTypeProcessor(app, input()));
        receive(new app.sync2.PlantProcessor(app, input()));
        receive(new app.sync2.SalesTypeProcessor(app, input()));
        receive(new app.sync2.CurrencyProcessor(app, input()));
        receive(new app.sync2.MeasurementUnitProcessor(app, input()));
        receive(new app.sync3.ProductsProcessor(app, input()));
        receive(new app.sync3.ProductPricesProcessor(app, input()));
        receive(new app.sync3.ProductsInventoryProcessor(app, input()));
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getWritableDatabase();
        ContentValues tour = new ContentValues();
        tour.put("SRV_PK", 501L);
        tour.put("CODE", "T-501");
        try (Cursor started = db.query("select _id from TBL_GN_LOOKUP where TYPE = 'TOUR_STATUS_TYPE' and CODE = '0'")) {
            started.moveToFirst();
            tour.put("FK_LKP_STATUS", started.getLong(0));
        }
        tour.put("FK_USRSLOF_RESPONSIBLE", SessionManager.getInstance().getCurrentUserSalesOfficeId());
        db.insert("TBL_DM_TOUR", 0, tour);
    }

    /** Makes and saves one invoice of {@code quantity} bottles of water for the list's first customer; waits for its send. */
    public static void water(MainMenuActivity menu, CompanyServer server, String quantity) throws Exception {
        int sent = server.received("placeHotSalesInvoice").size();
        int priced = priced(menu);
        saved(menu, quantity);
        // the server's calculation, which the user confirms (ASK_4_NETWORK_TRANSMISSION), stores it priced
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> server.received("placeHotSalesInvoice").size() > sent && priced(menu) > priced);
    }

    /** As water, up to the save: the invoice is stored (not priced) and the calculation's question shows. */
    public static void saved(MainMenuActivity menu, String quantity) throws Exception {
        UiHelper.openCustomerList(menu, 3);
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HotSalesInvoiceActivity invoice = Robolectric.buildActivity(HotSalesInvoiceActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment item = ItemDialog.lineOfWater(invoice, "drata_no_item", quantity);
        item.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.Spinner) invoice.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(invoice).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many stored hot sale invoices the server's calculation priced. */
    public static int priced(android.content.Context context) {
        SupportSQLiteDatabase db = ((MyApp) context.getApplicationContext()).getDatabase().getOpenHelper().getWritableDatabase();
        try (Cursor calculated = db.query("select count(*) from TBL_DM_HOT_SALES_INVOICE where IS_CALCULATED = 1")) {
            calculated.moveToFirst();
            return calculated.getInt(0);
        }
    }
}
