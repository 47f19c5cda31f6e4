/*
 * Callback with one method, called when some data has changed.
 */
package app.norrilia;

public interface DataChangeListener {
    void onDataChanged();
}
