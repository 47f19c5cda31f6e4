package app.di.factory

import android.content.Context

import androidx.room.Room

import com.sg.norsalor.refactor.local.AppDatabase

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import app.db.dao.CriticalIntervalDao
import app.db.dao.FavoriteProductDao
import app.db.dao.ForcedProductPlanDao
import app.db.dao.ForcedProductPlanItemDao
import app.db.dao.MedicalSpecificationDao
import app.db.dao.PhysicalShapeDao
import app.db.dao.ProductExpdateDao
import app.db.dao.SupplierDao
import app.db.migration2.LookupSeedMigration
import app.db.migration2.ReceiptStatusLookupMigration
import app.db.migration2.ReceiptStatusLookupSeedMigration

/**
 * Core Hilt module that provides all database-related components throughout the application.
 *
 * This module is installed in [SingletonComponent], ensuring that the database instance
 * and all DAOs provided here are available as long as the application is running.
 * All dependencies are scoped with @Singleton to prevent unnecessary recreation.
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Provides the singleton instance of [AppDatabase] for the entire application.
     *
     * Builds the Room database "DSD.db" with its auto-migration specs and allows
     * queries on the main thread.
     *
     * @param context The application context, automatically provided by Hilt for @Singleton components.
     * @return The singleton instance of [AppDatabase].
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
        // Each auto-migration spec is built with the application context. Room needs a spec
        // instance for every auto-migration that declares one. Main-thread queries are allowed, so
        // any caller may block the UI thread.
        return Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            "DSD.db"
        )
            .addAutoMigrationSpec(LookupSeedMigration(context))
            .addAutoMigrationSpec(ReceiptStatusLookupMigration(context))
            .addAutoMigrationSpec(ReceiptStatusLookupSeedMigration(context))
            .allowMainThreadQueries().build()
    }

    /**
     * Provides the [FavoriteProductDao] from the AppDatabase instance.
     *
     * Hilt will automatically call [provideAppDatabase] to get the database instance
     * and then call [AppDatabase.getFavoriteProductDao] to provide this DAO.
     *
     * @param database The database instance, automatically injected by Hilt.
     * @return An object implementing the [FavoriteProductDao] interface.
     */
    @Provides
    @Singleton
    fun provideAccountDao(database: AppDatabase): FavoriteProductDao {
        return database.getFavoriteProductDao()
    }

    /**
     * Provides the [ForcedProductPlanDao] from the database.
     *
     * @param database The application database instance for DAO access.
     * @return [ForcedProductPlanDao] implementation.
     */
    @Provides
    @Singleton
    fun provideForcedProductPlanDao(database: AppDatabase): ForcedProductPlanDao {
        return database.getForcedProductPlanDao()
    }

    /**
     * Provides the [ForcedProductPlanItemDao] from the database.
     *
     * @param database The application database instance for DAO access.
     * @return [ForcedProductPlanItemDao] implementation.
     */
    @Provides
    @Singleton
    fun provideForcedProductPlanItemDao(database: AppDatabase): ForcedProductPlanItemDao {
        return database.getForcedProductPlanItemDao()
    }

    /**
     * Provides the [MedicalSpecificationDao] from the database.
     *
     * @param database The application database instance for DAO access.
     * @return [MedicalSpecificationDao] implementation.
     */
    @Provides
    @Singleton
    fun provideMedicalSpecificationDao(database: AppDatabase): MedicalSpecificationDao {
        return database.getMedicalSpecificationDao()
    }

    /**
     * Provides the [PhysicalShapeDao] for physical shape lookups.
     *
     * @param database The application database instance for DAO access.
     * @return [PhysicalShapeDao] implementation.
     */
    @Provides
    @Singleton
    fun providePhysicalShapeLookupDao(database: AppDatabase): PhysicalShapeDao {
        return database.getPhysicalShapeDao()
    }

    /**
     * Provides the [CriticalIntervalDao] for expiration date critical intervals.
     *
     * @param database The application database instance for DAO access.
     * @return [CriticalIntervalDao] implementation.
     */
    @Provides
    @Singleton
    fun provideExpDateCriticalIntervalDao(database: AppDatabase): CriticalIntervalDao {
        return database.getCriticalIntervalDao()
    }

    /**
     * Provides the [ProductExpdateDao] for product expiration mappings.
     *
     * @param database The application database instance for DAO access.
     * @return [ProductExpdateDao] implementation.
     */
    @Provides
    @Singleton
    fun provideProductToExpDao(database: AppDatabase): ProductExpdateDao {
        return database.getProductExpdateDao()
    }


    /**
     * Provides the [SupplierDao] from the database.
     *
     * @param database The application database instance for DAO access.
     * @return [SupplierDao] implementation.
     */
    @Provides
    @Singleton
    fun provideSupplierDao(database: AppDatabase): SupplierDao {
        return database.getSupplierDao()
    }


}
