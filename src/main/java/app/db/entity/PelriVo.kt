/*
 * Maps TBL_DM_RETURN_PERMIT, a header row for PelriVo. It references a broker, tour item,
 * distribution assignment, sales account, customer, address, currency, sales type, sales area,
 * payment agreement, plant, registrant and three Lookup values. It also holds a number, dates,
 * totals, coordinates and a GUID. PelriVoItem and PelriVoPolicyResult rows both reference it
 * through FK_RETURN_PERMIT with cascade, so deleting one PelriVo row also clears its items and
 * policy results.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Only FK_TOUR_ITEM cascades. Deleting a TourItem row deletes its PelriVo rows, and that in turn
 * deletes their PelriVoItem and PelriVoPolicyResult rows. The other fourteen keys have no
 * onDelete. FK_CSMR does not cascade here even though it does in Order2, so deleting a Customer2
 * row that still has PelriVo rows fails as a whole, including the order deletions it would
 * otherwise trigger.
 */
@Entity(
   tableName = "TBL_DM_RETURN_PERMIT",
   indices = [
      Index("FK_MAIN_BROKER"),
      Index("FK_TOUR_ITEM"),
      Index("FK_DIST_ASSIGNMENT"),
      Index("FK_SLACC_ACCOUNT"),
      Index("FK_CSMR"),
      Index("FK_ADRS"),
      Index("FK_CRNCY"),
      Index("FK_SLTP"),
      Index("FK_SLAR"),
      Index("FK_LKP_PAYER_TYPE"),
      Index("FK_LKP_STATUS"),
      Index("FK_PAYAGR"),
      Index("FK_PLANT"),
      Index("FK_USRSLOF_REGISTRANT"),
      Index("FK_LKP_PROVIDER")
   ],
   foreignKeys = [
      ForeignKey(
         entity = MainBroker2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_MAIN_BROKER"],
      ),
      ForeignKey(
         entity = TourItem::class,
         parentColumns = ["_id"],
         childColumns = ["FK_TOUR_ITEM"],
         onDelete = ForeignKey.CASCADE
      ),
      ForeignKey(
         entity = DistributionAssignment2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_DIST_ASSIGNMENT"],
      ),
      ForeignKey(
         entity = SalesAccount2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SLACC_ACCOUNT"],
      ),
      ForeignKey(
         entity = Customer2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_CSMR"],
      ),
      ForeignKey(
         entity = Address::class,
         parentColumns = ["_id"],
         childColumns = ["FK_ADRS"],
      ),
      ForeignKey(
         entity = Currency2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_CRNCY"],
      ),
      ForeignKey(
         entity = SalesType2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SLTP"],
      ),
      ForeignKey(
         entity = SalesArea2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SLAR"],
      ),
      ForeignKey(
         entity = Lookup::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_PAYER_TYPE"],
      ),
      ForeignKey(
         entity = Lookup::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_STATUS"],
      ),
      ForeignKey(
         entity = PaymentAgreement2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_PAYAGR"],
      ),
      ForeignKey(
         entity = Plants::class,
         parentColumns = ["_id"],
         childColumns = ["FK_PLANT"],
      ),
      ForeignKey(
         entity = UserCyvoTroInfo::class,
         parentColumns = ["_id"],
         childColumns = ["FK_USRSLOF_REGISTRANT"],
      ),
      ForeignKey(
         entity = Lookup::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_PROVIDER"],
      )
   ]
)
/**
 * Unlike Order2 and PelriVoRequest2, GUID has no unique index here, so duplicate GUIDs are
 * accepted. Coordinates are stored directly in LATITUDE and LONGITUDE rather than through a
 * Location2 key. DATE, OPERATION_DATE, CHANGE_DATE, CREATE_DATE and REGISTER_DATE are all Long.
 * HAS_ADJUSTMENT_CALCULATION is an Int flag, and SALES_EMPLOYEE_NAME is kept as text rather than
 * as a key.
 */
class PelriVo(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "FK_TOUR_ITEM") var fkTourItem: Long? = null,
    @ColumnInfo(name = "FK_DIST_ASSIGNMENT") var fkDistAssignment: Long? = null,
    @ColumnInfo(name = "FK_SLACC_ACCOUNT") var fkSlaccAccount: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "FK_ADRS") var fkAdrs: Long? = null,
    @ColumnInfo(name = "FK_CRNCY") var fkCrncy: Long? = null,
    @ColumnInfo(name = "FK_SLTP") var fkSltp: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_LKP_PAYER_TYPE") var fkLkpPayerType: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "FK_PAYAGR") var fkPayagr: Long? = null,
    @ColumnInfo(name = "FK_PLANT") var fkPlant: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF_REGISTRANT") var fkUsrslofRegistrant: Long? = null,
    @ColumnInfo(name = "FK_LKP_PROVIDER") var fkLkpProvider: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "DATE") var date: Long? = null,
    @ColumnInfo(name = "SALES_EMPLOYEE_NAME") var salesEmployeeName: String? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "LATITUDE") var latitude: Double? = null,
    @ColumnInfo(name = "LONGITUDE") var longitude: Double? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "HAS_ADJUSTMENT_CALCULATION") var hasAdjustmentCalculation: Int? = null,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "REGISTER_DATE") var registerDate: Long? = null
)
