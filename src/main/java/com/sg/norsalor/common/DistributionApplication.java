package com.sg.norsalor.common;

import app.model2.Document2;

import app.util.AppUtils;

import app.service.StockService;

import app.sales.ServiceLocator;
import app.locale.LocaleHelper;

import app.base.LegacyDbHelper;

import app.location.ui.ActivityDialogWatcher;

import app.location.ui.InstallPermissionHelper;

import app.ui.helpers.CrashHandler;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sg.norsalor.common.alarm.LocationTrackingSendReceiver;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.UserData;

/**
 * Process-wide singleton; getInstance returns null until onCreate has run.
 */
public abstract class DistributionApplication extends Application {

	private static DistributionApplication instance;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	public SQLiteOpenHelper databaseHelper;
	private FirebaseAnalytics analytics;

	public static DistributionApplication getInstance() {
		return instance;
	}

	/**
	 * Requires onCreate to have run, because updateCorporationProperties uses analytics.
	 */
	public void configureCrashlytics() {
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		StockService stockService = ServiceLocator.getStockService();
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		try {
			Document2 stockSettings = stockService.getDocument();
			crashlytics.setCustomKey("CorporationName", stockSettings.getCorporationName());
			updateCorporationProperties(stockSettings);
		} catch (BusinessException e) {
			// A failed settings lookup skips the corporation key and property but still sets the
			// device id.
			e.printStackTrace();
		}
		crashlytics.setCustomKey("DeviceId", AppUtils.getAndroidId(this));
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Every context derived from the application is wrapped with the "fa" language.
		Context context = LocaleHelper.wrapContextWithLanguage(newBase, "fa");
		super.attachBaseContext(context);
	}

	private @Nullable
	Activity currentActivity = null;

	@Nullable
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public SQLiteOpenHelper getDatabaseHelper() {
		return databaseHelper;
	}

	public SharedPreferences getDefaultPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public SQLiteOpenHelper createDatabaseHelper() {
		return new LegacyDbHelper(this);
	}

	public void updateCorporationProperties(@NonNull Document2 stockSettings) {
		{
			// Names longer than 36 chars are cut to 35; a null name is sent as the text "null".
			if (stockSettings.getCorporationName() != null)
				analytics.setUserProperty(
						"CORPORATION_NAME",
						(stockSettings.getCorporationName().length() <= 36)
								? stockSettings.getCorporationName() :
								stockSettings.getCorporationName().substring(0, 35));
			else
				analytics.setUserProperty(
						"CORPORATION_NAME",
						"null");
		}

		{
			analytics.setUserProperty(
					"DEVICE_ID",
					AppUtils.getAndroidId(this));
		}
	}

	public void setCurrentActivity(@Nullable Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public void updateDeviceProperties(@NonNull UserData userData) {
		{
			analytics.setUserProperty(
					"DEVICE_ID",
					AppUtils.getAndroidId(this));
		}

		{
			analytics.setUserProperty(
					"PAYMENT_DEVICE",
					userData.getPaymentDevice() != null ?
							userData.getPaymentDevice().getTitle() :
							"null");
		}

		{
			analytics.setUserProperty(
					"PRINT_DEVICE",
					userData.getPrinterType() != null ?
							userData.getPrinterType().getTitle() :
							"null");
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else registers, so callbacks that call getInstance see it.
		instance = this;

		registerActivityLifecycleCallbacks(new ActivityDialogWatcher());
		registerActivityLifecycleCallbacks(new ActivityTracker());
		registerActivityLifecycleCallbacks(InstallPermissionHelper.INSTANCE);
		// The tracked points are sent each time tracking announces them (the app's own broadcast).
		ContextCompat.registerReceiver(this, new LocationTrackingSendReceiver(),
				new IntentFilter("LOCATION_TRACKING_INTENT_FILTER_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED);

		analytics = FirebaseAnalytics.getInstance(this);

		// Replaces the process default handler for uncaught exceptions on all threads.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
	}
}
