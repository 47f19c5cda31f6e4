/*
 * Static helpers that map order and ordering statuses to icons, colours and labels, build a
 * two-part item dialog, and show server errors in a message dialog. Errors flow from
 * showServiceError to showErrorMessages. showErrorMessages joins every ErrorMessage line through
 * buildErrorText and replaces socket-timeout and 404 texts with localized strings. showItemDialog
 * inflates a custom layout, shows or hides its sections from its arguments, and attaches its own
 * button handlers once the dialog is shown, so the caller's callbacks run before dismissal. The
 * class holds no fields.
 */
package app.orderstatus;

import app.viewmodel.ServerErrorException;

import app.model2.ProductRef;

import app.util.DateTimeUtils;

import app.ui.helpers.UiHelper;

import app.ui.numeric.SpinnerAdapter2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.coa.model.common.ErrorMessage;
import com.sg.norsalor.coa.model.hisotry.OrderStatus;
import com.sg.norsalor.coa.model.visitorcustomer.OrderingStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderViewUtils {

    /**
     * Flattens every message string of every ErrorMessage into one text, in list order. For
     * example, two errors with messages [a] and [b, c] give "a\nb\nc\n". An empty list gives an
     * empty string.
     */
    private static String buildErrorText(Context context, List<ErrorMessage> errorMessages, boolean validate) {
        StringBuilder errors = new StringBuilder();
        for (ErrorMessage errorMessage : errorMessages) {
            for (String s : errorMessage.getMessage()) {
                // The checks use indexOf >= 0, so a marker anywhere in the message, including
                // position 0, is matched. Each message line ends with a newline,
                // including the last.
                if (s.indexOf("SocketTimeoutException") >= 0)
                    errors.append(context.getString(R.string.error_message_com_exception));
                else if (s.indexOf("HTTP 404 Not Found") >= 0)
                    errors.append(context.getString(R.string.error_message_404));
                else
                    errors.append(s);

                errors.append("\n");
            }
        }
        return errors.toString();
    }

    /**
     * Keeps the list order, so spinner position i shows priceCategories.get(i). This lets a
     * selection listener index back into the original list.
     */
    private static List<String> toLabels(List<ProductRef> priceCategories) {
        List<String> result = new ArrayList<>();
        for (ProductRef pc : priceCategories) {
            result.add(pc.getText());
        }
        return result;
    }

    /**
     * A null status, or any value other than the four compared constants, falls through to the
     * unknown icon, so a drawable id is always returned.
     */
    public static int getOrderingStatusIcon(OrderingStatus orderingStatus) {
        if (orderingStatus!=null) {
            if (orderingStatus == OrderingStatus.UNKNOWN)
                return R.drawable.ic_status_unknown_24dp;
            else if (orderingStatus == OrderingStatus.DESIRABLE)
                return R.drawable.ic_status_desirable_24dp;
            else if (orderingStatus == OrderingStatus.WARNING)
                return R.drawable.ic_status_warning_24dp;
            else if (orderingStatus == OrderingStatus.UNDESIRABLE)
                return R.drawable.ic_status_undesirable_24dp;
        }
        return R.drawable.ic_status_unknown_24dp;
    }

    /**
     * The summary row appears only when both selectedPriceCategory and selectedDate are non-null.
     * The spinner, its listener, the weight text and the weight watcher are applied only when
     * showPriceCategories is true; otherwise those arguments go unused. onClickOk is called
     * without a null check, while onClickCancel may be null.
     */
    public static void showItemDialog(final Activity activity, boolean showPriceCategories, int titleId, List<ProductRef> priceCategories, ProductRef selectedPriceCategory, Date selectedDate, AdapterView.OnItemSelectedListener onItemSelectedListener, String weight, android.text.TextWatcher onWeightChanged, View.OnClickListener onClickCancel, final View.OnClickListener onClickOk) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = inflater.inflate(R.layout.choose_item_price_category_dialog, null);

        final View selectedView = view.findViewById(R.id.ll_selected);
        final View categoryView =  view.findViewById(R.id.ll_price_category);
        TextView selectedTitle =  view.findViewById(R.id.tv_selected_title);
        TextView selectedSubtitle = view.findViewById(R.id.tv_selected_subtitle);
        Spinner cmbFrequentUsed =  view.findViewById(R.id.cmb_frequentUsed);
         TextInputLayout etAmount = view.findViewById(R.id.layout_etVazn);

        if(selectedPriceCategory != null && selectedDate != null) {
            selectedView.setVisibility(View.VISIBLE);
            selectedTitle.setText(selectedPriceCategory.getText());
            selectedSubtitle.setText(DateTimeUtils.formatDate(selectedDate));
        } else {
            selectedView.setVisibility(View.GONE);
        }

        if (showPriceCategories) {
            categoryView.setVisibility(View.VISIBLE);
            List<String> spinnerArray = toLabels(priceCategories);
            SpinnerAdapter2<String> spinnerArrayAdapter = new SpinnerAdapter2<>(activity, R.layout.simple_spinner_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            cmbFrequentUsed.setAdapter(spinnerArrayAdapter);
            cmbFrequentUsed.setOnItemSelectedListener(onItemSelectedListener);
            // The weight text is set before the watcher is added, so onWeightChanged does not fire
            // for the initial value.
            etAmount.getEditText().setText(weight);
            etAmount.getEditText().addTextChangedListener(onWeightChanged);
        } else {
            categoryView.setVisibility(View.GONE);
        }

        // The buttons are created with null listeners. The real handlers are attached in onShow,
        // because the buttons only exist once the dialog is shown. Replacing their click listener
        // there also stops AlertDialog's own dismiss from running before the callbacks.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCustomTitle(UiHelper.createDialogTitleView(activity, titleId))
                .setPositiveButton(R.string.ok_button_label, null)
                .setNegativeButton(R.string.cancel_button_label, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (onClickCancel != null) {
                            onClickCancel.onClick(view);
                        }
                        dialog.dismiss();
                    }
                });

                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // The positive label tells the user what comes next: OK-and-next when the category
                // section is shown, save otherwise.
                if(showPriceCategories) {
                    okButton.setText(R.string.ok_and_next_button_label);
                } else {
                    okButton.setText(R.string.save);
                }
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The caller's callback runs before dismiss, so it can still read the
                        // dialog's views. If it throws, dismiss is not reached and the dialog
                        // stays open.
                        onClickOk.onClick(view);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
        // Styling comes after show because the buttons are only available from then on.
        UiHelper.styleAlertDialogButtons(dialog, activity);
    }


    /**
     * Paints the background for each of eight order statuses. Null arguments, or any other status,
     * leave the background unchanged. The colours match those in setStatusText, so a badge and its
     * label agree.
     */
    public static void setStatusBackground(OrderStatus status, View view) {
        if (status != null && view != null) {
            if (status == OrderStatus.SAVED) {
                view.setBackgroundColor((view.getResources().getColor(R.color.orange_save)));
            } else if (status == OrderStatus.PENDING) {
                view.setBackgroundColor(view.getResources().getColor(R.color.darkBlueGray));
            } else if (status == OrderStatus.CONFIRMED) {
                view.setBackgroundColor(view.getResources().getColor(R.color.blue));
            } else if (status == OrderStatus.REVOKED) {
                view.setBackgroundColor(view.getResources().getColor(R.color.purple));
            } else if (status == OrderStatus.SUSPENDED) {
                view.setBackgroundColor(view.getResources().getColor(R.color.red));
            } else if (status == OrderStatus.PREPARING) {
                view.setBackgroundColor(view.getResources().getColor(R.color.gray));
            } else if (status == OrderStatus.CANCEL_SENDING) {
                view.setBackgroundColor(view.getResources().getColor(R.color.colorRed));
            } else if (status == OrderStatus.DELIVERED) {
                view.setBackgroundColor(view.getResources().getColor(R.color.green));
            }

        }
    }

    /**
     * Sets the label and its colour together, using the same status-to-colour mapping as
     * setStatusBackground. CONFIRMED shows the approved label, REVOKED shows rejected, and
     * DELIVERED shows sent. Null arguments or an unlisted status leave the view untouched.
     */
    public static void setStatusText(OrderStatus status, TextView textView) {
        if (status != null && textView != null) {
            if (status == OrderStatus.SAVED) {
                textView.setText(R.string.status_saved);
                textView.setTextColor(textView.getResources().getColor(R.color.orange_save));
            } else if (status == OrderStatus.PENDING) {
                textView.setText(R.string.status_pending);
                textView.setTextColor(textView.getResources().getColor(R.color.darkBlueGray));
            } else if (status == OrderStatus.CONFIRMED) {
                textView.setText(R.string.status_approved);
                textView.setTextColor(textView.getResources().getColor(R.color.blue));
            } else if (status == OrderStatus.REVOKED) {
                textView.setText(R.string.status_rejected);
                textView.setTextColor(textView.getResources().getColor(R.color.purple));
            } else if (status == OrderStatus.SUSPENDED) {
                textView.setText(R.string.status_suspended);
                textView.setTextColor(textView.getResources().getColor(R.color.red));
            } else if (status == OrderStatus.PREPARING) {
                textView.setText(R.string.status_preparing);
                textView.setTextColor(textView.getResources().getColor(R.color.gray));
            } else if (status == OrderStatus.CANCEL_SENDING) {
                textView.setText(R.string.status_cancel_sending);
                textView.setTextColor(textView.getResources().getColor(R.color.colorRed));
            } else if (status == OrderStatus.DELIVERED) {
                textView.setText(R.string.status_sent);
                textView.setTextColor(textView.getResources().getColor(R.color.green));
            }
        }
    }

    public static void showServiceError(Context context, ServerErrorException ex) {
        // The structured error list is used when it has at least one entry; otherwise the dialog
        // shows the exception's own message.
        if (ex != null && ex.getErrors() != null && !ex.getErrors().isEmpty()) {
            OrderViewUtils.showErrorMessages(context, ex.getErrors());
        } else
            UiHelper.showSimpleMessageDialog(context, R.string.service_error, ex.getMessage());
    }

    public static void showErrorMessages(Context context, List<ErrorMessage> errors) {
        // Every error line is shown in one dialog under the service-error title.
        UiHelper.showSimpleMessageDialog(context, R.string.service_error, buildErrorText(context, errors, true));
    }

}
