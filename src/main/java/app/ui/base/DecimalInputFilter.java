/*
 * Input filter that checks a text field's content against a decimal regex and, by the InputFilter
 * contract, drops the typed text with an empty return or keeps it with null.
 */
package app.ui.base;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {

    Pattern pattern;

    /**
     * Each bound is one less than its argument, so (10, 6) yields {0,9} and {0,5}, the same
     * pattern as the no-argument constructor; an argument below 1 gives an upper bound below 0,
     * which Pattern.compile rejects.
     */
    public DecimalInputFilter(int digBeforeZero, int digAfterZero) {
        String REGEX = "[0-9]{0," + (digBeforeZero - 1) + "}+((\\.[0-9]{0," + (digAfterZero - 1) + "})?)||(\\.)?";
        pattern = Pattern.compile(REGEX);
    }
    public DecimalInputFilter() {
        pattern = Pattern.compile("[0-9]{0,9}+((\\.[0-9]{0,5})?)||(\\.)?");
    }

    // Rejects the input when the current text of the field does not match the decimal pattern
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // dest is the text before this edit, so the edit is judged by the text it follows, not by
        // the text it would produce.
        Matcher matcher = pattern.matcher(dest);
        if (!matcher.matches())
            return "";
        return null;
    }
}
