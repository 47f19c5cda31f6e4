package util;

import androidx.annotation.Nullable;

import app.util.AppUtils;

/**
 * Number helpers under the names some screens import; the rules stand in {@link AppUtils}.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    public static boolean isNumeric(String str) {
        return AppUtils.isNumeric(str);
    }

    public static String toEnglishNumber(String str, @Nullable Character sep) {
        return AppUtils.toEnglishNumber(str, sep);
    }
}
