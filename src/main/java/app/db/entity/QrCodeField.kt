/*
 * Room entity for rows under a PaymentServicesProvider2, each typed by a Lookup through
 * FK_LKP_TYPE and carrying a POSITION and create and change dates. Deleting the provider deletes
 * its rows, while a type Lookup still referenced cannot be deleted under NO_ACTION. Nothing makes
 * POSITION unique within a provider, so two rows may share it.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_QRCODE_FIELD",
    indices = [
        Index(
            value = ["FK_PAYMENT_SERVICES_PROVIDER"]
        ),
        Index(
            value = ["FK_LKP_TYPE"]
        )
    ],
    foreignKeys = [
        ForeignKey(
            entity = PaymentServicesProvider2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_PAYMENT_SERVICES_PROVIDER"),
            onDelete = ForeignKey.CASCADE,
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_LKP_TYPE")
        )
    ]
)
class QrCodeField(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PAYMENT_SERVICES_PROVIDER") var fkPaymentServicesProvider: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "POSITION") var position: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
)
