/*
 * Records, in TBL_DM_PRODUCT_PLANT_STORE_INF, which product is held at which plant and store, with
 * an Int UNIT_SUSPENDED flag.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The unique (FK_PRODUCT, FK_PLANT, FK_STORE) index allows one row per triple, so product 4 in
 * plant 2 and store 8 can be stored only once. Deleting any of the three parents deletes the row
 * through CASCADE. UNIT_SUSPENDED defaults to 0 only for inserts that leave the column out.
 */
@Entity(
    tableName = ProductPlantStore.TABLE_NAME,
    indices = [
        Index("FK_PRODUCT", "FK_PLANT", "FK_STORE", unique = true),
        Index("FK_PRODUCT"),
        Index("FK_STORE"),
        Index("FK_PLANT"),
    ],
    foreignKeys = [
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Plants::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PLANT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Store::class,
            parentColumns = ["_id"],
            childColumns = ["FK_STORE"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class ProductPlantStore(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "FK_PLANT") var fkPlant: Long? = null,
    @ColumnInfo(name = "FK_STORE") var fkStore: Long? = null,
    @ColumnInfo(name = "UNIT_SUSPENDED", defaultValue = "0") var unitSuspended: Int? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRODUCT_PLANT_STORE_INF"
    }
}
