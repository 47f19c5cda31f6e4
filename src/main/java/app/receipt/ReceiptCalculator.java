package app.receipt;

import app.model2.ColdDefinitiveInvoiceData;
import app.model2.ExtendedSalesDocument;
import app.model2.InvoiceSummary2;
import app.model2.ListContainer;
import app.model2.NonDefinitiveInvoice;
import app.model2.Order4;
import app.model2.OrderView;
import app.model2.ProcessRecord;
import app.model2.SalesDocument;
import app.model2.Ticket;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Rules that the receipt screens share: which receipt items were made in a group (a receipt item's
 * active flag is its IS_GROUP_RECEIPT column, its title the GROUP_OPERATION_IDENTIFIER that ties
 * the receipts of one group together), and an invoice's settlement date and period.
 */
public final class ReceiptCalculator {

	private ReceiptCalculator() {
	}

	/** Whether any item of the receipt was made as part of a group receipt. */
	public static boolean hasFlaggedReceiptItem(ProcessRecord receipt) {
		if (receipt == null || receipt.getSteps() == null) {
			return false;
		}
		for (Ticket item : receipt.getSteps()) {
			if (item != null && item.isActive()) {
				return true;
			}
		}
		return false;
	}

	/** The distinct group identifiers of the receipt's group items, in item order; null when there are none. */
	public static String[] distinctGroupIdentifiers(ProcessRecord receipt) {
		Set<String> keys = new LinkedHashSet<>();
		if (receipt != null && receipt.getSteps() != null) {
			for (Ticket item : receipt.getSteps()) {
				if (item != null && item.isActive() && item.getTitle() != null && !item.getTitle().isEmpty()) {
					keys.add(item.getTitle());
				}
			}
		}
		return keys.isEmpty() ? null : keys.toArray(new String[0]);
	}

	/** The identifier that ties a saved receipt's group items together: its group id, else its own id. */
	public static String getGroupReceiptItemsIdentifier2(ProcessRecord receipt) {
		Long key = receipt.getGroupId() != null ? receipt.getGroupId() : receipt.getId();
		return key == null ? null : String.valueOf(key);
	}

	/** An invoice is settled on its due date; without one, on its own date. */
	public static Date getSettlementDate(ExtendedSalesDocument invoice) {
		return invoice.getDueDate() != null ? invoice.getDueDate() : invoice.getDate();
	}

	/** The invoice's own settlement period (its SETTLEMENT_PERIOD days), else whole days from its date to its settlement date; 0 without a date. */
	public static int getSettlementPeriodDays(ExtendedSalesDocument invoice) {
		if (invoice.getSettlementPeriod() != null && !invoice.getSettlementPeriod().isEmpty()) {
			return Integer.parseInt(invoice.getSettlementPeriod());
		}
		Date settlement = getSettlementDate(invoice);
		if (invoice.getDate() == null || settlement == null) {
			return 0;
		}
		return (int) TimeUnit.MILLISECONDS.toDays(settlement.getTime() - invoice.getDate().getTime());
	}

	/** A latest invoice's settlement date (the server's settlementDate, kept as its delivery date). */
	public static Date getLatestInvoiceDate(Order4 invoice) {
		return invoice.getDeliveryDate();
	}

	/** A latest invoice's settlement period in days (the server's settlementPeriod, kept as its quantity); 0 when missing. */
	public static int getLatestInvoicePeriod(Order4 invoice) {
		return invoice.getQuantity() == null ? 0 : invoice.getQuantity();
	}

	/** A document's settlement date recomputed from it: its date plus its settlement period (SETTLEMENT_PERIOD days); null without a date. */
	public static Date calculateSettleDate(SalesDocument document) {
		if (document.getDate() == null) {
			return null;
		}
		String period = document.getSettlementPeriod();
		int days = period == null || period.isEmpty() ? 0 : Integer.parseInt(period);
		return new Date(document.getDate().getTime() + TimeUnit.DAYS.toMillis(days));
	}

	/** The receipt's invoice type for a receivable document, as the receipt lookups take it. */
	public static String getInvoiceType(ExtendedSalesDocument invoice) {
		if (invoice instanceof ListContainer) {
			return "HOT_SALE_INVOICE";
		} else if (invoice instanceof ColdDefinitiveInvoiceData) {
			return "COLD_DEFINITIVE_INVOICE";
		} else if (invoice instanceof NonDefinitiveInvoice) {
			return "COLD_NON_DEFINITIVE_INVOICE";
		} else if (invoice instanceof InvoiceSummary2) {
			return "COLLECTION_LIST_ITEM";
		} else if (invoice instanceof OrderView) {
			return "LATEST_INVOICE";
		}
		throw new IllegalArgumentException("Invalid type");
	}
}
