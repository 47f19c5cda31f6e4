package app.list;

import app.model2.ProcessRecord;
import app.model2.ReturnInvoiceData;
import app.model2.Ticket;
import app.sales.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * The return invoices a receipt's items settle with (the items' FK_RETURN_INVOICE): their ids are taken before the
 * receipt is changed or deleted, and afterwards each of those items gets its return invoice as stored now, with its
 * current status.
 */
public class PaymentStatusUpdater {

    private final ProcessRecord receipt;
    private final List<Long> invoiceIds = new ArrayList<>();

    public PaymentStatusUpdater(ProcessRecord receipt) {
        this.receipt = receipt;
    }

    public void collectInvoiceIds() {
        invoiceIds.clear();
        if (receipt.getSteps() != null)
            for (Ticket item : receipt.getSteps())
                if (item.getAccount() != null && item.getAccount().getId() != null)
                    invoiceIds.add(item.getAccount().getId());
    }

    public void updateReturnStatuses() {
        if (receipt.getSteps() == null)
            return;
        for (Ticket item : receipt.getSteps()) {
            if (item.getAccount() == null || !invoiceIds.contains(item.getAccount().getId()))
                continue;
            ReturnInvoiceData stored = ServiceLocator.getClientService().findReturnInvoiceByPermitOrNull(item.getAccount().getId(), false, false);
            if (stored != null)
                item.setAccount(stored);
        }
    }
}
