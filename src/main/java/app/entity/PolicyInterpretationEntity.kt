/*
 * Defines the Room table TBL_DM_POLICY_INTERPRETATION. Each row stores an interpretation text and
 * a settlement respite text for a combination of product, customer, sales area, sales type and
 * payment agreement, along with manual, target-document and policy-type codes held as Int. Each
 * combination column is a nullable foreign key, so a row may leave any of them unset, and SQLite
 * does not check a null child key against its parent.
 */
package app.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index
import app.db.entity.PaymentAgreement2
import app.db.entity.Product2
import app.db.entity.Customer2
import app.db.entity.SalesArea2
import app.db.entity.SalesType2

/**
 * Every parent key uses onDelete = ForeignKey.CASCADE. Deleting any referenced product, customer, sales
 * area, sales type or payment agreement therefore removes the interpretation. Within the composite
 * index, FK_PRODUCT is the leading column. The index is not unique, so repeated combinations are
 * allowed.
 */
@Entity(
    tableName = "TBL_DM_POLICY_INTERPRETATION",
    foreignKeys = [
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SalesArea2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SALES_AREA"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SalesType2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SALES_TYPE"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = PaymentAgreement2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PAYMENT_AGREEMENT"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("FK_PRODUCT"),
        Index("FK_CUSTOMER"),
        Index("FK_SALES_AREA"),
        Index("FK_SALES_TYPE"),
        Index("FK_PAYMENT_AGREEMENT"),
        Index(
            "FK_PRODUCT",
            "IS_MANUAL",
            "FK_CUSTOMER",
            "FK_SALES_AREA",
            "FK_SALES_TYPE",
            "TARGET_DOCUMENTS",
            "POLICY_TYPE"
        )
    ]
)
/**
 * Besides the single-key indices, the seven-column index serves queries that filter on FK_PRODUCT
 * and then, in order, IS_MANUAL, FK_CUSTOMER, FK_SALES_AREA, FK_SALES_TYPE, TARGET_DOCUMENTS and
 * POLICY_TYPE. Such queries benefit most when they constrain those columns from the left.
 * FK_PAYMENT_AGREEMENT is not part of that index. Leaving id at 0 lets Room generate the key, and
 * because this is a plain class with var properties, rows compare by identity.
 */
class PolicyInterpretationEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null,
    @ColumnInfo(name = "FK_SALES_AREA") var fkSalesArea: Long? = null,
    @ColumnInfo(name = "FK_SALES_TYPE") var fkSalesType: Long? = null,
    @ColumnInfo(name = "FK_PAYMENT_AGREEMENT") var fkPaymentAgreement: Long? = null,
    @ColumnInfo(name = "IS_MANUAL") var isManual: Int? = null,
    @ColumnInfo(name = "TARGET_DOCUMENTS") var targetDocuments: Int? = null,
    @ColumnInfo(name = "POLICY_TYPE") var policyType: Int? = null,
    @ColumnInfo(name = "INTERPRETATION") var interpretation: String? = null,
    @ColumnInfo(name = "SETTLEMENT_RESPITE") var settlementRespite: String? = null
)
