/*
 * Builds a plain-text receipt in a StringBuilder and sends it to a text printer chosen from the
 * current user's printer type. The constructor resolves the printer once. Each print call reads
 * the paper width, starts a new buffer and runs the subclass hooks between fixed separator and
 * padding lines. The protected append helpers size every line to that width, and nothing is
 * printed when no printer could be created.
 */
package app.print.receipt;

import app.util.AppUtils;
import app.util.SessionManager;

import app.ui.helpers.UiHelper;

import printer.BasePrinter;
import printer.PrinterFactory;

import app.printer.PrinterType;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

public abstract class ReceiptPrinter {

    /**
     * Replaced on every print call and null before the first one, so the append helpers work only
     * while print is running the hooks.
     */
    private StringBuilder buffer;
    @Nullable
    private BasePrinter printer;
    /**
     * Characters per line, re-read from the printer at the start of each print.
     */
    private int lineWidth;
    private PrintCallback reportData;

    private Context context;

    public ReceiptPrinter(@NonNull Context context, @NonNull PrintCallback reportData) {
        this.context = context;
        this.reportData = reportData;

        initPrinter();
    }

    /**
     * Every chunk gets its own newline, so callers need not end text with one; a line of exactly
     * lineWidth characters stays one line with no overflow chunk.
     */
    private void appendWrapped(String wrappedTxt) {

        int linesLength = lineWidth;

        String str = "";
        String[] arr = wrappedTxt.split("\n");
        for (String s : arr) {
            // Each input line is cut into chunks of lineWidth characters. With a width of 32,
            // a 70-character line becomes chunks of 32, 32 and 6. An empty line yields no chunk,
            // so blank lines inside the text are dropped.
            for (int i = 0; i < s.length(); i += linesLength) {
                if (i + linesLength < s.length())
                    str += s.substring(i, i + linesLength) + "\n";
                else
                    str += s.substring(i) + "\n";
            }
        }
        buffer.append(str);

    }

    @Nullable
    private BasePrinter createPrinter(@NonNull Context context, @NonNull PrintCallback reportData) {
        PrinterType printerType = SessionManager.getInstance().getCurrentUser().getPrinterType();
        if (printerType == null) {
            // The cast requires the context to be a BaseActivity, whose content root hosts the
            // snackbar.
            UiHelper.showSnackbarLong(getContext(), ((BaseActivity) getContext()).getContentRootView(),
                    getContext().getString(R.string.msg_please_set_proper_printer));
            return null;
        }

        try {
            return PrinterFactory.createTextPrinter(printerType, context, reportData);
        } catch (UnsupportedOperationException ex) {
            Toast.makeText(getContext(), R.string.msg_please_set_proper_printer, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    protected void appendRow(String col1, String col2) {
        int remainingSpaces = 1;

        // Both texts plus at least one space must fit; otherwise each column is wrapped on its own
        // lines. With width 32, texts of 20 and 12 characters take this branch.
        if (col1.length() + col2.length() + remainingSpaces >= lineWidth) {
            appendText(col1);
            appendText(col2);
        } else {
            // The padding puts col2 flush with the right edge: width 32 with 'Total' and '1,200'
            // gives 22 spaces. This branch needs a total below lineWidth - 1, so at least two
            // spaces separate the columns.
            int x = lineWidth - (col1.length() + col2.length());

            buffer.append(col1);
            for (int i = 0; i < x; i++) {
                buffer.append(" ");
            }
            buffer.append(col2);
            buffer.append("\n");
        }

    }

    protected void appendSeparator() {
        for (int i = 0; i < lineWidth; i++) {
            buffer.append("=");
        }
        buffer.append("\n");
    }

    /**
     * Written straight into the buffer, since an empty string passed through appendWrapped would
     * add no line.
     */
    protected void appendBlankLine() {
        for (int i = 0; i < lineWidth; i++) {
            buffer.append(" ");
        }
        buffer.append("\n");
    }

    protected void appendText(String wrappedTxt) {
        appendWrapped(wrappedTxt);
    }

    protected void appendCentered(String wrappedTxt) {
        // Both sides get freeSpace / 2 spaces, so an odd remainder is left off: width 32 and 11
        // characters give 10 per side and a 31-character line. Text at or above the width is
        // wrapped unpadded.
        if (wrappedTxt.length() < lineWidth) {

            int freeSpace;

            freeSpace = lineWidth - wrappedTxt.length();
            int freeSpacePerSide = freeSpace / 2;

            for (int i = 0; i < freeSpacePerSide; i++) {
                wrappedTxt = " " + wrappedTxt;
            }
            for (int i = 0; i < freeSpacePerSide; i++) {
                wrappedTxt += " ";
            }
        }
        appendWrapped(wrappedTxt);
    }

    protected void appendUnderline() {
        for (int i = 0; i < lineWidth; i++) {
            buffer.append("_");
        }
        buffer.append("\n");
    }

    public Context getContext() {
        return context;
    }

    protected abstract void appendHeader();

    protected abstract void appendBody();

    protected abstract void appendFooter();

    /**
     * Runs from the constructor, so an override executes before the subclass's own field
     * initializers.
     */
    protected void initPrinter() {
        printer = createPrinter(context, reportData);

    }

    public void print() {
        if (printer != null) {

            lineWidth = printer.getPaperWidth();
            buffer = new StringBuilder("");

            appendFooter();
            appendBlankLine();
            appendHeader();
            appendSeparator();
            appendBody();

            appendBlankLine();
            appendBlankLine();
            appendBlankLine();
            appendBlankLine();
            appendUnderline();

            // Conversion runs on the finished text, after all padding, and the result goes to the
            // printer in one printText call.
            String content = AppUtils.toPersianDigits(AppUtils.normalizePersianChars(buffer.toString()));

            printer.printText(content);
        }
    }
}
