/*
 * Accepts a String when SurveyFormRenderer.isNotBlank returns true for it; and, negate and or
 * compose through the Predicate$_CC helpers, and any argument that is not a String fails the cast
 * in test.
 */
package app.documents.ui;

import com.sg.norsalor.ui.garlato.SurveyFormRenderer;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

public final class StringPredicate implements Predicate {
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        return SurveyFormRenderer.isNotBlank((String) obj);
    }
}
