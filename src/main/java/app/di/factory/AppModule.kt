/*
 * Wires the application-wide singletons for Hilt. A single TransactionManager supplies its session
 * as the SqliteAccessor, and the SQL DAOs are built on that accessor. Services either come
 * straight from ServiceLocator or are built from those DAOs and the Room DAOs that DatabaseModule
 * provides. Data flows from TransactionManager to the accessor, then into ProductDao,
 * SalesDatabaseDao and the customer DAO, and from those into SqlPolicyInterpretationDao and
 * PolicyInterpretationManager. Hilt resolves construction order from parameter types, so
 * declaration order here does not matter, and each provider runs at most once per application
 * component.
 */
package app.di.factory

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import app.base.SqliteAccessor
import app.customer.dao.CustomerDao
import app.dao3.DataDao
import app.data.ProductRepository
import app.db.dao.CriticalIntervalDao
import app.db.dao.ForcedProductPlanDao
import app.db.dao.ForcedProductPlanItemDao
import app.db.dao.MedicalSpecificationDao
import app.db.dao.PhysicalShapeDao
import app.db.dao.ProductExpdateDao
import app.db.dao.SupplierDao
import app.product.ProductDao
import app.sales.ProductSyncRepository
import app.sales.ServiceLocator
import policy.interpretation.PolicyInterpretationDao
import policy.interpretation.SqlPolicyInterpretationDao
import transaction.TransactionManager

/**
 * General Hilt module for providing common application-scoped dependencies.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideDataSource(transactionManager: TransactionManager): SqliteAccessor {
        // Every DAO that asks for a SqliteAccessor receives this one session object, because the
        // binding is @Singleton and is resolved only once.
        return transactionManager.session
    }

    @Provides
    @Singleton
    fun provideRegistryBiz(): app.service.SettingsService {
        return ServiceLocator.getRegistryBiz()
    }

    @Provides
    @Singleton
    fun provideProductBiz(): app.service.SalesService {
        return ServiceLocator.getProductBiz()
    }

    @Provides
    @Singleton
    fun provideProductSpecificationBiz(
        medicalSpecificationDao: MedicalSpecificationDao,
        supplierDao: SupplierDao,
        physicalShapeLookupDao: PhysicalShapeDao,
        productToExpDao: ProductExpdateDao,
        expDateCriticalIntervalDao: CriticalIntervalDao,
        productDao: ProductRepository,
        forcedProductPlanDao: ForcedProductPlanDao,
        forcedProductPlanItemDao: ForcedProductPlanItemDao
    ): app.service.SalesPlanningService {
        // The arguments are positional, and productDao goes fifth, ahead of
        // expDateCriticalIntervalDao, which is not the order of this method's parameters.
        // Reordering either list must keep the ProductSyncRepository constructor order.
        return ProductSyncRepository(
            medicalSpecificationDao,
            supplierDao,
            physicalShapeLookupDao,
            productToExpDao,
            productDao,
            expDateCriticalIntervalDao,
            forcedProductPlanDao,
            forcedProductPlanItemDao
        )
    }


    @Provides
    @Singleton
    fun provideTransactionManager() : TransactionManager {
        // The same instance feeds both provideDataSource and providePolicyInterpretationBiz, so
        // the policy manager and the DAOs share one transaction manager.
        return TransactionManager()
    }

    @Provides
    @Singleton
    fun provideCategoryBiz(): app.service.ReportService2 {
        return ServiceLocator.getCategoryBiz()
    }

    @Provides
    @Singleton
    fun provideOrderBiz(): app.service.SummaryRepository {
        return ServiceLocator.getOrderBiz()
    }

    @Provides
    @Singleton
    fun provideExtraPresenceDurationBiz(): app.service.TourItemService {
        return ServiceLocator.getExtraPresenceDurationBiz()
    }

    @Provides
    @Singleton
    fun provideTourBiz(): app.service.DocumentService2 {
        return ServiceLocator.getTourBiz()
    }

    @Provides
    @Singleton
    fun provideCustomerBiz(): app.service.AttachmentService {
        return ServiceLocator.getCustomerBiz()
    }

    @Provides
    @Singleton
    fun provideRecommendationBiz(): app.service.PriceListService {
        return ServiceLocator.getRecommendationBiz()
    }

    @Provides
    @Singleton
    fun provideBasicBiz(): app.service.StockService {
        return ServiceLocator.getBasicBiz()
    }

    @Provides
    @Singleton
    fun provideBasicDao(dataSource: SqliteAccessor): DataDao {
        return app.dao4.SalesDatabaseDao(dataSource)
    }

    @Provides
    @Singleton
    fun provideCustomerDao(dataSource: SqliteAccessor): CustomerDao {
        // The fully qualified app.customer.CustomerDao is a different class from the imported
        // app.customer.dao.CustomerDao return type, and the qualifier keeps the two apart.
        return app.customer.CustomerDao(dataSource)
    }

    @Provides
    @Singleton
    fun providePolicyInterpretationDao(
        dataSource: SqliteAccessor,
        productDao: ProductRepository,
        customerDao: app.customer.dao.CustomerDao,
        basicDao: DataDao
    ): PolicyInterpretationDao {
        // Depends on the accessor plus the product, customer and basic DAO singletons provided in
        // this module, all sharing one session.
        return SqlPolicyInterpretationDao(
            dataSource,
            productDao,
            customerDao,
            basicDao
        )
    }

    @Provides
    @Singleton
    fun providePolicyInterpretationBiz(
        policyInterpretationDao: PolicyInterpretationDao,
        transactionManager: TransactionManager
    ): app.service.PolicyInterpretationService {
        return app.sales.PolicyInterpretationManager(policyInterpretationDao, transactionManager)
    }

    /**
     * Provides the singleton [ProductRepository].
     * Dagger resolves this using the data source provided above.
     */
    @Provides
    @Singleton
    fun provideProductDao(dataSource: SqliteAccessor): ProductRepository {
        // The same ProductDao instance is injected into provideProductSpecificationBiz and
        // providePolicyInterpretationDao.
        return ProductDao(dataSource)
    }
}
