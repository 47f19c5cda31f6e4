package app.model2;

import java.util.Date;

/**
 * What the tour item lists show of a sales document: its number, header, status, dates, item
 * count and amount.
 */
public interface InvoiceSummary extends Identifiable {

    Long getId();

    String getNumber();

    String getName();

    Order2 getInvoiceHeader();

    NamedEntry getStatus();

    Date getStartDate();

    Date getCreateDate();

    Long getItemCount();

    String getAmount();

    Profile getPaymentAgreement();
}
