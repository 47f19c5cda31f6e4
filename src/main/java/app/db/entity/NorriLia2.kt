package app.db.entity

import androidx.room.Entity

/**
 * No indices or keys are declared for this table.
 */
@Entity(
    tableName = NorriLia2.TABLE_NAME
)
class NorriLia2 {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRODUCT_PACK"
    }
}
