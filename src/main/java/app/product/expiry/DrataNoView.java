/*
 * View contract that adds read-only state, selection and per-position updates to DrataNoViewBase.
 */
package app.product.expiry;

public interface DrataNoView extends DrataNoViewBase {


    boolean isReadOnly();

    void setEditable(boolean editable);

    boolean canSelect();

    void updateItemState(int position, boolean newState);
}
