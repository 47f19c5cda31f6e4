/*
 * Links a GarlaToEntity row to a SurveyEntityGroup in TBL_DM_SURVEY_RELATION_ENTITY_GROUP_INF.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Both keys CASCADE, so deleting either parent removes the link. SurveyEntityGroup's
 * FK_ENTITY_PARENT is unconstrained, so deleting a parent group does not reach its subgroups or
 * their links. The pair is not unique, so duplicate links can be stored.
 */
@Entity(
    tableName = SurveyRelationEntityGroup.TABLE_NAME,
    indices = [
        Index("FK_CUSTOMER_SURVEY"),
        Index("FK_ENTITY_GROUP")
    ],
    foreignKeys = [
        ForeignKey(
            entity = GarlaToEntity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER_SURVEY"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SurveyEntityGroup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ENTITY_GROUP"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class SurveyRelationEntityGroup(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CUSTOMER_SURVEY") var fkCustomerSurvey: Long? = null,
    @ColumnInfo(name = "FK_ENTITY_GROUP") var fkEntityGroup: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_RELATION_ENTITY_GROUP_INF"
    }
}
