/*
 * Three execution states for a survey: none, unexecuted and changed.
 */
package app.documents.ui;

public enum SurveyExecutionState {
    NONE,
    UNEXECUTED,
    CHANGED
}
