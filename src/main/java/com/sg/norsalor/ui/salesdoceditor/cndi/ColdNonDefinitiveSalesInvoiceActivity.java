package com.sg.norsalor.ui.salesdoceditor.cndi;

import android.os.Bundle;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.model2.ColdNonDefinitiveInvoiceItemData;
import app.model2.DrataNoItem;
import app.model2.NonDefinitiveInvoice;
import app.model2.SalesAssignment;
import app.model2.SortableDocument;
import app.sales.ServiceLocator;

import app.valdevel.ColdNonDefinitiveInvoiceModule;
import app.valdevel.ColdNonDefinitiveInvoicePricing;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoItemChecker;

/**
 * Editor of a cold non-definitive sales invoice.
 */
public class ColdNonDefinitiveSalesInvoiceActivity extends DrataNoActivity {

    /**
     * A new invoice made from the visit's sales assignment (SALES_ASSIGNMENT_ID, as the visit's page opens it)
     * holds the assignment as its header and a line for each of its lines (the line it was made from as delivery).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long assignmentId = getIntent().getLongExtra("SALES_ASSIGNMENT_ID", -1L);
        if (assignmentId > 0 && document.getId() == null && document instanceof NonDefinitiveInvoice) {
            SalesAssignment assignment = (SalesAssignment) ServiceLocator.getSalesAssignmentService()
                    .findClientForUpdate(assignmentId, true, false);
            ((NonDefinitiveInvoice) document).setHeader(assignment);
            // the assignment's sales terms (currency, sales type, payer, plant, store) stand for the invoice's
            document.setCurrency(assignment.getCurrency());
            document.setSalesType(assignment.getSalesType());
            document.setPayerType(assignment.getPayer());
            document.setPlant(assignment.getContact());
            document.setStore(assignment.getSecondContact());
            java.util.List<DrataNoItem> lines = new java.util.ArrayList<>();
            for (DrataNoItem line : assignment.getDrataNoItems()) {
                ColdNonDefinitiveInvoiceItemData item = new ColdNonDefinitiveInvoiceItemData();
                item.copyFieldsFrom(line);
                item.setId(null);
                item.setItemType(line.getItemType());
                item.setDelivery((SortableDocument) line);
                lines.add(item);
            }
            document.setDrataNoItems(lines);
        }
    }

    @Override
    protected DrataNoEditorApi createConfig() {
        return new ColdNonDefinitiveInvoiceModule();
    }

    @Override
    protected String getDocumentIdExtra() {
        return "COLD_NON_DEFINITIVE_INVOICE_ID";
    }

    @Override
    public DrataNoItemChecker getItemChecker() {
        if (itemChecker == null) {
            itemChecker = new ColdNonDefinitiveInvoicePricing();
        }
        return itemChecker;
    }
}
