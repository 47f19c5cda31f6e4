/*
 * Callback contract for returning request results and reading or changing a selected key.
 */
package app.payment;

import android.os.Bundle;

public interface ResultListener {
    void onResult(int request, int result, Bundle arguments);

    String getSelectedKey();

    void onSelected(String key);
}
