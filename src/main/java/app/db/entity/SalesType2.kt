package app.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * SRV_PK is unique, so duplicate server keys fail to insert.
 */
@Entity(
    indices = [
        Index(value = ["SRV_PK"], unique = true),
    ],
    tableName = "TBL_DM_SALES_TYPE"
)
/**
 * Declares no fields.
 */
class SalesType2 {

}
