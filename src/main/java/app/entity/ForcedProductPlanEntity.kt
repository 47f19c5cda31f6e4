package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.db.entity.CyvoTro
import app.db.migration.DataTypeConverters
import java.util.Date

/**
 *
 * برنامه زمانی تجویز اجباری محصول
 *
 *
 */

@TypeConverters(
    DataTypeConverters::class,
)
/**
 * The foreign key to CyvoTro has no onDelete, so it keeps Room's default, NO_ACTION. A sale
 * office that still has plans cannot be deleted. SRV_PK is unique, so each server-side plan is
 * stored at most once.
 */
@Entity(
    tableName = "TBL_DM_FORCED_PRODUCT_PLAN",
    foreignKeys = [
        ForeignKey(
            entity = CyvoTro::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLOF"]
        )
    ],
    indices = [
        Index(
            value = ["SRV_PK"],
            unique = true
        ),
        Index("FK_SLOF"),
    ]
)
/**
 * The Date columns are stored through DataTypeConverters, which is declared on this class.
 * fromDate and toDate are kept exactly as given, and nothing here checks their order.
 */
data class ForcedProductPlanEntity(

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Long = 0,

    @ColumnInfo(name = "SRV_PK")
    val srvPk: Long,

    @ColumnInfo(name = "NUMBER")
    val number: String,

    @ColumnInfo(name = "FK_SLOF")
    val slofId: Long,

    @ColumnInfo(name = "FK_MAIN_BROKER")
    val mainBrokerId: Long?,

    @ColumnInfo(name = "FROM_DATE")
    val fromDate: Date,

    @ColumnInfo(name = "TO_DATE")
    val toDate: Date,

    ) {
    // Printed with the table and column names
    override fun toString(): String =
        "TBL_DM_FORCED_PRODUCT_PLAN(_id=$id, SRV_PK=$srvPk, NUMBER=$number, FK_SLOF=$slofId" +
            ", FK_MAIN_BROKER=$mainBrokerId, FROM_DATE=$fromDate, TO_DATE=$toDate)"
}
