/*
 * Entry point in the activity component; InjectableOrderActivity casts its component to this type
 * and calls injectActivity once per activity.
 */
package com.sg.norsalor.ui.salesdoceditor.order;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
        topLevelClass = OrderActivity.class
)
@InstallIn({ActivityComponent.class})
@GeneratedEntryPoint
public interface OrderActivityEntryPoint {
  void injectActivity(OrderActivity activity);
}
