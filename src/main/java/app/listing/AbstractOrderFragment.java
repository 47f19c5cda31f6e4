/*
 * Builds the printable header of a document: a logo, a title chosen by document kind, an optional
 * pending-approval subtitle, a description, the date and time, and, for settlement-capable
 * records, a settlement date. onAttach takes the document from the PrintActivity. onCreateView
 * then inflates the subclass layout, fills it and hands the document date to bindDates. The kind
 * chooses the title resource and, for some kinds, hides a decorated row. Only ExtendedRecord
 * documents go through the subtitle and settlement logic.
 */
package app.listing;

import app.model2.Entity2;

import app.ledger.ExtendedRecord;
import app.ledger.DrataNoPrintHolder;
import app.norrilia.DrataNoInputPanel;
import app.receipt.ReceiptCalculator;
import app.util.DateTimeUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.print.layout.PrintActivity;

import java.util.Date;

/**
 * Abstract Order Fragment
 *
 */
public abstract class AbstractOrderFragment extends BaseFragment {

    private View rootView;
    private Entity2 order;


    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PrintActivity printActivity = (PrintActivity) activity;
        // onAttach runs before onCreateView, so order is already set when the view is built.
        order = printActivity.getPrintData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        TextView titleView = rootView
                .findViewById(R.id.printHeaderTiTleTextView);
        TextView subTitleTextView = rootView
                .findViewById(R.id.printHeaderSubTitleTextView);
        ImageView imageView = rootView.findViewById(R.id.logoImageView);
        // getMeta() must not be null.
        byte[] imageBytes = order.getMeta().getLogo();

        if (imageBytes != null) {
            // decodeByteArray returns null for bytes it cannot decode, which leaves the image view
            // empty but visible; only a null array hides it.
            Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                    imageBytes.length);
            imageView.setImageBitmap(imageBitmap);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // pendingState stays null unless the kind is 1, 3 or 6, and in those cases it is the same
        // resource ID as the title; kinds 2, 4 and 5 share a title with 1 or 3 but have no pending
        // state.
        Integer pendingState = null;
        int type = order.getKind();

        LinearLayout decoratedRow = rootView
                .findViewById(R.id.decoratedComplexItemRow);

        // Only some document types carry a state that may still need approval
        if (type == 1) {
            pendingState = 2131888043;
            // setText with an int loads the string resource that has that ID.
            titleView.setText(2131888043);
        } else if (type == 2) {
            pendingState = null;
            titleView.setText(2131888043);
        } else if (type == 3) {
            pendingState = 2131887028;
            titleView.setText(2131887028);
        } else if (type == 5) {
            pendingState = null;
            titleView.setText(2131887028);
        } else if (type == 4) {
            pendingState = null;
            titleView.setText(2131887028);
        } else if (type == 8) {
            pendingState = null;
            titleView.setText(2131888708);
        } else if (type == 23) {
            pendingState = null;
            titleView.setText(2131888044);
        } else if (type == 6) {
            pendingState = 2131888580;
            titleView.setText(2131888580);
        } else if (type == 7) {
            titleView.setText(2131888588);
        } else if (type == 9) {
            titleView.setText(2131888589);
        } else if (type == 22) {
            titleView.setText(2131886844);
        } else if (type == 19) {
            titleView.setText(2131886764);
        } else if (type == 20) {
            titleView.setText(2131888595);
        } else if (type == 10) {
            // Kinds 10, 15, 11, 16, 12, 13 and 17 also hide the decorated row; a kind matched by
            // no branch keeps the layout's title and row.
            titleView.setText(2131888336);
            decoratedRow.setVisibility(View.GONE);
        } else if (type == 15) {
            titleView.setText(2131888121);
            decoratedRow.setVisibility(View.GONE);
        } else if (type == 11) {
            titleView.setText(2131888354);
            decoratedRow.setVisibility(View.GONE);
        } else if (type == 16) {
            titleView.setText(2131888133);
            decoratedRow.setVisibility(View.GONE);
        } else if (type == 12) {
            titleView.setText(2131888743);
            decoratedRow.setVisibility(View.GONE);
        } else if (type == 13) {
            titleView.setText(2131888741);
            decoratedRow.setVisibility(View.GONE);
        } else if (type == 17) {
            titleView.setText(2131887488);
            decoratedRow.setVisibility(View.GONE);
        }

        TextView headerDescriptionView = rootView
                .findViewById(R.id.printHeaderDescriptionTextView);
        headerDescriptionView.setText(order.getMemo());
        // A null document date makes bindDates show the current time and relabel the final date
        // fields.
        bindDates(order.getDate());

        if (order instanceof ExtendedRecord) {
            ExtendedRecord rec = (ExtendedRecord) order;

            // The subtitle shows only when all three conditions hold: a pending state, a non-null
            // approval flag, and that flag being false. Example: kind 3 with approval false shows
            // the format resource with the title text as its argument, while approval true or null
            // hides the subtitle.
            if (pendingState != null && rec.getHeader().getApproved() != null && !rec.getHeader().getApproved()) {
                subTitleTextView.setVisibility(View.VISIBLE);
                subTitleTextView.setText(getString(2131887987,
                        getString(pendingState)));
            } else {
                subTitleTextView.setVisibility(View.GONE);
            }

            // This local rootView shadows the field, so the lookups in this block use
            // this.rootView; the return below, outside the block, returns the field.
            LinearLayout rootView = this.rootView
                    .findViewById(R.id.decoratedLayoutDate);

            if (DrataNoInputPanel.isSettlementCapable(rec.getHeader(), getActivity())) {
                TextView settleDateTextView = this.rootView
                        .findViewById(R.id.settleDateTextView);

                TextView lblSettlementDate = this.rootView
                        .findViewById(R.id.settleDateLabelTextView);

                // getSettleDate() only decides whether a date is shown; the text itself is
                // computed from the header by ReceiptCalculator.calculateSettleDate.
                if (rec.getSettleDate() == null) {
                    settleDateTextView.setText("");
                } else {
                    String dateSettlement = DateTimeUtils.formatDate(ReceiptCalculator.calculateSettleDate(rec.getHeader()));
                    settleDateTextView.setText(dateSettlement);
                }

                // Only this code makes the date layout, the value and its label visible; a record
                // that is not settlement-capable keeps the layout's visibility.
                rootView.setVisibility(View.VISIBLE);
                settleDateTextView.setVisibility(View.VISIBLE);
                lblSettlementDate.setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Get the layout ID
     *
     * @return the layout ID
     */
    protected abstract int getLayoutId();

    /**
     * Writes the given date, or the current time when it is null, as a date and, except for
     * DrataNoPrintHolder documents, as a time of day.
     */
    private void bindDates(@Nullable Date currentDate) {
        Date date;

        if (currentDate != null) {
            date = currentDate;
        } else {
            // A null date falls back to DateTimeUtils.getCurrentTimeMillis().
            date = new Date(DateTimeUtils.getCurrentTimeMillis());
        }

        String dateString = DateTimeUtils.formatDate(date);
        TextView dateText = rootView.findViewById(R.id.printDateTextView);
        dateText.setText(dateString);

        String timeString = DateTimeUtils.formatTimeOfDay(date);

        // DrataNoPrintHolder layouts are not expected to have the time views, so these are only
        // touched for other document types.
        if (!(order instanceof DrataNoPrintHolder)) {
            TextView timeText = rootView.findViewById(R.id.timeTextView);
            timeText.setText(timeString);
        }

        // The final-date and final-time labels are replaced with resource strings only when there
        // is no document date; with a date they keep the layout's text.
        if (currentDate == null) {
            TextView finalDateTextView = rootView
                    .findViewById(R.id.finalReceiptDateLabelTextView);
            finalDateTextView.setText(2131888206);

            if (!(order instanceof DrataNoPrintHolder)) {
                TextView finalTimeTextView = rootView
                        .findViewById(R.id.finalReceiptTimeLabelTextView);
                finalTimeTextView.setText(2131888215);
            }
        }
    }
}
