/*
 * Handles uncaught exceptions for the whole process. On a crash it closes the tracked activity's
 * task and logs the error. It then schedules LoginActivity to open one second later with
 * IS_START_AFTER_CRASH set, starts BackupService and ends the process. The single instance is
 * created on first use and holds the activity given through setActivity. All contexts come from
 * the application instance. The alarm and the service start must come before System.exit, since
 * nothing runs after it.
 */
package app.ui.helpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.sg.norsalor.backup.BackupService;
import com.sg.norsalor.common.DistributionApplication;
import com.sg.norsalor.ui.login.LoginActivity;
import app.logging.XmlLogger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Activity activity;
	private static CrashHandler instance;

	private CrashHandler() {
	}

	/**
	 * Created on first call and returned unchanged after that.
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	private void restartBackupService() {
		// Uses the application's base context, which stays usable while the crashing activity is
		// being finished.
		final Context context = DistributionApplication.getInstance().getBaseContext();
		final Intent intent = new Intent(context, BackupService.class);
		context.startService(intent);
	}
	/**
	 * Should be set before an exception reaches uncaughtException, which calls methods on this
	 * activity when it is set.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (activity != null) {
			activity.setResult(Activity.RESULT_CANCELED);
			// RESULT_CANCELED is reported to whatever started the activity. finishAffinity then
			// closes it and the activities below it in its task.
			ActivityCompat.finishAffinity(activity);
		}
		final Intent intent = new Intent(DistributionApplication.getInstance().getBaseContext(), LoginActivity.class);
		intent.putExtra("IS_START_AFTER_CRASH", true);
		XmlLogger.getLogger().logError("An unhandled exception occured : ", null, ex);
		Log.e("DmApplication", ex.getMessage(), ex);
		ex.printStackTrace();
		// NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK makes
		// login the root of a fresh task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(DistributionApplication.getInstance().getBaseContext(),
				0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager mgr = (AlarmManager) DistributionApplication.getInstance().getBaseContext().getSystemService(
				Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);

		if (activity != null)
			activity.finish();

		restartBackupService();
		System.exit(0);
	}

}
