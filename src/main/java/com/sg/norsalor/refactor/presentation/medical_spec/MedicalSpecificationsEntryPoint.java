/*
 * Declares the single inject method the activity component uses for MedicalSpecificationsActivity;
 * the base class casts its component to this interface and calls it once.
 */
package com.sg.norsalor.refactor.presentation.medical_spec;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
@OriginatingElement(
   topLevelClass = MedicalSpecificationsActivity.class
)
public interface MedicalSpecificationsEntryPoint {
   void inject(MedicalSpecificationsActivity activity);
}
