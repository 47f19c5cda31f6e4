package app.documents.ui;

import com.sg.norsalor.ui.garlato.SurveyFormRenderer;

import java.util.function.IntPredicate;

/**
 * Despite the name, this delegates to isCheckedIndex; the flags array is shared, not copied.
 */
public final class UnselectedPredicate implements IntPredicate {
    public final boolean[] flags;

    public UnselectedPredicate(boolean[] flags) {
        this.flags = flags;
    }

    @Override
    public final boolean test(int i) {
        return SurveyFormRenderer.isCheckedIndex(this.flags, i);
    }
}
