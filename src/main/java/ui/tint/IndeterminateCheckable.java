/*
 * Marker extending Checkable with no members; getTintedDrawable accepts only views implementing
 * it.
 */
package ui.tint;

import android.widget.Checkable;

public interface IndeterminateCheckable extends Checkable {
}
