/*
 * Receives job outcomes; the processors here pass id 1 for success and 2 otherwise.
 */
package app.http;

import android.content.Intent;

public interface ResultListener {
    void onSuccess(int id, Intent data);

    void onFailure(int id, Throwable error);

    void onFailureWithIntent(int id, Throwable error, Intent result);
}
