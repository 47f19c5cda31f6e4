package app.receipt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model2.ExtendedSalesDocument;
import app.model2.ListContainer;
import app.model2.Order4;
import app.model2.OrderView;
import app.model2.ProcessRecord;
import app.model2.Ticket;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A sales document reads the app's clock (DateTimeUtils) when it is made, so these run in the app. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptCalculatorTest {

	private static Ticket item(boolean group, String identifier) {
		Ticket ticket = new Ticket();
		ticket.setActive(group);
		ticket.setTitle(identifier);
		return ticket;
	}

	@Test
	public void groupIdentifiersAreTheDistinctOnesOfGroupItems() {
		ProcessRecord receipt = new ProcessRecord();
		receipt.setSteps(Arrays.asList(item(true, "G1"), item(false, "X"), item(true, "G2"), item(true, "G1")));

		assertTrue(ReceiptCalculator.hasFlaggedReceiptItem(receipt));
		assertArrayEquals(new String[]{"G1", "G2"}, ReceiptCalculator.distinctGroupIdentifiers(receipt));
	}

	@Test
	public void receiptWithoutGroupItemsHasNoIdentifiers() {
		ProcessRecord receipt = new ProcessRecord();
		receipt.setSteps(Arrays.asList(item(false, "X")));

		assertFalse(ReceiptCalculator.hasFlaggedReceiptItem(receipt));
		assertNull(ReceiptCalculator.distinctGroupIdentifiers(receipt));
	}

	@Test
	public void settlementFallsOnTheDueDateElseTheInvoiceDate() {
		ExtendedSalesDocument invoice = new ExtendedSalesDocument();
		Date date = new Date(1_700_000_000_000L);
		invoice.setDate(date);
		assertEquals(date, ReceiptCalculator.getSettlementDate(invoice));
		assertEquals(0, ReceiptCalculator.getSettlementPeriodDays(invoice));

		invoice.setDueDate(new Date(date.getTime() + TimeUnit.DAYS.toMillis(30)));
		assertEquals(30, ReceiptCalculator.getSettlementPeriodDays(invoice));
	}

	@Test
	public void anInvoiceIsSettledOverItsOwnSettlementPeriod() {
		// a hot sale invoice as HotSalesInvoiceDao reads it: its SETTLEMENT_PERIOD days, no due date
		ListContainer invoice = new ListContainer();
		invoice.setDate(new Date(1_700_000_000_000L));
		invoice.setSettlementPeriod("45");
		assertEquals(45, ReceiptCalculator.getSettlementPeriodDays(invoice));
	}

	@Test
	public void aLatestInvoiceIsSettledOnTheServersSettlementDate() {
		// a latest invoice as SalesInvoiceDao reads it: CREATE_ORDER_DATE as due date, SETTLEMENT_DATE as
		// delivery date, SETTLEMENT_PERIOD as quantity, RECEIVABLE_AMOUNT as gross
		Order4 latest = new Order4();
		Date created = new Date(1_700_000_000_000L);
		Date settlement = new Date(created.getTime() + TimeUnit.DAYS.toMillis(20));
		latest.setDueDate(created);
		latest.setDeliveryDate(settlement);
		latest.setQuantity(20);
		OrderView invoice = new OrderView(latest);

		assertEquals(settlement, ReceiptCalculator.getSettlementDate(invoice));
		assertEquals(20, ReceiptCalculator.getSettlementPeriodDays(invoice));
		assertEquals(settlement, ReceiptCalculator.calculateSettleDate(invoice));
		assertEquals("LATEST_INVOICE", ReceiptCalculator.getInvoiceType(invoice));
	}
}
