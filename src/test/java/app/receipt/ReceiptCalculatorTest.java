package app.receipt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model2.ExtendedSalesDocument;
import app.model2.ListContainer;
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
	public void aPrintedDocumentSettlesItsPeriodAfterItsDate() {
		// the print header's settlement date: the document's date (start, else creation) plus its period
		ListContainer invoice = new ListContainer();
		Date created = new Date(1_700_000_000_000L);
		invoice.setCreateDate(created);
		assertNull(ReceiptCalculator.calculateSettleDate(invoice));
		invoice.setSettlementPeriod("10");
		assertEquals(new Date(created.getTime() + TimeUnit.DAYS.toMillis(10)), ReceiptCalculator.calculateSettleDate(invoice));
		invoice.setStartDate(new Date(created.getTime() + TimeUnit.DAYS.toMillis(2)));
		assertEquals(new Date(created.getTime() + TimeUnit.DAYS.toMillis(12)), ReceiptCalculator.calculateSettleDate(invoice));
	}
}
