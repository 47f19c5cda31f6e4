/*
 * Declares the app's Room SQLite database: the entity classes that become its tables, the stored
 * schema version, the automatic upgrade steps between schema versions, the column type converters,
 * and the DAO accessors the rest of the app calls. Room's annotation processor reads these
 * annotations at build time and generates the concrete subclass, so nothing here runs on its own.
 * A caller builds the database through Room's builder with this class and then gets DAOs from the
 * getters. When the database is opened, Room compares the version stored on disk with VERSION and
 * applies the listed auto-migrations in sequence until the two match.
 */
package com.sg.norsalor.refactor.local

import app.customer.dao.CustomerProductAssociateDao
import app.db.dao.CriticalIntervalDao
import app.db.dao.FavoriteProductDao
import app.db.dao.ForcedProductPlanDao
import app.db.dao.ForcedProductPlanItemDao
import app.db.dao.LookupDao
import app.db.dao.MedicalSpecificationDao
import app.db.dao.PhysicalShapeDao
import app.db.dao.ProductExpdateDao
import app.db.dao.RegistryNodeDao
import app.db.dao.RegistryValueDao
import app.db.dao.SupplierDao
import app.db.entity.AccessPermission
import app.db.entity.AccountReceiptItem
import app.db.entity.Address
import app.db.entity.AdministrationPage2
import app.db.entity.Bank2
import app.db.entity.Category2
import app.db.entity.ColdDefinitiveInvoice2
import app.db.entity.ColdDefinitiveInvoiceItem
import app.db.entity.ColdDefinitiveInvoicePolicyResult
import app.db.entity.ColdNonDefinitiveInvoice2
import app.db.entity.ColdNonDefinitiveInvoiceItem
import app.db.entity.ColdNonDefinitiveInvoicePolicyResult
import app.db.entity.CollectionListItem
import app.db.entity.Container2
import app.db.entity.LanriMex2
import app.db.entity.LanriMexItem
import app.db.entity.LormeLix
import app.db.entity.Corporation2
import app.db.entity.Currency2
import app.db.entity.Customer2
import app.db.entity.CustomerAttachment
import app.db.entity.CustomerBankAccount
import app.db.entity.CustomerExt
import app.db.entity.CustomerExtraField
import app.db.entity.CustomerProductList
import app.db.entity.GarlaToEntity
import app.db.entity.CustomerTag
import app.db.entity.CustomerUnavailability
import app.db.entity.DetailedAccountInfo
import app.db.entity.DistPrdtAmount
import app.db.entity.DistributionAssignment2
import app.db.entity.DistributionAssignmentExtraInfo
import app.db.entity.DistributionContainer
import app.db.entity.DistributionProduct
import app.db.entity.DistributionShift2
import app.db.entity.ErrorMessage2
import app.db.entity.ExtraField2
import app.db.entity.ExtraPresenceDuration
import app.db.entity.FieldSpecSurveyLookup
import app.db.entity.HotSalesInvoice2
import app.db.entity.HotSalesInvoiceItem
import app.db.entity.HsiPolicyResult
import app.db.entity.InvoicesItem
import app.db.entity.LatestInvoicePolicyResult
import app.db.entity.LatestInvoicesInfo2
import app.db.entity.Location2
import app.db.entity.LocationTracking2
import app.db.entity.LocationTrackingSettingsLog
import app.db.entity.Lookup
import app.db.entity.MainBroker2
import app.db.entity.MainBrokerTourInfo
import app.db.entity.MeasurementUnit2
import app.db.entity.Order2
import app.db.entity.TellaTec2
import app.db.entity.TellaTecItem
import app.db.entity.TellaTecSalesPolicyResult
import app.db.entity.OrderItem2
import app.db.entity.OrderSalesPolicyResult
import app.db.entity.PayerType2
import app.db.entity.Payment2
import app.db.entity.PaymentAgreement2
import app.db.entity.PaymentItem
import app.db.entity.PaymentServicesProvider2
import app.db.entity.Plants
import app.db.entity.PresenceDuration
import app.db.entity.PrdtItemNorriLia
import app.db.entity.PrdtMeasurementInfo
import app.db.entity.PrdtProductGroup
import app.db.entity.PrdtProductList
import app.db.entity.ProductAttachment
import app.db.entity.ProductBarcode
import app.db.entity.ProductGroup
import app.db.entity.ProductInventory2
import app.db.entity.ProductList
import app.db.entity.NorriLia2
import app.db.entity.ProductPlantStore
import app.db.entity.ProductPrice2
import app.db.entity.ProductQuota2
import app.db.entity.ProductSalesOffice
import app.db.entity.ProductTag
import app.db.entity.ProductTrackingFactorCollection
import app.db.entity.Product2
import app.db.entity.QrCodeField
import app.db.entity.QuotaItem
import app.db.entity.Receipt2
import app.db.entity.ReceiptItem
import app.db.entity.RecommendationDoc2
import app.db.entity.RegionalDivision2
import app.db.entity.RegistryNode
import app.db.entity.RegistryValue
import app.db.entity.RelatedBroker2
import app.db.entity.Report2
import app.db.entity.ReportObjectType
import app.db.entity.ReportParameter
import app.db.entity.ReportParameterLookup
import app.db.entity.ReturnInvoice2
import app.db.entity.ReturnInvoiceItem
import app.db.entity.ReturnInvoicePolicyResult
import app.db.entity.ReturnInvoiceReplacedItem
import app.db.entity.PelriVo
import app.db.entity.PelriVoItem
import app.db.entity.PelriVoPolicyResult
import app.db.entity.PelriVoRequest2
import app.db.entity.PelriVoRequestItem2
import app.db.entity.PelriVoRequestPolicyResult
import app.db.entity.ReturnReason2
import app.db.entity.SalesAccount2
import app.db.entity.SalesArea2
import app.db.entity.SalesAssignment
import app.db.entity.SalesAssignmentItem
import app.db.entity.SalesAssignmentPolicyResult
import app.db.entity.SalesOfficeCurrencyInfo
import app.db.entity.SalesOfficePlantsInfo
import app.db.entity.SalesType2
import app.db.entity.CyvoTro
import app.db.entity.SlarSlofInfo
import app.db.entity.Store
import app.db.entity.SurveyActDependency
import app.db.entity.SurveyEntity
import app.db.entity.SurveyEntityGroup
import app.db.entity.SurveyFieldSpec
import app.db.entity.SurveyFieldValues
import app.db.entity.SurveyInstance
import app.db.entity.SurveyInstanceEntities
import app.db.entity.SurveyLookup
import app.db.entity.SurveyRelationEntity
import app.db.entity.SurveyRelationEntityGroup
import app.db.entity.SurveyRelationFieldSpec
import app.db.entity.Sync
import app.db.entity.Tag
import app.db.entity.TourEntity
import app.db.entity.TourItem
import app.db.entity.TourItemActivity
import app.db.entity.TrackingFactor2
import app.db.entity.TrackingFactorCollection2
import app.db.entity.TrackingFactorPriority
import app.db.entity.TrackingFactorPriorityValue
import app.db.entity.TrtmActUnexecReasonInfo
import app.db.entity.UnexecutedActReason
import app.db.entity.User2
import app.db.entity.UserAccessPermission
import app.db.entity.UserMessage2
import app.db.entity.UserMessageAttachment
import app.db.entity.UserCyvoTroInfo
import app.db.entity.UserSlofCsmrInfo
import app.db.entity.UsrslofRgdvInfo
import app.db.entity.VehicleRepositoryDelivery2
import app.db.entity.VehicleRepositoryDeliveryContainer2
import app.db.entity.VehicleRepositoryDeliveryProduct2
import app.db.entity.VhclRpstryDlvryPrdtAmount
import app.db.entity.WarningMessage
import app.db.migration.DataTypeConverters
import app.db.migration2.DropLookupDatesMigration
import app.db.migration2.DropProductCriticalDaysMigration
import app.db.migration2.DropProductCriticalDaysSpec
import app.db.migration2.LookupSeedMigration
import app.db.migration2.ReceiptStatusLookupMigration
import app.db.migration2.ReceiptStatusLookupSeedMigration
import app.entity.AccountInfoEntity
import app.entity.CustomerProductAssociateEntity
import app.entity.ExpDateCriticalInterval
import app.entity.FavoriteProductEntity
import app.entity.ForcedProductPlanEntity
import app.entity.ForcedProductPlanItemEntity
import app.entity.MedicalSpecificationEntity
import app.entity.PhysicalShapeLookupEntity
import app.entity.PolicyInterpretationEntity
import app.entity.ProductExpDate
import app.entity.RecommendationDocItem
import app.entity.SalesPolicy2
import app.entity.Supplier2

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Each class in entities becomes one table, and Room records a hash of the resulting schema. If an
 * entity's fields change, or a class is added to or removed from this list, VERSION must be raised
 * as well; otherwise Room refuses to open an existing database. Room generates each AutoMigration
 * by diffing the exported schema files of its from and to versions, so those files must stay with
 * the project. Where a spec class is given, it must implement AutoMigrationSpec, and it supplies
 * the changes in that step that Room cannot infer from the diff alone.
 */
@Database(
    entities = [
        AccessPermission::class, Lookup::class, Customer2::class, AccountInfoEntity::class,
        Bank2::class, AccountReceiptItem::class, ErrorMessage2::class, Location2::class,
        RegionalDivision2::class, Address::class, User2::class, CyvoTro::class, UserCyvoTroInfo::class,
        AdministrationPage2::class, Category2::class, Currency2::class, MainBroker2::class,
        Plants::class, Store::class, WarningMessage::class, TourEntity::class,
        VehicleRepositoryDelivery2::class, DistributionAssignment2::class, PaymentAgreement2::class,
        SalesAccount2::class, SalesArea2::class, SalesType2::class, TourItem::class,
        ColdDefinitiveInvoice2::class, Product2::class, MeasurementUnit2::class, ProductGroup::class,
        NorriLia2::class, TrackingFactor2::class, TrackingFactorCollection2::class,
        PrdtItemNorriLia::class, PrdtMeasurementInfo::class, SalesPolicy2::class,
        ColdDefinitiveInvoiceItem::class, ColdDefinitiveInvoicePolicyResult::class,
        TourItemActivity::class, TellaTec2::class, SalesAssignment::class,
        ColdNonDefinitiveInvoice2::class, ProductSalesOffice::class,
        ProductInventory2::class, TellaTecItem::class, SalesAssignmentItem::class,
        ColdNonDefinitiveInvoiceItem::class, ColdNonDefinitiveInvoicePolicyResult::class,
        CollectionListItem::class, Container2::class, LanriMex2::class, LanriMexItem::class,
        LormeLix::class, Corporation2::class, CustomerAttachment::class,
        CustomerBankAccount::class, CustomerExt::class, ExtraField2::class, CustomerExtraField::class,
        ProductList::class, CustomerProductList::class, GarlaToEntity::class, Tag::class,
        CustomerTag::class, CustomerUnavailability::class, DetailedAccountInfo::class,
        DistributionAssignmentExtraInfo::class, DistributionContainer::class, DistributionProduct::class,
        DistributionShift2::class, DistPrdtAmount::class, ExtraPresenceDuration::class,
        SurveyFieldSpec::class, SurveyLookup::class, FieldSpecSurveyLookup::class,
        HotSalesInvoice2::class, HotSalesInvoiceItem::class, HsiPolicyResult::class,
        LatestInvoicesInfo2::class, InvoicesItem::class, LatestInvoicePolicyResult::class,
        LocationTracking2::class, LocationTrackingSettingsLog::class, MainBrokerTourInfo::class,
        Order2::class, TellaTecSalesPolicyResult::class, OrderItem2::class, OrderSalesPolicyResult::class,
        PayerType2::class, PelriVo::class, ReturnInvoice2::class, Payment2::class, PaymentItem::class,
        PaymentServicesProvider2::class, PrdtProductGroup::class, PrdtProductList::class, PresenceDuration::class,
        ProductAttachment::class, ProductBarcode::class, ProductPlantStore::class, ProductPrice2::class,
        ProductQuota2::class, ProductTag::class, ProductTrackingFactorCollection::class, QrCodeField::class,
        QuotaItem::class, Receipt2::class, ReceiptItem::class, RecommendationDoc2::class,
        RecommendationDocItem::class, RegistryNode::class, RegistryValue::class,
        RelatedBroker2::class, Report2::class, ReportObjectType::class, ReportParameter::class,
        ReportParameterLookup::class, ReturnReason2::class, PelriVoItem::class, ReturnInvoiceItem::class,
        ReturnInvoicePolicyResult::class, ReturnInvoiceReplacedItem::class, PelriVoPolicyResult::class,
        PelriVoRequest2::class, PelriVoRequestItem2::class, PelriVoRequestPolicyResult::class,
        SalesAssignmentPolicyResult::class, SalesOfficeCurrencyInfo::class, SalesOfficePlantsInfo::class,
        SlarSlofInfo::class, SurveyActDependency::class, SurveyEntity::class, SurveyEntityGroup::class,
        SurveyInstance::class, SurveyInstanceEntities::class, SurveyFieldValues::class,
        SurveyRelationEntityGroup::class, SurveyRelationEntity::class, SurveyRelationFieldSpec::class,
        TrackingFactorPriority::class, TrackingFactorPriorityValue::class, UnexecutedActReason::class,
        TrtmActUnexecReasonInfo::class, UserAccessPermission::class, UserMessage2::class,
        UserMessageAttachment::class, UserSlofCsmrInfo::class, UsrslofRgdvInfo::class,
        VehicleRepositoryDeliveryContainer2::class, VehicleRepositoryDeliveryProduct2::class,
        VhclRpstryDlvryPrdtAmount::class, Sync::class, PolicyInterpretationEntity::class,
        Supplier2::class, PhysicalShapeLookupEntity::class, MedicalSpecificationEntity::class,
        ProductExpDate::class, ExpDateCriticalInterval::class, FavoriteProductEntity::class,
        CustomerProductAssociateEntity::class, ForcedProductPlanEntity::class,
        ForcedProductPlanItemEntity::class
    ], version = AppDatabase.VERSION,
    autoMigrations = [
        AutoMigration(from = 1, to = 2, spec = LookupSeedMigration::class),
        AutoMigration(from = 2, to = 3),
        AutoMigration(from = 3, to = 4, spec = ReceiptStatusLookupMigration::class),
        AutoMigration(from = 3, to = 8, spec = DropProductCriticalDaysMigration::class),
        AutoMigration(from = 4, to = 9, spec = DropProductCriticalDaysSpec::class),
        AutoMigration(from = 8, to = 9, spec =  ReceiptStatusLookupSeedMigration::class),
        AutoMigration(from = 9, to = 20),
        AutoMigration(from = 20, to = 21, spec = DropLookupDatesMigration::class),
        AutoMigration(from = 21, to = 30)

    ])
/**
 * The converters are registered at database level, so they apply to every entity and DAO here
 * wherever a field or parameter type has no built-in SQLite mapping. Removing them breaks code
 * generation for any entity that relies on them.
 */
@TypeConverters(
    DataTypeConverters::class,
)
/**
 * Kept abstract because Room generates the implementing subclass and fills in every abstract
 * getter below. Each built instance owns its own connections to the database file, so callers
 * normally build one and share it. The class holds no state of its own beyond what RoomDatabase
 * provides.
 */
abstract class AppDatabase : RoomDatabase() {
    // Room generates the body of this getter and of the others below. Only these twelve DAOs are
    // exposed here, so most of the listed entities have no accessor of their own in this class.
    abstract fun getCustomerProductAssociateDao(): CustomerProductAssociateDao
    abstract fun getFavoriteProductDao(): FavoriteProductDao
    abstract fun getForcedProductPlanDao(): ForcedProductPlanDao
    abstract fun getForcedProductPlanItemDao(): ForcedProductPlanItemDao
    abstract fun getMedicalSpecificationDao(): MedicalSpecificationDao
    abstract fun getPhysicalShapeDao(): PhysicalShapeDao
    abstract fun getCriticalIntervalDao(): CriticalIntervalDao
    abstract fun getProductExpdateDao(): ProductExpdateDao
    abstract fun getRegistryNodeDao(): RegistryNodeDao
    abstract fun getRegistryValueDao(): RegistryValueDao
    abstract fun getSupplierDao(): SupplierDao
    abstract fun getLookupDao(): LookupDao

    // Placing the constant in the companion lets the @Database annotation refer to it, since
    // annotation arguments must be compile-time constants. Other code can also read the schema
    // version without an instance.
    companion object {
        /**
         * VERSION must equal the highest to value among the auto-migrations, which is 30. On
         * upgrade, Room picks from the current version the migration whose target is highest
         * without going past this value. So a version 1 database runs 1→2, 2→3, 3→8, 8→9, 9→20,
         * 20→21 and 21→30, taking 3→8 rather than 3→4. A version 4 database runs 4→9 and then the
         * same chain. Raising this value needs a new migration that starts at 30, or no upgrade
         * path reaches it.
         */
        const val VERSION = 30
    }
}
