/*
 * Entry point installed in the fragment component through which Hilt fills
 * SettlementRespiteDialog's injected members; BaseHiltDialogFragment calls it once on attach.
 */
package app.hilt.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
@OriginatingElement(
        topLevelClass = SettlementRespiteDialog.class
)
public interface FragmentComponentEntryPoint {
    void inject(SettlementRespiteDialog dialog);
}
