/*
 * Minimal view contract: closing the view and refreshing its content.
 */
package app.product.expiry;

public interface DrataNoViewBase {

    void close();

    void onRefresh();
}
