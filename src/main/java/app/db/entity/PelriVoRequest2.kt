/*
 * Maps TBL_DM_RETURN_PERMIT_REQUEST, a header row for PelriVoRequest2. It references a broker,
 * customer, payment agreement, sales area, sales type, registrant, currency, location, sales
 * account, three Lookup values and an error message. It also holds totals, dates, flags, a number
 * and a unique GUID. PelriVoRequestItem2 rows reference it through FK_RETURN_PERMIT_REQUEST and
 * are deleted with it.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * GUID is unique, so re-inserting a request with the same GUID fails unless the insert sets a
 * conflict strategy, and null GUIDs are not limited. Only FK_LOCATION cascades. Deleting a
 * Location2 row deletes the requests that use it, and through the item cascade their
 * PelriVoRequestItem2 rows. The other twelve keys have no onDelete, so deleting a referenced row
 * fails while a request still points to it.
 */
@Entity(
   tableName = "TBL_DM_RETURN_PERMIT_REQUEST",
   indices = [
      Index("GUID", unique = true),
      Index("FK_LKP_DEVICE_MOBILE_DATA_STATE"),
      Index("FK_MAIN_BROKER"),
      Index("FK_CSMR"),
      Index("FK_PAYAGR"),
      Index("FK_SLAR"),
      Index("FK_SLTP"),
      Index("FK_USRSLOF_REGISTRANT"),
      Index("FK_CRNCY"),
      Index("FK_LOCATION"),
      Index("FK_LKP_PAYER_TYPE"),
      Index("FK_SLACC_ACCOUNT"),
      Index("FK_LKP_STATUS"),
      Index("FK_SRV_ERR")
   ],
   foreignKeys = [
      ForeignKey(
         entity = Lookup::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_DEVICE_MOBILE_DATA_STATE"]
      ),
      ForeignKey(
         entity = MainBroker2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_MAIN_BROKER"]
      ),
      ForeignKey(
         entity = Customer2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_CSMR"]
      ),
      ForeignKey(
         entity = PaymentAgreement2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_PAYAGR"]
      ),
      ForeignKey(
         entity = SalesArea2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SLAR"]
      ),
      ForeignKey(
         entity = SalesType2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SLTP"]
      ),
      ForeignKey(
         entity = UserCyvoTroInfo::class,
         parentColumns = ["_id"],
         childColumns = ["FK_USRSLOF_REGISTRANT"]
      ),
      ForeignKey(
         entity = Currency2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_CRNCY"]
      ),
      ForeignKey(
         entity = Location2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LOCATION"],
         onDelete = ForeignKey.CASCADE
      ),
      ForeignKey(
         entity = Lookup::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_PAYER_TYPE"]
      ),
      ForeignKey(
         entity = SalesAccount2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SLACC_ACCOUNT"]
      ),
      ForeignKey(
         entity = Lookup::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_STATUS"]
      ),
      ForeignKey(
         entity = ErrorMessage2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SRV_ERR"]
      ),
   ]
)
/**
 * Unlike in Order2, FK_TIAC and FK_PLANT are plain columns here with no foreign key or index. They
 * are not checked, and no TourItemActivity or Plants delete reaches these rows. The column set is
 * close to Order2 but has no FK_STORE, FK_ADRS or settlement columns, so code that copies values
 * between the two must map each field separately.
 */
class PelriVoRequest2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "FK_LKP_DEVICE_MOBILE_DATA_STATE") var fkLkpDeviceMobileDataState: Long? = null,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "FK_PAYAGR") var fkPayagr: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_SLTP") var fkSltp: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF_REGISTRANT") var fkUsrslofRegistrant: Long? = null,
    @ColumnInfo(name = "FK_CRNCY") var fkCrncy: Long? = null,
    @ColumnInfo(name = "FK_LOCATION") var fkLocation: Long? = null,
    @ColumnInfo(name = "FK_LKP_PAYER_TYPE") var fkLkpPayerType: Long? = null,
    @ColumnInfo(name = "FK_SLACC_ACCOUNT") var fkSlaccAccount: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "FK_SRV_ERR") var fkSrvErr: Long? = null,
    @ColumnInfo(name = "FK_TIAC") var fkTiac: Long? = null,
    @ColumnInfo(name = "REGISTER_DATE") var registerDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "FK_PLANT") var fkPlant: Long? = null,
    @ColumnInfo(name = "IS_CALCULATED") var isCalculated: Int? = null,
    @ColumnInfo(name = "IS_PRINTED") var isPrinted: Int? = null,
    @ColumnInfo(name = "IS_SHARED") var isShared: Int? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "SELLER_EMPLOYEE_SRV_PK") var sellerEmployeeSrvPk: Long? = null
)
