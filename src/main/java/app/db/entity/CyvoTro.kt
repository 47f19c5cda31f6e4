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
    tableName = "TBL_DM_SALE_OFFICE"
)
/**
 * Declares no fields.
 */
class CyvoTro {

}
