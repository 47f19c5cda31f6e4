package app.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.customeraccountinfo.CustomerAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.CompanyServer;
import testing.LatestInvoices;
import testing.LoggedIn;
import testing.ProcessState;

/** Editing a latest invoice whose server data names a sales policy the device lacks: the missing-policies dialog fetches it. */
@RunWith(RobolectricTestRunner.class)
public class MissingPolicyHelperTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anInvoiceWithAPolicyTheDeviceLacksAsksForIt() throws Exception {
        // the server applied its policy 901, which the device never received, to its invoice 7001 (a number: the helper
        // keeps it as a Long for its message)
        JsonObject invoice = server.held("customerLastInvoices").getAsJsonArray().get(0).getAsJsonObject();
        invoice.addProperty("number", "7001");
        invoice.add("policyResults", JsonParser.parseString("[{policyId: 901, isShrinked: false, isApplied: true}]"));
        CustomerAccountActivity account = LatestInvoices.open(server);

        LatestInvoices.edit(account);
        LoggedIn.waitFor(() -> shown(app.getString(R.string.msg_miss_sale_policies)));
        assertTrue(shown(app.getString(R.string.msg_miss_sale_policies)));
        // Fetch asks the server for the policy, then says the invoice's policies came
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String fetched = app.getString(R.string.template_miss_policies_doc, "7001");
        LoggedIn.waitFor(() -> shown(fetched));
        assertEquals("[901]", server.received("missedPolicies").get(0).toString());
        assertTrue(shown(fetched));
    }

    private boolean shown(String message) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return text != null && text.getText().toString().contains(message);
    }
}
