/*
 * Callback with separate hooks for cancelling and submitting a survey.
 */
package app.documents.ui;

public interface SurveyCallback {

    public void onCancel();

    public void onSubmit();

}
