/*
 * Prepares the app process at startup: it keeps itself and a database helper in static fields,
 * sets the locale, installs a crash handler, then brings the database schema up to date and writes
 * a registry entry. Once that is done, and only when crash reporting is enabled, it tags
 * Crashlytics reports and Analytics with the corporation name and device id. onCreate fixes the
 * order, because setupCrashlytics needs the analytics field it assigns first.
 */
package com.sg.norsalor.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.data.CorporationData;
import core.dm.app.business.SettingsManager;
import core.dm.app.business.provider.ServiceProvider;
import core.dm.app.data.db.DatabaseHelper;
import core.dm.app.data.db.DatabaseWrapper;
import core.dm.app.util.AppConfig;
import core.dm.app.util.CrashHandler;

public class DmApplication extends MultiDexApplication {

    static {
        // Runs once when the class loads, before any activity, so AppCompat can load vector
        // drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Null until onCreate assigns it, so getInstance returns null before then.
     */
    private static DmApplication instance;
    private static SQLiteOpenHelper databaseHelper;

    private FirebaseAnalytics analytics;

    private void setupDatabase() {
        DatabaseMigrator migrator = new DatabaseMigrator(this);
        // Each script is applied only while its column is still missing
        migrator.addScript(new DatabaseMigrator.Condition() {
            @Override
            public boolean isRequired(DatabaseWrapper database) {
                return !migrator.columnExists(database, "TBL_DM_ORDER", "VISITOR_CUSTOMER_ID");
            }
        }, "changes/29/221756.sql");
        migrator.addScript(new DatabaseMigrator.Condition() {
            @Override
            public boolean isRequired(DatabaseWrapper database) {
                return !migrator.columnExists(database, "TBL_GN_USER", "PAYMENT_DEVICE");
            }
        }, "changes/29/222885.sql");

        migrator.addScript(
                database -> !migrator.columnExists(database, "TBL_DM_RECEIPT_ITEM", "GROUP_OPERATION_IDENTIFIER"),
                "changes/31/244506.sql"
        );

        // Called only after all three scripts are registered.
        migrator.execute();

        // Creates or updates the COA server host registry entry
        Cursor cursor = null;
        try {
            // A count of zero means the node is missing, so the node is inserted and then a value
            // row is linked to it; otherwise the existing value row is overwritten.
            cursor = migrator.getDatabase().rawQuery("SELECT _id FROM TBL_DM_REGISTRY_NODE WHERE name = 'COA_SERVER_HOST'", null);
            if (cursor.getCount() == 0) {
                migrator.getDatabase().execSQL("INSERT INTO TBL_DM_REGISTRY_NODE (NAME) VALUES ('COA_SERVER_HOST')");

                // The subselect looks up the id of the node inserted just above, and FK_USR is
                // NULL, so no user is tied to the value.
                migrator.getDatabase().execSQL("INSERT INTO TBL_DM_REGISTRY_VALUE (VALUE, FK_USR, FK_REGN) " +
                        "VALUES('https://server.example', NULL, (SELECT _id FROM TBL_DM_REGISTRY_NODE WHERE NAME = 'COA_SERVER_HOST'))");
            } else {
                migrator.getDatabase().execSQL("UPDATE TBL_DM_REGISTRY_VALUE " +
                        "SET VALUE = 'https://server.example' " +
                        "WHERE FK_REGN = (SELECT _id FROM TBL_DM_REGISTRY_NODE WHERE NAME = 'COA_SERVER_HOST')");
            }
        } catch (DataBaseException e) {
            // Only DataBaseException is caught here; the finally block still closes the cursor.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public static DmApplication getInstance() {
        return instance;
    }

    public static SQLiteOpenHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public void setupCrashlytics() {

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        final SettingsManager settingsManager = ServiceProvider.getSettingsManager();

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        try {
            CorporationData corporation = settingsManager.getCorporation();
            // Set even when the name is null; the null check below guards only the Analytics
            // property.
            crashlytics.setCustomKey("CorporationName", corporation.getName());

            if (corporation.getName() != null) {
                // Names of up to 36 characters are kept whole, while longer ones are cut to their
                // first 35, so a 40-character name becomes 35 characters.
                analytics.setUserProperty("CORPORATION_NAME", corporation.getName().length() <= 36
                        ? corporation.getName()
                        : corporation.getName().substring(0, 35));
            }

        } catch (BusinessException e) {
            e.printStackTrace();
        }

        crashlytics.setCustomKey("DeviceId", DeviceUtils.getDeviceId(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so code run by the later steps can reach the app through getInstance.
        instance = this;

        // Must be set before setupCrashlytics, which calls analytics.setUserProperty.
        analytics = FirebaseAnalytics.getInstance(this);

        LocaleHelper.setLocale(this, "en");
        final Thread.UncaughtExceptionHandler defaultUE =
                CrashHandler.getInstance();
        Thread.setDefaultUncaughtExceptionHandler(defaultUE);
        // Created before setupDatabase runs its migrations.
        databaseHelper = new DatabaseHelper(this);
        setupDatabase();

        if (AppConfig.isCrashReportingEnabled()) {
            setupCrashlytics();
        }
    }
}
