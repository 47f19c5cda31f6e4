/*
 * Shows a short or long toast with the given message, using the activity's base context.
 */
package ir.solvelix.externalpayment;

import android.app.Activity;
import android.widget.Toast;

public abstract class ToastUtil2 {
    public static void showToast(Activity activity, String mes, int lenth) {
        Toast toast = Toast.makeText(activity.getBaseContext(), mes, lenth);
        toast.show();
    }
}
