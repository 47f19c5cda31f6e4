package app.receipt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model2.ExtendedSalesDocument;
import app.model2.ListContainer;
import app.model2.NamedEntry;
import app.model2.Order4;
import app.model2.OrderView;
import app.model2.ProcessRecord;
import app.model2.Ticket;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

	private static Ticket paid(String type, String amount) {
		Ticket ticket = new Ticket();
		ticket.setContact(new NamedEntry(null, null, null, type));
		ticket.setCode(amount);
		return ticket;
	}

	private static OrderView latest(long id, long settlementDay, String gross) {
		Order4 order = new Order4();
		order.setId(id);
		order.setDeliveryDate(new Date(TimeUnit.DAYS.toMillis(settlementDay)));
		order.setGross(new BigDecimal(gross));
		return new OrderView(order);
	}

	private static String amounts(ProcessRecord receipt) {
		StringBuilder text = new StringBuilder();
		for (Ticket item : receipt.getSteps()) {
			text.append(item.getContact().getSortKey()).append(':').append(new BigDecimal(item.getCode()).stripTrailingZeros().toPlainString()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void aGroupReceiptPaysTheOldestInvoicesFirstWithThePriorItemTypes() {
		// invoice 1 settles on day 20 and still owes 80 of its 100; invoice 2 settles on day 10 and owes 50;
		// invoice 3 (day 30) owes 40. Cheques (3) are spent before cash (1).
		OrderView first = latest(1, 20, "100");
		OrderView second = latest(2, 10, "50");
		OrderView third = latest(3, 30, "40");
		ProcessRecord stored = new ProcessRecord();
		stored.setId(7L);
		stored.setSteps(new java.util.ArrayList<>(Arrays.asList(paid("1", "20"))));
		Map<OrderView, ProcessRecord> receiptByInvoice = new HashMap<>();
		receiptByInvoice.put(first, stored);

		List<Ticket> items = ReceiptCalculator.orderReceiptItemsByPriority(
				Arrays.asList(paid("1", "150"), paid("3", "30")), 3, 1);
		List<ExtendedSalesDocument> invoices = ReceiptCalculator.sortSalesInvoices(Arrays.asList(first, second, third), 1, 1);
		List<ProcessRecord> receipts = ReceiptCalculator.buildReceipts(
				ReceiptCalculator.allocateReceiptsToInvoices(invoices, items, receiptByInvoice), invoices, items, receiptByInvoice);

		assertEquals(Arrays.asList(second, first, third), invoices);
		assertEquals(3, receipts.size());
		assertEquals("3:30 1:20", amounts(receipts.get(0)));
		assertEquals(second.getLatestInvoicesInfoData(), receipts.get(0).getDocument());
		// the stored receipt of invoice 1 takes the rest of what it owes
		assertEquals(7L, (long) receipts.get(1).getId());
		assertEquals("1:20 1:80", amounts(receipts.get(1)));
		// the last invoice takes the rest of the cash, more than it owes
		assertEquals("1:40 1:10", amounts(receipts.get(2)));
	}
}
