/*
 * Maps TBL_DM_SURVEY_ACT_DEPENDENCY, which holds, for a GarlaToEntity row and an activity type,
 * two mandatory flags: one for planned and one for non-planned activity.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Rows cascade from the GarlaToEntity row named in FK_CUSTOMER_SURVEY.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = GarlaToEntity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER_SURVEY"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["FK_CUSTOMER_SURVEY"]),
    ],
    tableName = "TBL_DM_SURVEY_ACT_DEPENDENCY"
)
/**
 * Nothing makes (FK_CUSTOMER_SURVEY, ACTIVITY_TYPE) unique, so one survey may list the same
 * activity type twice. Both flags accept any integer or NULL.
 */
class SurveyActDependency(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CUSTOMER_SURVEY") var fkCustomerSurvey: Long? = null,
    @ColumnInfo(name = "ACTIVITY_TYPE") var activityType: Int? = null,
    @ColumnInfo(name = "IS_MANDATORY_IN_NON_PLANNED_ACTIVITY") var isMandatoryInNonPlannedActivity: Int? = null,
    @ColumnInfo(name = "IS_MANDATORY_IN_PLANNED_ACTIVITY") var isMandatoryInPlannedActivity: Int? = null
)
