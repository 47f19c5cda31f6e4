package app.ui.helpers;

/**
 * Null-safe equality used when an edited item is compared with its original: two missing values
 * match, one missing value does not, otherwise the values' own equals decides.
 */
public final class EqualityHelper {

    private EqualityHelper() {
    }

    public static boolean areEquivalent(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
