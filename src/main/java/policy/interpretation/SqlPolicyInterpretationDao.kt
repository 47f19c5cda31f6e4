/*
 * Stores policy interpretation records in the TBL_DM_POLICY_INTERPRETATION SQLite table and turns
 * rows back into domain objects. Every read path (count, findByFilter, exists) builds its WHERE
 * text with buildWhereClause, where a null foreign key in a row acts as a wildcard that matches
 * any filter value. Reading a row calls the product, customer and basic DAOs to turn each stored
 * key into a full object, so each returned record costs several extra lookups. Saving goes the
 * other way: server-side ids on each item are mapped to local keys first, and items whose required
 * references cannot be resolved are dropped before the bulk insert.
 */
package policy.interpretation

import android.content.ContentValues
import android.database.Cursor
import android.annotation.SuppressLint
import app.base.DaoBase
import app.base.SqliteAccessor
import app.customer.dao.CustomerDao
import app.data.ProductRepository
import app.dao3.DataDao
import app.model4.ForcedPlanTarget
import app.model4.PlanBenefit
import app.model4.PolicyInterpretationData
import app.model4.PolicyInterpretationFilterData
import com.sg.norsalor.dao.dal.exception.DataBaseException
import com.sg.norsalor.dao.exception.CreateException
import com.sg.norsalor.dao.exception.FinderException
import com.sg.norsalor.dao.exception.RemoveException

class SqlPolicyInterpretationDao(
    dataSource: SqliteAccessor,
    private val productDao: ProductRepository,
    private val customerDao: CustomerDao,
    private val basicDao: DataDao,
) : DaoBase(dataSource),
    PolicyInterpretationDao {

    /**
     * Joins one criterion per filter field with "and". For productId 5 and no customer, it adds "(
     * FK_PRODUCT is null or FK_PRODUCT = 5 )" and "( FK_CUSTOMER is null )", so rows bound to
     * another product or to any customer are excluded. Product, customer, sales area, sales type,
     * target documents and policy type always add an entry, so the list is never empty and the
     * result is never null here.
     */
    private fun buildWhereClause(filters: PolicyInterpretationFilterData): String? {
        val criterions = mutableListOf<String>()

        filters.productId?.let { criterions += "( FK_PRODUCT is null or FK_PRODUCT = $it ) " }
            ?: run { criterions += "( FK_PRODUCT is null  ) " }

        filters.customerId?.let { criterions += "( FK_CUSTOMER is null or FK_CUSTOMER = $it ) " }
            ?: run { criterions += "( FK_CUSTOMER is null  ) " }

        filters.salesAreaId?.let { criterions += "( FK_SALES_AREA is null or FK_SALES_AREA = $it ) " }
            ?: run { criterions += "( FK_SALES_AREA is null  ) " }

        filters.salesTypeId?.let { criterions += "( FK_SALES_TYPE is null or FK_SALES_TYPE = $it ) " }
            ?: run { criterions += "( FK_SALES_TYPE is null  ) " }

        // Unlike the fields above, a missing payment agreement adds no criterion, so rows with any
        // payment agreement still match.
        filters.paymentAgreementId?.let { criterions += "( FK_PAYMENT_AGREEMENT is null or FK_PAYMENT_AGREEMENT = $it ) " }

        // A null or empty set of target documents narrows the match to rows stored with
        // ForcedPlanTarget.None instead of dropping the condition; policy types below follow the
        // same rule with PlanBenefit.None.
        filters.interpretablePolicyTargetDocuments.takeIf { it?.isNotEmpty() == true }?.let {
            criterions += "TARGET_DOCUMENTS in ( ${it.joinToString { it.value.toString() }} ) "
        } ?: run {
            criterions += " TARGET_DOCUMENTS = ${ForcedPlanTarget.None.value} "
        }

        filters.policyTypes.takeIf { it?.isNotEmpty() == true }?.let {
            criterions += "POLICY_TYPE in ( ${it.joinToString { type -> type.value.toString() }} )"
        } ?: run {
            criterions += " POLICY_TYPE = ${PlanBenefit.None.value} "
        }

        return criterions.takeIf { it.isNotEmpty() }?.joinToString(" and ")
    }

    /**
     * Range lint is suppressed because getColumnIndex may return -1, and the columns named here
     * are expected to exist in the table. Nullable key columns are checked with isNull first, so a
     * null key yields a null field instead of a lookup.
     */
    @SuppressLint("Range")
    @Throws(FinderException::class)
    private fun readInterpretation(cursor: Cursor): PolicyInterpretationData {
        return PolicyInterpretationData(
            cursor.getLong(cursor.getColumnIndex("_id")),
            productDao.loadStockLight(cursor.getLong(cursor.getColumnIndex("FK_PRODUCT")), false),
            cursor.getColumnIndex("FK_CUSTOMER").takeUnless(cursor::isNull)?.let(cursor::getLong)?.let { customerDao.fetchCustomerById(it, false) },
            cursor.getColumnIndex("FK_SALES_AREA").takeUnless(cursor::isNull)?.let(cursor::getLong)?.let { basicDao.findContactLinkById(it) },
            cursor.getColumnIndex("FK_SALES_TYPE").takeUnless(cursor::isNull)?.let(cursor::getLong)?.let { basicDao.findSalesTypeById(it) },
            cursor.getColumnIndex("FK_PAYMENT_AGREEMENT").takeUnless(cursor::isNull)?.let(cursor::getLong)?.let { basicDao.findPaymentAgreementById(it) },
            ForcedPlanTarget.fromValue(cursor.getInt(cursor.getColumnIndex("TARGET_DOCUMENTS"))),
            PlanBenefit.fromValue(cursor.getInt(cursor.getColumnIndex("POLICY_TYPE"))),
            cursor.getString(cursor.getColumnIndex("INTERPRETATION")),
            cursor.getInt(cursor.getColumnIndex("IS_MANUAL")) != 0,
            cursor.getColumnIndex("SETTLEMENT_RESPITE").takeUnless(cursor::isNull)?.let(cursor::getInt),
        )
    }

    override fun count(filters: PolicyInterpretationFilterData): Int {
        val whereClause = buildWhereClause(filters)?.let { "WHERE $it" }
        val sql = """ 
            |SELECT COUNT(*)
            |  FROM   
            |    TBL_DM_POLICY_INTERPRETATION  
            |  ${whereClause.orEmpty()} 
        """.trimMargin()

        // COUNT(*) always yields exactly one row, so moving to the first row needs no check.
        return database.rawQuery(sql, null).use {
            it.moveToFirst()
            return@use it.getInt(0)
        }
    }

    @Throws(FinderException::class)
    override fun findByFilter(filterData: PolicyInterpretationFilterData): List<PolicyInterpretationData> {
        val filter = buildWhereClause(filterData)

        val query = "select * from TBL_DM_POLICY_INTERPRETATION" + (filter?.takeIf { it.isNotBlank() }?.let { " where $filter " } ?: "")
        val interpretations = mutableListOf<PolicyInterpretationData>()

        // Closing in finally releases the cursor even when resolving a row throws FinderException
        // partway through.
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery(query, null)
            while (cursor.moveToNext()) {
                interpretations += readInterpretation(cursor)
            }
        } finally {
            cursor?.close()
        }

        return interpretations
    }

    override fun exists(filters: PolicyInterpretationFilterData): Boolean {
        val query = buildWhereClause(filters)

        // SQLite's EXISTS returns a single row holding 1 or 0, which is read as true or false
        // below.
        val sql = "select exists (select _id" +
                " from TBL_DM_POLICY_INTERPRETATION " + (query?.takeIf { it.isNotBlank() }?.let { " where $query " } ?: "") +
                " LIMIT 1 ) "

        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery(sql, null)
            cursor.moveToFirst()
            return cursor.getInt(0) > 0
        } finally {
            cursor?.close()
        }
    }

    @Throws(CreateException::class)
    override fun saveAll(policyInterpretations: List<PolicyInterpretationData>): List<Long> {
        // mapNotNull keeps only the items that resolved, so the returned ids follow the kept items
        // and can be fewer than, and out of step with, the input list.
        val values = policyInterpretations.mapNotNull { item ->
            val productId = productDao.findProductIdBySrvPkOrNull(item.product.amount)

            val customerCode = item.customer?.serverId
            val hasCustomer = customerCode != null
            val customerId = customerCode?.let(customerDao::findOptionalCustomerId)

            // Any exception from the lookup, or a deleted agreement, gives null here; because the
            // item did reference an agreement, the check below then drops it.
            val hasPaymentAgreement = item.paymentAgreement?.ownerId != null
            val paymentAgreementId = item.paymentAgreement?.ownerId
                ?.let { id ->
                    return@let runCatching {
                        val profile = basicDao.findPaymentAgreement(id)
                        return@runCatching profile.takeUnless { it.isDeleted }?.id
                    }.getOrNull()
                }

            // Items whose referenced records cannot be resolved locally are skipped
            if (productId == null || (hasCustomer && customerId == null) || (hasPaymentAgreement && paymentAgreementId == null)) {
                return@mapNotNull null
            }

            try {
                // An unresolved sales area or sales type is stored as null and the item is kept;
                // only a FinderException from these lookups drops it.
                val salesAreaId = item.salesArea?.secondId?.let(basicDao::findContactLink)?.firstId
                val salesTypeId = item.salesType?.linkedId?.let { basicDao.findSalesType(it)?.id }

                return@mapNotNull ContentValues().apply {
                    put("FK_PRODUCT", productId)
                    put("FK_CUSTOMER", customerId)
                    put("FK_SALES_AREA", salesAreaId)
                    put("FK_SALES_TYPE", salesTypeId)
                    put("FK_PAYMENT_AGREEMENT", paymentAgreementId)
                    put("TARGET_DOCUMENTS", item.interpretablePolicyTargetDocument.value)
                    put("POLICY_TYPE", item.policyType.value)
                    put("INTERPRETATION", item.title)
                    put("IS_MANUAL", item.isManual)
                    put("SETTLEMENT_RESPITE", item.settlementRespite)
                }
            } catch (e: FinderException) {
                e.printStackTrace()
            }

            return@mapNotNull null
        }

        try {
            // Database failures are rethrown as CreateException, so callers see the exception the
            // interface declares.
            return database.insertRows("TBL_DM_POLICY_INTERPRETATION", values)
        } catch (e: DataBaseException) {
            throw CreateException(e, "تخفیفات و جوایز محصولات", null)
        }
    }

    @Throws(RemoveException::class)
    override fun deleteAll() {
        try {
            // A null selection with null arguments applies no row condition, which clears the
            // whole table.
            database.deleteRows("TBL_DM_POLICY_INTERPRETATION", null, null)
        } catch (e: DataBaseException) {
            throw RemoveException(e, "تخفیفات و جوایز محصولات", arrayOf<String>(), arrayOf<Any>())
        }
    }
}
