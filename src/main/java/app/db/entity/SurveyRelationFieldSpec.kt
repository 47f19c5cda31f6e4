/*
 * Links a GarlaToEntity row to a SurveyFieldSpec in TBL_DM_SURVEY_RELATION_FIELD_SPEC_INF.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Both keys CASCADE and are indexed, so deleting a field spec or a GarlaToEntity row finds and
 * removes its links without a full scan. The pair has no unique index, so the same spec can be
 * linked twice.
 */
@Entity(
    tableName = SurveyRelationFieldSpec.TABLE_NAME,
    indices = [
        Index("FK_CUSTOMER_SURVEY"),
        Index("FK_FIELD_SPEC")
    ],
    foreignKeys = [
        ForeignKey(
            entity = GarlaToEntity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER_SURVEY"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SurveyFieldSpec::class,
            parentColumns = ["_id"],
            childColumns = ["FK_FIELD_SPEC"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class SurveyRelationFieldSpec(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CUSTOMER_SURVEY") var fkCustomerSurvey: Long? = null,
    @ColumnInfo(name = "FK_FIELD_SPEC") var fkFieldSpec: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_RELATION_FIELD_SPEC_INF"
    }
}
