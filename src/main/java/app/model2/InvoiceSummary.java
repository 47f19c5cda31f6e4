package app.model2;

import java.util.Date;

/**
 * Header values of a sales document as BaseEntity exposes them.
 */
public interface InvoiceSummary extends Identifiable {

    Long getId();

    String getNumber();

    String getAmount();

    Long getItemCount();

    Date getCreateDate();

    Date getStartDate();

    Order2 getInvoiceHeader();

    Address2 getStatus();
}
