package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * GUID is unique, so inserting a second invoice with the same GUID fails unless the insert sets a
 * conflict strategy. Deleting a tour item activity, customer or location removes the invoice, and
 * that delete cascades on to its items and policy results. Other parents use the default NO
 * ACTION, so deleting a lookup, broker, address, payment agreement, sales area, type, currency,
 * error or account still referenced here fails while foreign keys are enforced. Lookup is
 * referenced three times under different column names. Every foreign key column has its own index,
 * so the parent side of each check uses an index rather than scanning this table.
 */
@Entity(
    tableName = "TBL_DM_HOT_SALES_INVOICE",
    indices = [
        Index(value = ["GUID"], unique = true),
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
        Index(value = ["FK_SLACC_ACCOUNT"]),
        Index(value = ["FK_LKP_STATUS"])
    ],
    foreignKeys = [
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
            entity = PaymentAgreement2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PAYAGR"]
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
class HotSalesInvoice2
