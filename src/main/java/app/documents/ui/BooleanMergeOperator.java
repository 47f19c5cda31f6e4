package app.documents.ui;

import com.sg.norsalor.ui.garlato.SurveyFormRenderer;

import java.util.function.BinaryOperator;

/**
 * Reducer for Boolean streams; both arguments must be Boolean.
 */
public final class BooleanMergeOperator implements BinaryOperator {
    @Override
    public final Object apply(Object obj, Object obj2) {
        return SurveyFormRenderer.mergeBooleanValues((Boolean) obj, (Boolean) obj2);
    }
}
