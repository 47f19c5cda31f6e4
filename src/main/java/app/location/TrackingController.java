/*
 * Starts the location tracking service when fine-location permission is granted and GPS is on, and
 * stops it on request. Each receive call registers one shared lifecycle callback, so every later
 * activity start repeats the start attempt until stopTracking unregisters it. Before the service
 * starts, the user may be sent to the system screen that exempts the app from battery
 * optimizations. The service itself starts only when a tracking duration setting exists.
 */
package app.location;

import app.util.EmptyActivityLifecycleCallbacks;

import app.location.ui.AppPermissions;
import app.location2.LocationUtils;
import app.sales.ServiceLocator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.common.DistributionApplication;
import com.sg.norsalor.common.alarm.LocationTrackingService;

import java.util.Objects;

public class TrackingController implements LocationReceiver {

    /**
     * The checks run in order. A missing permission shows a short toast. GPS off shows the GPS
     * dialog on the current activity. Only when both checks pass does it move on to the battery
     * prompt and the service start.
     */
    private static void startTracking(Context context) {
        if (AppPermissions.FINE_LOCATION.isGranted(context)) {
            if (LocationUtils.isGpsEnabled(context)) {
                batteryHack(context);
                startTrackingService(context);
            } else {
                Activity activity = DistributionApplication.getInstance().getCurrentActivity();
                // No dialog is shown if no activity is current, for example when this is called
                // from the background.
                if (activity != null)
                    LocationUtils.showGpsDialog(activity);
            }
        } else {
            Toast.makeText(context, R.string.locationPermissionIsDisabled, Toast.LENGTH_SHORT).show();
        }
    }

    // Asks the user to exempt the app from battery optimizations
    private static void batteryHack(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            String packageName = context.getPackageName();
            // The settings screen opens only while the app is not yet exempt, so repeated start
            // attempts stop prompting once the exemption is granted.
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The context may be a receiver or application context rather than an activity,
                // and starting an activity from such a context needs this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + packageName));
                context.startActivity(intent);
            }
        }
    }

    private static void startTrackingService(Context context) {
        // If the duration setting is missing, the service is not started; the value itself is not
        // read any further here.
        String durationValue = ServiceLocator.getSettingsService().getSettingString("LocationTrackingDuration");
        if (durationValue == null)
            return;
        Intent locationTrackingIntent = new Intent(context, LocationTrackingService.class);

        // From Android O on, a service started this way must be started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(locationTrackingIntent);
        } else {
            context.startService(locationTrackingIntent);
        }
    }

    public static void stopTracking(Context context) {
        Intent stopTrackerIntent = new Intent(context, LocationTrackingService.class);
        context.stopService(stopTrackerIntent);
        DistributionApplication.getInstance().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private static final ActivityStartCallbacks lifecycleCallbacks = new ActivityStartCallbacks();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering first stops the single shared callback from being registered twice when
        // receive runs again.
        DistributionApplication.getInstance().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        DistributionApplication.getInstance().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        startTracking(context);
    }

    static void startTrackingFromActivity(Context context) {
        startTracking(context);
    }

    private static final class ActivityStartCallbacks extends EmptyActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            super.onActivityStarted(activity);
            startTrackingFromActivity(activity);
        }
    }
}
