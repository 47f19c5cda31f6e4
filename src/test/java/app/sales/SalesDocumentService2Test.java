package app.sales;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.invoice2.HotSalesInvoiceDao;
import app.ledger.ExtendedRecord;
import app.ledger.InvoiceE;
import app.model2.AbstractDocument;
import app.model2.DefaultEntity;
import app.model2.DrataNoItem;
import app.model2.ExpandableNode;
import app.model2.ListContainer;
import app.model2.OrderCondition;
import stubs.server.CompanyServer;
import testing.ProcessState;
import transaction.TransactionManager;

/** The totals that a hot sale invoice's print shows (ActivityDocumentService.findInvoiceSummary's summary). */
@RunWith(RobolectricTestRunner.class)
public class SalesDocumentService2Test {

	private CompanyServer server;

	@Before
	public void logIn() throws Exception {
		ProcessState.reset();
		server = CompanyServer.start();
		// The print's header carries the corporation that the login receives.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_name)).setText("visitor1");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		((EditText) login.findViewById(R.id.login_server_address)).setText(server.url());
		login.findViewById(R.id.login_button).performClick();
		View message = login.findViewById(R.id.login_message);
		for (int i = 0; i < 200 && !login.isFinishing() && message.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A line's policy result as SalesDocumentDao reads it: the policy's TYPE is its description. */
	private static AbstractDocument charge(String type, double amount) {
		OrderCondition policy = new OrderCondition();
		policy.setDescription(type);
		AbstractDocument result = new DefaultEntity();
		result.setStatus(policy);
		result.setAmount(amount);
		result.setVisible(Boolean.TRUE);
		return result;
	}

	@Test
	public void printTotalsAreTheNetPriceLessTaxWithTheDiscountAndTaxSums() throws Exception {
		// built as ActivityDocumentService (the hot sale invoices' service) builds it
		TransactionManager transactionManager = new TransactionManager();
		SalesDocumentService2 service = new SalesDocumentService2(
				new HotSalesInvoiceDao(transactionManager.getSession()), transactionManager, new VersionProvider());
		// a hot sale invoice as HotSalesInvoiceDao reads it: NET_PRICE as text, its lines (ExpandableNode) with their policy results
		ListContainer invoice = new ListContainer();
		invoice.setNetPrice("1150.0");
		DrataNoItem first = new ExpandableNode();
		first.setPolicyResults(new ArrayList<>(Arrays.asList(charge("tax", 100), charge("discount", 30))));
		DrataNoItem second = new ExpandableNode();
		second.setPolicyResults(new ArrayList<>(Arrays.asList(charge("TAX", 50), charge("discount", 20))));
		invoice.setDrataNoItems(Arrays.asList(first, second));

		ExtendedRecord print = new InvoiceE();
		service.fillSummaryWithTotals(invoice, print);

		// the print's texts: the discounts, the taxes, and the net price less the taxes
		assertEquals("50", print.getDiscountText());
		assertEquals("150", print.getTotalText());
		assertEquals("1,000", print.getBalanceText());
	}
}
