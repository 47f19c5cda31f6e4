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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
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
		TimeZone zone = TimeZone.getDefault();
		long start = invoice.getDate().getTime();
		long end = settlement.getTime();
		return (int) TimeUnit.MILLISECONDS.toDays(end + zone.getOffset(end) - start - zone.getOffset(start));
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

	/**
	 * The receipt items in the order they are spent over the invoices: items of the first priority's
	 * RECEIPT_ITEM_TYPE code (HandheldFirstRecieptPriority), then the second's, then the rest, each
	 * group in entry order.
	 */
	public static List<Ticket> orderReceiptItemsByPriority(List<Ticket> items, int first, int second) {
		List<Ticket> ordered = new ArrayList<>(items);
		ordered.sort(Comparator.comparingInt(item -> {
			String code = item.getContact() == null ? null : item.getContact().getSortKey();
			return String.valueOf(first).equals(code) ? 0 : String.valueOf(second).equals(code) ? 1 : 2;
		}));
		return ordered;
	}

	/**
	 * The invoices in the order they are paid in a batch settlement: by settlement date, the oldest
	 * first when batchPriority is 1, else the newest first; invoices settled on the same day by their
	 * amount, the smallest first when dayPriority is 1, else the largest first.
	 */
	public static List<ExtendedSalesDocument> sortSalesInvoices(List<? extends ExtendedSalesDocument> invoices,
																int batchPriority, int dayPriority) {
		Comparator<ExtendedSalesDocument> byDay = Comparator.comparingLong(invoice -> {
			Date date = getSettlementDate(invoice);
			return date == null ? 0 : TimeUnit.MILLISECONDS.toDays(date.getTime());
		});
		Comparator<ExtendedSalesDocument> byAmount = Comparator.comparing(ReceiptCalculator::invoiceAmount);
		List<ExtendedSalesDocument> sorted = new ArrayList<>(invoices);
		sorted.sort((batchPriority == 1 ? byDay : byDay.reversed())
				.thenComparing(dayPriority == 1 ? byAmount : byAmount.reversed()));
		return sorted;
	}

	/**
	 * Spends the items over the invoices in order: each invoice takes what it still owes (its gross
	 * less its stored receipt's items), an item larger than that is split and its rest goes on to the
	 * next invoice. What is left after the last invoice stays unallocated.
	 */
	public static Map<ExtendedSalesDocument, List<Ticket>> allocateReceiptsToInvoices(
			List<ExtendedSalesDocument> invoices, List<Ticket> items,
			Map<? extends ExtendedSalesDocument, ProcessRecord> receiptByInvoice) {
		Map<ExtendedSalesDocument, List<Ticket>> allocation = new LinkedHashMap<>();
		int next = 0;
		BigDecimal left = BigDecimal.ZERO;
		for (ExtendedSalesDocument invoice : invoices) {
			BigDecimal owed = invoiceAmount(invoice).subtract(sumItems(receiptByInvoice.get(invoice)));
			List<Ticket> taken = new ArrayList<>();
			while (owed.signum() > 0 && next < items.size()) {
				Ticket item = items.get(next);
				if (left.signum() == 0) {
					left = amountOf(item.getCode());
				}
				BigDecimal part = left.min(owed);
				Ticket share = part.compareTo(amountOf(item.getCode())) == 0 ? item : copyOf(item);
				share.setCode(part.toPlainString());
				taken.add(share);
				owed = owed.subtract(part);
				left = left.subtract(part);
				if (left.signum() == 0) {
					next++;
				}
			}
			if (!taken.isEmpty()) {
				allocation.put(invoice, taken);
			}
		}
		return allocation;
	}

	/**
	 * One receipt per invoice that took items: the invoice's stored receipt with the items added,
	 * else a new receipt linked to the invoice. Items (or the rest of a split item) that no invoice
	 * took go on the last invoice's receipt, so nothing that was entered is lost.
	 */
	public static List<ProcessRecord> buildReceipts(Map<ExtendedSalesDocument, List<Ticket>> allocation,
													List<ExtendedSalesDocument> invoices, List<Ticket> items,
													Map<? extends ExtendedSalesDocument, ProcessRecord> receiptByInvoice) {
		// the allocation spends the items in order, so what it left is the end of the item list
		BigDecimal budget = BigDecimal.ZERO;
		for (List<Ticket> taken : allocation.values()) {
			for (Ticket item : taken) {
				budget = budget.add(amountOf(item.getCode()));
			}
		}
		List<Ticket> rest = new ArrayList<>();
		for (Ticket item : items) {
			BigDecimal amount = amountOf(item.getCode());
			if (budget.compareTo(amount) >= 0) {
				budget = budget.subtract(amount);
				continue;
			}
			Ticket share = item;
			if (budget.signum() > 0) {
				share = copyOf(item);
				share.setCode(amount.subtract(budget).toPlainString());
				budget = BigDecimal.ZERO;
			}
			rest.add(share);
		}
		if (!rest.isEmpty() && !invoices.isEmpty()) {
			allocation.computeIfAbsent(invoices.get(invoices.size() - 1), invoice -> new ArrayList<>()).addAll(rest);
		}
		List<ProcessRecord> receipts = new ArrayList<>();
		for (ExtendedSalesDocument invoice : invoices) {
			List<Ticket> taken = allocation.get(invoice);
			if (taken == null) {
				continue;
			}
			ProcessRecord receipt = receiptByInvoice.get(invoice);
			if (receipt == null) {
				receipt = new ProcessRecord();
				receipt.setSteps(new ArrayList<>());
				linkInvoice(receipt, invoice);
			}
			receipt.getSteps().addAll(taken);
			receipts.add(receipt);
		}
		return receipts;
	}

	/** Links a receipt to its invoice in the field the invoice's type uses (see getInvoiceType). */
	public static void linkInvoice(ProcessRecord receipt, ExtendedSalesDocument invoice) {
		if (invoice instanceof ListContainer) {
			receipt.setContainer((ListContainer) invoice);
		} else if (invoice instanceof ColdDefinitiveInvoiceData) {
			receipt.setAddress((ColdDefinitiveInvoiceData) invoice);
		} else if (invoice instanceof NonDefinitiveInvoice) {
			receipt.setContact((NonDefinitiveInvoice) invoice);
		} else if (invoice instanceof InvoiceSummary2) {
			receipt.setBank((InvoiceSummary2) invoice);
		} else if (invoice instanceof OrderView) {
			receipt.setDocument(((OrderView) invoice).getLatestInvoicesInfoData());
		}
	}

	private static BigDecimal sumItems(ProcessRecord receipt) {
		BigDecimal total = BigDecimal.ZERO;
		if (receipt != null && receipt.getSteps() != null) {
			for (Ticket item : receipt.getSteps()) {
				total = total.add(amountOf(item.getCode()));
			}
		}
		return total;
	}

	/** What an invoice asks for, as the receipt list totals it: a collection item's total, a latest invoice's gross, else its net price (as the receipt list reads it). */
	public static BigDecimal invoiceAmount(ExtendedSalesDocument invoice) {
		return invoice instanceof InvoiceSummary2 ? amountOf(((InvoiceSummary2) invoice).getTotalAmount())
				: invoice.getGross() != null ? invoice.getGross() : amountOf(invoice.getNetPrice());
	}

	private static BigDecimal amountOf(Object amount) {
		return amount == null ? BigDecimal.ZERO : amount instanceof BigDecimal ? (BigDecimal) amount : new BigDecimal(amount.toString());
	}

	/** A new (unsaved) item like the given one, for the part of a split item. */
	private static Ticket copyOf(Ticket item) {
		Ticket copy = new Ticket();
		copy.setAccount(item.getAccount());
		copy.setActive(item.getActive());
		copy.setAddress(item.getAddress());
		copy.setAmount(item.getAmount());
		copy.setBank(item.getBank());
		copy.setCode(item.getCode());
		copy.setComment(item.getComment());
		copy.setContact(item.getContact());
		copy.setContainer(item.getContainer());
		copy.setCurrency(item.getCurrency());
		copy.setDate(item.getDate());
		copy.setDepositNo(item.getDepositNo());
		copy.setDocument(item.getDocument());
		copy.setEmpty(item.getEmpty());
		copy.setLabel(item.getLabel());
		copy.setName(item.getName());
		copy.setNote(item.getNote());
		copy.setNumber(item.getNumber());
		copy.setPayment(item.getPayment());
		copy.setRecord(item.getRecord());
		copy.setReturnInvoice(item.getReturnInvoice());
		copy.setStage(item.getStage());
		copy.setState(item.getState());
		copy.setStatus(item.getStatus());
		copy.setTag(item.getTag());
		copy.setText(item.getText());
		copy.setTitle(item.getTitle());
		copy.setType(item.getType());
		return copy;
	}
}
