package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

/**
 * CODE and SRV_PK are each unique, so both must differ between users.
 */
@Entity(
   tableName = "TBL_GN_USER",
   indices = [
      Index("CODE", unique = true),
      Index("SRV_PK", unique = true),
   ]
)
class User2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null
)
