/*
 * Declares the single inject method the activity component uses for
 * MultipleOrderItemSelectionActivity2; the base class casts its component to this interface and
 * calls it at most once.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
@OriginatingElement(
   topLevelClass = MultipleOrderItemSelectionActivity2.class
)
public interface MultipleOrderItemSelectionEntryPoint {
   void inject(MultipleOrderItemSelectionActivity2 activity);
}
