/*
 * Maps survey field definitions to TBL_DM_SURVEY_FIELD_SPEC. SurveyFieldValues and
 * SurveyRelationFieldSpec reference it with CASCADE, so deleting a spec removes its values and
 * links.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

@Entity(
    tableName = SurveyFieldSpec.TABLE_NAME
)
/**
 * The column TYPE maps to the property typeValue, so SQL uses TYPE while Kotlin code uses
 * typeValue.
 */
class SurveyFieldSpec(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "ROW_NO") var rowNo: Int? = null,
    @ColumnInfo(name = "TYPE") var typeValue: Int? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "IS_MANDATORY") var isMandatory: Int? = null,
    @ColumnInfo(name = "UNIT_BASED") var unitBased: Int? = null,
    @ColumnInfo(name = "USE_ENTITY_UNITS") var useEntityUnits: Int? = null,
    @ColumnInfo(name = "PIC_SIZE") var picSize: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_FIELD_SPEC"
    }
}
