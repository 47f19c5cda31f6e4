/*
 * Bundles three search options set once by the constructor; the customer id and row limit are
 * objects and may be null.
 */
package app.filter;

public class SearchParams {

    private boolean includeEmpty;

    private Integer maxRows;

    private Long customerId;

    public SearchParams(boolean includeEmpty, Long customerId, Integer maxRows) {
        this.includeEmpty = includeEmpty;
        this.customerId = customerId;
        this.maxRows = maxRows;
    }
}
