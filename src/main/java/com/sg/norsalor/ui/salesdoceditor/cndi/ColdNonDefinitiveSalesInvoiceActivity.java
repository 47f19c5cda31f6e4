package com.sg.norsalor.ui.salesdoceditor.cndi;

import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.model2.ColdNonDefinitiveInvoiceItemData;
import app.model2.Document4;
import app.model2.DrataNoItem;
import app.model2.FormSection;
import app.model2.NonDefinitiveInvoice;
import app.model2.SalesAssignment;
import app.model2.SalesDocument;
import app.model2.SortableDocument;
import app.order3.TellaTecData;
import app.order3.TellaTecItemData;
import app.ui.helpers.UiHelper;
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
     * A new invoice made from the visit's sales assignment (SALES_ASSIGNMENT_ID) or order assignment
     * (ORDER_ASSIGNMENT_ID), as the visit's page opens them, holds the assignment as its header and a line for
     * each of its lines (the line it was made from as delivery).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (document.getId() != null || !(document instanceof NonDefinitiveInvoice)) return;
        NonDefinitiveInvoice invoice = (NonDefinitiveInvoice) document;
        long assignmentId = getIntent().getLongExtra("SALES_ASSIGNMENT_ID", -1L);
        long orderAssignmentId = getIntent().getLongExtra("ORDER_ASSIGNMENT_ID", -1L);
        if (assignmentId > 0) {
            SalesAssignment assignment = (SalesAssignment) ServiceLocator.getSalesAssignmentService()
                    .findClientForUpdate(assignmentId, true, false);
            invoice.setHeader(assignment);
            takeTerms(assignment, assignment.getContact(), assignment.getSecondContact());
            for (DrataNoItem line : assignment.getDrataNoItems()) addLine(line).setDelivery((SortableDocument) line);
        } else if (orderAssignmentId > 0) {
            TellaTecData assignment;
            try {
                assignment = (TellaTecData) ServiceLocator.getTellaTecService().findClientForUpdate(orderAssignmentId, true, false);
            } catch (BusinessException e) {
                UiHelper.showExceptionDialog(this, R.string.error_read_items, e);
                return;
            }
            invoice.setTellaTec(assignment);
            takeTerms(assignment, assignment.getPlant(), assignment.getContract());
            for (DrataNoItem line : assignment.getDrataNoItems()) addLine(line).setTellaTecItem((TellaTecItemData) line);
        }
    }

    /** The assignment's sales terms (currency, sales type, payer, plant, store) stand for the invoice's; no lines yet. */
    private void takeTerms(SalesDocument assignment, Document4 plant, FormSection store) {
        document.setCurrency(assignment.getCurrency());
        document.setSalesType(assignment.getSalesType());
        document.setPayerType(assignment.getPayer());
        document.setPlant(plant);
        document.setStore(store);
        document.setDrataNoItems(new java.util.ArrayList<>());
    }

    /** A line of the invoice copied from the assignment's line (of its type), added to the invoice as its next row. */
    private ColdNonDefinitiveInvoiceItemData addLine(DrataNoItem line) {
        ColdNonDefinitiveInvoiceItemData item = new ColdNonDefinitiveInvoiceItemData();
        item.copyFieldsFrom(line);
        item.setId(null);
        item.setItemType(line.getItemType());
        item.setRowNumber(document.getDrataNoItems().size() + 1);
        document.getDrataNoItems().add(item);
        return item;
    }

    @Override
    protected DrataNoEditorApi createConfig() {
        return new ColdNonDefinitiveInvoiceModule();
    }

    /** The invoice's assignment is deleted and revoked from its editor. */
    @Override
    protected java.util.List<Integer> getDocumentActions() {
        return java.util.Arrays.asList(R.id.action_delete_document, R.id.action_revoke_document);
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
