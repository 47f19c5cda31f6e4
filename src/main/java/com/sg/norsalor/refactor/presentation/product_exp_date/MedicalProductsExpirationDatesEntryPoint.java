/*
 * Declares the single inject method the activity component uses for
 * MedicalProductsExpirationDatesActivity; the base class casts its component to this interface and
 * calls it at most once.
 */
package com.sg.norsalor.refactor.presentation.product_exp_date;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
@OriginatingElement(
   topLevelClass = MedicalProductsExpirationDatesActivity.class
)
public interface MedicalProductsExpirationDatesEntryPoint {
   void inject(MedicalProductsExpirationDatesActivity activity);
}
