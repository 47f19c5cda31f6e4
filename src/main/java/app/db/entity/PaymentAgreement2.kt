package app.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * SRV_PK is unique, so a second row with the same server key fails to insert.
 */
@Entity(
    indices = [
        Index(value = ["SRV_PK"], unique = true),
    ],
    tableName = "TBL_DM_PAYMENT_AGREEMENT"
)
/**
 * Declares no fields.
 */
class PaymentAgreement2 {

}
