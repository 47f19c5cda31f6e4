/*
 * Entry point through which Hilt's ActivityComponent injects a
 * MultipleInvoiceItemSelectionActivity. HiltInjectedActivity casts its component to this interface
 * and calls injectActivity once the context is available.
 */
package com.sg.norsalor.ui.invoice;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MultipleInvoiceItemSelectionActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface MultipleInvoiceItemSelectionInjector {
    void injectActivity(MultipleInvoiceItemSelectionActivity activity);
}
