/*
 * Single-method callback that reports a selected position as an int.
 */
package app.ui.base;

public interface PositionListener {

    void onSelect(int position);
}
