/*
 * Callback run once a return invoice line dialog has finished saving.
 */
package app.returninvoice;

public interface DoneCallback {
    void onDone();
}
