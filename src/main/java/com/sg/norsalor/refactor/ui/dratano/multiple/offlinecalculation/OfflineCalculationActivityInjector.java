/*
 * Entry point installed in the activity component; Hilt_OfflineCalculationActivity casts its
 * component to this type and calls injectActivity to fill the activity's injected fields.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = OfflineCalculationActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface OfflineCalculationActivityInjector {
  void injectActivity(OfflineCalculationActivity arg0);
}
