/*
 * Runs once per process start to prepare the app's database and settings. It opens the Room
 * database, then reads the "IS_DATABASE_INITIALIZED" preference to choose between first-run setup
 * and the per-launch refresh. On first run, data is migrated from the legacy "SG_DM.db" file if
 * one exists; otherwise default registry settings are seeded in the background. Later launches
 * overwrite the server host value. Localized lookup names are merged into the database while the
 * "language_changed" preference is true.
 */
package com.sg.norsalor.common

import androidx.core.content.edit
import app.base.LegacyDbHelper
import app.db.entity.Lookup
import app.db.entity.RegistryValue
import app.db.migration.DatabaseMigrator
import app.db.migration.DefaultValues
import app.ui.helpers.AppUtils
import app.util.DateTimeUtils
import app.util.HiltBaseApplication
import com.sg.norsalor.refactor.local.AppDatabase
import dagger.hilt.android.HiltAndroidApp
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltAndroidApp(HiltBaseApplication::class)
class MyApp : Hilt_MyApp() {

    @Inject lateinit var database: AppDatabase

    override fun onCreate() {
        super.onCreate()

        // Reading writableDatabase makes Room create or open the file now, on the main thread,
        // before any migration or DAO call below.
        database.openHelper.writableDatabase

        databaseHelper = createDatabaseHelper()

        val prefs = getDefaultPreferences()
        // The default is false, so a fresh install, where the key is absent, takes the setup
        // branch.
        val isInitialized = prefs.getBoolean("IS_DATABASE_INITIALIZED", false)

        if (!isInitialized) {
            val legacyDbPath = this.getDatabasePath("SG_DM.db").absolutePath

            if (File(legacyDbPath).exists()) {
                // Move the data of the legacy database into the new one, then drop the legacy file.
                DatabaseMigrator.upgradeDatabase(this.baseContext, legacyDbPath)
                val targetDatabase = LegacyDbHelper(this).writableDatabase
                // use closes the legacy helper's database after the copy, even if the copy throws.
                targetDatabase.use { targetDatabase ->
                    DatabaseMigrator.copyFromAttachedDatabase(targetDatabase, legacyDbPath)
                }

                // The legacy file is deleted only after the copy returns, so a thrown copy leaves
                // it for a later attempt.
                this.deleteDatabase("SG_DM.db")
            } else {
                // Seeding runs on the IO dispatcher, so onCreate continues and sets the flag below
                // without waiting for it.
                CoroutineScope(Dispatchers.IO).launch {

                    val defaultSettings = DefaultValues.getDefaultSettings()
                    database.getRegistryNodeDao().upsertRegistryNodes(defaultSettings)

                    // The host value is keyed by this node's id, so the default nodes must be
                    // upserted first; the steps run in order inside the coroutine.
                    val registryParentId = database.getRegistryNodeDao().findIdByName("COA_SERVER_HOST")

                    val serverUrl = "https://app.server.example"

                    database.getRegistryValueDao().upsertValue(
                        RegistryValue(
                            stringValue = serverUrl,
                            registryId = registryParentId,
                            lastModifiedTime = DateTimeUtils.getCurrentTimeMillis(),
                            lastCreatedTime = DateTimeUtils.getCurrentTimeMillis()
                        )
                    )

                    if (AppUtils.isFeatureFiveEnabled()) {
                        syncServerConfig()
                    }
                }
            }

            // Set for both branches, so neither migration nor seeding runs again on later
            // launches.
            prefs.edit { putBoolean("IS_DATABASE_INITIALIZED", true) }
        } else {
            CoroutineScope(Dispatchers.IO).launch {

                val registryParentId = database.getRegistryNodeDao().findIdByName("COA_SERVER_HOST")
                val serverUrl = "https://app.server.example"

                // updateValue relies on the row that first-run seeding created for this node.
                database.getRegistryValueDao().updateValue(
                    value = serverUrl,
                    registryNodeId = registryParentId
                )

                if (AppUtils.isFeatureFiveEnabled()) {
                    syncServerConfig()
                }
            }
        }

        // The default is true, so a missing key also triggers a resync.
        if (prefs.getBoolean("language_changed", true)) {
            resyncTranslations()
        }
    }

    private fun resyncTranslations() {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val currentLookups = database.getLookupDao().getAll()
            // Keyed by the (type, code) pair; if two rows share a key, associateBy keeps the last
            // one.
            val currentMap = currentLookups.associateBy { it.type to it.code }

            val defaultLookups = DefaultValues.getLocalizedTypes(this@MyApp)

            val mergedLookups: List<Lookup> = defaultLookups.map { defaultLookup ->
                val key = defaultLookup.type to defaultLookup.code
                val existing: Lookup? = currentMap[key]

                // A default that matches a stored row keeps the stored fields and takes only the
                // new name; an unmatched default is inserted as is. Stored rows with no default
                // are left untouched.
                existing?.copy(name = defaultLookup.name) ?: defaultLookup
            }

            database.getLookupDao().upsert2(mergedLookups)

            // Cleared only after the upsert completes; if it throws, the flag stays true and the
            // resync repeats next launch.
            getDefaultPreferences().edit {
                putBoolean("language_changed", false)
            }
        }
    }
}
