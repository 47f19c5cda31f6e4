/*
 * Declares a single callback that receives an item's position when it changes.
 */
package app.returninvoice;

public interface ItemPositionListener {

    void onItemPositionChanged(int position);

}
