/*
 * Callback that reports an Identifiable item changed at a given list position.
 */
package app.ui.helpers;

import app.model2.Identifiable;

public interface ItemCallback<D extends Identifiable> {
	void onItemChanged(D item, int position);
}
