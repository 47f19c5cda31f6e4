package util;

import app.util.AppUtils;

/**
 * Text helpers under the names some screens import; the rules stand in {@link AppUtils}.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNumeric(String str) {
        return AppUtils.isNumeric(str);
    }

    /** An amount with thousands separators, as {@link AppUtils#formatDecimal} writes it. */
    public static String formatAmount(String value) {
        return AppUtils.formatDecimal(value);
    }

    public static String formatDecimal(String value) {
        return AppUtils.formatDecimal(value);
    }

    /** Digits of any script as Latin digits. */
    public static String normalizeDigits(String str) {
        return AppUtils.toEnglishDigits(str);
    }

    /** Arabic letters (and digits) as their Persian forms. */
    public static String normalizeLetters(String str) {
        return AppUtils.normalizePersianChars(str);
    }
}
