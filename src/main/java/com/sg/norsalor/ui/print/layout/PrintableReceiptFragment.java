/*
 * Builds a printable receipt summary from a DocumentTwo that onAttach takes from the hosting
 * PrintActivity. onCreateView writes a description with the summed amount of all process steps,
 * the document status and the current user's name. It then fills four sections, whose views are
 * named cash, cheque, credit note and other, keyed by each step's contact value "1", "3", "2" and
 * "4". Every non-empty section gets one row per matching step from its own adapter, and an empty
 * section is hidden. The steps are re-filtered for each section, so a step matching none of the
 * four keys counts only in the total.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.Ticket;

import app.util.AppUtils;
import app.util.SessionManager;

import app.ledger.DocumentTwo;

import app.listing.CustomerListAdapter;
import app.listing.PartyListAdapter;
import app.listing.PartyNoteListAdapter;
import app.listing.PrintableReceiptCashItemAdapter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PrintableReceiptFragment extends BaseFragment {
    private DocumentTwo reportModel;
    private View rootView;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The casts throw ClassCastException unless the host is a PrintActivity whose print data
        // is a DocumentTwo.
        reportModel = (DocumentTwo) ((PrintActivity) activity)
                .getPrintData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept in a field because each bind method looks up its container in it.
        rootView = inflater.inflate(R.layout.printable_receipt_layout, container, false);
        TextView appointmentDate = (TextView) rootView
                .findViewById(R.id.report_description);
        Resources res = getActivity().getResources();
        // The argument order here is amount, status, user name, unlike the payment summary; it
        // must match the placeholders of the receipt template, and each value is padded with
        // spaces.
        String text = String.format(
                res.getString(R.string.receipt_description),
                " " + AppUtils.formatPriceDetailed(sumReceiptAmounts()) + " ",
                " " + reportModel.getStatus().getTitle() + " ",
                " " + SessionManager.getInstance().getCurrentUser().getName()
                        + " ");
        appointmentDate.setText(text);

        bindCashSection();
        bindChequeSection();
        bindCreditSection();
        bindOtherSection();
        return rootView;
    }

    private void bindCashSection() {
        // Unlike the payment summary, every cash step gets its own row, not only the first one.
        List<Ticket> cashItems = filterReceiptsByType("1");
        if (!cashItems.isEmpty()) {
            LinearLayout childPlaceHolderLinearLayout = (LinearLayout) rootView
                    .findViewById(R.id.cash_child_place_holder);
            // requireActivity throws IllegalStateException when detached, whereas the other
            // sections pass getActivity, which would then be null.
            PrintableReceiptCashItemAdapter adapter = new PrintableReceiptCashItemAdapter(
                    requireActivity(), cashItems);
            // getView with a null convertView builds a new row for each index, and the row is
            // appended directly, so every matching step is laid out.
            for (int i = 0; i < adapter.getCount(); i++)
                childPlaceHolderLinearLayout.addView(adapter.getView(i, null,
                        childPlaceHolderLinearLayout));
        } else {
            LinearLayout cashSectionPlaceHolderLayout = (LinearLayout) rootView
                    .findViewById(R.id.cash_section_place_holder_layout);
            // With no step of type "1" the whole cash block, heading included, is hidden.
            cashSectionPlaceHolderLayout.setVisibility(View.GONE);
        }
    }

    private void bindChequeSection() {
        List<Ticket> cheques = filterReceiptsByType("3");
        if (!cheques.isEmpty()) {
            LinearLayout childPlaceHolderLinearLayout = (LinearLayout) rootView
                    .findViewById(R.id.child_place_holder_linear_layout);
            // Cheque rows for steps of type "3" are added one by one in list order.
            PartyListAdapter adapter = new PartyListAdapter(getActivity(), cheques);
            for (int i = 0; i < adapter.getCount(); i++)
                childPlaceHolderLinearLayout.addView(adapter.getView(i, null,
                        childPlaceHolderLinearLayout));
        } else {
            LinearLayout chequeSectionPlaceHolderLayout = (LinearLayout) rootView
                    .findViewById(R.id.cheque_section_place_holder_layout);
            // With no step of type "3" the whole cheque block is hidden.
            chequeSectionPlaceHolderLayout.setVisibility(View.GONE);
        }
    }

    private void bindCreditSection() {
        List<Ticket> creditNotes = filterReceiptsByType("2");
        if (!creditNotes.isEmpty()) {
            LinearLayout creditNoteChildPlaceHolderLinearLayout = (LinearLayout) rootView
                    .findViewById(R.id.credit_note_child_place_holder_linear_layout);
            // Credit-note rows for steps of type "2" are built the same way through
            // PartyNoteListAdapter.
            PartyNoteListAdapter adapter = new PartyNoteListAdapter(getActivity(), creditNotes);
            for (int i = 0; i < adapter.getCount(); i++)
                creditNoteChildPlaceHolderLinearLayout.addView(adapter.getView(i, null, creditNoteChildPlaceHolderLinearLayout));
        } else {
            LinearLayout creditNoteSectionPlaceHolderLayout = (LinearLayout) rootView
                    .findViewById(R.id.credit_note_section_place_holder_layout);
            // With no step of type "2" the whole credit-note block is hidden.
            creditNoteSectionPlaceHolderLayout.setVisibility(View.GONE);
        }
    }

    private void bindOtherSection() {

        // Type "4" covers the section laid out in the other_* views, rendered through
        // CustomerListAdapter.
        List<Ticket> otherReceipt = filterReceiptsByType("4");
        if (!otherReceipt.isEmpty()) {
            LinearLayout childPlaceHolderLinearLayout = (LinearLayout) rootView
                    .findViewById(R.id.other_child_place_holder_linear_layout);
            CustomerListAdapter adapter = new CustomerListAdapter(getActivity(), otherReceipt);
            for (int i = 0; i < adapter.getCount(); i++)
                childPlaceHolderLinearLayout.addView(adapter.getView(i, null,
                        childPlaceHolderLinearLayout));
        } else {
            LinearLayout otherSectionPlaceHolderLayout = (LinearLayout) rootView
                    .findViewById(R.id.other_section_place_holder_layout);
            // With no step of type "4" the whole block is hidden.
            otherSectionPlaceHolderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps receipts whose item type (the lookup's CODE, its value) equals receiptType, in their original order; a null
     * contact throws.
     */
    private List<Ticket> filterReceiptsByType(String receiptType) {
        // The full steps list is scanned on every call, so four sections mean four passes over the
        // same data.
        List<Ticket> receiptsList = new ArrayList<>();
        List<Ticket> receipts = reportModel.getProcess().getSteps();
        for (Ticket item : receipts)
            if (receiptType.equals(item.getContact().getValue()))
                receiptsList.add(item);
        return receiptsList;
    }

    private double sumReceiptAmounts() {
        double total = 0;
        // Every step is summed regardless of type, so a non-numeric or null code throws and aborts
        // onCreateView. Example: codes "20" and "5.25" give 25.25.
        for (Ticket receipt : reportModel.getProcess().getSteps())
            total += Double.parseDouble(receipt.getCode());
        return total;
    }

    @Override
    public int getTitleRes() {
        // Returns 0, meaning no title resource is supplied.
        return 0;
    }
}
