/*
 * Raw BinaryOperator that casts both operands to Boolean and merges them with
 * SurveyFormRenderer.mergeBooleanValues.
 */
package app.documents.ui;

import com.sg.norsalor.ui.garlato.SurveyFormRenderer;

import java.util.function.BinaryOperator;

public final class BooleanMergeOperator implements BinaryOperator {
    @Override
    public final Object apply(Object first, Object second) {
        return SurveyFormRenderer.mergeBooleanValues((Boolean) first, (Boolean) second);
    }
}
