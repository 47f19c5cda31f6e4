/*
 * Sort directions SortDialog reports; NOT_SORTED goes with the DEFAULT key.
 */
package app.dialog;

public enum SortOrder {
                       NOT_SORTED, ASCENDING, DESCENDING
}
