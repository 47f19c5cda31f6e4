/*
 * Maps the join table that links SurveyFieldSpec rows to SurveyLookup rows, one link per row, so
 * either side can take part in many links.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Both foreign keys cascade, so deleting a field spec or a lookup drops its links. Both columns
 * are indexed, and nothing stops the same pair from being stored twice.
 */
@Entity(
    tableName = "TBL_DM_FIELD_SPEC_RELATION_SURVEY_LOOKUP_INF",
    indices = [
        Index(value = ["FK_FIELD_SPEC"]),
        Index(value = ["FK_LOOKUP"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = SurveyFieldSpec::class,
            parentColumns = ["_id"],
            childColumns = ["FK_FIELD_SPEC"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SurveyLookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LOOKUP"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class FieldSpecSurveyLookup(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_FIELD_SPEC") var fkFieldSpec: Long? = null,
    @ColumnInfo(name = "FK_LOOKUP") var fkLookup: Long? = null
)
