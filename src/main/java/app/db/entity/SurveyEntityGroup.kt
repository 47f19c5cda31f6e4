/*
 * Maps survey entity groups to TBL_DM_SURVEY_ENTITY_GROUP. FK_ENTITY_PARENT holds an id but has no
 * constraint, so nothing checks that the parent exists.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

@Entity(tableName = SurveyEntityGroup.TABLE_NAME)
class SurveyEntityGroup(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_ENTITY_PARENT") var fkEntityParent: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_SURVEY_ENTITY_GROUP"
    }
}
