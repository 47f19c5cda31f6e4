/*
 * Holds a SurveyFormRenderer, a TextView and a FormField so that a list delivered later through
 * accept can be passed, together with all three, to SurveyFormRenderer.updateSelectionFromOuter;
 * andThen chains through the Consumer$_CC helper. The accepted object must be a List or the cast
 * fails.
 */
package app.documents.ui;

import app.model2.FormField;

import android.widget.TextView;

import com.sg.norsalor.ui.garlato.SurveyFormRenderer;

import j$.util.function.Consumer$_CC;

import java.util.List;
import java.util.function.Consumer;

public final class SurveyListConsumer implements Consumer {
    public final SurveyFormRenderer screen;

    public final TextView textView;

    public final FormField holder;

    public SurveyListConsumer(SurveyFormRenderer renderer, TextView textView, FormField fieldView) {
        this.screen = renderer;
        this.textView = textView;
        this.holder = fieldView;
    }

    @Override
    public final void accept(Object obj) {
        SurveyFormRenderer.updateSelectionFromOuter(screen, textView, holder, (List) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
