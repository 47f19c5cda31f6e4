/*
 * Builds raw SQL text for product, tag and quota lists over the TBL_DM_* tables, along with WHERE
 * fragments and ORDER BY expressions to add to that text. Most list builders share one skeleton: a
 * product row joined to its sales-office row, a summed-inventory subquery keyed by SRV_PK,
 * optional medical-spec, supplier and favorite joins, and per-product policy and forced-plan
 * columns from the helper methods below. Those helpers scope their subqueries through
 * buildPolicyFilterClause and through the SessionManager's current user and sales office, which
 * are read when each string is built and spliced in as literals, not bound parameters.
 * buildFilterCondition emits conditions on aliases such as ANY_GIFT_INTERPRETATION_EXIST and
 * IS_FORCED_PRODUCT, so they resolve only against a query whose select list produces them.
 * replaceOrderBy and the *SortColumns helpers supply the ordering.
 */
package app.product

import app.model4.ForcedPlanTarget
import app.model4.PlanBenefit
import app.model4.PolicyInterpretationFilterData
import app.pricing.SortOrder
import app.util.AppUtils
import app.util.SessionManager
import products.filter.FilterConfig
import java.util.regex.Pattern

object ProductQueries {

    /**
     * The \b on each side stops a word such as FK_ORDER BY from matching, because underscore
     * counts as a word character; CASE_INSENSITIVE lets lower-case "order by" match as well.
     */
    private val ORDER_BY_PATTERN: Pattern = Pattern.compile("\\bORDER\\s+BY\\b", Pattern.CASE_INSENSITIVE)

    /**
     * Inner-joins each product to TBL_DM_PRDT_PRODUCT_LIST, so a product yields one row per
     * product-list entry, carrying that entry's list id, unit and default quantity.
     */
    @JvmStatic
    fun productListQuery(policyInterpretationFilter: PolicyInterpretationFilterData?): String {
        // The user id is read once here and written into the favorites join, so a string built
        // before the session user changes keeps the old id.
        val currentUserId = SessionManager.instance.currentUserId
        // The inventory subquery still carries the literal token place_holder_where_clause as its
        // WHERE condition, so the text cannot run until that token is substituted; it groups by
        // SRV_PK and unit name, and the LEFT JOIN leaves sum null for products with no inventory
        // rows.
        return " select prd._id as _id,prd.NAME as NAME,prd.CODE as CODE,STOCK,STOCK_DATE,IMAGES_LAST_FETCH_DATE,IS_FREE,SECOND_CODE,DEFINITION_DATE,LATIN_NAME,prd.SRV_PK as SRV_PK,FK_SLOF,USER_CAN_INSERT_TRACKING_FACTOR,PRODUCT_SUSPENDED , EXISTS ( SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = prd._id )AS IS_CONTAINER , GENERIC_CODE , FULL_NAME , ${giftInterpretationColumn("prd._id", policyInterpretationFilter)}," +
                "${respiteInterpretationMin("prd._id", policyInterpretationFilter)}," +
                "${anyGiftInterpretationExists("prd._id", policyInterpretationFilter)}," +
                "${respiteInterpretationCount("prd._id", policyInterpretationFilter)}," +
                "${forcedProductSubquery("prd._id")}," +
                "sum, prdList.FK_PRODUCT_LIST, prdList.FK_MEASUREMENT_UNIT, prdList.DEFUALT_QUANTITY from TBL_DM_PRODUCT prd join TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlof on ( prd._id = prdSlof.FK_PRDT) " +
                " join TBL_DM_PRDT_PRODUCT_LIST prdList on ( prd._id = prdList.FK_PRODUCT ) LEFT JOIN TBL_DM_MEDICAL_SPECIFICATION ON prd._id = TBL_DM_MEDICAL_SPECIFICATION.FK_PRODUCT LEFT JOIN TBL_DM_SUPPLIER ON TBL_DM_MEDICAL_SPECIFICATION.FK_SUPPLIER = TBL_DM_SUPPLIER._id left join ( select prd.SRV_PK,prd._id as productId,sum(prdInv.ACTUAL_INVENTORY) as sum,measure.NAME,measure._id as MainUnit from TBL_DM_PRODUCT_INVENTORY prdInv join TBL_DM_PRDT_MEUN_INF prdUnit on (  prdInv.FK_PRDT_MEUN = prdUnit._id) " +
                " join TBL_DM_PRODUCT prd on (  prdUnit.FK_PRDT = prd._id) " +
                " join TBL_DM_MEASUREMENT_UNIT measure on (  prdUnit.FK_MEASUREMENT = measure._id) where place_holder_where_clause " +
                " group by prd.SRV_PK,measure.NAME) iventoryQuery on (iventoryQuery.SRV_PK=prd.SRV_PK) " +
                " LEFT JOIN TBL_DM_FAVORITE_PRODUCT ON prd._id = TBL_DM_FAVORITE_PRODUCT.FK_PRODUCT AND TBL_DM_FAVORITE_PRODUCT.FK_USER = $currentUserId "
    }

    /**
     * The inner join to TBL_DM_PRODUCT_PLANT_STORE_INF keeps only products that have a plant-store
     * row, and DISTINCT collapses the duplicate rows that several plant-store rows produce when
     * every selected column matches.
     */
    @JvmStatic
    fun plantStoreProductQuery(policyInterpretationFilter: PolicyInterpretationFilterData?): String {
        val currentUserId = SessionManager.instance.currentUserId
        // Same policy and forced-product columns as productListQuery, but with INVOICE_PRIORITY,
        // ORDER_PRIORITY and GENERIC_NAME added, and without the product-list join.
        return ""+
                " SELECT DISTINCT prd._id as _id,prd.NAME as NAME,prd.CODE as CODE,STOCK,STOCK_DATE,"+
                "IMAGES_LAST_FETCH_DATE,IS_FREE,SECOND_CODE,INVOICE_PRIORITY,ORDER_PRIORITY,"+
                "DEFINITION_DATE,LATIN_NAME,"+
                "prd.SRV_PK as SRV_PK,FK_SLOF,USER_CAN_INSERT_TRACKING_FACTOR,PRODUCT_SUSPENDED , EXISTS ( SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = prd._id )AS IS_CONTAINER , "+
                " sum ,"+
                "TBL_DM_MEDICAL_SPECIFICATION.GENERIC_CODE" + " , "+
                "TBL_DM_MEDICAL_SPECIFICATION.GENERIC_NAME" + " , "+
                "TBL_DM_SUPPLIER.FULL_NAME" + " , "+
                "${giftInterpretationColumn("prd._id", policyInterpretationFilter) }," +
                "${respiteInterpretationMin("prd._id", policyInterpretationFilter) }," +
                "${anyGiftInterpretationExists("prd._id", policyInterpretationFilter) }," +
                "${respiteInterpretationCount("prd._id", policyInterpretationFilter) }," +
                "${forcedProductSubquery("prd._id") } "+
                "from TBL_DM_PRODUCT prd INNER JOIN TBL_DM_PRODUCT_PLANT_STORE_INF pps on ( prd._id = PPS.FK_PRODUCT) "+
                " join TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlof on ( prd._id = prdSlof.FK_PRDT) "+
                " LEFT JOIN ( select prd.SRV_PK,prd._id as productId,sum(prdInv.ACTUAL_INVENTORY) as sum,measure.NAME,measure._id as MainUnit from TBL_DM_PRODUCT_INVENTORY prdInv join TBL_DM_PRDT_MEUN_INF prdUnit on (  prdInv.FK_PRDT_MEUN = prdUnit._id) "+
                " join TBL_DM_PRODUCT prd on (  prdUnit.FK_PRDT = prd._id) "+
                " join TBL_DM_MEASUREMENT_UNIT measure on (  prdUnit.FK_MEASUREMENT = measure._id) "+
                "where place_holder_where_clause "+
                " group by prd.SRV_PK,measure.NAME) iventoryQuery on (iventoryQuery.SRV_PK=prd.SRV_PK) " +
                " LEFT JOIN TBL_DM_MEDICAL_SPECIFICATION ON prd._id = TBL_DM_MEDICAL_SPECIFICATION.FK_PRODUCT "+
                "LEFT JOIN TBL_DM_SUPPLIER ON TBL_DM_MEDICAL_SPECIFICATION.FK_SUPPLIER = TBL_DM_SUPPLIER._id " +
                "LEFT JOIN TBL_DM_FAVORITE_PRODUCT ON prd._id = TBL_DM_FAVORITE_PRODUCT.FK_PRODUCT " +
                "AND TBL_DM_FAVORITE_PRODUCT.FK_USER = $currentUserId "
    }

    /**
     * Reads no user id of its own and has no TBL_DM_FAVORITE_PRODUCT join, so the favorite
     * conditions from buildFilterCondition cannot be applied to this query.
     */
    @JvmStatic
    fun salesOfficeProductQuery(policyInterpretationFilter: PolicyInterpretationFilterData?): String {
        // Leaves out GIFT_INTERPRETATION and RESPITE_INTERPRETATION but adds FEE as MAINFEE; the
        // inventory subquery has the same place_holder_where_clause token.
        return " select prd._id as _id, prd.NAME as NAME, prd.CODE as CODE, STOCK, STOCK_DATE, IMAGES_LAST_FETCH_DATE, IS_FREE, SECOND_CODE, prd.SRV_PK as SRV_PK, FK_SLOF, PRODUCT_SUSPENDED, USER_CAN_INSERT_TRACKING_FACTOR, prd.ORDER_PRIORITY, prd.INVOICE_PRIORITY, prd.DEFINITION_DATE, prd.LATIN_NAME, sum, FEE as MAINFEE " +
                ",TBL_DM_MEDICAL_SPECIFICATION.GENERIC_CODE" +
                ",TBL_DM_MEDICAL_SPECIFICATION.GENERIC_NAME" +
                ",TBL_DM_SUPPLIER.FULL_NAME," +
                "${anyGiftInterpretationExists("prd._id", policyInterpretationFilter) }," +
                "${respiteInterpretationCount("prd._id", policyInterpretationFilter) }," +
                "${forcedProductSubquery("prd._id") } "+
                "from TBL_DM_PRODUCT prd join TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlof on (  prd._id = prdSlof.FK_PRDT)  " +
                "left join ( select prd.SRV_PK,prd._id as productId,sum(prdInv.ACTUAL_INVENTORY) as sum,measure.NAME,measure._id as MainUnit from TBL_DM_PRODUCT_INVENTORY prdInv join TBL_DM_PRDT_MEUN_INF prdUnit on (  prdInv.FK_PRDT_MEUN = prdUnit._id)  join TBL_DM_PRODUCT prd on (  prdUnit.FK_PRDT = prd._id)  join TBL_DM_MEASUREMENT_UNIT measure on (  prdUnit.FK_MEASUREMENT = measure._id) " +
                "where place_holder_where_clause  group by prd.SRV_PK,measure.NAME) iventoryQuery on (iventoryQuery.SRV_PK=prd.SRV_PK) "
    }

    /**
     * Returns one row per recommendation item, together with its priority, unit, quantity, colour
     * and the customer of its document; no document or customer is selected here, so that
     * narrowing comes from conditions added afterwards.
     */
    @JvmStatic
    fun recommendationProductQuery(policyInterpretationFilter: PolicyInterpretationFilterData?): String {
        val currentUserId = SessionManager.instance.currentUserId
        return " select prd._id as _id,prd.NAME as NAME,prd.CODE as CODE,STOCK,STOCK_DATE,IMAGES_LAST_FETCH_DATE,IS_FREE,SECOND_CODE,DEFINITION_DATE,LATIN_NAME,prd.SRV_PK as SRV_PK,FK_SLOF,PRODUCT_SUSPENDED , EXISTS ( SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = prd._id )AS IS_CONTAINER , GENERIC_CODE , GENERIC_NAME , FULL_NAME , sum, recommendList.FK_RECOMMENDATION_DOC, recommendList.PRIORITY, recommendList.FK_UNIT, recommendList.QUANTITY, recommendList.COLOR, recommendDoc.FK_CUSTOMER," +
                "${giftInterpretationColumn("prd._id", policyInterpretationFilter)}," +
                "${respiteInterpretationMin("prd._id", policyInterpretationFilter)}," +
                "${anyGiftInterpretationExists("prd._id", policyInterpretationFilter)}," +
                "${respiteInterpretationCount("prd._id", policyInterpretationFilter)}," +
                "${forcedProductSubquery("prd._id")} " +
                "from TBL_DM_PRODUCT prd " +
                "join TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlof on ( prd._id = prdSlof.FK_PRDT)  " +
                "join TBL_DM_RECOMMENDATION_DOC_ITEMS recommendList on ( prd._id = recommendList.FK_PRODUCT ) " +
                "join TBL_DM_RECOMMENDATION_DOC recommendDoc ON ( recommendDoc._id = recommendList.FK_RECOMMENDATION_DOC )  " +
                "LEFT JOIN TBL_DM_MEDICAL_SPECIFICATION ON prd._id = TBL_DM_MEDICAL_SPECIFICATION.FK_PRODUCT " +
                "LEFT JOIN TBL_DM_SUPPLIER ON TBL_DM_MEDICAL_SPECIFICATION.FK_SUPPLIER = TBL_DM_SUPPLIER._id " +
                "left join ( select prd.SRV_PK,prd._id as productId,sum(prdInv.ACTUAL_INVENTORY) as sum,measure.NAME,measure._id as MainUnit from TBL_DM_PRODUCT_INVENTORY prdInv join TBL_DM_PRDT_MEUN_INF prdUnit on (  prdInv.FK_PRDT_MEUN = prdUnit._id)  join TBL_DM_PRODUCT prd on (  prdUnit.FK_PRDT = prd._id)  join TBL_DM_MEASUREMENT_UNIT measure on (  prdUnit.FK_MEASUREMENT = measure._id) where place_holder_where_clause  group by prd.SRV_PK,measure.NAME) iventoryQuery on (iventoryQuery.SRV_PK=prd.SRV_PK)  " +
                "LEFT JOIN TBL_DM_FAVORITE_PRODUCT ON prd._id = TBL_DM_FAVORITE_PRODUCT.FK_PRODUCT AND TBL_DM_FAVORITE_PRODUCT.FK_USER = $currentUserId "
    }

    /**
     * Lists tags with at least one product that has both a sales-office row and a plant-store row.
     * The per-product ANY_GIFT_INTERPRETATION_EXIST and IS_FORCED_PRODUCT columns sit inside the
     * DISTINCT, so a tag comes back once for each distinct pair of those flags among its products.
     */
    @JvmStatic
    fun tagQuery(policyInterpretationFilter: PolicyInterpretationFilterData?): String {
        val currentUserId = SessionManager.instance.currentUserId
        return " select distinct tag._id,tag.FK_CATEGORY,tag.NAME,tag.CODE," +
                "${anyGiftInterpretationExists("prd._id", policyInterpretationFilter)}," +
                "${forcedProductSubquery("prd._id") }"+
                " from TBL_DM_TAG tag  join TBL_DM_PRODUCT_TAG_INF tagInf on ( tag._id = tagInf.FK_TAG)" +
                "  join TBL_DM_PRODUCT prd on ( tagInf.FK_PRODUCT = prd._id)  join TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlof on ( prd._id = prdSlof.FK_PRDT)" +
                "  join TBL_DM_PRODUCT_PLANT_STORE_INF pps on ( prd._id = pps.FK_PRODUCT) " +
                " LEFT JOIN TBL_DM_MEDICAL_SPECIFICATION ON prd._id = TBL_DM_MEDICAL_SPECIFICATION.FK_PRODUCT " +
                "LEFT JOIN TBL_DM_FAVORITE_PRODUCT ON prd._id = TBL_DM_FAVORITE_PRODUCT.FK_PRODUCT AND TBL_DM_FAVORITE_PRODUCT.FK_USER = $currentUserId "
    }

    /**
     * Inner joins through units and TBL_DM_PRODUCT_INVENTORY, so only tags whose products have
     * inventory rows appear, with ACTUAL_INVENTORY summed as sum.
     */
    @JvmStatic
    fun tagInventoryQuery(policyInterpretationFilter: PolicyInterpretationFilterData?): String {
        val currentUserId = SessionManager.instance.currentUserId
        return " select tag._id,tag.FK_CATEGORY,tag.NAME,tag.CODE,sum(prdInv.ACTUAL_INVENTORY) as sum, " +
                "${anyGiftInterpretationExists("prd._id", policyInterpretationFilter)}," +
                "${forcedProductSubquery("prd._id") }"+
                ", [prdInv].IS_DELETED as isDeletedFromInventory"+
                " from TBL_DM_TAG tag  join TBL_DM_PRODUCT_TAG_INF tagInf on ( tag._id = tagInf.FK_TAG)" +
                "  join TBL_DM_PRODUCT prd on ( tagInf.FK_PRODUCT = prd._id)  join TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlof on ( prd._id = prdSlof.FK_PRDT)" +
                "  join TBL_DM_PRDT_MEUN_INF prdUnit on ( prd._id = prdUnit.FK_PRDT)  join TBL_DM_PRODUCT_PLANT_STORE_INF pps on ( prd._id = pps.FK_PRODUCT)" +
                "  join TBL_DM_PRODUCT_INVENTORY prdInv on ( prdUnit._id = prdInv.FK_PRDT_MEUN) " +
                " LEFT JOIN TBL_DM_MEDICAL_SPECIFICATION ON prd._id = TBL_DM_MEDICAL_SPECIFICATION.FK_PRODUCT " +
                "LEFT JOIN TBL_DM_FAVORITE_PRODUCT ON prd._id = TBL_DM_FAVORITE_PRODUCT.FK_PRODUCT AND TBL_DM_FAVORITE_PRODUCT.FK_USER = $currentUserId "
    }

    // The new condition goes in front of any ORDER BY terms the query already has.
    @JvmStatic
    fun replaceOrderBy(query: String, newOrderByCondition: String): String {
        // Works on the raw text, so ORDER BY inside a string literal or a subquery counts as well.
        val matcher = ORDER_BY_PATTERN.matcher(query)
        // find() scans from the start and stops at the first match, so only the first ORDER BY in
        // the text gets the new term.
        if (matcher.find()) {
            val mostLeftPart = query.substring(0, matcher.start())
            val mostRightPart = query.substring(matcher.end())
            // Example: "SELECT * FROM t order by NAME" with "CODE DESC" gives "SELECT * FROM t
            // ORDER BY CODE DESC, NAME"; the left part keeps its trailing space, which gives the
            // double space.
            return "$mostLeftPart ORDER BY $newOrderByCondition, ${mostRightPart.trim()}"
        } else {
            // No ORDER BY found, so the condition becomes the only sort term.
            return "${query.trim()} ORDER BY $newOrderByCondition"
        }
    }

    /**
     * Returns the active conditions joined by " and " with no leading WHERE or AND, or "" when
     * none is set. Each condition names a table or alias that the target query must supply.
     */
    @JvmStatic
    fun buildFilterCondition(filterConfig: FilterConfig, plantId: Long?, storeId: Long?): String {
        // Used only by the expiry-date subquery below.
        val currentSalesOfficeId = SessionManager.instance.currentSalesOfficeId
        val filters = mutableListOf<String>()
        // A false hasGift adds nothing rather than "= 0"; the alias it tests is the column made by
        // anyGiftInterpretationExists.
        if (filterConfig.hasGift) {
            filters += " ANY_GIFT_INTERPRETATION_EXIST = 1 "
        }
        
        // takeIf drops empty lists so no "IN (  )" is emitted; [3, 7] renders as "IN  ( 3, 7 ) ".
        // The target query needs the TBL_DM_MEDICAL_SPECIFICATION join.
        filterConfig.supplierIds?.takeIf { it.isNotEmpty() }?.let { supplierId ->
            filters += " TBL_DM_MEDICAL_SPECIFICATION.FK_SUPPLIER IN ${supplierId.joinToString(prefix = " ( ", postfix = " ) ")} "
        }

        
        // Scalar subquery on the product's expiry row for the current sales office, narrowed to
        // plant and store only when they are given. With no matching row it yields NULL, the <
        // comparison is not true, and the product is excluded.
        filterConfig.expirationDate?.let { expirationDate ->
            val query =" ( SELECT EXPDATE FROM TBL_DM_PRODUCT_EXPDATE_INF "+
                        " WHERE EXPDATE is not null "+
                        " and FK_PRODUCT = prd._id " +
                        " and FK_SLOF = $currentSalesOfficeId " +
                        "${plantId?.let { " and FK_PLANT = $plantId " } ?: ""}" +
                        "${storeId?.let { " and FK_STORE = $storeId " } ?: ""}" +
                        ") < ${expirationDate.time} "
            filters += query
        }
            
        // Same empty-list guard and IN rendering as the supplier filter, on FK_PHYSICAL_SHAPE.
        filterConfig.physicalShapeIds?.takeIf { it.isNotEmpty() }?.let { physicalShapeIds ->
            filters += " TBL_DM_MEDICAL_SPECIFICATION.FK_PHYSICAL_SHAPE IN ${physicalShapeIds.joinToString(prefix = " ( ", postfix = " ) ")} "
        }
            
        // Three states: true keeps products the current user marked as favorite, false keeps the
        // rest, and null adds no condition; both conditions rely on the favorites LEFT JOIN
        // leaving FK_PRODUCT null when there is no match.
        filterConfig.favoriteProducts?.let { isFavorite ->
            if(isFavorite) filters += " TBL_DM_FAVORITE_PRODUCT.FK_PRODUCT is not null "
            else  filters += " TBL_DM_FAVORITE_PRODUCT.FK_PRODUCT is null "
        }
            
        // Applied whenever the list is non-null, with the ids joined by AppUtils.joinWithComma.
        filterConfig.filteredProductIds?.let { productIds ->
            filters += " prd._id IN (${AppUtils.joinWithComma(productIds)}) "
        }

        // isForcedProductCondition returns null when forcedProducts is unset, so nothing is added.
        isForcedProductCondition(filterConfig)?.let { isForced ->
            filters += isForced
        }

        // Example: hasGift plus favoriteProducts = true gives " ANY_GIFT_INTERPRETATION_EXIST = 1
        // and  TBL_DM_FAVORITE_PRODUCT.FK_PRODUCT is not null ".
        return if (filters.isNotEmpty()) filters.joinToString(separator = " and ") else ""
    }

    /**
     * Builds the WHERE conditions shared by every policy-interpretation subquery. Customer, sales
     * area and sales type are always constrained, and an unset value matches only rules with no
     * value in that column. The payment agreement, by contrast, is constrained only when it is
     * set.
     */
    @JvmStatic
    private fun buildPolicyFilterClause(filters: PolicyInterpretationFilterData): String? {
        val components = mutableListOf<String>().apply {
            // customerId 5 gives "( FK_CUSTOMER is null or FK_CUSTOMER = 5 ) ", which keeps
            // unscoped rules plus that customer's; a null id gives "( FK_CUSTOMER is null  ) ".
            add("( FK_CUSTOMER is null " + (filters.customerId?.let { "or FK_CUSTOMER = $it ) " } ?: " ) "))
            add("( FK_SALES_AREA is null " + (filters.salesAreaId?.let { "or FK_SALES_AREA = $it ) " } ?: " ) "))
            add("( FK_SALES_TYPE is null " + (filters.salesTypeId?.let { "or FK_SALES_TYPE = $it ) " } ?: " ) "))
            // When paymentAgreementId is absent, no payment-agreement condition is added, so rules
            // for every agreement pass.
            filters.paymentAgreementId?.let { add("( FK_PAYMENT_AGREEMENT is null or FK_PAYMENT_AGREEMENT = ${it.toLong()} ) ") }

            filters.interpretablePolicyTargetDocuments.let {
                // A null or empty target-document list does not drop the condition; it narrows to
                // ForcedPlanTarget.None.
                if (!it.isNullOrEmpty()) {
                    add("TARGET_DOCUMENTS in ( ${it.joinToString(transform = { it.value.toString() })} ) ")
                } else {
                    add(" TARGET_DOCUMENTS = ${ForcedPlanTarget.None.value} ")
                }
            }

            filters.policyTypes.let {
                // The same rule holds for policy types; every caller in this object replaces
                // policyTypes through copy before calling.
                if (!it.isNullOrEmpty()) {
                    add("POLICY_TYPE in ( ${it.joinToString(transform = { it.value.toString() })} )")
                } else {
                    add(" POLICY_TYPE = ${PlanBenefit.None.value} ")
                }
            }
        }

        return if (components.isEmpty()) null else components.joinToString(separator = " and ")
    }

    /**
     * true becomes "IS_FORCED_PRODUCT = 1", false becomes "= 0", and null means no condition; the
     * alias is the column made by forcedProductSubquery.
     */
    @JvmStatic
    fun isForcedProductCondition(filterConfig: FilterConfig): String? =
        filterConfig.forcedProducts?.let { isForcedProduct ->
            val integerValue = if (isForcedProduct) 1 else 0
            "IS_FORCED_PRODUCT = $integerValue"
        }

    /**
     * Generates the SELECT EXISTS subquery for forced products.
     *
     * @param productIdColumnSelection The column to reference for product ID (e.g., "prd._id")
     * @return The SQL subquery string
     */
    @JvmStatic
    fun forcedProductSubquery(productIdColumnSelection: String): String =
        """EXISTS (
                |        SELECT 1
                |        FROM TBL_DM_FORCED_PRODUCT_PLAN_ITEM forced_item
                |        JOIN TBL_DM_FORCED_PRODUCT_PLAN forced_plan
                |        ON forced_item.FK_FORCED_PRODUCT_PLAN = forced_plan._id
                |        WHERE forced_item.FK_PRODUCT = $productIdColumnSelection
                |        AND forced_plan.FK_SLOF = ${SessionManager.instance.currentSalesOfficeId}
                |        AND (forced_plan.FK_MAIN_BROKER = ${SessionManager.instance.currentUserId} 
                |           OR forced_plan.FK_MAIN_BROKER IS NULL)
                |    ) as IS_FORCED_PRODUCT
                """.trimMargin()

    /**
     * Returns two comma-separated sort expressions with no direction keyword. The first is 0 or 1,
     * so when both are sorted ascending, products that have an expiry date come before those
     * without one. Note that this takes storeId before plantId, the reverse of
     * buildFilterCondition.
     */
    @JvmStatic
    fun expiryDateSortColumns(sortOrder: SortOrder, storeId: Long?, plantId: Long?): String {
        val currentSalesOfficeId = SessionManager.instance.currentSalesOfficeId
        // Ascending ranks each product by its earliest expiry date (MIN), and any other order by
        // its latest (MAX).
        val sortFunction = if (sortOrder == SortOrder.Ascending) "MIN" else "MAX"
        // Built the same way as the expiry filter in buildFilterCondition: sales office always,
        // plant and store only when non-null.
        val whereClause =
            "WHERE FK_PRODUCT = prd._id" +
            " AND FK_SLOF = " + currentSalesOfficeId +
            "${plantId?.let { " and FK_PLANT = " + it + " " } ?: ""}" +
            "${storeId?.let { " and FK_STORE = " + it + " " } ?: ""}"
        // The same subquery appears twice, once as a null test and once as the value.
        val expiryDateColumnIsNull = "(SELECT $sortFunction(EXPDATE) FROM TBL_DM_PRODUCT_EXPDATE_INF $whereClause) IS NULL, "
        val expiryDateColumn = "(SELECT $sortFunction(EXPDATE) FROM TBL_DM_PRODUCT_EXPDATE_INF $whereClause)"
        return expiryDateColumnIsNull + expiryDateColumn
    }

    @JvmStatic
    fun settlementRespiteSortColumns(productIdColumnSelection: String, sortOrder: SortOrder, policyInterpretationFilter: PolicyInterpretationFilterData): String {
        // Same pattern as expiryDateSortColumns, applied to SETTLEMENT_RESPITE in
        // TBL_DM_POLICY_INTERPRETATION.
        val sortFunction = if (sortOrder == SortOrder.Ascending) "MIN" else "MAX"
        // Ends with a space because it is concatenated directly before "AND" in the next lines.
        val whereClause = "WHERE $productIdColumnSelection = TBL_DM_POLICY_INTERPRETATION.FK_PRODUCT "
        // The policy types are replaced with SettlementRespite only, so the caller's own types
        // have no effect.
        val filter = buildPolicyFilterClause(policyInterpretationFilter.copy(policyTypes = listOf(PlanBenefit.SettlementRespite)))

        val settlementRespiteColumnIsNull = " ((SELECT SETTLEMENT_RESPITE  FROM TBL_DM_POLICY_INTERPRETATION ${whereClause}AND $filter) IS NULL) "
        val settlementRespiteColumn = " (SELECT $sortFunction(SETTLEMENT_RESPITE)  FROM TBL_DM_POLICY_INTERPRETATION ${whereClause}AND $filter)"
        return settlementRespiteColumnIsNull + "," + settlementRespiteColumn
    }

    /**
     * As a pair, sorting ascending puts products with a null FULL_NAME after the named ones.
     */
    @JvmStatic
    fun fullNameSortColumns(): String = " FULL_NAME IS NULL, FULL_NAME "

    /**
     * Gives a product's manual FreeProduct interpretation, but only when exactly one matches the
     * policy filter.
     */
    @JvmStatic
    fun giftInterpretationColumn(productIdColumnSelection: String, policyInterpretationFilter: PolicyInterpretationFilterData?): String {
        // With a null filter a constant NULL still fills the GIFT_INTERPRETATION column, so the
        // select list keeps the same shape.
        return policyInterpretationFilter?.let { filter ->
            val partialWhereClause = " WHERE $productIdColumnSelection = TBL_DM_POLICY_INTERPRETATION.FK_PRODUCT "
            val policyType = PlanBenefit.FreeProduct
            val filterClause = buildPolicyFilterClause(filter.copy(policyTypes = listOf(policyType)))

            // A count of 0, or of 2 or more, falls through to ELSE NULL.
            val prefixCountLine = " CASE WHEN (SELECT COUNT(_id) FROM TBL_DM_POLICY_INTERPRETATION $partialWhereClause AND IS_MANUAL = 1 AND $filterClause) = 1"
            val thenClause = " THEN (SELECT INTERPRETATION FROM TBL_DM_POLICY_INTERPRETATION WHERE $productIdColumnSelection = TBL_DM_POLICY_INTERPRETATION.FK_PRODUCT AND IS_MANUAL = 1"
            // Identical to filterClause, so the THEN subquery reads the single row that was just
            // counted.
            val freeGiftClause = "AND ${buildPolicyFilterClause(filter.copy(policyTypes = listOf(policyType)))}"
            val postfixNullLine = ") ELSE NULL END AS GIFT_INTERPRETATION "
            "$prefixCountLine $thenClause $freeGiftClause$postfixNullLine"
        } ?: " NULL AS GIFT_INTERPRETATION "
    }

    /**
     * Produces the ANY_GIFT_INTERPRETATION_EXIST column that the hasGift condition in
     * buildFilterCondition tests, counting both FreeProduct and Discount rules.
     */
    @JvmStatic
    fun anyGiftInterpretationExists(productIdColumnSelection: String, policyInterpretationFilter: PolicyInterpretationFilterData?): String {
        // With a null filter only the product and the gift policy types are kept in the WHERE
        // clause.
        return (" ${productIdColumnSelection} = TBL_DM_POLICY_INTERPRETATION.FK_PRODUCT " +
                (policyInterpretationFilter?.let {
                    // copy replaces the filter's policy types with FreeProduct and Discount, while
                    // keeping its customer, area, type, agreement and target-document scoping.
                    buildPolicyFilterClause(policyInterpretationFilter.copy(policyTypes = listOf(PlanBenefit.FreeProduct, PlanBenefit.Discount)))?.let { "and $it" }
                } ?: "and POLICY_TYPE in ( ${PlanBenefit.FreeProduct.value}, ${PlanBenefit.Discount.value} ) "))
            .let { freeProductClause ->
                " exists (select _id from TBL_DM_POLICY_INTERPRETATION " +
                        " where $freeProductClause " +
                        " LIMIT 1 ) " +
                        "as ANY_GIFT_INTERPRETATION_EXIST "
            }
    }

    /**
     * Counts the product's interpretations with a non-null SETTLEMENT_RESPITE, since COUNT on a
     * column skips nulls.
     */
    @JvmStatic
    fun respiteInterpretationCount(productIdColumnSelection: String, policyInterpretationFilter: PolicyInterpretationFilterData?): String {
        // With a null filter no extra clause is added, so the count covers every policy type and
        // customer for the product; respiteInterpretationMin instead returns NULL in that case.
        val filterClause = policyInterpretationFilter?.let { filter ->
            val policyType = PlanBenefit.SettlementRespite
            val filterClause = buildPolicyFilterClause(filter.copy(policyTypes = listOf(policyType)))
            filterClause?.let { "AND $it" }
        }
        // trimMargin strips everything up to each "|"; when filterClause is null, the line it
        // would fill is left blank.
        return """
            |(
            |  SELECT COUNT(SETTLEMENT_RESPITE)
            |    FROM   
            |      TBL_DM_POLICY_INTERPRETATION  
            |    WHERE   
            |      $productIdColumnSelection = TBL_DM_POLICY_INTERPRETATION.FK_PRODUCT  
            |      ${filterClause ?: ""}
            |) AS RESPITE_INTERPRETATION_COUNT  
        """.trimMargin()
    }

    /**
     * Smallest SETTLEMENT_RESPITE among the product's SettlementRespite interpretations that pass
     * the policy filter; a null filter gives a constant NULL under the same alias.
     */
    @JvmStatic
    fun respiteInterpretationMin(productIdColumnSelection: String, policyInterpretationFilter: PolicyInterpretationFilterData?): String {
        return policyInterpretationFilter?.let { filter ->
            val policyType = PlanBenefit.SettlementRespite
            val filterClause = buildPolicyFilterClause(filter.copy(policyTypes = listOf(policyType)))?.let{ "AND $it" }
            """
                |(
                |  SELECT MIN(SETTLEMENT_RESPITE)
                |    FROM   
                |      TBL_DM_POLICY_INTERPRETATION  
                |    WHERE   
                |      $productIdColumnSelection = TBL_DM_POLICY_INTERPRETATION.FK_PRODUCT  
                |      ${filterClause ?: ""}
                |) AS RESPITE_INTERPRETATION 
            """.trimMargin()
        } ?: " NULL AS RESPITE_INTERPRETATION "
    }

    /**
     * Same columns and joins as plantStoreProductQuery, plus quotaProduct and amount from a quota
     * subquery, so the text carries two tokens to substitute: place_holder_where_clause and
     * place_holder_where_clause_2.
     */
    @JvmStatic
    fun quotaProductQuery(policyInterpretationFilter: PolicyInterpretationFilterData?): String {
        val currentUserId = SessionManager.instance.currentUserId
        // The quota subquery sums AMOUNT in TBL_DM_QUOTA_ITEMS per quota, TYPE and TYPE_REFERENCE,
        // reduces those totals with MIN into AMOUNT, and exposes it per product as quotaProduct.
        // place_holder_where_clause_2 sits right after the innermost IN (...) condition and before
        // GROUP BY, so its replacement must be empty or begin with a connective such as AND.
        return " SELECT DISTINCT prd._id as _id,prd.NAME as NAME,prd.CODE as CODE,STOCK,STOCK_DATE," +
                "IMAGES_LAST_FETCH_DATE,IS_FREE,SECOND_CODE,INVOICE_PRIORITY,ORDER_PRIORITY," +
                "DEFINITION_DATE,LATIN_NAME," +
                "prd.SRV_PK as SRV_PK,FK_SLOF,USER_CAN_INSERT_TRACKING_FACTOR,PRODUCT_SUSPENDED , quotaProduct, " +
                "amount," +
                "EXISTS ( SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = prd._id )AS IS_CONTAINER , " +
                " sum " +
                " , " + "TBL_DM_MEDICAL_SPECIFICATION.GENERIC_CODE" +
                " , " + "TBL_DM_MEDICAL_SPECIFICATION.GENERIC_NAME" +
                " , " + "TBL_DM_SUPPLIER.FULL_NAME" +
                " , " + giftInterpretationColumn("prd._id", policyInterpretationFilter) + "," +
                respiteInterpretationMin("prd._id", policyInterpretationFilter) + "," +
                anyGiftInterpretationExists("prd._id", policyInterpretationFilter) + "," +
                respiteInterpretationCount("prd._id", policyInterpretationFilter) + "," +
                forcedProductSubquery("prd._id") +
                " from TBL_DM_PRODUCT prd " +
                "INNER JOIN TBL_DM_PRODUCT_PLANT_STORE_INF pps on ( prd._id = PPS.FK_PRODUCT) " +
                " join TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlof on ( prd._id = prdSlof.FK_PRDT) " +
                " LEFT JOIN TBL_DM_MEDICAL_SPECIFICATION ON prd._id = TBL_DM_MEDICAL_SPECIFICATION.FK_PRODUCT " +
                "LEFT JOIN TBL_DM_SUPPLIER ON TBL_DM_MEDICAL_SPECIFICATION.FK_SUPPLIER = TBL_DM_SUPPLIER._id " +
                "LEFT JOIN ( select prd.SRV_PK,prd._id as productId,sum(prdInv.ACTUAL_INVENTORY) as sum,measure.NAME,measure._id as MainUnit from TBL_DM_PRODUCT_INVENTORY prdInv join TBL_DM_PRDT_MEUN_INF prdUnit on (  prdInv.FK_PRDT_MEUN = prdUnit._id)  join TBL_DM_PRODUCT prd on (  prdUnit.FK_PRDT = prd._id)  join TBL_DM_MEASUREMENT_UNIT measure on (  prdUnit.FK_MEASUREMENT = measure._id) where place_holder_where_clause  group by prd.SRV_PK,measure.NAME) iventoryQuery on (iventoryQuery.SRV_PK = prd.SRV_PK) " +
                " LEFT JOIN (SELECT FK_PRODUCT as quotaProduct , MIN(finalTotal) AS AMOUNT,TBL_DM_MEASUREMENT_UNIT.NAME FROM TBL_DM_PRODUCT_QUOTAS LEFT JOIN ( SELECT *, MIN(totalAmount) AS finalTotal FROM ( SELECT * FROM ( SELECT * , SUM( AMOUNT )AS totalAmount FROM TBL_DM_QUOTA_ITEMS WHERE FK_PRODUCT_QUOTA IN ( SELECT TBL_DM_PRODUCT_QUOTAS._id FROM TBL_DM_PRODUCT_QUOTAS INNER JOIN TBL_DM_PRODUCT_SALES_OFFICE_INF ON FK_PRODUCT = FK_PRDT ) place_holder_where_clause_2 GROUP BY FK_PRODUCT_QUOTA , TYPE , TYPE_REFERENCE ) GROUP BY FK_PRODUCT_QUOTA , TYPE ORDER BY FK_PRODUCT_QUOTA , TYPE , TYPE_REFERENCE DESC ) GROUP BY FK_PRODUCT_QUOTA ) ON TBL_DM_PRODUCT_QUOTAS._id = FK_PRODUCT_QUOTA join TBL_DM_MEASUREMENT_UNIT on TBL_DM_PRODUCT_QUOTAS.FK_PRODUCT_UNIT = TBL_DM_MEASUREMENT_UNIT._id) ON prd._id = quotaProduct " +
                " LEFT JOIN TBL_DM_FAVORITE_PRODUCT ON prd._id = TBL_DM_FAVORITE_PRODUCT.FK_PRODUCT AND TBL_DM_FAVORITE_PRODUCT.FK_USER = $currentUserId "
    }
}
