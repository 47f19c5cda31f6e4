/*
 * Base for print helpers: each constructor stores the activity as context and a callback, then
 * picks the printer implementation from the current session user's printer type. When the user has
 * no printer type, a long snackbar says none is selected and the printer field stays null.
 */
package app.print.receipt;

import app.util.SessionManager;

import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.data.UserData;
import com.sg.norsalor.ui.base.BaseActivity;

import app.printer.PrinterType;
import printer.Printer;
import printer.PrinterFactory;

public abstract class BasePrintHelper {
    private final Context context;
    @NonNull
    private final PrintCallback listener;
    private Printer printer;

    protected BasePrintHelper(@NonNull Activity activity, @NonNull PrintCallback callback) {
        this.context = activity;
        this.listener = callback;
        initPrinter(activity, callback);
    }

    /**
     * Reads getContext, so the constructors assign context before calling this. The context must
     * be a BaseActivity when no printer type is set, because the snackbar is anchored to its
     * content root view.
     */
    private void initPrinter(@NonNull Activity activity, @NonNull PrintCallback callback) {
        UserData user = SessionManager.getInstance().getCurrentUser();
        PrinterType printerType = user.getPrinterType();
        if (printerType != null) {
            printer = PrinterFactory.createPrinter(printerType, activity, callback);
        } else
            UiHelper.showSnackbarLong(getContext(), ((BaseActivity) getContext()).getContentRootView(), getContext().getString(R.string.no_printers_selected));
    }

    @NonNull
    public PrintCallback getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    protected BasePrintHelper(@NonNull Activity activity) {
        this.context = activity;
        // Without a caller callback a no-op listener is used, so getListener never returns null.
        this.listener = new PrintCallback() {
            @Override
            public void onPrintStart() {

            }

            @Override
            public void onPrintEnd() {

            }
        };
        initPrinter(activity, listener);
    }

    public Printer getPrinter() {
        return printer;
    }

}
