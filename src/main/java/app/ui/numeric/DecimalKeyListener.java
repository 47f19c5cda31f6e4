/*
 * Restricts numeric text input by charset, sign position, a single separator and optional digit
 * limits. NumberKeyListener first drops characters not in the accepted set; this class's filter
 * then applies the structural rules to the text being inserted. getInputType tells the soft
 * keyboard which number flags to offer.
 */
package app.ui.numeric;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

public class DecimalKeyListener extends NumberKeyListener {
    /**
     * Indexed by a two-bit value: bit 1 adds '-' and bit 2 adds '.' and ','.
     */
    private static final char[][] CHAR_SETS = new char[][]{{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'}, {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-'}, {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ','}, {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '.', ','}};
    private static DecimalKeyListener[] CACHE = new DecimalKeyListener[4];
    private char[] acceptedChars;
    private boolean decimal;
    private boolean signed;
    private int maxIntegerDigits;
    private int maxDecimalDigits;

    public DecimalKeyListener(boolean signed, boolean decimal, int maxIntegerDigits, int maxDecimalDigits) {
        this.signed = signed;
        this.decimal = decimal;
        this.maxIntegerDigits = maxIntegerDigits;
        this.maxDecimalDigits = maxDecimalDigits;
        // Example: signed=true, decimal=false gives 1|0 = 1, so only digits and '-' are accepted.
        int index = (signed ? 1 : 0) | (decimal ? 2 : 0);
        this.acceptedChars = CHAR_SETS[index];
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The base filter removes characters outside acceptedChars; when it returns a changed
        // sequence, the later checks work on that sequence instead of the raw input.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int sign = -1;
        int decimal = -1;
        int dlen = dest.length();

        int i;
        SpannableStringBuilder stringToSend = null;
        // Records any sign or separator in the text before the insertion point.
        for(i = 0; i < dstart; ++i) {
            char c = dest.charAt(i);
            if (c == '-') {
                sign = i;
            } else if (c == '.' || c == ',') {
                decimal = i;
            }
        }

        // Inserting before an existing '-' is rejected outright, because a sign may only come
        // first.
        for(i = dend; i < dlen; ++i) {
            char c = dest.charAt(i);
            if (c == '-') {
                return "";
            }

            if (c == '.' || c == ',') {
                decimal = i;
            }
        }

        // Digit limits apply only when both limits are set (not -1), and never when the inserted
        // text is a lone ".". Example: dest "12.34" with maxDecimalDigits 2 gives 5 - 2 - 1 = 2
        // decimals, which is at the limit, so the insertion is rejected.
        if (this.maxIntegerDigits != -1 && this.maxDecimalDigits != -1 && !source.toString().equals(".")) {
            String text = dest.toString();
            int ind = text.indexOf(".");

            if (ind != -1) {
                int decimalDigits = text.length() - ind - 1;
                if (decimalDigits >= this.maxDecimalDigits) {
                    return "";
                }
            } else if (text.length() >= this.maxIntegerDigits) {
                return "";
            }
        }

        // Remove a misplaced sign and any separator beyond the first from the inserted text.
        for(i = end - 1; i >= start; --i) {
            char c = source.charAt(i);
            boolean sta = false;
            boolean sto = false;
            if (c == '-') {
                // A '-' is kept only if it is the first inserted character, it lands at position
                // 0, and the text before it has no sign.
                if (i == start && dstart == 0 && sign < 0) {
                    sign = i;
                } else {
                    sta = true;
                }
            }

            if (c == '.' || c == ',') {
                // Scanning runs right to left, so the rightmost separator in the inserted text is
                // kept when dest has none; the others are removed.
                if (decimal < 0) {
                    decimal = i;
                } else {
                    sto = true;
                }
            }

            if (sta || sto) {
                // A single rejected character returns empty text instead of building a copy.
                if (end == start + 1) {
                    return "";
                }

                if (stringToSend == null) {
                    stringToSend = new SpannableStringBuilder(source, start, end);
                }

                // Deleting from the right leaves the offsets of characters still to be visited
                // unchanged.
                stringToSend.delete(i - start, i + 1 - start);
            }
        }

        if (stringToSend != null) {
            return stringToSend;
        } else {
            // A null result means the (possibly base-filtered) input is accepted unchanged.
            return out != null ? out : null;
        }
    }

    protected char[] getAcceptedChars() {
        return this.acceptedChars;
    }

    /**
     * Example: signed and decimal give TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_SIGNED |
     * TYPE_NUMBER_FLAG_DECIMAL.
     */
    public int getInputType() {
        int res = this.signed ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER;
        if (this.decimal) {
            res |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        return res;
    }
}
