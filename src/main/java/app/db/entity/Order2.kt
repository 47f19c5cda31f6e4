package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * GUID is unique, so storing the same order twice fails unless a conflict strategy is used. Three
 * keys cascade: deleting a tour item activity, a customer or a location removes its orders. All
 * other parents, including store, plant, error message and the three lookup references, cannot be
 * deleted while an order points to them. Every foreign key column has its own index, which keeps
 * these checks and any cascade from scanning the whole table.
 */
@Entity(tableName = "TBL_DM_ORDER" ,
   indices = [
      Index("GUID", unique = true),
      Index("FK_STORE"),
      Index("FK_LKP_DEVICE_MOBILE_DATA_STATE"),
      Index("FK_MAIN_BROKER"),
      Index("FK_TIAC"),
      Index("FK_CSMR"),
      Index("FK_ADRS"),
      Index("FK_PAYAGR"),
      Index("FK_SLAR"),
      Index("FK_USRSLOF_REGISTRANT"),
      Index("FK_CRNCY"),
      Index("FK_LOCATION"),
      Index("FK_LKP_PAYER_TYPE"),
      Index("FK_PLANT"),
      Index("FK_SRV_ERR"),
      Index("FK_LKP_STATUS")
   ],
   foreignKeys = [
      ForeignKey(
         entity = Store::class,
         parentColumns = ["_id"],
         childColumns = ["FK_STORE"],
      ),
      ForeignKey(
         entity = TBL_GN_LOOKUP::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"],
      ),
      ForeignKey(
         entity = MainBroker2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_MAIN_BROKER"],
      ),
      ForeignKey(
         entity = TourItemActivity::class,
         parentColumns = ["_id"],
         childColumns = ["FK_TIAC"],
         onDelete = ForeignKey.CASCADE
      ),
      ForeignKey(
         entity = Customer2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_CSMR"],
         onDelete = ForeignKey.CASCADE
      ),
      ForeignKey(
         entity = Address::class,
         parentColumns = ["_id"],
         childColumns = ["FK_ADRS"],
      ),
      ForeignKey(
         entity = PaymentAgreement2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_PAYAGR"],
      ),
      ForeignKey(
         entity = SalesArea2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SLAR"],
      ),
      ForeignKey(
         entity = UserCyvoTroInfo::class,
         parentColumns = ["_id"],
         childColumns = ["FK_USRSLOF_REGISTRANT"],
      ),
      ForeignKey(
         entity = Currency2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_CRNCY"],
      ),
      ForeignKey(
         entity = Location2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LOCATION"],
         onDelete = ForeignKey.CASCADE
      ),
      ForeignKey(
         entity = TBL_GN_LOOKUP::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_PAYER_TYPE"],
      ),
      ForeignKey(
         entity = Plants::class,
         parentColumns = ["_id"],
         childColumns = ["FK_PLANT"],
      ),
      ForeignKey(
         entity = ErrorMessage2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SRV_ERR"],
      ),
      ForeignKey(
         entity = TBL_GN_LOOKUP::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_STATUS"],
      )
  ]
)
class Order2{
    
}
