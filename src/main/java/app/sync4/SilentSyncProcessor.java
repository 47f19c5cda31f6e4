/*
 * A NotificationProcessor that switches off its notifications right after the base constructor
 * runs.
 */
package app.sync4;

import android.content.Context;
import android.content.Intent;

public class SilentSyncProcessor extends NotificationProcessor
{
    public SilentSyncProcessor(Context context, Intent inputIntent)
    {
        super(context, inputIntent);
        setNotify(false);
    }
}
