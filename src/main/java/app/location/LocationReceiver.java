/*
 * Defines the one callback through which a location receiver handles an intent together with its
 * context.
 */
package app.location;

import android.content.Context;
import android.content.Intent;

public interface LocationReceiver {
    void onReceive(Context context, Intent intent);
}
