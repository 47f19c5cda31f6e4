/*
 * Room entity holding, for each Customer2, a recommendation date and the time it was fetched, and
 * these rows cascade away with their customer.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_RECOMMENDATION_DOC",
    foreignKeys = [
        ForeignKey(entity = Customer2::class, parentColumns = ["_id"], childColumns = ["FK_CUSTOMER"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("FK_CUSTOMER")]
)
/**
 * RECOMMENDATION_DATE is stored as text while RECOMMENDATION_FETCH_DATE is a Long, so the two use
 * different types.
 */
class RecommendationDoc2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null,
    @ColumnInfo(name = "RECOMMENDATION_DATE") var recommendationDate: String? = null,
    @ColumnInfo(name = "RECOMMENDATION_FETCH_DATE") var recommendationFetchDate: Long? = null
)
