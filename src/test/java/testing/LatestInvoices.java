package testing;

import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;
import static testing.Receive.receiveProducts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.customeraccountinfo.CustomerAccountActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.action.ActionItem;
import app.sales.ServiceLocator;
import app.selection.SelectableList;
import stubs.server.CompanyServer;

/** Customer 101's account showing his latest invoices (the seed's INV-7001), as a logged-in user opens it. */
public final class LatestInvoices {

    private LatestInvoices() {
    }

    public static CustomerAccountActivity open(CompanyServer server) throws Exception {
        android.app.Activity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        receiveCustomers(menu.getApplication());
        receiveProducts(menu.getApplication());
        receive(new app.sync2.BankProcessor(menu.getApplication(), input()));
        receive(new app.sync2.MainBrokerProcessor(menu.getApplication(), input()));
        receive(new app.sync2.SalesAreaProcessor(menu.getApplication(), input()));
        receive(new app.sync2.PaymentAgreementProcessor(menu.getApplication(), input()));
        CustomerAccountActivity account = Robolectric.buildActivity(CustomerAccountActivity.class, new Intent(menu, CustomerAccountActivity.class)
                .putExtra("CUSTOMER_DATA", ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        account.findViewById(R.id.customer_account_summary_info_show_account_details_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> "1".equals(((TextView) account.findViewById(R.id.num_payed)).getText().toString()));
        account.findViewById(R.id.number_of_page_layout).performClick();
        RecyclerView invoices = account.findViewById(R.id.receiptlist_recyclerView);
        LoggedIn.waitFor(() -> invoices.getChildCount() == 1);
        return account;
    }

    /** The first row's edit action (shown with the ChangedFeeInTorroFen permission), its fetch confirmed. */
    public static void edit(CustomerAccountActivity account) {
        SelectableList rows = (SelectableList) ((RecyclerView) account.findViewById(R.id.receiptlist_recyclerView)).getAdapter();
        org.junit.Assert.assertTrue(rows.getItems(0).stream().anyMatch(item -> item.getType() == ActionItem.ActionType.EDIT_INVOICE));
        rows.setItemType(0, ActionItem.ActionType.EDIT_INVOICE);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
