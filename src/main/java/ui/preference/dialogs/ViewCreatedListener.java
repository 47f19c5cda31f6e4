/*
 * A single-method callback interface that receives a View through viewCreated.
 */
package ui.preference.dialogs;

import android.view.View;

public interface ViewCreatedListener {
    void viewCreated(View view);
}
