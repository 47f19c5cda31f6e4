/*
 * Maps TBL_DM_ORDER, a header row that links to a store, broker, customer, address, payment
 * agreement, sales area, registrant, currency, location, plant, error message and three Lookup
 * values. It also holds totals, dates, flags, a number and settlement fields. The entity holds
 * only ids and values and contains no logic. The onDelete settings of its foreign keys decide
 * whether deleting a related record removes these orders or is refused.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * GUID is unique, so inserting a second order with an existing GUID raises a constraint error
 * unless the insert uses a conflict strategy. Any number of orders may have a null GUID. Only
 * FK_TIAC, FK_CSMR and FK_LOCATION cascade, so deleting a TourItemActivity, Customer2 or Location2
 * row deletes its orders. The other twelve keys have no onDelete, so deleting a referenced store,
 * broker, lookup, currency or similar row fails while an order still points to it. Three keys go
 * to Lookup and differ only by column.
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
         entity = Lookup::class,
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
         entity = Lookup::class,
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
         entity = Lookup::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_STATUS"],
      )
  ]
)
/**
 * FK_ALTERNATIVE_VISITOR, FK_SLTP and FK_DISTRIBUTION_SHIFT have no foreign key or index, so any
 * value is accepted and no cascade reaches these rows through them. The other date columns are
 * Long, but DISTRIBUTION_DATE is a String, so it sorts and compares as text. PRICE, NET_PRICE,
 * ADDITION_AMOUNT and REDUCTION_AMOUNT are stored independently, and nothing in the entity keeps
 * them consistent with each other.
 */
class Order2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "FK_STORE") var fkStore: Long? = null,
    @ColumnInfo(name = "FK_LKP_DEVICE_MOBILE_DATA_STATE") var fkLkpDeviceMobileDataState: Long? = null,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "FK_TIAC") var fkTiac: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "FK_ADRS") var fkAdrs: Long? = null,
    @ColumnInfo(name = "FK_PAYAGR") var fkPayagr: Long? = null,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF_REGISTRANT") var fkUsrslofRegistrant: Long? = null,
    @ColumnInfo(name = "FK_CRNCY") var fkCrncy: Long? = null,
    @ColumnInfo(name = "FK_LOCATION") var fkLocation: Long? = null,
    @ColumnInfo(name = "FK_LKP_PAYER_TYPE") var fkLkpPayerType: Long? = null,
    @ColumnInfo(name = "FK_PLANT") var fkPlant: Long? = null,
    @ColumnInfo(name = "FK_SRV_ERR") var fkSrvErr: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_ALTERNATIVE_VISITOR") var fkAlternativeVisitor: Long? = null,
    @ColumnInfo(name = "IS_CALCULATED") var isCalculated: Int? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "PRICE") var price: Double? = null,
    @ColumnInfo(name = "NET_PRICE") var netPrice: Double? = null,
    @ColumnInfo(name = "ADDITION_AMOUNT") var additionAmount: Double? = null,
    @ColumnInfo(name = "REDUCTION_AMOUNT") var reductionAmount: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "FK_SLTP") var fkSltp: Long? = null,
    @ColumnInfo(name = "IS_PRINTED") var isPrinted: Int? = null,
    @ColumnInfo(name = "IS_SHARED") var isShared: Int? = null,
    @ColumnInfo(name = "DISTRIBUTION_DATE") var distributionDate: String? = null,
    @ColumnInfo(name = "FK_DISTRIBUTION_SHIFT") var fkDistributionShift: Long? = null,
    @ColumnInfo(name = "VISITOR_CUSTOMER_ID") var visitorCustomerId: String? = null,
    @ColumnInfo(name = "VISITOR_BRAND_ID") var visitorBrandId: String? = null,
    @ColumnInfo(name = "SETTLEMENT_RESPITE_REQUEST_VALUE") var settlementRespiteRequestValue: String? = null,
    @ColumnInfo(name = "HAS_SEEN_RECOMMENDED_ITEMS") var hasSeenRecommendedItems: Int? = null,
    @ColumnInfo(name = "REGISTER_DATE") var registerDate: Long? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD") var settlementPeriod: String? = null,
    @ColumnInfo(name = "SETTLEMENT_PERIOD_STATUS") var settlementPeriodStatus: Int? = null
)
