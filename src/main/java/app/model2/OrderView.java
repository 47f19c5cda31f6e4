package app.model2;

/**
 * A latest invoice (the server's latest-invoices info, read as an Order4) shown among a customer's
 * invoices: it carries the invoice's id, number, dates and amount, and the invoice itself
 * (getLatestInvoicesInfoData).
 */
public class OrderView extends ExtendedSalesDocument {

	public OrderView(Order4 order) {
		setLatestInvoicesInfoData(order);
		setId(order.getId());
		setNumber(order.getNumber());
		// as SalesInvoiceDao reads it: due date = CREATE_ORDER_DATE, delivery date = SETTLEMENT_DATE,
		// quantity = SETTLEMENT_PERIOD, gross = RECEIVABLE_AMOUNT
		setDate(order.getDueDate());
		setDueDate(order.getDeliveryDate());
		setSettlementPeriod(order.getQuantity() == null ? null : String.valueOf(order.getQuantity()));
		setGross(order.getGross());
		// CURRENCY_ID, read into the invoice's rule
		setCurrency(order.getRule());
		// PAYMENT_AGREEMENT_ID, read into the invoice's kind
		setPaymentAgreement(order.getKind());
	}

	@Override
	public Order4 getLatestInvoicesInfoData() { return (Order4) super.getLatestInvoicesInfoData(); }
}
