/*
 * Maps one return invoice header. It holds a GUID, an optional link to a PelriVo row through
 * FK_RETURN_PERMIT, store and plant references, the customer, tour activity and location it
 * belongs to, and price, amount and flag columns. ReturnInvoiceItem and ReturnInvoicePolicyResult
 * rows point back here and are removed with it. Many columns share names and types with
 * HotSalesInvoice2; this table adds store, plant, permit and employee columns and has no
 * payment-agreement key or settlement-period columns.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Two unique indexes apply. One is on GUID; the other is on FK_RETURN_PERMIT, so each PelriVo row
 * backs at most one return invoice. In both, nulls don't collide, so many rows may leave either
 * column empty. FK_RETURN_PERMIT, FK_TIAC, FK_CSMR and FK_LOCATION cascade, so deleting any of
 * those parents deletes the return invoice along with its items and policy results. The remaining
 * thirteen keys, including FK_STORE and FK_PLANT, use NO_ACTION and block deleting a parent row
 * that is still referenced.
 */
@Entity(
    tableName = "TBL_DM_RETURN_INVOICE",
    indices = [
        Index(value = ["GUID"], unique = true),
        Index(value = ["FK_RETURN_PERMIT"], unique = true),
        Index(value = ["FK_STORE"]),
        Index(value = ["FK_PLANT"]),
        Index(value = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"]),
        Index(value = ["FK_MAIN_BROKER"]),
        Index(value = ["FK_TIAC"]),
        Index(value = ["FK_CSMR"]),
        Index(value = ["FK_ADRS"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_SLTP"]),
        Index(value = ["FK_USRSLOF_REGISTRANT"]),
        Index(value = ["FK_CRNCY"]),
        Index(value = ["FK_LOCATION"]),
        Index(value = ["FK_LKP_PAYER_TYPE"]),
        Index(value = ["FK_SRV_ERR"]),
        Index(value = ["FK_SLACC_ACCOUNT"]),
        Index(value = ["FK_LKP_STATUS"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = Store::class,
            parentColumns = ["_id"],
            childColumns = ["FK_STORE"]
        ),
        ForeignKey(
            entity = Plants::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PLANT"]
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"]
        ),
        ForeignKey(
            entity = MainBroker2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MAIN_BROKER"]
        ),
        ForeignKey(
            entity = PelriVo::class,
            parentColumns = ["_id"],
            childColumns = ["FK_RETURN_PERMIT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = TourItemActivity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TIAC"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CSMR"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Address::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ADRS"]
        ),
        ForeignKey(
            entity = SalesArea2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLAR"]
        ),
        ForeignKey(
            entity = SalesType2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLTP"]
        ),
        ForeignKey(
            entity = UserCyvoTroInfo::class,
            parentColumns = ["_id"],
            childColumns = ["FK_USRSLOF_REGISTRANT"]
        ),
        ForeignKey(
            entity = Currency2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CRNCY"]
        ),
        ForeignKey(
            entity = Location2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LOCATION"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_PAYER_TYPE"]
        ),
        ForeignKey(
            entity = ErrorMessage2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SRV_ERR"]
        ),
        ForeignKey(
            entity = SalesAccount2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLACC_ACCOUNT"]
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_STATUS"]
        )
    ]
)
/**
 * The id defaults to 0, which Room reads as unset, so SQLite assigns a new row id on insert. Each
 * foreign key is nullable and a null is not checked, so a return invoice may be saved with no
 * permit, store or customer; once set, each must name an existing parent row.
 * SELLER_EMPLOYEE_SRV_PK is a Long with no constraint and SALES_EMPLOYEE_NAME is free text, so
 * neither is tied to any table. IS_PRINTED, IS_SHARED and IS_CALCULATED are nullable Int flags, so
 * readers must handle null as well as stored values.
 */
class ReturnInvoice2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "FK_RETURN_PERMIT") var fkReturnPermit: Long? = null,
    @ColumnInfo(name = "FK_STORE") var fkStore: Long? = null,
    @ColumnInfo(name = "FK_PLANT") var fkPlant: Long? = null,
    @ColumnInfo(name = "FK_LKP_DEVICE_MOBILE_DATA_STATE") var fkLkpDeviceMobileDataState: Long? = null,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "FK_TIAC") var fkTiac: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "FK_ADRS") var fkAdrs: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_SLTP") var fkSltp: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF_REGISTRANT") var fkUsrslofRegistrant: Long? = null,
    @ColumnInfo(name = "FK_CRNCY") var fkCrncy: Long? = null,
    @ColumnInfo(name = "FK_LOCATION") var fkLocation: Long? = null,
    @ColumnInfo(name = "FK_LKP_PAYER_TYPE") var fkLkpPayerType: Long? = null,
    @ColumnInfo(name = "FK_SRV_ERR") var fkSrvErr: Long? = null,
    @ColumnInfo(name = "FK_SLACC_ACCOUNT") var fkSlaccAccount: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "IS_PRINTED") var isPrinted: Int? = null,
    @ColumnInfo(name = "IS_SHARED") var isShared: Int? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "IS_CALCULATED") var isCalculated: Int? = null,
    @ColumnInfo(name = "REGISTER_DATE") var registerDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "SALES_EMPLOYEE_NAME") var salesEmployeeName: String? = null,
    @ColumnInfo(name = "SELLER_EMPLOYEE_SRV_PK") var sellerEmployeeSrvPk: Long? = null
)
