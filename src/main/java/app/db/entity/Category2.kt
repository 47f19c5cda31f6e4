package app.db.entity

import androidx.room.Entity

@Entity(tableName = "TBL_DM_CATEGORY")
class Category2(
)
