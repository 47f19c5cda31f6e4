/*
 * Tests whether a NamedRecord belongs to the set given at construction by passing the set and the
 * cast record to SurveyFormRenderer.isOptionInSet; and, negate and or build composed predicates
 * through the Predicate$_CC helpers.
 */
package app.documents.ui;

import app.model2.NamedRecord;

import com.sg.norsalor.ui.garlato.SurveyFormRenderer;

import j$.util.function.Predicate$_CC;

import java.util.Set;
import java.util.function.Predicate;

public final class SetContainsPredicate implements Predicate {
    public final Set keys;

    public SetContainsPredicate(Set set) {
        this.keys = set;
    }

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
        // An argument that is not a NamedRecord fails the cast with a ClassCastException.
        return SurveyFormRenderer.isOptionInSet(this.keys, (NamedRecord) obj);
    }
}
