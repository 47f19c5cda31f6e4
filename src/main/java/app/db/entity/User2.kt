package app.db.entity

import androidx.room.Entity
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
class User2 {
   
   
}
