/*
 * isEnabled returns false for every configuration, including a null one.
 */
package app.norrilia;

public final class DrataNoFlags {
    public static boolean isEnabled(DrataNoListConfig cfg) {
        return false;
    }
}
