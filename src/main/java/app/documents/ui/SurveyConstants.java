/*
 * Declares STATUS_OK as a boxed Integer constant with the value 200.
 */
package app.documents.ui;

public class SurveyConstants {

    public static final Integer STATUS_OK = 200;
}
