/*
 * Serves as the concrete database class, with each DAO implementation built lazily and bound to
 * this database instance. Three overridden getters each hand out one of these cached DAOs, so
 * every caller of a given getter shares one object.
 */
package com.sg.norsalor.refactor.local

import androidx.compose.runtime.internal.StabilityInferred
import app.customer.dao.CustomerProductAssociateDao
import app.customer.dao.CustomerProductAssociateDaoImpl
import app.db.dao.CriticalIntervalDao
import app.db.dao.CriticalIntervalDaoImpl
import app.db.dao.FavoriteProductDao
import app.db.dao.FavoriteProductDaoImpl
import app.db.dao.ForcedProductPlanDao
import app.db.dao.ForcedProductPlanDaoImpl
import app.db.dao.ForcedProductPlanItemDao
import app.db.dao.ForcedProductPlanItemDaoImpl
import app.db.dao.LookupDao
import app.db.dao.LookupDaoImpl
import app.db.dao.MedicalSpecificationDao
import app.db.dao.MedicalSpecificationDaoImpl
import app.db.dao.PhysicalShapeDao
import app.db.dao.ProductExpdateDao
import app.db.dao.ProductExpDateDaoImpl
import app.db.dao.RegistryNodeDao
import app.db.dao.RegistryNodeDaoImpl
import app.db.dao.RegistryValueDao
import app.db.dao.RegistryValueDaoImpl
import app.db.dao.ShapeLookupDaoImpl
import app.db.dao.SupplierDao
import app.db.dao.SupplierDaoImpl

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION")
@StabilityInferred(parameters = 0)
class AppDatabase_Impl : AppDatabase() {
  // Each DAO is created on first use.
  private val lookupDao: Lazy<LookupDao> = lazy { LookupDaoImpl(this@AppDatabase_Impl) }

  /**
   * Kotlin's default lazy is synchronized, so threads racing on first access still get a single
   * implementation instance per DAO.
   */
  private val registryNodeDao: Lazy<RegistryNodeDao> = lazy { RegistryNodeDaoImpl(this@AppDatabase_Impl) }

  private val registryValueDao: Lazy<RegistryValueDao> = lazy { RegistryValueDaoImpl(this@AppDatabase_Impl) }

  private val supplierDao: Lazy<SupplierDao> = lazy { SupplierDaoImpl(this@AppDatabase_Impl) }

  /**
   * The field is typed by the PhysicalShapeDao interface, while the object built behind it is a
   * ShapeLookupDaoImpl.
   */
  private val physicalShapeDao: Lazy<PhysicalShapeDao> = lazy { ShapeLookupDaoImpl(this@AppDatabase_Impl) }

  private val medicalSpecificationDao: Lazy<MedicalSpecificationDao> = lazy { MedicalSpecificationDaoImpl(this@AppDatabase_Impl) }

  /**
   * The interface name spells Expdate and the implementation spells ExpDate; both names must stay
   * exactly as declared for the types to resolve.
   */
  private val productExpdateDao: Lazy<ProductExpdateDao> = lazy { ProductExpDateDaoImpl(this@AppDatabase_Impl) }

  private val criticalIntervalDao: Lazy<CriticalIntervalDao> = lazy { CriticalIntervalDaoImpl(this@AppDatabase_Impl) }

  private val favoriteProductDao: Lazy<FavoriteProductDao> = lazy { FavoriteProductDaoImpl(this@AppDatabase_Impl) }

  private val customerProductAssociateDao: Lazy<CustomerProductAssociateDao> = lazy { CustomerProductAssociateDaoImpl(this@AppDatabase_Impl) }

  private val forcedProductPlanDao: Lazy<ForcedProductPlanDao> = lazy { ForcedProductPlanDaoImpl(this@AppDatabase_Impl) }

  private val forcedProductPlanItemDao: Lazy<ForcedProductPlanItemDao> = lazy { ForcedProductPlanItemDaoImpl(this@AppDatabase_Impl) }

  /**
   * Despite the getter's name, it returns the customer-product association DAO, built on the first
   * call and reused afterwards.
   */
  override fun getCacheDao(): CustomerProductAssociateDao = customerProductAssociateDao.value

  /**
   * Returns the favorite-product DAO under the purchase getter name.
   */
  override fun getPurchaseDao(): FavoriteProductDao = favoriteProductDao.value

  /**
   * Returns the forced-product-plan DAO under the customer getter name.
   */
  override fun getCustomerDao(): ForcedProductPlanDao = forcedProductPlanDao.value
}
