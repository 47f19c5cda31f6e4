/*
 * Room entity for a broker row keyed by a unique BROKER_CODE and linked to a User2, which also
 * carries invoice, settlement, payment agreement and amount details.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * BROKER_CODE is unique among non-null values, so a repeated code breaks the insert unless its
 * conflict strategy handles it. SRV_PK has no index here, and FK_USER does not cascade.
 */
@Entity(
    tableName = "TBL_DM_RELATED_BROKER",
    foreignKeys = [
        ForeignKey(entity = User2::class, parentColumns = ["_id"], childColumns = ["FK_USER"])],
    indices = [Index("BROKER_CODE", unique = true), Index("FK_USER")]
)
/**
 * FK_TOUR and FK_CUSTOMER are plain columns without constraints. INVOICE_SRV_PK,
 * PAYMENT_AGREEMENT_SRV_PK and CURRENCY_SRV_PK are raw Long values with no link to other tables.
 * The amounts are Double, while SETTLEMENT_RESPITE is text.
 */
class RelatedBroker2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "BROKER_CODE") var brokerCode: Long? = null,
    @ColumnInfo(name = "FK_USER") var fkUser: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "FK_TOUR") var fkTour: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "INVOICE_SRV_PK") var invoiceSrvPk: Long? = null,
    @ColumnInfo(name = "INVOICE_NUMBER") var invoiceNumber: String? = null,
    @ColumnInfo(name = "INVOICE_DATE") var invoiceDate: Long? = null,
    @ColumnInfo(name = "PAYMENT_AGREEMENT_SRV_PK") var paymentAgreementSrvPk: Long? = null,
    @ColumnInfo(name = "SETTLEMENT_RESPITE") var settlementRespite: String? = null,
    @ColumnInfo(name = "SETTLEMENT_DATE") var settlementDate: Long? = null,
    @ColumnInfo(name = "SALES_EMPLOYEE_NAME") var salesEmployeeName: String? = null,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "CURRENCY_SRV_PK") var currencySrvPk: Long? = null,
    @ColumnInfo(name = "COLLECTABLE_AMOUNT") var collectableAmount: Double? = null,
    @ColumnInfo(name = "IS_PRINTED") var isPrinted: Int? = null
)
