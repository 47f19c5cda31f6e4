package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * GUID is unique, and so is FK_RETURN_PERMIT, so each return permit has at most one return
 * invoice. Several non-null rows can't share a permit, but SQLite unique indexes allow many NULLs.
 * Deleting the permit, tour item activity, customer or location removes the invoice, and with it
 * its items and policy results. Store, plant, lookups, broker, address, sales area and type,
 * registrant, currency, error and account use the default NO ACTION, so deleting any of them while
 * it is referenced fails. The invoice also holds three separate lookup references.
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
class ReturnInvoice2
