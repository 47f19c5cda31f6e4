/*
 * Function that checks a NamedRecord against the held list through
 * SurveyFormRenderer.containsChoiceValue; an argument of any other type fails the cast.
 */
package app.documents.ui;

import app.model2.NamedRecord;

import com.sg.norsalor.ui.garlato.SurveyFormRenderer;

import java.util.List;
import java.util.function.Function;

public final class SurveyListFunction implements Function {
    public final List items;

    public SurveyListFunction(List list) {
        this.items = list;
    }

    @Override
    public final Object apply(Object obj) {
        return SurveyFormRenderer.containsChoiceValue(this.items, (NamedRecord) obj);
    }
}
