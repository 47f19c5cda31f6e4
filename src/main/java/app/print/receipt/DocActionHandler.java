package app.print.receipt;

import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;

import com.sg.norsalor.R;

import app.print2.DmPrintDocumentAdapter;

/**
 * Prints a PDF of the reports folder, by its file name, through the Android print framework.
 */
public class DocActionHandler {
    private final Activity activity;
    private final String fileName;

    public DocActionHandler(Activity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    public PrintJob print() {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        return printManager.print(activity.getString(R.string.app_name) + " Document",
                new DmPrintDocumentAdapter(activity, fileName), new PrintAttributes.Builder().build());
    }
}
