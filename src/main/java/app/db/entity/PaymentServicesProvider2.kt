package app.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * Server key, abbreviation and name must each be unique, so a repeat of any one fails.
 */
@Entity(
    indices = [
        Index(value = ["SRV_PK"], unique = true),
        Index(value = ["PSP_ABB"], unique = true),
        Index(value = ["NAME"], unique = true),
    ],
    tableName = "TBL_DM_PAYMENT_SERVICES_PROVIDER"
)
/**
 * Declares no fields.
 */
class PaymentServicesProvider2 {

}
