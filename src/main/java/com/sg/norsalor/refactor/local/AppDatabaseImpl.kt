/*
 * Supplies the concrete database behind AppDatabase, with one lazily built implementation per DAO
 * interface, each given this database. getAutoMigrations builds the migration list and pulls three
 * spec objects out of the map it is handed. getRequiredAutoMigrationSpecs names exactly those
 * three spec classes, so the two methods must change together. getRequiredTypeConverters pairs
 * each DAO interface with the converter classes reported by its implementation.
 */
package com.sg.norsalor.refactor.local

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import cache.CacheDao
import cache.CacheDaoImpl
import dao.CustomerDao
import dao.CustomerDaoImpl
import app.dao.InvoiceDao
import dao.InvoiceDaoImpl
import dao.OrderDao
import dao.OrderDaoImpl
import dao.PaymentDao
import dao.PaymentDaoImpl
import dao.ProductDao
import dao.ProductDaoImpl
import dao.PurchaseDao
import dao.PurchaseDaoImpl
import app.dao.ReportDao
import dao.ReportDaoImpl
import dao.ReturnDao
import dao.ReturnDaoImpl
import dao.SettingsDao
import dao.SettingsDaoImpl
import dao.StockDao
import dao.StockDaoImpl
import dao.SyncDao
import dao.SyncDaoImpl
import app.db.migration.Migration1To2
import app.db.migration.Migration20To21
import app.db.migration.Migration21To30
import app.db.migration.Migration2To3
import app.db.migration.Migration3To4
import app.db.migration.Migration9To20
import app.db.migration.PaymentAgreementMigration8To9
import app.db.migration.ProductMigration3To8
import app.db.migration.ProductMigration4To9
import app.db.migration2.LookupSeedMigration
import app.db.migration2.ReceiptStatusLookupMigration
import app.db.migration2.ReceiptStatusLookupSeedMigration

// Room database implementation: lazily created DAOs, the auto-migration list,
// the required auto-migration specs and the type converter requirements.
class AppDatabase_Impl : AppDatabase() {
  /**
   * by lazy uses Kotlin's default synchronized mode, so threads racing on first access still share
   * one ProductDaoImpl; every DAO property below follows the same pattern.
   */
  public override val productDao: ProductDao by lazy {
    ProductDaoImpl(this)
  }

  public override val invoiceDao: InvoiceDao by lazy {
    InvoiceDaoImpl(this)
  }

  public override val paymentDao: PaymentDao by lazy {
    PaymentDaoImpl(this)
  }

  public override val stockDao: StockDao by lazy {
    StockDaoImpl(this)
  }

  public override val orderDao: OrderDao by lazy {
    OrderDaoImpl(this)
  }

  public override val returnDao: ReturnDao by lazy {
    ReturnDaoImpl(this)
  }

  public override val reportDao: ReportDao by lazy {
    ReportDaoImpl(this)
  }

  public override val settingsDao: SettingsDao by lazy {
    SettingsDaoImpl(this)
  }

  public override val syncDao: SyncDao by lazy {
    SyncDaoImpl(this)
  }

  public override val cacheDao: CacheDao by lazy {
    CacheDaoImpl(this)
  }

  public override val purchaseDao: PurchaseDao by lazy {
    PurchaseDaoImpl(this)
  }

  public override val customerDao: CustomerDao by lazy {
    CustomerDaoImpl(this)
  }

  /**
   * The result is handed back as a new list on each call, with migrations in the order written
   * here.
   */
  public override fun getAutoMigrations(autoMigrationSpecs:
      Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    // getValue throws NoSuchElementException when a spec class is absent from the map, so any
    // class read here must also be listed in getRequiredAutoMigrationSpecs. Only Migration1To2,
    // Migration3To4 and PaymentAgreementMigration8To9 take a spec; the other six are built with no
    // arguments.
    return arrayListOf(Migration1To2(autoMigrationSpecs.getValue(LookupSeedMigration::class.java)),
        Migration2To3(),
        Migration3To4(autoMigrationSpecs.getValue(ReceiptStatusLookupMigration::class.java)),
        ProductMigration3To8(), ProductMigration4To9(), PaymentAgreementMigration8To9(
        autoMigrationSpecs.getValue(ReceiptStatusLookupSeedMigration::class.java)), Migration9To20(),
        Migration20To21(), Migration21To30())
  }

  /**
   * These three classes are exactly the keys read with getValue in getAutoMigrations, so adding a
   * spec-taking migration there means adding its spec class here too.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    return hashSetOf(LookupSeedMigration::class.java, ReceiptStatusLookupMigration::class.java,
        ReceiptStatusLookupSeedMigration::class.java)
  }

  /**
   * Keys are the DAO interfaces rather than their Impl classes, and each value comes from that
   * Impl's static getRequiredConverters. The map covers all twelve DAO properties declared above.
   */
  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    return hashMapOf(ProductDao::class.java to ProductDaoImpl.getRequiredConverters(),
        InvoiceDao::class.java to InvoiceDaoImpl.getRequiredConverters(), PaymentDao::class.java to
        PaymentDaoImpl.getRequiredConverters(), StockDao::class.java to
        StockDaoImpl.getRequiredConverters(), OrderDao::class.java to
        OrderDaoImpl.getRequiredConverters(), ReturnDao::class.java to
        ReturnDaoImpl.getRequiredConverters(), ReportDao::class.java to
        ReportDaoImpl.getRequiredConverters(), SettingsDao::class.java to
        SettingsDaoImpl.getRequiredConverters(), SyncDao::class.java to
        SyncDaoImpl.getRequiredConverters(), CacheDao::class.java to
        CacheDaoImpl.getRequiredConverters(), PurchaseDao::class.java to
        PurchaseDaoImpl.getRequiredConverters(), CustomerDao::class.java to
        CustomerDaoImpl.getRequiredConverters())
  }

}
