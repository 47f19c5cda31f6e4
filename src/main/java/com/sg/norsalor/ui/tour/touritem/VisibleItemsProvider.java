/*
 * Implemented by screens that expose on-screen item actions; a null result means no actions are
 * visible.
 */
package com.sg.norsalor.ui.tour.touritem;

import androidx.annotation.Nullable;

import java.util.List;

public interface VisibleItemsProvider {

	@Nullable
	List<TourItemAction> getVisibleItems();
}
