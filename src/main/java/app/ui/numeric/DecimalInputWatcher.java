/*
 * Restricts and normalizes decimal entry in an EditText: the constructor installs a
 * DecimalKeyListener on the field, and afterTextChanged rewrites text that is not digits with at
 * most two decimals, but only for the invoice discount field. The watcher detaches itself while it
 * edits, so its own setText does not trigger it again.
 */
package app.ui.numeric;

import app.util.AppUtils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sg.norsalor.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

public class DecimalInputWatcher implements TextWatcher {

    private EditText editText;
    public DecimalInputWatcher(EditText editText) {
        this.editText = editText;
        this.editText.setKeyListener(new DecimalKeyListener(false, true, 22, 2));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Detaching first keeps the setText below from calling afterTextChanged recursively; the
        // watcher is attached again at the end of the method.
        this.editText.removeTextChangedListener(this);
        if (this.editText.getId() == R.id.invoice_fragment_discount_edittext &&
                s.toString().trim().length() > 0) {
            String input = AppUtils.toEnglishDigits(s.toString().trim());
            Pattern pattern1, pattern2, pattern3, pattern4;
            pattern1 = Pattern.compile("\\d+");
            pattern2 = Pattern.compile("\\d+\\.{1}");
            pattern3 = Pattern.compile("\\d+\\.{1}\\d{1}");
            pattern4 = Pattern.compile("\\d+\\.{1}\\d{2}");

            // Reformat anything that is not a number with at most two decimals
            if ((!input.matches(pattern1.toString()))
                    && (!input.matches(pattern2.toString()))
                    && (!input.matches(pattern3.toString()))
                    && (!input.matches(pattern4.toString()))) {
                // Example: "3.456" matches none of the four patterns, is numeric, and "#.##"
                // formats it to "3.46"; "1.50" matches the fourth pattern and is left as typed.
                // English symbols keep the separator a dot whatever the device locale is.
                DecimalFormat formatter = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                this.editText.setText(AppUtils.isNumeric(input) ? formatter.format(Double.valueOf(input)) : input);
                // Moves the cursor to the end of the replaced text so that typing continues after
                // it.
                this.editText.setSelection(this.editText.getText().length());
            }
        }

        this.editText.addTextChangedListener(this);
    }
}
