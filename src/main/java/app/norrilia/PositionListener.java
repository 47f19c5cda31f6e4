package app.norrilia;

/**
 * Told when the item at a position of the document changed (a dialog edited it), so the list or
 * pager showing it can show it again.
 */
public interface PositionListener {

    void onPositionChanged(int position);
}
