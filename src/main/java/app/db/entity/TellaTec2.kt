/*
 * Declares the Room table TBL_DM_ORDER_ASSIGNMENT through TellaTec2, a header row. Its lines are
 * TellaTecItem rows and its policy outcomes are TellaTecSalesPolicyResult rows, and both are
 * removed by cascade when the header goes. The header itself cascades from four parents: deleting
 * a TourItemActivity, TourItem, Customer2 or Location2 row deletes the headers that reference it,
 * and through them their items and results. Every other declared parent, such as Store, Address,
 * Currency2 or ErrorMessage2, cannot be deleted while a header references it. The unique GUID
 * index lets at most one header hold a given non-null GUID.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Eighteen foreign keys are declared, each with its own index, plus the unique GUID index. Three
 * of them target Lookup: device mobile data state, payer type and status. Unlike
 * ColdDefinitiveInvoice2, FK_LOCATION, FK_STORE and FK_SRV_ERR are real foreign keys here. Suppose
 * a customer owns both a SalesAccount2 and a header that points at that account. Deleting the
 * customer cascades to both in one statement, so the end-of-statement check on FK_SLACC_ACCOUNT
 * finds the header already gone.
 */
@Entity(
    tableName = "TBL_DM_ORDER_ASSIGNMENT",
    indices = [
        Index(value = ["GUID"], unique = true),
        Index(value = ["FK_STORE"]),
        Index(value = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"]),
        Index(value = ["FK_MAIN_BROKER"]),
        Index(value = ["FK_TIAC"]),
        Index(value = ["FK_TOUR_ITEM"]),
        Index(value = ["FK_SLACC_ACCOUNT"]),
        Index(value = ["FK_DIST_ASSIGNMENT"]),
        Index(value = ["FK_CSMR"]),
        Index(value = ["FK_ADRS"]),
        Index(value = ["FK_PAYAGR"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_USRSLOF_REGISTRANT"]),
        Index(value = ["FK_CRNCY"]),
        Index(value = ["FK_LOCATION"]),
        Index(value = ["FK_LKP_PAYER_TYPE"]),
        Index(value = ["FK_PLANT"]),
        Index(value = ["FK_SRV_ERR"]),
        Index(value = ["FK_LKP_STATUS"])
    ],
    foreignKeys = [
        ForeignKey(entity = Store::class, parentColumns = ["_id"], childColumns = ["FK_STORE"]),
        ForeignKey(
            entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"]),
        ForeignKey(
            entity = MainBroker2::class, parentColumns = ["_id"], childColumns = ["FK_MAIN_BROKER"]),
        ForeignKey(
            entity = TourItemActivity::class, parentColumns = ["_id"], childColumns = ["FK_TIAC"],
            onDelete = ForeignKey.CASCADE),
        ForeignKey(
            entity = TourItem::class, parentColumns = ["_id"], childColumns = ["FK_TOUR_ITEM"],
            onDelete = ForeignKey.CASCADE),
        ForeignKey(
            entity = SalesAccount2::class, parentColumns = ["_id"], childColumns = ["FK_SLACC_ACCOUNT"]),
        ForeignKey(
            entity = DistributionAssignment2::class, parentColumns = ["_id"],
            childColumns = ["FK_DIST_ASSIGNMENT"]),
        ForeignKey(
            entity = Customer2::class, parentColumns = ["_id"], childColumns = ["FK_CSMR"],
            onDelete = ForeignKey.CASCADE),
        ForeignKey(
            entity = Address::class, parentColumns = ["_id"], childColumns = ["FK_ADRS"]),
        ForeignKey(
            entity = PaymentAgreement2::class, parentColumns = ["_id"], childColumns = ["FK_PAYAGR"]),
        ForeignKey(
            entity = SalesArea2::class, parentColumns = ["_id"], childColumns = ["FK_SLAR"]),
        ForeignKey(
            entity = UserCyvoTroInfo::class, parentColumns = ["_id"],
            childColumns = ["FK_USRSLOF_REGISTRANT"]),
        ForeignKey(
            entity = Currency2::class, parentColumns = ["_id"], childColumns = ["FK_CRNCY"]),
        ForeignKey(
            entity = Location2::class, parentColumns = ["_id"], childColumns = ["FK_LOCATION"],
            onDelete = ForeignKey.CASCADE),
        ForeignKey(
            entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_PAYER_TYPE"]),
        ForeignKey(
            entity = Plants::class, parentColumns = ["_id"], childColumns = ["FK_PLANT"]),
        ForeignKey(
            entity = ErrorMessage2::class, parentColumns = ["_id"], childColumns = ["FK_SRV_ERR"]),
        ForeignKey(
            entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_STATUS"])
    ]
)
/**
 * FK_SLTP, FK_PRODUCT_INVENTORY, FK_TRACKING_FACTOR_COLLECTION, FK_ORDER_ASSIGNMENT_ITEM_PARENT,
 * FK_SLPLCY_FREE_PRODUCT_POLICY, FK_LKP_TYPE, FK_PRODUCT_PACK, FK_PRODUCT_PACK_ITEM,
 * FK_DISTRIBUTION_SHIFT and FK_ALTERNATIVE_VISITOR are plain Long columns with no foreign key or
 * index. SQLite accepts any value in them, and filtering on them may scan the whole table.
 * SETTLEMENT_PERIOD_STATUS is a String here but an Int in SalesAssignment and
 * ColdDefinitiveInvoice2. VISITOR_CUSTOMER_ID and VISITOR_BRAND_ID are text. The price, fee and
 * amount columns are independent Doubles that the schema does not relate to each other.
 */
class TellaTec2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "FK_STORE") var fkStore: Long? = null,
    @ColumnInfo(name = "FK_LKP_DEVICE_MOBILE_DATA_STATE") var fkLkpDeviceMobileDataState: Long? = null,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "FK_TIAC") var fkTiac: Long? = null,
    @ColumnInfo(name = "FK_TOUR_ITEM") var fkTourItem: Long? = null,
    @ColumnInfo(name = "FK_SLACC_ACCOUNT") var fkSlaccAccount: Long? = null,
    @ColumnInfo(name = "FK_DIST_ASSIGNMENT") var fkDistAssignment: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "FK_ADRS") var fkAdrs: Long? = null,
    @ColumnInfo(name = "FK_PAYAGR") var fkPayagr: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF_REGISTRANT") var fkUsrslofRegistrant: Long? = null,
    @ColumnInfo(name = "FK_CRNCY") var fkCrncy: Long? = null,
    @ColumnInfo(name = "FK_LOCATION") var fkLocation: Long? = null,
    @ColumnInfo(name = "FK_LKP_PAYER_TYPE") var fkLkpPayerType: Long? = null,
    @ColumnInfo(name = "FK_PLANT") var fkPlant: Long? = null,
    @ColumnInfo(name = "FK_SRV_ERR") var fkSrvErr: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "DATE") var date: Long? = null,
    @ColumnInfo(name = "SALES_EMPLOYEE_NAME") var salesEmployeeName: String? = null,
    @ColumnInfo(name = "FK_DISTRIBUTION_SHIFT") var fkDistributionShift: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "FK_SLTP") var fkSltp: Long? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "REGISTER_DATE") var registerDate: Long? = null,
    @ColumnInfo(name = "IS_PRINTED") var isPrinted: Int? = null,
    @ColumnInfo(name = "IS_SHARED") var isShared: Int? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD") var settlementPeriod: String? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD_STATUS") var settlementPeriodStatus: String? = null,
    @ColumnInfo(name = "VISITOR_CUSTOMER_ID") var visitorCustomerId: String? = null,
    @ColumnInfo(name = "VISITOR_BRAND_ID") var visitorBrandId: String? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null,
    @ColumnInfo(name = "FK_PRODUCT_INVENTORY") var fkProductInventory: Long? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "FK_ORDER_ASSIGNMENT_ITEM_PARENT") var fkOrderAssignmentItemParent: Long? = null,
    @ColumnInfo(name = "FK_SLPLCY_FREE_PRODUCT_POLICY") var fkSlplcyFreeProductPolicy: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "FREE_PRODUCT_CONDITION_ROW_ID") var freeProductConditionRowId: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK") var fkProductPack: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_PACK_ITEM") var fkProductPackItem: Long? = null,
    @ColumnInfo(name = "PRODUCT_PACK_QUANTITY") var productPackQuantity: String? = null,
    @ColumnInfo(name = "IS_RECOMMENDED") var isRecommended: Int? = null,
    @ColumnInfo(name = "PRICE_BASED_UNIT_REF") var priceBasedUnitRef: Long? = null,
    @ColumnInfo(name = "PRICE_BASED_FEE") var priceBasedFee: Double? = null,
    @ColumnInfo(name = "DISTRIBUTION_DATE") var distributionDate: Long? = null,
    @ColumnInfo(name = "FK_ALTERNATIVE_VISITOR") var fkAlternativeVisitor: Long? = null
)
