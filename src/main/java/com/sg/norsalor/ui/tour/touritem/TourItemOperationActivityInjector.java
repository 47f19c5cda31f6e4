/*
 * Hilt entry point installed in the activity component. Its injectActivity method hands a
 * TourItemOperationActivity to the component so that the activity's injected fields get filled.
 */
package com.sg.norsalor.ui.tour.touritem;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = TourItemOperationActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface TourItemOperationActivityInjector {
  void injectActivity(TourItemOperationActivity arg0);
}
