package com.sg.norsalor.ui.salesdoceditor.ri;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.model2.PelriVoData;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnItemData;
import app.model2.ReturnInvoiceItemData;
import app.model2.SalesDocument;
import app.returninvoice.AlternativeReturnFragment;
import app.returninvoice.DrataNoItemListListener;
import app.returninvoice.ReplacedItemListener;
import app.returninvoice.ReturnInvoiceHandler2;
import app.returninvoice.ReturnInvoiceItemChecker;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoItemChecker;
import app.sales.ServiceLocator;

/**
 * Editor of a return invoice.
 */
public class ReturnInvoiceActivity extends DrataNoActivity implements DrataNoItemListListener, ReplacedItemListener {

    @Override
    protected DrataNoEditorApi createConfig() {
        return new ReturnInvoiceHandler2();
    }

    /**
     * A return invoice is deleted from its editor; its revoke (the config's exportDocument) refuses any invoice not made
     * on a visit of the current tour, so the list's row offers it.
     */
    @Override
    protected List<Integer> getDocumentActions() {
        return java.util.Arrays.asList(R.id.action_delete_document);
    }

    /** The editor with the add-items bar that the return item list hides for a new or permit-made invoice. */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_return_invoice;
    }

    @Override
    protected String getDocumentIdExtra() {
        return "RETURN_INVOICE_ID";
    }

    /**
     * From the customer account (ReturnActionHelper): a new return invoice with the lines of the latest invoice it names.
     * From a return permit (RETURN_PERMIT_ID, the visit's return page): a new return invoice of the permit (its header,
     * with its sales terms) and a line for each of its lines (the permit line as delivery, its reason).
     */
    @Override
    protected SalesDocument createDocument(Intent intent) {
        long permitId = intent.getLongExtra("RETURN_PERMIT_ID", -1L);
        if (permitId != -1L) {
            PelriVoData permit = (PelriVoData) ServiceLocator.getContractService().findClientForUpdate(permitId, true, false);
            ReturnInvoiceData invoice = (ReturnInvoiceData) super.createDocument(intent);
            invoice.setPelriVo(permit);
            invoice.setCurrency(permit.getCurrency());
            invoice.setSalesType(permit.getSalesType());
            invoice.setPayerType(permit.getPayerType());
            invoice.setPlant(permit.getPlant());
            List<ReturnInvoiceItemData> lines = new ArrayList<>();
            for (ReturnItemData line : permit.getItems()) {
                ReturnInvoiceItemData item = new ReturnInvoiceItemData();
                item.copyFieldsFrom(line);
                item.setId(null);
                item.setDelivery(line);
                item.setReturnReason(line.getDetail());
                lines.add(item);
            }
            invoice.setItems(lines);
            return invoice;
        }
        long invoiceId = intent.getLongExtra("LATEST_INVOICES_ID", -1L);
        if (invoiceId == -1L) {
            return super.createDocument(intent);
        }
        return new ReturnInvoiceBuilder().buildReturnInvoice(ServiceLocator.getCustomerRepository().findInvoiceDetail(invoiceId, true, false));
    }

    @Override
    public DrataNoItemChecker getItemChecker() {
        if (itemChecker == null) {
            itemChecker = new ReturnInvoiceItemChecker();
        }
        return itemChecker;
    }

    /**
     * A return invoice made from a return permit takes its header and items from the permit, so
     * the header selectors are fixed and items are not added one by one.
     */
    @Override
    public boolean isReplaceAllowed() {
        return getDocument() instanceof ReturnInvoiceData && ((ReturnInvoiceData) getDocument()).getPelriVo() != null;
    }

    /**
     * Shows the replacement lots of the chosen (replaced) item in place of the item list; back
     * returns to the list.
     */
    @Override
    public void onItemChosen(ReturnInvoiceItemData item) {
        AlternativeReturnFragment alternatives = new AlternativeReturnFragment(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.drata_no_items_container, alternatives)
                .addToBackStack(null)
                .commit();
        getSupportFragmentManager().executePendingTransactions();
        alternatives.onItemSelected(item);
    }
}
