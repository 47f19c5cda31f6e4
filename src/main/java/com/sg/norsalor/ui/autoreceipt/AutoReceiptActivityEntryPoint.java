/*
 * Declares the Hilt entry point, installed in the activity component, whose single method asks the
 * component to inject an AutoReceiptActivity's fields.
 */
package com.sg.norsalor.ui.autoreceipt;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AutoReceiptActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface AutoReceiptActivityEntryPoint {
  void injectActivity(AutoReceiptActivity autoReceiptActivity);
}
