package app.ui.helpers;

import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.customerlist.TourCustomerListActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import androidx.core.content.ContextCompat;
import app.model2.NamedEntry;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.sg.norsalor.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import app.model2.DrataNoItem;
import app.sales.ServiceLocator;
import app.util.SessionManager;

/**
 * The app's dialogs, toasts, snackbars and small view helpers.
 */
public class UiHelper {

    private static AlertDialog.Builder builder(Context context, int titleRes, CharSequence message) {
        return new AlertDialog.Builder(context).setTitle(titleRes).setMessage(message);
    }

    private static String text(Context context, int resId) {
        return resId == 0 ? null : context.getString(resId);
    }

    private static AlertDialog show(Context context, AlertDialog.Builder builder) {
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return null;
        AlertDialog dialog = builder.show();
        styleAlertDialogButtons(dialog, context);
        return dialog;
    }

    public static AlertDialog showErrorDialog(Context context, int titleRes, int messageRes) {
        return showErrorDialog(context, titleRes, text(context, messageRes));
    }

    /** Refuses an action on a cold definitive invoice that is not approved yet: shows why, gives false. */
    public static boolean denyWithMessage(Context context) {
        showErrorDialog(context, R.string.error, R.string.document_not_approved);
        return false;
    }

    /** Refuses an action on a hot sale or cold non-definitive invoice that is not confirmed yet. */
    public static boolean denyWithWarning(Context context) {
        showErrorDialog(context, R.string.warning, R.string.document_not_confirmed);
        return false;
    }

    /** The same refusal as denyWithWarning, with the not-permitted message. */
    public static boolean denyAccess(Context context) {
        showErrorDialog(context, R.string.warning, R.string.operation_not_permitted);
        return false;
    }

    public static AlertDialog showErrorDialog(Context context, int titleRes, CharSequence message) {
        return show(context, builder(context, titleRes, message).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok, null));
    }

    public static AlertDialog showExceptionDialog(Context context, int titleRes, Throwable e) {
        return showErrorDialog(context, titleRes, e.getMessage());
    }

    public static AlertDialog showError(Context context, int titleRes, Throwable e) {
        return showExceptionDialog(context, titleRes, e);
    }

    public static AlertDialog showBusinessErrorDialog(Context context, int titleRes, Throwable e) {
        return showExceptionDialog(context, titleRes, e);
    }

    public static AlertDialog showBusinessError(Context context, int titleRes, Throwable e) {
        return showExceptionDialog(context, titleRes, e);
    }

    public static AlertDialog showBusinessError(Context context, String title, Throwable e) {
        return showErrorMessage(context, title, e.getMessage());
    }

    public static AlertDialog showErrorMessage(Context context, String title, CharSequence message) {
        return show(context, new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok, null));
    }

    public static AlertDialog showErrorMessage(Context context, int titleRes, CharSequence message) {
        return showErrorMessage(context, context.getString(titleRes), message);
    }

    public static AlertDialog showSimpleMessageDialog(Context context, int titleRes, CharSequence message) {
        return show(context, builder(context, titleRes, message).setPositiveButton(R.string.ok, null));
    }

    public static AlertDialog showSimpleMessageDialog(Context context, int titleRes, int messageRes) {
        return showSimpleMessageDialog(context, titleRes, text(context, messageRes));
    }

    public static AlertDialog showMessage(Context context, int titleRes, CharSequence message) {
        return showSimpleMessageDialog(context, titleRes, message);
    }

    public static AlertDialog showMessage(Context context, int titleRes, int messageRes) {
        return showSimpleMessageDialog(context, titleRes, messageRes);
    }

    public static AlertDialog showMessageRes(Context context, int titleRes, int messageRes) {
        return showSimpleMessageDialog(context, titleRes, messageRes);
    }

    public static AlertDialog showAlert(Context context, int titleRes, int messageRes) {
        return show(context, builder(context, titleRes, text(context, messageRes))
                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok, null));
    }

    public static AlertDialog showInfoDialog(Context context, int titleRes, CharSequence message) {
        return show(context, builder(context, titleRes, message).setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.ok, null));
    }

    public static AlertDialog showMessageDialog(Context context, int titleRes, int messageRes) {
        return showSimpleMessageDialog(context, titleRes, messageRes);
    }

    public static AlertDialog showMessageDialog(Context context, int titleRes, CharSequence message, int buttonRes) {
        return showMessageDialog(context, titleRes, message, buttonRes, null);
    }

    public static AlertDialog showMessageDialog(Context context, int titleRes, CharSequence message, int buttonRes,
            DialogInterface.OnClickListener listener) {
        return show(context, builder(context, titleRes, message).setPositiveButton(buttonRes, listener));
    }

    /** Title, message and a details button that shows the detailed text. */
    public static AlertDialog showDetailedDialog(Context context, int titleRes, CharSequence message, CharSequence details) {
        return show(context, builder(context, titleRes, message).setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.details, (d, w) -> showSimpleMessageDialog(context, titleRes, details)));
    }

    public static AlertDialog showErrorDetails(Context context, int titleRes, CharSequence message, CharSequence details) {
        return showDetailedDialog(context, titleRes, message, details);
    }

    public static AlertDialog easDialog(Context context, int titleRes, CharSequence message, CharSequence details) {
        return showDetailedDialog(context, titleRes, message, details);
    }

    public static AlertDialog easDialog(Context context, int titleRes, int messageRes) {
        return showErrorDialog(context, titleRes, messageRes);
    }

    public static AlertDialog showSimpleDialog(Context context, int titleRes, int messageRes, int buttonRes,
                                               DialogInterface.OnClickListener listener) {
        return show(context, builder(context, titleRes, text(context, messageRes)).setPositiveButton(buttonRes, listener));
    }

    public static AlertDialog showDialog(Context context, int titleRes, int messageRes, int positiveRes,
                                         DialogInterface.OnClickListener positive) {
        return show(context, createDialogBuilder(context, titleRes, text(context, messageRes), positiveRes, positive,
                R.string.cancel, null));
    }

    private static AlertDialog.Builder createDialogBuilder(Context context, int titleRes, CharSequence message,
                                                           int positiveRes, DialogInterface.OnClickListener positive,
                                                           int negativeRes, DialogInterface.OnClickListener negative) {
        return builder(context, titleRes, message).setPositiveButton(positiveRes, positive)
                .setNegativeButton(negativeRes, negative);
    }

    public static AlertDialog showOptionalDialog(Context context, int titleRes, int messageRes, int positiveRes,
                                                 DialogInterface.OnClickListener positive, int negativeRes,
                                                 DialogInterface.OnClickListener negative) {
        return showMessageDialogWithCancel(context, titleRes, text(context, messageRes), positiveRes, positive,
                negativeRes, negative);
    }

    public static AlertDialog showMessageDialogWithCancel(Context context, int titleRes, CharSequence message,
                                                          int positiveRes, DialogInterface.OnClickListener positive,
                                                          int negativeRes, DialogInterface.OnClickListener negative) {
        return show(context, createDialogBuilder(context, titleRes, message, positiveRes, positive, negativeRes, negative));
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, CharSequence message, int positiveRes,
                                                DialogInterface.OnClickListener positive, int negativeRes,
                                                DialogInterface.OnClickListener negative) {
        return showMessageDialogWithCancel(context, titleRes, message, positiveRes, positive, negativeRes, negative);
    }

    /** Asks to confirm; yes runs confirm (the second listener, as the callers pass it), no runs cancel. */
    public static AlertDialog showConfirmDialog(int messageRes, DialogInterface.OnClickListener cancel,
                                                DialogInterface.OnClickListener confirm, Context context) {
        return show(context, createDialogBuilder(context, R.string.confirm, text(context, messageRes), R.string.yes,
                confirm, R.string.no, cancel));
    }

    public static AlertDialog showCancelableDialog(Context context, int titleRes, CharSequence message, int positiveRes,
                                                   DialogInterface.OnClickListener positive, int negativeRes,
                                                   DialogInterface.OnClickListener negative, boolean cancelable) {
        return show(context, createDialogBuilder(context, titleRes, message, positiveRes, positive, negativeRes, negative)
                .setCancelable(cancelable));
    }

    public static AlertDialog showDismissableDialog(Context context, int titleRes, int messageRes, int positiveRes,
                                                    DialogInterface.OnClickListener positive, int negativeRes,
                                                    DialogInterface.OnClickListener negative,
                                                    DialogInterface.OnDismissListener onDismiss) {
        return show(context, createDialogBuilder(context, titleRes, text(context, messageRes), positiveRes, positive,
                negativeRes, negative).setOnDismissListener(onDismiss));
    }

    public static AlertDialog showDialogWithDismiss(Context context, int titleRes, int messageRes, int positiveRes,
                                                    DialogInterface.OnClickListener positive,
                                                    DialogInterface.OnDismissListener onDismiss) {
        return show(context, builder(context, titleRes, text(context, messageRes)).setPositiveButton(positiveRes, positive)
                .setOnDismissListener(onDismiss));
    }

    public static AlertDialog showDialogWithDismissById(Context context, int titleRes, int messageRes,
                                                        DialogInterface.OnDismissListener onDismiss) {
        return showDismissMessageDialog(context, titleRes, text(context, messageRes), onDismiss);
    }

    public static AlertDialog showDismissMessageDialog(Context context, int titleRes, CharSequence message,
                                                       DialogInterface.OnDismissListener onDismiss) {
        return show(context, builder(context, titleRes, message).setPositiveButton(R.string.ok, null)
                .setOnDismissListener(onDismiss));
    }

    /** Builds and shows the question (its callers show it no further). */
    public static AlertDialog createDialog(Context context, int titleRes, int messageRes,
                                           DialogInterface.OnClickListener positive) {
        return show(context, createDialogBuilder(context, titleRes, text(context, messageRes), R.string.ok, positive,
                R.string.cancel, null));
    }

    public static AlertDialog createDialogWithDismiss(Context context, int titleRes, int messageRes,
                                                      DialogInterface.OnClickListener positive,
                                                      DialogInterface.OnDismissListener onDismiss) {
        return show(context, createDialogBuilder(context, titleRes, text(context, messageRes), R.string.ok, positive,
                R.string.cancel, null).setOnDismissListener(onDismiss));
    }

    public static AlertDialog createCancelableDialog(Context context, int titleRes, int messageRes, int positiveRes,
                                                     DialogInterface.OnClickListener positive, boolean cancelable) {
        return show(context, builder(context, titleRes, text(context, messageRes)).setPositiveButton(positiveRes, positive)
                .setNegativeButton(R.string.cancel, null).setCancelable(cancelable));
    }

    public static AlertDialog createAlertDialog(Context context, int titleRes, CharSequence message,
                                                DialogInterface.OnClickListener positive,
                                                DialogInterface.OnClickListener negative) {
        return createDialogBuilder(context, titleRes, message, R.string.ok, positive, R.string.cancel, negative).create();
    }

    public static TextView createDialogTitleView(Context context, int titleRes) {
        return createDialogTitle(context, context.getString(titleRes));
    }

    public static TextView createDialogTitle(Context context, CharSequence title) {
        TextView view = new TextView(context);
        int padding = dpToPx(context, 16);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setText(title);
        return view;
    }

    /** Gives the dialog's buttons the app's accent colour. */
    public static void styleAlertDialogButtons(Dialog dialog, Context context) {
        int color = context.getResources().getColor(R.color.colorPrimary);
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                    : dialog instanceof androidx.appcompat.app.AlertDialog
                    ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which) : null;
            if (button != null)
                button.setTextColor(color);
        }
    }

    public static void styleDialogButtons(Dialog dialog, Context context) {
        styleAlertDialogButtons(dialog, context);
    }

    public static void styleDialog(Dialog dialog, Context context) {
        styleAlertDialogButtons(dialog, context);
    }

    public static void showSnackbarLong(Context context, View view, CharSequence message) {
        if (view != null)
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        else
            showToast(context, message.toString(), Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showToastWithDuration(Context context, String message, int duration) {
        showToast(context, message, duration);
    }

    /** Formats a number text with thousands separators, keeping up to three decimals. */
    public static String formatDecimalString(String value) {
        if (value == null || value.trim().isEmpty())
            return "";
        try {
            return new DecimalFormat("#,##0.###").format(new java.math.BigDecimal(value.trim()));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static void showDropdown(Context context, AutoCompleteTextView view) {
        if (view.getAdapter() != null && view.getWindowToken() != null)
            view.showDropDown();
    }

    /** Sets the list's height to the sum of its rows so it can sit in a scroll view. */
    public static void fitListViewToContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int height = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void disableViewTree(ViewGroup group) {
        setViewTreeEnabled(group, false);
    }

    public static void enableViewTree(ViewGroup group) {
        setViewTreeEnabled(group, true);
    }

    private static void setViewTreeEnabled(ViewGroup group, boolean enabled) {
        group.setEnabled(enabled);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup)
                setViewTreeEnabled((ViewGroup) child, enabled);
            else
                child.setEnabled(enabled);
        }
    }

    /** Shows or hides every menu item except the search item. */
    public static void setOtherMenuItemsVisible(Menu menu, MenuItem searchItem, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != searchItem)
                item.setVisible(visible);
        }
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static void styleSearchView(SearchView searchView) {
        searchView.setMaxWidth(Integer.MAX_VALUE);
        TextView text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (text != null)
            text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        hideKeyboardFor(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideKeyboardFor(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Fades a view to visibility (View.VISIBLE or GONE) over duration ms. */
    public static void fadeView(View view, long duration, int visibility) {
        if (view == null)
            return;
        if (visibility == View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(duration).setListener(null);
        } else {
            view.animate().alpha(0f).setDuration(duration)
                    .withEndAction(() -> view.setVisibility(visibility));
        }
    }

    /**
     * Installs the update that GetLatestApkProcessor downloaded to Distribution/Distribution.apk; without the
     * install-packages grant it asks for it first (InstallPermissionHelper installs on the return from settings).
     */
    public static void installApk(Activity activity) {
        if (!app.location.ui.PermissionRequirement.InstallPackagesRequirement.INSTANCE.isSatisfied(activity)) {
            app.location.ui.InstallPermissionHelper.INSTANCE.requestInstallPermission(activity);
            return;
        }
        File apk = new File(new File(Environment.getExternalStorageDirectory(), "Distribution"), "Distribution.apk");
        Uri uri = FileProvider.getUriForFile(activity, "com.sg.norsalor.provider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** Shakes the view sideways by offset pixels, repeat times. */
    public static void shakeView(View view, int offset, int repeat) {
        TranslateAnimation shake = new TranslateAnimation(-offset, offset, 0, 0);
        shake.setDuration(50);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setRepeatCount(repeat);
        view.startAnimation(shake);
    }

    /** The products of the given lines, one a line, for a message about them (as the failed stock check). */
    public static String buildCustomerNames(Context context, List<DrataNoItem> items) {
        StringBuilder names = new StringBuilder();
        if (items != null) {
            for (DrataNoItem item : items) {
                if (names.length() > 0)
                    names.append('\n');
                names.append(item.getProductUnit().getProduct().getName());
            }
        }
        return names.toString();
    }

    /** True when the user's vehicle-repository unit menu setting is the max/min menu. */
    public static boolean isMaxMinVehicleMenu() {
        String menu = ServiceLocator.getSettingsService().findSettingText("VehicleRepositoryMENU",
                SessionManager.getInstance().getCurrentUserId());
        return "maxMinMENU".equals(menu);
    }

    /**
     * Opens the customer list for the given sales document type (read there as "SALES_DOC_TYPE").
     */
    public static void openCustomerList(Activity activity, int salesDocType) {
        Intent intent = new Intent(activity, CustomerListActivity.class);
        intent.putExtra("SALES_DOC_TYPE", salesDocType);
        activity.startActivity(intent);
    }

    /** The customer list for a quick document. */
    public static void openCustomerListType18(Activity activity) {
        openCustomerList(activity, 18);
    }

    /** The customer list for a container (LanriMex) delivery. */
    public static void openCustomerListType19(Activity activity) {
        openCustomerList(activity, 19);
    }

    /** The customer list for a container (LanriMex) return. */
    public static void openCustomerListType20(Activity activity) {
        openCustomerList(activity, 20);
    }

    /** The manual (group) receipt: the customer list, whose pick opens the customer's automatic receipt (showErrorDialog). */
    public static void openAutoGroupReceiptManualList(Activity activity) {
        openCustomerList(activity, 2);
    }

    /**
     * The team's (tour) customer list, for an order: TourCustomerListActivity gates the order on
     * the current tour's status.
     */
    public static void openTeamCustomerList(Activity activity) {
        Intent intent = new Intent(activity, TourCustomerListActivity.class);
        intent.putExtra("SALES_DOC_TYPE", 1);
        activity.startActivity(intent);
    }

    /**
     * The installment list: no such screen exists in this version, so the menu says it is not
     * available, as refused actions do.
     */
    public static void openInstallmentList(Activity activity) {
        showErrorDialog(activity, R.string.title_sales_doc, R.string.menu_not_available_message);
    }

    /**
     * An action on a tour's visit is allowed only while the tour is started (TOUR_STATUS_TYPE sort
     * key "0", the gate the customer list puts on its documents); a received tour not started yet
     * ("2") or a closed one says the menu is not available and gives false.
     */
    public static boolean checkOrderAllowed(Context context, String sortKey) {
        if ("0".equals(sortKey))
            return true;
        showErrorDialog(context, R.string.title_sales_doc, R.string.menu_not_available_message);
        return false;
    }

    /**
     * The text of a customer status filter code (SENDING_CUSTOMER_TYPE sort keys "0" to "4", as the
     * customer filter dialog offers them); 0 for any other code.
     */
    public static int getSurveyStatusTextResId(String code) {
        switch (code) {
            case "0":
                return R.string.customer_status_0;
            case "1":
                return R.string.customer_status_1;
            case "2":
                return R.string.customer_status_2;
            case "3":
                return R.string.customer_status_3;
            case "4":
                return R.string.customer_status_4;
            default:
                return 0;
        }
    }

    /** The same open-tour gate, for an invoice or a change of a visit's reason. */
    public static boolean checkInvoiceAllowed(Activity activity, String sortKey) {
        return checkOrderAllowed(activity, sortKey);
    }

    /** The same open-tour gate, for a change of a return's payment or a receipt's item (their adapters pass the tour's status). */
    public static boolean checkReturnAllowed(Activity activity, String sortKey) {
        return checkOrderAllowed(activity, sortKey);
    }

    /** The same open-tour gate, for registering an unexecuted reason on a tour item. */
    public static boolean checkStatusAllowed(Activity activity, String sortKey) {
        return checkOrderAllowed(activity, sortKey);
    }

    /** The same open-tour gate, for a document related to an order. */
    public static boolean checkOrderStatusAllowed(Activity activity, String sortKey) {
        return checkOrderAllowed(activity, sortKey);
    }

    /** The icon of an attachment by its MIME type (STANDARD_MIME_TYPE value): images or any other file. */
    public static int getMimeTypeIconResId(String mimeType) {
        if (AppUtils.isImageMimeType(mimeType))
            return R.drawable.product_image_placeholder;
        return R.drawable.ic_file;
    }

    /** A line's submit/cancel menu item is offered only for an ordinary (not special) line. */
    public static void updateMenuItemVisibility(MenuItem menuItem, DrataNoItem item) {
        menuItem.setVisible(item != null && !item.isSpecialItem());
    }

    /**
     * The label of a reason's confirm dialog, as TellaTecActions labels the reason actions: kind
     * sort key "3" is an unexecuted reason, any other a partial delivery reason; phase "1" edits
     * it, any other phase deletes it.
     */
    public static int getStatusLabelResId(String kind, String phase) {
        boolean unexecuted = "3".equals(kind);
        if ("1".equals(phase))
            return unexecuted ? R.string.edit_unexecuted_reason_button : R.string.edit_partial_delivery_reason_button;
        return unexecuted ? R.string.delete_unexecuted_reason : R.string.delete_partial_delivery_reason;
    }

    /**
     * The colour of a sending phase by its sort key: 1 saved (waiting to be sent), 2 submitted,
     * 3 or 4 done, 5 error; any other key or no status the default.
     */
    public static int getStatusColorId(NamedEntry status) {
        String key = status != null ? status.getSortKey() : null;
        if ("1".equals(key))
            return R.color.statusWaitingForStart;
        if ("2".equals(key))
            return R.color.statusSubmitted;
        if ("3".equals(key) || "4".equals(key))
            return R.color.statusDone;
        if ("5".equals(key))
            return R.color.statusError;
        return R.color.statusDefault;
    }

    /**
     * The colour of a tour item's state (DocumentService2.describeServiceOrder): "1" nothing
     * recorded yet, "2" a reason kept, "4" documents registered; the default for any other.
     */
    public static int getTourStatusColorResId(String code) {
        if ("1".equals(code))
            return R.color.statusWaitingForStart;
        if ("2".equals(code))
            return R.color.statusError;
        if ("4".equals(code))
            return R.color.statusDone;
        return R.color.statusDefault;
    }

    /**
     * The map marker of a tour item's state (DocumentService2.describeServiceOrder, as
     * getTourStatusColorResId): "1" not visited yet, "2" a reason kept, "4" documents registered.
     */
    public static int getStatusIconResIdByCode(String code) {
        if ("2".equals(code))
            return R.drawable.ic_location_marker_red;
        if ("4".equals(code))
            return R.drawable.ic_location_marker_green;
        if ("1".equals(code))
            return R.drawable.ic_location_marker_grey;
        return R.drawable.map_marker;
    }

    /** Paints the view in the colour of the sending phase; a null view is left alone. */
    public static void setStatusBackgroundColor(NamedEntry status, View view) {
        if (view != null)
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), getStatusColorId(status)));
    }

    /**
     * Paints the view in the colour of the customer's SENDING_CUSTOMER_TYPE entry: its sort keys
     * follow the sending phases of getStatusColorId (a new customer is saved with "1"); "0", the
     * customer that may take orders, gets the default colour. A null view is left alone.
     */
    public static void setCustomerTypeBackground(NamedEntry customerType, View view) {
        setStatusBackgroundColor(customerType, view);
    }

    /**
     * The icon of a sending phase by its sort key, on the phases of getStatusColorId: 1 saved,
     * 2 submitted, 3 or 4 done, 5 error; 0 (no icon) for any other key or no status.
     */
    public static int getStatusIconResId(NamedEntry status) {
        String key = status != null ? status.getSortKey() : null;
        if ("1".equals(key))
            return R.drawable.status_pending;
        if ("2".equals(key))
            return R.drawable.ic_action_send;
        if ("3".equals(key) || "4".equals(key))
            return R.drawable.ic_check;
        if ("5".equals(key))
            return R.drawable.ic_error_mark;
        return 0;
    }

    /** The text of a sending phase by its sort key (phases as getStatusIconResId); pending otherwise. */
    public static int getStatusTextResId(NamedEntry status) {
        String key = status != null ? status.getSortKey() : null;
        if ("1".equals(key))
            return R.string.status_saved;
        if ("2".equals(key))
            return R.string.status_sent;
        if ("3".equals(key) || "4".equals(key))
            return R.string.status_approved;
        if ("5".equals(key))
            return R.string.status_rejected;
        return R.string.status_pending;
    }

    /** The text colour of a sending phase: the colour of getStatusColorId. */
    public static int getStatusTintResId(NamedEntry status) {
        return getStatusColorId(status);
    }

    public static int getSendingDrataNoIconResId(NamedEntry status) {
        return getStatusIconResId(status);
    }

    public static int getSendingDrataNoTextResId(NamedEntry status) {
        return getStatusTextResId(status);
    }

    public static int getSendingDrataNoColorResId(NamedEntry status) {
        return getStatusColorId(status);
    }

    /** A return invoice's state shown without an icon: the same text and colour as its phase. */
    public static int getSendingDrataNoDescriptionResId(NamedEntry status) {
        return getStatusTextResId(status);
    }

    public static int getSendingDrataNoFallbackColorResId(NamedEntry status) {
        return getStatusColorId(status);
    }

    public static int getSalesAssignmentIconResId(NamedEntry status) {
        return getStatusIconResId(status);
    }

    public static int getSalesAssignmentTextResId(NamedEntry status) {
        return getStatusTextResId(status);
    }

    public static int getSalesAssignmentColorResId(NamedEntry status) {
        return getStatusColorId(status);
    }

    public static int getTellaTecIconResId(NamedEntry status) {
        return getStatusIconResId(status);
    }

    public static int getTellaTecTextResId(NamedEntry status) {
        return getStatusTextResId(status);
    }

    public static int getTellaTecColorResId(NamedEntry status) {
        return getStatusColorId(status);
    }

    public static int getPelriVoIconResId(NamedEntry status) {
        return getStatusIconResId(status);
    }

    public static int getPelriVoTextResId(NamedEntry status) {
        return getStatusTextResId(status);
    }

    public static int getPelriVoColorResId(NamedEntry status) {
        return getStatusColorId(status);
    }

    public static int getPaymentStatusIconResId(NamedEntry status) {
        return getStatusIconResId(status);
    }

    public static int getPaymentStatusTextResId(NamedEntry status) {
        return getStatusTextResId(status);
    }

    public static int getPaymentStatusColorResId(NamedEntry status) {
        return getStatusColorId(status);
    }

    /** The icon of a document's sending type (phases as getStatusIconResId). */
    public static int getSendingTypeIconResId(NamedEntry status) {
        return getStatusIconResId(status);
    }

    public static int getStatusIconColorResId(NamedEntry status) {
        return getStatusColorId(status);
    }

    /**
     * Opens the customer picker dialog (CustomerListFragment); the picked customer goes to the
     * host activity, which passes it on to the listener.
     */
    public static void showCustomerListDialog(androidx.fragment.app.FragmentActivity activity, app.invoice.ui.InvoiceChangeListener listener) {
        ((com.sg.norsalor.ui.base.BaseActivity) activity).setCustomerListener(listener);
        com.sg.norsalor.ui.customerlist.CustomerListFragment.newInstance().show(activity.getSupportFragmentManager(), "CUSTOMER_LIST_DIALOG");
    }
    /**
     * The tiles of the reports menu (MenuFragment), grouped by section in the menu's header order;
     * the tour statistics tile only while a tour is started.
     */
    public static List<menudata.MenuItem2> buildReportItems(boolean isTourStarted) {
        Context context = com.sg.norsalor.common.DistributionApplication.getInstance();
        List<menudata.MenuItem2> items = new java.util.ArrayList<>();
        items.add(new menudata.MenuItem2(null, null, context.getString(R.string.order_report_per_customer_title), R.drawable.ic_report,
                com.sg.norsalor.ui.report.dratano.order.OrderReportPerCustomerActivity.class, 2131889260));
        items.add(new menudata.MenuItem2(null, null, context.getString(R.string.order_report_per_product_title), R.drawable.ic_report,
                com.sg.norsalor.ui.report.dratano.order.OrderReportPerProductActivity.class, 2131889260));
        items.add(new menudata.MenuItem2(null, null, context.getString(R.string.customer_report_receipts_type_main_title), R.drawable.ic_report,
                com.sg.norsalor.ui.report.receipt.ReceiptReportPerReceiptTypeActivity.class, 2131889260));
        items.add(new menudata.MenuItem2(null, null, context.getString(R.string.report_shortage_title), R.drawable.ic_report,
                com.sg.norsalor.ui.report.payment.PaymentReportPerPaymentTypeActivity.class, 2131889260));
        // the sales invoices' reports (their screens' titles), in the menu's second section
        items.add(new menudata.MenuItem2(null, null, context.getString(2131889059), R.drawable.ic_report,
                com.sg.norsalor.ui.report.dratano.invoice.SalesInvoiceReportPerProductActivity.class, 2131888664));
        items.add(new menudata.MenuItem2(null, null, context.getString(2131889025), R.drawable.ic_report,
                com.sg.norsalor.ui.report.dratano.invoice.SalesInvoicesBalanceStatusReportActivity.class, 2131888664));
        if (isTourStarted)
            items.add(new menudata.MenuItem2(null, null, context.getString(R.string.APP_NAME_TOUR_STATISTICS), R.drawable.ic_report,
                    com.sg.norsalor.ui.tour.statistics.TourStatisticsReportActivity.class, 2131889225));
        items.add(new menudata.MenuItem2(null, null, context.getString(R.string.vehicle_repository_activity_title), R.drawable.ic_report,
                com.sg.norsalor.ui.vehiclerepository.VehicleRepositoryActivity.class, 2131889089));
        return items;
    }

    /**
     * Colours a visitor customer's ordering-status mark: desirable green, warning orange,
     * undesirable red, unknown (or none) grey.
     */
    public static void setOrderingStatusBackground(com.sg.norsalor.coa.model.visitorcustomer.OrderingStatus status, View view) {
        int color = R.color.gray;
        if (status == com.sg.norsalor.coa.model.visitorcustomer.OrderingStatus.DESIRABLE) color = R.color.green;
        else if (status == com.sg.norsalor.coa.model.visitorcustomer.OrderingStatus.WARNING) color = R.color.orange_save;
        else if (status == com.sg.norsalor.coa.model.visitorcustomer.OrderingStatus.UNDESIRABLE) color = R.color.red;
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), color));
    }

    /**
     * The help menu's tour over the items a screen shows: one guide step a view, in their order.
     * Nothing is shown for a null or empty list.
     */
    public static void showGuideTour(Activity activity, java.util.List<com.sg.norsalor.ui.tour.touritem.TourItemAction> items) {
        if (items == null || items.isEmpty()) return;
        com.sg.norsalor.guide.Guide guide = new com.sg.norsalor.guide.Guide(activity, "guide tour", items.size());
        for (int i = 0; i < items.size(); i++) {
            showcase.GuideHelper.showSequence(guide, items.get(i).getView(), R.string.filter_guide_tour_title,
                    new showcase.GuideConfig.Builder().setPosition(i).build());
        }
        guide.show();
    }
}
