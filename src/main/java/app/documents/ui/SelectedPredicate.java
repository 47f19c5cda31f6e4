/*
 * Wraps a boolean flag array as an IntPredicate that delegates each index test to
 * SurveyFormRenderer.isCheckedFlag.
 */
package app.documents.ui;

import com.sg.norsalor.ui.garlato.SurveyFormRenderer;

import java.util.function.IntPredicate;

public final class SelectedPredicate implements IntPredicate {
    public final boolean[] flags;

    public SelectedPredicate(boolean[] flags) {
        this.flags = flags;
    }

    @Override
    public final boolean test(int i) {
        return SurveyFormRenderer.isCheckedFlag(this.flags, i);
    }
}
