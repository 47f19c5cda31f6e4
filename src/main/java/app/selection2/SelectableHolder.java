/*
 * Lets SelectionTracker push selection mode and checked state into a row holder.
 */
package app.selection2;

public interface SelectableHolder {

    void setSelected(boolean active);

    void setSelectionMode(boolean enabled);

    int getAdapterPosition();
}
