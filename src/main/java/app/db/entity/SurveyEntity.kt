/*
 * Maps TBL_DM_SURVEY_ENTITY: a named entry with a row number, a mandatory flag, an entity type and
 * a text UNIT_IDS column.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

@Entity(
    tableName = "TBL_DM_SURVEY_ENTITY"
)
/**
 * There is no index or foreign key, so SRV_PK may repeat and nothing enforces ROW_NO order.
 */
class SurveyEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "ROW_NO") var rowNo: Int? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "IS_MANDATORY") var isMandatory: Int? = null,
    @ColumnInfo(name = "UNIT_IDS") var unitIds: String? = null,
    @ColumnInfo(name = "ENTITY_TYPE") var entityType: Int? = null
)
