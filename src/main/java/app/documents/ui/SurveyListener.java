/*
 * Serializable listener with hooks for when a survey starts and when it finishes.
 */
package app.documents.ui;

import java.io.Serializable;

public interface SurveyListener extends Serializable {
    void onFinish();

    void onStart();
}
