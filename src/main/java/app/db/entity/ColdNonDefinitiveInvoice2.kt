package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The unique indexes allow at most one invoice per sales assignment and one per order assignment,
 * and each GUID only once. SQLite allows repeated NULLs in unique columns, so invoices without an
 * assignment do not collide. Deleting the sales assignment, order assignment, tour item activity
 * or location cascades to the invoice and then on to its items and policy results. Customer,
 * address, currency, store and the other reference keys use NO_ACTION and block deleting a parent
 * that is still referenced.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = MainBroker2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MAIN_BROKER"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = SalesAssignment::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SALES_ASSIGNMENT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = TellaTec2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ORDER_ASSIGNMENT"],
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
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Address::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ADRS"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = PaymentAgreement2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PAYAGR"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = SalesArea2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLAR"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = SalesType2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLTP"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = UserCyvoTroInfo::class,
            parentColumns = ["_id"],
            childColumns = ["FK_USRSLOF_REGISTRANT"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Currency2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CRNCY"],
            onDelete = ForeignKey.NO_ACTION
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
            childColumns = ["FK_LKP_PAYER_TYPE"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = ErrorMessage2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SRV_ERR"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Plants::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PLANT"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Store::class,
            parentColumns = ["_id"],
            childColumns = ["FK_STORE"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = SalesAccount2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLACC_ACCOUNT"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_STATUS"],
            onDelete = ForeignKey.NO_ACTION
        ),
    ],
    indices = [
        Index(value = ["GUID"], unique = true),
        Index(value = ["FK_SALES_ASSIGNMENT"], unique = true),
        Index(value = ["FK_ORDER_ASSIGNMENT"], unique = true),
        Index(value = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"]),
        Index(value = ["FK_MAIN_BROKER"]),
        Index(value = ["FK_TIAC"]),
        Index(value = ["FK_CSMR"]),
        Index(value = ["FK_ADRS"]),
        Index(value = ["FK_PAYAGR"]),
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_SLTP"]),
        Index(value = ["FK_USRSLOF_REGISTRANT"]),
        Index(value = ["FK_CRNCY"]),
        Index(value = ["FK_LOCATION"]),
        Index(value = ["FK_LKP_PAYER_TYPE"]),
        Index(value = ["FK_SRV_ERR"]),
        Index(value = ["FK_PLANT"]),
        Index(value = ["FK_STORE"]),
        Index(value = ["FK_SLACC_ACCOUNT"]),
        Index(value = ["FK_LKP_STATUS"]),
    ],
    tableName = "TBL_DM_COLD_NON_DEFINITIVE_INVOICE"
)
/**
 * Declares no fields. The nineteen key columns and GUID indexed above are not defined by this
 * class.
 */
class ColdNonDefinitiveInvoice2 {

}
