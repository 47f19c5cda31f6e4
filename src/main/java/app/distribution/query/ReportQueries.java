/*
 * Builds SQLite query strings for a tour stock report; nothing here runs a query, callers execute
 * the returned text. Each per-source builder selects quantities from one kind of document
 * (distribution plans, sales and order assignments, hot and cold invoices, return invoices,
 * vehicle-repository deliveries, container documents) and tags its rows with a QUERYTYPE label.
 * The union builders join these pieces with UNION ALL into one statement, and can narrow every
 * piece by product or tracking factor. Static filter fragments supply the shared status,
 * container-membership and non-null conditions. The per-source builders read the broker id from
 * SessionManager on each call and add a broker condition unless it is -1. A second group returns
 * measurement-unit lookups and summed unexecuted quantities.
 */
package app.distribution.query;

import app.util.SessionManager;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Set;

/**
 * Every member is static, and no method reassigns the filter fragments, so each call depends only
 * on its arguments and the session's broker id at that moment. Values are joined into the SQL as
 * text, not bound: a Long id appears through its string form, so a null tourId becomes the literal
 * null, and FK_TOUR = null matches no row in SQL.
 */
public class ReportQueries {

    /**
     * Its leading AND means the host query must already have a WHERE clause. It keeps rows whose
     * product is not listed as FK_PRODUCT in TBL_DM_CONTAINER_PRODUCT, so plain products and
     * container-bound products are counted by separate queries.
     */
    private static String productNotInContainerFilter=" AND TBL_DM_PRODUCT._id NOT IN " +
            " ( SELECT TBL_DM_CONTAINER_PRODUCT.FK_PRODUCT       FROM TBL_DM_CONTAINER_PRODUCT)";

    /**
     * The mirror of the previous fragment: it keeps only products that appear in
     * TBL_DM_CONTAINER_PRODUCT. Builders with a productWithcontainer flag append one fragment or
     * the other, so a call with true and a call with false return disjoint product sets.
     */
    private static String productInContainerFilter=" AND TBL_DM_PRODUCT._id IN " +
            " ( SELECT TBL_DM_CONTAINER_PRODUCT.FK_PRODUCT       FROM TBL_DM_CONTAINER_PRODUCT)";

    /**
     * Used after container LEFT JOINs, where TBL_DM_PRODUCT._id is null for a container with no
     * linked product. Appending it drops those rows, whose PRODUCT_ID would otherwise fall back to
     * the container id.
     */
    private static String productNotNullFilter = " AND TBL_DM_PRODUCT._id IS NOT NULL ";

    /**
     * Unlike the other fragments it has no leading AND, so callers place it straight after where
     * or after an explicit and. It admits assignments whose status lookup row of this type has a
     * CODE other than 1 or 9. An assignment with a null FK_LKP_STATUS fails the IN test and is
     * excluded.
     */
    private static String distributionAssignmentStatusFilter = " TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_LKP_STATUS " +
            "in(select _id from TBL_GN_LOOKUP where TYPE = 'DISTRIBUTION_ASSIGNMENT_STATUS_TYPE' and  CODE != 1 and  CODE != 9)";

    /**
     * Keeps cold definitive invoices whose status lookup CODE is 2 or 4.
     * userDeliveredColdDefinitiveQuery uses this fragment and coldDefinitiveNonDeterminedQuery
     * uses the CODE = 1 fragment below. A status points at a single lookup row, so no invoice
     * passes both.
     */
    private static String coldDefinitiveInvoiceSentFilter=
            " and TBL_DM_COLD_DEFINITIVE_INVOICE.FK_LKP_STATUS in(select _id from TBL_GN_LOOKUP where TYPE = " +
                    "'COLD_DEFINITIVE_INVOICE_STATUS_TYPE' and CODE in(2,4)) ";

    /**
     * Pairs with the previous fragment. An invoice whose status code is outside 1, 2 and 4 passes
     * neither, so it appears in no cold definitive row.
     */
    private static String coldDefinitiveInvoiceStatusFilter=
            " and TBL_DM_COLD_DEFINITIVE_INVOICE.FK_LKP_STATUS in(select _id from TBL_GN_LOOKUP where TYPE = " +
                    "'COLD_DEFINITIVE_INVOICE_STATUS_TYPE' and CODE = 1) ";

    /**
     * Keeps cold non-definitive invoices whose sending-document status CODE is 1 or 2. The
     * sales-path builder, the order-path builder and the item-id lookup all use it, so all three
     * see the same set of invoices.
     */
    private static String coldNonDefinitiveInvoiceSentFilter=
            " and TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_LKP_STATUS in(select _id from TBL_GN_LOOKUP " +
                    "where TYPE = 'SENDING_SALES_DOC_TYPE' and CODE in (1,2))";

    /**
     * Cold non-definitive invoice items reached through a sales assignment. The tour and broker
     * are taken from the distribution assignment behind that sales assignment. The tour-item join
     * only requires that the invoice's activity belongs to some tour item. productWithcontainer
     * chooses the in-container or the not-in-container fragment.
     */
    public static String userDeliveredColdNonDefinitiveQuery(Long tourId, boolean productWithcontainer) {
        // Read at build time, so a string built earlier keeps the broker it was built with. A
        // value of -1 leaves out the broker condition, which yields rows for all brokers.
        long brokerId = SessionManager.getInstance().getBrokerId();
        // UNION ALL matches columns by position, not by name. These ten columns must therefore
        // keep this order in every piece the union builders combine. Unqualified names such as
        // QUANTITY, FK_MEASUREMENT and DISTINATION_RATIO resolve only while just one joined table
        // has each column; a join that brings in a same-named column makes SQLite reject the
        // statement as ambiguous.
        String query = "select QUANTITY, TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID, TBL_DM_PRODUCT._id as PRODUCT_ID," +
                "FK_MEASUREMENT as MEUN_ID, " +
                " 'USER_DELIVERED_COLD_NON_DEFINITIVE' as QUERYTYPE, " +
                " TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode, " +
                "DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " from TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM " +
                " inner join TBL_DM_PRDT_MEUN_INF on TBL_DM_PRDT_MEUN_INF._id = TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM.FK_PRDT_MEUN " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id = FK_PRDT " +
                " inner join TBL_DM_MEASUREMENT_UNIT on TBL_DM_MEASUREMENT_UNIT._id = TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT " +
                " inner join TBL_DM_COLD_NON_DEFINITIVE_INVOICE on TBL_DM_COLD_NON_DEFINITIVE_INVOICE._id = " +
                "TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM.FK_COLD_NON_DEFINITIVE_INVOICE " +
                " inner join TBL_DM_TOUR_ITEM_ACTIVITY on TBL_DM_TOUR_ITEM_ACTIVITY._id = " +
                "TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_TIAC " +
                " inner join TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM._id = TBL_DM_TOUR_ITEM_ACTIVITY.FK_TRTM " +
                " inner join TBL_DM_SALES_ASSIGNMENT on TBL_DM_SALES_ASSIGNMENT._id = " +
                "TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_SALES_ASSIGNMENT " +
                " inner join TBL_DM_DISTRIBUTION_ASSIGNMENT on TBL_DM_DISTRIBUTION_ASSIGNMENT._id =" +
                " TBL_DM_SALES_ASSIGNMENT.FK_DIST_ASSIGNMENT " +
                " where  TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_SALES_ASSIGNMENT IS NOT NULL and" +
                " TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_ORDER_ASSIGNMENT IS NULL and "
                + distributionAssignmentStatusFilter +
                coldNonDefinitiveInvoiceSentFilter
                + " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_TOUR = " + tourId
                + (brokerId != -1L ?
                " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = " + brokerId : "");
        // The fragment goes last because it starts with AND and extends the WHERE clause. Union
        // builders then add their PRODUCT_ID test after it, and that test lands in the same WHERE.
        if (!productWithcontainer)
            query += productNotInContainerFilter;
        else {
            query += productInContainerFilter;
        }
        return query;
    }

    /**
     * Returns the given item id if the item belongs to a sent cold non-definitive invoice on the
     * tour, checked along two routes. The first select reaches the invoice through its sales
     * assignment, the second through its order assignment. Each half requires the other foreign
     * key to be null and inner-joins its own assignment, so an invoice satisfies at most one half.
     * A matching item yields one row; an item on neither route yields none.
     */
    public static String coldNonDefinitiveItemIdQuery(Long tourId, Long itemId) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        String salesQuery = "select TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM._id as ID " +
                " from TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM " +
                " inner join TBL_DM_COLD_NON_DEFINITIVE_INVOICE on TBL_DM_COLD_NON_DEFINITIVE_INVOICE._id = " +
                "TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM.FK_COLD_NON_DEFINITIVE_INVOICE " +
                " inner join TBL_DM_TOUR_ITEM_ACTIVITY on TBL_DM_TOUR_ITEM_ACTIVITY._id = " +
                "TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_TIAC " +
                " inner join TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM._id = TBL_DM_TOUR_ITEM_ACTIVITY.FK_TRTM " +
                " inner join TBL_DM_SALES_ASSIGNMENT on TBL_DM_SALES_ASSIGNMENT._id = " +
                "TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_SALES_ASSIGNMENT " +
                " inner join TBL_DM_DISTRIBUTION_ASSIGNMENT on TBL_DM_DISTRIBUTION_ASSIGNMENT._id =" +
                " TBL_DM_SALES_ASSIGNMENT.FK_DIST_ASSIGNMENT " +
                " where  TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_ORDER_ASSIGNMENT IS NULL AND "+
                distributionAssignmentStatusFilter + coldNonDefinitiveInvoiceSentFilter
                + " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_TOUR = " + tourId +
                (brokerId != -1L ?
                        " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = " + brokerId : "") +
                " and ID = " + itemId;

        // This half differs from the sales half only in the assignment table it joins and in which
        // foreign key must be null.
        String orderQuery = "select TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM._id as ID " +
                " from TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM " +
                " inner join TBL_DM_COLD_NON_DEFINITIVE_INVOICE on TBL_DM_COLD_NON_DEFINITIVE_INVOICE._id = " +
                "TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM.FK_COLD_NON_DEFINITIVE_INVOICE " +
                " inner join TBL_DM_TOUR_ITEM_ACTIVITY on TBL_DM_TOUR_ITEM_ACTIVITY._id = " +
                "TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_TIAC " +
                " inner join TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM._id = TBL_DM_TOUR_ITEM_ACTIVITY.FK_TRTM " +
                " inner join TBL_DM_ORDER_ASSIGNMENT on TBL_DM_ORDER_ASSIGNMENT._id = " +
                "TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_ORDER_ASSIGNMENT " +
                " inner join TBL_DM_DISTRIBUTION_ASSIGNMENT on TBL_DM_DISTRIBUTION_ASSIGNMENT._id =" +
                " TBL_DM_ORDER_ASSIGNMENT.FK_DIST_ASSIGNMENT " +
                " where  TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_SALES_ASSIGNMENT IS NULL AND "+
                distributionAssignmentStatusFilter + coldNonDefinitiveInvoiceSentFilter
                + " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_TOUR = " + tourId +
                (brokerId != -1L ?
                        " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = " + brokerId : "") +
                " and ID = " + itemId;
        // UNION ALL cannot produce a duplicate here, because the two halves never match the same
        // invoice.
        return salesQuery + " Union all " + orderQuery;
    }

    /**
     * Total delivered quantity of each container line on the tour's vehicle-repository deliveries,
     * with the delivery status filter applied. The product, unit and unit-info joins are LEFT
     * joins, so a container with no linked product still yields a row. That row has the container
     * id as PRODUCT_ID and null ratios. The broker test is on the container line.
     */
    public static String deliveredContainerTotalQuery(Long tourId) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        return "SELECT TOTAL_QUANTITY AS QUANTITY, "
                + "null as TRACKING_FACTOR_ID, (CASE WHEN TBL_DM_PRODUCT._id IS NULL THEN " +
                " TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER.FK_CONTAINER " +
                "ELSE TBL_DM_PRODUCT._id END) AS PRODUCT_ID, FK_MEUN AS MEUN_ID, " +
                " 'DELIVERED_CONTAINER_TOTAL_QUANTITY' AS QUERYTYPE, " +
                "TBL_DM_CONTAINER.NAME AS ProductName, TBL_DM_CONTAINER.CODE AS ProductCode, " +
                " DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " FROM TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER " +
                " INNER JOIN TBL_DM_VEHICLE_REPOSITORY_DELIVERY ON TBL_DM_VEHICLE_REPOSITORY_DELIVERY._id" +
                " = TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER.FK_VEHICLE_REPOSITORY_DELIVERY " +
                " INNER JOIN TBL_DM_CONTAINER ON TBL_DM_CONTAINER._ID = " +
                "TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER.FK_CONTAINER " +
                " LEFT JOIN TBL_DM_CONTAINER_PRODUCT ON " +
                "TBL_DM_CONTAINER_PRODUCT.FK_CONTAINER = TBL_DM_CONTAINER._ID " +
                " LEFT JOIN TBL_DM_PRODUCT ON TBL_DM_PRODUCT._id = TBL_DM_CONTAINER_PRODUCT.FK_PRODUCT " +
                " LEFT JOIN TBL_DM_MEASUREMENT_UNIT ON TBL_DM_MEASUREMENT_UNIT.SRV_PK " +
                "= TBL_DM_CONTAINER.UNIT_SRV_PK " +
                " LEFT JOIN TBL_DM_PRDT_MEUN_INF ON TBL_DM_PRDT_MEUN_INF.FK_PRDT " +
                "= TBL_DM_CONTAINER_PRODUCT.FK_PRODUCT " +
                " AND TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT = TBL_DM_MEASUREMENT_UNIT._ID " +
                " WHERE TBL_DM_VEHICLE_REPOSITORY_DELIVERY.FK_TOUR = "
                + tourId + vehicleRepositoryDeliveryStatusFilter() + (brokerId != -1L ?
                " and TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER.FK_MAIN_BROKER = " + brokerId : "");
    }

    /**
     * Planned product quantities: the amount rows of distribution products whose product-type
     * lookup CODE is 1, on assignments of the tour that pass the status filter. The unit-info join
     * matches both product and unit, so each row carries the ratios of the amount's own unit.
     * Container-bound products are always excluded, and this builder has no flag to include them.
     */
    public static String totalProductQuery(Long tourId) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        // select all is the SQL default that keeps duplicate rows; it behaves the same as a plain
        // select.
        return "select all QUANTITY, TBL_DM_DISTRIBUTION_PRODUCT.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID," +
                " TBL_DM_PRODUCT._id as PRODUCT_ID, FK_MEUN as MEUN_ID, 'TOTAL' as QUERYTYPE," +
                " TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode, " +
                "DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " from TBL_DM_DIST_PRDT_AMOUNT " +
                " inner join  TBL_DM_DISTRIBUTION_PRODUCT on FK_DIST_PRDT=TBL_DM_DISTRIBUTION_PRODUCT._id " +
                " inner join TBL_DM_PRODUCT on TBL_DM_DISTRIBUTION_PRODUCT.FK_PRODUCT = TBL_DM_PRODUCT._id" +
                " inner join TBL_DM_MEASUREMENT_UNIT on TBL_DM_MEASUREMENT_UNIT._id = FK_MEUN " +
                " inner join TBL_DM_PRDT_MEUN_INF on TBL_DM_PRDT_MEUN_INF.FK_PRDT = FK_PRODUCT and TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT = FK_MEUN " +
                " inner join TBL_DM_DISTRIBUTION_ASSIGNMENT on TBL_DM_DISTRIBUTION_ASSIGNMENT._id = FK_DIST_ASSIGNMENT " +
                " where "
                + distributionAssignmentStatusFilter +
                " and TBL_DM_DISTRIBUTION_PRODUCT.FK_LKP_PRODUCT_TYPE" +
                " = (select _id from TBL_GN_LOOKUP where TYPE = 'DISTRIBUTION_PRODUCT_TYPE" +
                "' and CODE = 1"
                + ") and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_TOUR = " + tourId +
                (brokerId != -1L ?
                        " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = " + brokerId : "")
                + productNotInContainerFilter;
    }

    /**
     * Planned container quantities from TBL_DM_DISTRIBUTION_CONTAINER, labelled CONTAINER_TOTAL.
     * Every join after the container is a LEFT join, but the WHERE tests
     * TBL_DM_DISTRIBUTION_ASSIGNMENT columns. A container row whose assignment is missing or fails
     * the status filter is therefore dropped. The delivered-side unions pass their
     * productWithcontainer flag as productNotNull.
     */
    private static String containerTotalQuery(Long tourId, boolean productNotNull) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        // When the container has no linked product, the CASE falls back to the container's own id,
        // so PRODUCT_ID can hold ids from either table. For example, container 12 with no product
        // link reports PRODUCT_ID 12. MEUN_ID is the unit found through the container's
        // UNIT_SRV_PK, not the product's unit.
        String query = "SELECT QUANTITY, null as TRACKING_FACTOR_ID," +
                "        (CASE WHEN TBL_DM_PRODUCT._id IS NULL THEN TBL_DM_CONTAINER._ID " +
                "ELSE TBL_DM_PRODUCT._id END) AS PRODUCT_ID," +
                "        TBL_DM_MEASUREMENT_UNIT._ID as MEUN_ID," +
                "        'CONTAINER_TOTAL' as QUERYTYPE," +
                "        TBL_DM_CONTAINER.NAME as ProductName," +
                "        TBL_DM_CONTAINER.CODE as ProductCode," +
                "        DISTINATION_RATIO," +
                "        SOURCE_RATIO," +
                "        TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER as MAIN_BROKER_ID" +
                " FROM TBL_DM_DISTRIBUTION_CONTAINER " +
                "INNER JOIN TBL_DM_CONTAINER ON " +
                "     TBL_DM_CONTAINER._ID = TBL_DM_DISTRIBUTION_CONTAINER.FK_CONTAINER " +
                "LEFT JOIN TBL_DM_CONTAINER_PRODUCT ON " +
                "      TBL_DM_CONTAINER_PRODUCT.FK_CONTAINER = TBL_DM_CONTAINER._ID " +
                "LEFT JOIN TBL_DM_PRODUCT ON " +
                "      TBL_DM_CONTAINER_PRODUCT.FK_PRODUCT = TBL_DM_PRODUCT._id " +
                "LEFT JOIN TBL_DM_MEASUREMENT_UNIT ON " +
                "     TBL_DM_MEASUREMENT_UNIT.SRV_PK = TBL_DM_CONTAINER.UNIT_SRV_PK " +
                "LEFT JOIN TBL_DM_PRDT_MEUN_INF ON " +
                "     TBL_DM_PRDT_MEUN_INF.FK_PRDT = FK_PRODUCT AND " +
                "      TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT = TBL_DM_MEASUREMENT_UNIT._ID " +
                "LEFT JOIN TBL_DM_DISTRIBUTION_ASSIGNMENT ON " +
                "     TBL_DM_DISTRIBUTION_ASSIGNMENT._id = FK_DIST_ASSIGNMENT " +
                "WHERE " + distributionAssignmentStatusFilter +
                "     AND " +
                "     TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_TOUR = " + tourId +
                (brokerId != -1L ?
                        " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = " + brokerId : "");
        // Added after the tour and broker conditions; any PRODUCT_ID test a caller appends comes
        // after this one.
        if (productNotNull)
            query += productNotNullFilter;
        return query;
    }

    /**
     * The waste share of vehicle-repository delivered amounts, read from WASTE_QUANTITY for plain
     * products under the delivery status filter. repoHealthyDeliveredQuery reads HEALTHY_QUANTITY
     * from the same amount rows, so the two builders split each row into two parts. The broker
     * test is on the delivery product row.
     */
    public static String repoUnhealthyDeliveredQuery(Long tourId) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        return "select WASTE_QUANTITY as QUANTITY, TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID," +
                " TBL_DM_PRODUCT._id as PRODUCT_ID, FK_MEUN as MEUN_ID, " +
                " 'REPO_UNHEALTHY_DELIVERED' as QUERYTYPE, TBL_DM_PRODUCT.NAME as ProductName, " +
                " TBL_DM_PRODUCT.CODE as ProductCode, DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " from TBL_DM_VHCL_RPSTRY_DLVRY_PRDT_AMOUNT " +
                " inner join TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT on" +
                " TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT._id = " +
                "TBL_DM_VHCL_RPSTRY_DLVRY_PRDT_AMOUNT.FK_VHCL_RPSTRY_DLVRY_PRDT " +
                " inner join TBL_DM_VEHICLE_REPOSITORY_DELIVERY on TBL_DM_VEHICLE_REPOSITORY_DELIVERY._id " +
                "= TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT.FK_VEHICLE_REPOSITORY_DELIVERY " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id = " +
                "TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT.FK_PRODUCT " +
                " inner join TBL_DM_MEASUREMENT_UNIT on TBL_DM_MEASUREMENT_UNIT._id =" +
                " TBL_DM_VHCL_RPSTRY_DLVRY_PRDT_AMOUNT.FK_MEUN " +
                " inner join TBL_DM_PRDT_MEUN_INF on TBL_DM_PRDT_MEUN_INF.FK_PRDT =" +
                " TBL_DM_PRODUCT._id " +
                " and TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT = TBL_DM_VHCL_RPSTRY_DLVRY_PRDT_AMOUNT.FK_MEUN " +
                " where TBL_DM_VEHICLE_REPOSITORY_DELIVERY.FK_TOUR = " + tourId
                + vehicleRepositoryDeliveryStatusFilter() +
                (brokerId != -1L ?
                        " and TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT.FK_MAIN_BROKER = " + brokerId : "")
                + productNotInContainerFilter;
    }

    /**
     * Waste lines (IS_WASTE = 1) on return invoices without a return permit, tied to the tour
     * through the invoice's activity and tour item; only plain products are included.
     * healthyReturnQuery reads the same kind of lines with IS_WASTE = 0. No distribution
     * assignment is joined, so the assignment status filter does not apply.
     */
    public static String unhealthyReturnQuery(Long tourId) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        return "select QUANTITY, TBL_DM_RETURN_INVOICE_ITEM.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID," +
                " TBL_DM_PRODUCT._id as PRODUCT_ID, TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT as MEUN_ID, " +
                " 'UNHEALTHY' as QUERYTYPE, TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode," +
                "DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_RETURN_INVOICE.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " from TBL_DM_RETURN_INVOICE_ITEM inner join TBL_DM_PRDT_MEUN_INF " +
                " on TBL_DM_PRDT_MEUN_INF._id = FK_PRDT_MEUN " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id = TBL_DM_PRDT_MEUN_INF.FK_PRDT " +
                " inner join TBL_DM_RETURN_INVOICE on TBL_DM_RETURN_INVOICE._id = " +
                "TBL_DM_RETURN_INVOICE_ITEM.FK_RETURN_INVOICE " +
                " inner join TBL_DM_TOUR_ITEM_ACTIVITY on TBL_DM_TOUR_ITEM_ACTIVITY._id = " +
                "TBL_DM_RETURN_INVOICE.FK_TIAC " +
                " inner join TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM._id = " +
                "TBL_DM_TOUR_ITEM_ACTIVITY.FK_TRTM " +
                " where TBL_DM_RETURN_INVOICE.FK_RETURN_PERMIT is null" +
                " and IS_WASTE = 1 and TBL_DM_TOUR_ITEM.FK_TOUR = " + tourId +
                (brokerId != -1L ?
                        " and TBL_DM_RETURN_INVOICE.FK_MAIN_BROKER = " + brokerId : "")
                + productNotInContainerFilter;
    }

    /**
     * Items of sales assignments whose own status lookup CODE is 1, on tour assignments that pass
     * the distribution status filter; only plain products are included. undeterminedOrderQuery
     * uses the same UNDETERMINED_SALE label, so QUERYTYPE cannot tell the two sources apart.
     */
    public static String undeterminedSalesQuery(Long tourId) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        return "select QUANTITY, TBL_DM_SALES_ASSIGNMENT_ITEM.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID, " +
                "TBL_DM_PRODUCT._id as PRODUCT_ID, FK_MEUN as MEUN_ID, 'UNDETERMINED_SALE' as QUERYTYPE, " +
                " TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode, DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER as MAIN_BROKER_ID" +
                "  from TBL_DM_SALES_ASSIGNMENT_ITEM " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id = FK_PRODUCT " +
                " inner join TBL_DM_PRDT_MEUN_INF on TBL_DM_PRDT_MEUN_INF.FK_PRDT = FK_PRODUCT " +
                " and TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT = FK_MEUN " +
                " inner join TBL_DM_SALES_ASSIGNMENT on TBL_DM_SALES_ASSIGNMENT._id = FK_SALES_ASSIGNMENT " +
                " inner join TBL_DM_DISTRIBUTION_ASSIGNMENT on FK_DIST_ASSIGNMENT = TBL_DM_DISTRIBUTION_ASSIGNMENT._id where FK_SALES_ASSIGNMENT in " +
                "(select _id from TBL_DM_SALES_ASSIGNMENT where FK_LKP_STATUS in " +
                " (select _id from TBL_GN_LOOKUP where TYPE = 'SALES_ASSIGNMENT_STATUS_TYPE'" +
                " and CODE = 1)) and " +
                distributionAssignmentStatusFilter + " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_TOUR = " + tourId +
                (brokerId != -1L ?
                        " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = " + brokerId : "")
                + productNotInContainerFilter;
    }

    /**
     * The order-assignment counterpart of undeterminedSalesQuery, with the same filters applied to
     * order assignments and their items.
     */
    public static String undeterminedOrderQuery(Long tourId) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        return "select QUANTITY, TBL_DM_ORDER_ASSIGNMENT_ITEM.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID, " +
                "TBL_DM_PRODUCT._id as PRODUCT_ID, FK_MEUN as MEUN_ID, 'UNDETERMINED_SALE' as QUERYTYPE, " +
                " TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode, DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER as MAIN_BROKER_ID" +
                "  from TBL_DM_ORDER_ASSIGNMENT_ITEM " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id = FK_PRODUCT " +
                " inner join TBL_DM_PRDT_MEUN_INF on TBL_DM_PRDT_MEUN_INF.FK_PRDT = FK_PRODUCT " +
                " and TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT = FK_MEUN " +
                " inner join TBL_DM_ORDER_ASSIGNMENT on TBL_DM_ORDER_ASSIGNMENT._id = FK_ORDER_ASSIGNMENT " +
                " inner join TBL_DM_DISTRIBUTION_ASSIGNMENT on FK_DIST_ASSIGNMENT = TBL_DM_DISTRIBUTION_ASSIGNMENT._id where FK_ORDER_ASSIGNMENT in " +
                "(select _id from TBL_DM_ORDER_ASSIGNMENT where FK_LKP_STATUS in " +
                " (select _id from TBL_GN_LOOKUP where TYPE = 'ORDER_ASSIGNMENT_STATUS_TYPE'" +
                " and CODE = 1)) and " +
                distributionAssignmentStatusFilter + " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_TOUR = " + tourId +
                (brokerId != -1L ?
                        " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = " + brokerId : "")
                + productNotInContainerFilter;
    }

    /**
     * Healthy lines (IS_WASTE = 0) on return invoices that have a return permit. The tour and
     * broker come from the distribution assignment behind the permit, and the assignment status
     * filter applies. The inner join on the permit requires FK_RETURN_PERMIT to be set, so
     * healthyReturnQuery, which requires it to be null, never counts the same invoice.
     */
    public static String healthyBasedQuery(Long tourId, boolean productWithContainer) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        String query = "select QUANTITY, TBL_DM_RETURN_INVOICE_ITEM.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID, TBL_DM_PRODUCT._id as PRODUCT_ID," +
                " TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT as MEUN_ID, " +
                " 'HEALTHY_BASED' as QUERYTYPE, TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode," +
                " DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " from TBL_DM_RETURN_INVOICE_ITEM" +
                " inner join TBL_DM_PRDT_MEUN_INF on TBL_DM_PRDT_MEUN_INF._id = FK_PRDT_MEUN " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id = TBL_DM_PRDT_MEUN_INF.FK_PRDT " +
                " inner join TBL_DM_RETURN_INVOICE on TBL_DM_RETURN_INVOICE._id = " +
                "TBL_DM_RETURN_INVOICE_ITEM.FK_RETURN_INVOICE " +
                " inner join TBL_DM_RETURN_PERMIT on TBL_DM_RETURN_PERMIT._id = " +
                "TBL_DM_RETURN_INVOICE.FK_RETURN_PERMIT " +
                " inner join TBL_DM_DISTRIBUTION_ASSIGNMENT on TBL_DM_DISTRIBUTION_ASSIGNMENT._id =" +
                " TBL_DM_RETURN_PERMIT.FK_DIST_ASSIGNMENT" +
                " where " +
                distributionAssignmentStatusFilter +
                " and IS_WASTE = 0 and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_TOUR = " + tourId
                + (brokerId != -1L ?
                " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = " + brokerId : "");

        // Each branch returns with the fragment at the end, so callers can keep appending AND
        // conditions.
        if (!productWithContainer) {
            return query + productNotInContainerFilter;
        } else {
            return query + productInContainerFilter;
        }
    }

    /**
     * The waste counterpart of healthyBasedQuery (IS_WASTE = 1), limited to plain products. It has
     * no container variant, and deliveredUnionQuery does not include it.
     */
    public static String unhealthyBasedQuery(Long tourId) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        return "select QUANTITY, TBL_DM_RETURN_INVOICE_ITEM.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID, TBL_DM_PRODUCT._id as PRODUCT_ID," +
                " TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT as MEUN_ID, " +
                " 'UNHEALTHY_BASED' as QUERYTYPE,TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode," +
                " DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " from TBL_DM_RETURN_INVOICE_ITEM inner join TBL_DM_PRDT_MEUN_INF " +
                " on TBL_DM_PRDT_MEUN_INF._id = FK_PRDT_MEUN " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id = TBL_DM_PRDT_MEUN_INF.FK_PRDT " +
                " inner join TBL_DM_RETURN_INVOICE on TBL_DM_RETURN_INVOICE._id = " +
                "TBL_DM_RETURN_INVOICE_ITEM.FK_RETURN_INVOICE " +
                " inner join TBL_DM_RETURN_PERMIT on TBL_DM_RETURN_PERMIT._id = " +
                "TBL_DM_RETURN_INVOICE.FK_RETURN_PERMIT " +
                " inner join TBL_DM_DISTRIBUTION_ASSIGNMENT on " +
                "TBL_DM_DISTRIBUTION_ASSIGNMENT._id=TBL_DM_RETURN_PERMIT.FK_DIST_ASSIGNMENT" +
                " where " +
                distributionAssignmentStatusFilter +
                " and IS_WASTE = 1 and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_TOUR = " + tourId +
                (brokerId != -1L ?
                        " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = " + brokerId : "")
                + productNotInContainerFilter;
    }

    /**
     * The delivered-side union for container-bound items, in twelve pieces. It combines planned
     * container totals; returned, permit-based, hot, cold non-definitive and replaced rows limited
     * to in-container products; vehicle-repository container rows; and container-document rows.
     * productWithcontainer reaches only containerTotalQuery and lanriMexItemQuery, where true
     * drops containers with no linked product. The other pieces always use their in-container
     * form.
     */
    public static String deliveredUnionQuery(Long tourId, boolean productWithcontainer) {
        return containerTotalQuery(tourId, productWithcontainer)
                + " Union all " + healthyReturnQuery(tourId, true)
                + " Union all " + healthyBasedQuery(tourId, true)
                + " Union all " + userDeliveredHotQuery(tourId, true)
                + " Union all " + userDeliveredColdNonDefinitiveQuery(tourId, true)
                + " Union all " + userDeliveredColdNonDefinitiveOrderQuery(tourId, true)
                + " Union all " + repoHealthyDeliveredContainerQuery(tourId)
                + " Union all " + deliveredContainerTotalQuery(tourId)
                + " Union all " + replacedReturnInvoiceItemQuery(tourId, true)
                + " Union all " + replacedReturnItemQuery(tourId, true)
                + " Union all " + lanriMexItemQuery(tourId, 1, productWithcontainer) //Delivered Containers
                + " Union all " + lanriMexItemQuery(tourId, 2, productWithcontainer); //Returned Delivery Containers
    }

    /**
     * The distribution-side union over plain products. All sixteen pieces use their
     * not-in-container form, so it never counts a container-bound product. A piece added here must
     * keep the ten-column order.
     */
    public static String distributionUnionQuery(Long tourId) {
        return totalProductQuery(tourId)
                + " Union all " + healthyReturnQuery(tourId, false)
                + " Union all " + unhealthyReturnQuery(tourId)
                + " Union all " + undeterminedSalesQuery(tourId)
                + " Union all " + undeterminedOrderQuery(tourId)
                + " Union all " + userDeliveredHotQuery(tourId, false)
                + " Union all " + userDeliveredColdDefinitiveQuery(tourId, false)
                + " Union all " + healthyBasedQuery(tourId, false)
                + " Union all " + unhealthyBasedQuery(tourId)
                + " Union all " + repoHealthyDeliveredQuery(tourId)
                + " Union all " + repoUnhealthyDeliveredQuery(tourId)
                + " Union all " + userDeliveredColdNonDefinitiveQuery(tourId, false)
                + " Union all " + userDeliveredColdNonDefinitiveOrderQuery(tourId, false)
                + " Union all " + coldDefinitiveNonDeterminedQuery(tourId, false)
                + " Union all " + replacedReturnInvoiceItemQuery(tourId, false)
                + " Union all " + replacedReturnItemQuery(tourId, false);
    }

    /**
     * The same twelve pieces as deliveredUnionQuery, with a PRODUCT_ID test after each one. The
     * test must follow every piece, because text after the last select would narrow only that
     * select. SQLite resolves the PRODUCT_ID alias in each WHERE from that select's own column
     * list. For example, productId 40 appends " and PRODUCT_ID=40" twelve times.
     */
    public static String productUnionQuery(Long tourId, Long productId, boolean productWithcontainer) {
        // A null productId becomes PRODUCT_ID=null, which matches no row.
        String filter = " and PRODUCT_ID=" + productId;
        return containerTotalQuery(tourId, productWithcontainer)+filter
                + " Union all " + healthyReturnQuery(tourId, true)+filter
                + " Union all " + healthyBasedQuery(tourId, true)+filter
                + " Union all " + userDeliveredHotQuery(tourId, true)+filter
                + " Union all " + userDeliveredColdNonDefinitiveQuery(tourId, true)+filter
                + " Union all " + userDeliveredColdNonDefinitiveOrderQuery(tourId, true)+filter
                + " Union all " + repoHealthyDeliveredContainerQuery(tourId)+filter
                + " Union all " + deliveredContainerTotalQuery(tourId)+filter
                + " Union all " + replacedReturnInvoiceItemQuery(tourId, true)+filter
                + " Union all " + replacedReturnItemQuery(tourId, true)+filter
                + " Union all " + lanriMexItemQuery(tourId, 1, productWithcontainer) //Delivered Containers
                +filter
                + " Union all " + lanriMexItemQuery(tourId, 2, productWithcontainer) //Returned Delivery Containers
                +filter;
    }


    /**
     * The delivered-side union narrowed to a list of product ids. The container totals and
     * container documents always run with the not-null product test here, whereas
     * productUnionQuery takes it as a flag. For example, ids [3, 7] give " and PRODUCT_ID in ( 3,7
     * )" after each piece.
     */
    public static String productsUnionQuery(Long tourId, List<Long> productsId) {
        String filter = " and PRODUCT_ID in ( " + TextUtils.join(",", productsId) + " )";
        return containerTotalQuery(tourId, true)+filter
                + " Union all " + healthyReturnQuery(tourId, true)+filter
                + " Union all " + healthyBasedQuery(tourId, true)+filter
                + " Union all " + userDeliveredHotQuery(tourId, true)+filter
                + " Union all " + userDeliveredColdNonDefinitiveQuery(tourId, true)+filter
                + " Union all " + userDeliveredColdNonDefinitiveOrderQuery(tourId, true)+filter
                + " Union all " + repoHealthyDeliveredContainerQuery(tourId)+filter
                + " Union all " + deliveredContainerTotalQuery(tourId)+filter
                + " Union all " + replacedReturnInvoiceItemQuery(tourId, true)+filter
                + " Union all " + replacedReturnItemQuery(tourId, true)+filter
                + " Union all " + lanriMexItemQuery(tourId, 1, true) //Delivered Containers
                + filter
                + " Union all " + lanriMexItemQuery(tourId, 2, true)
                +filter;
    }

    /**
     * The distribution-side union for one product and, optionally, one tracking factor. With tfId
     * null, only PRODUCT_ID is tested; with tfId 5, each piece also needs TRACKING_FACTOR_ID = 5.
     * None of these sixteen pieces selects a null literal as TRACKING_FACTOR_ID, so the extra test
     * can match rows in all of them.
     */
    public static String productTrackingUnionQuery(Long tourId, Long productId, Long tfId) {
        String filter = " and PRODUCT_ID = " + productId ;
        if (tfId != null)
            filter += " and TRACKING_FACTOR_ID = " + tfId;
        return totalProductQuery(tourId)+filter
                + " Union all " + healthyReturnQuery(tourId, false)+filter
                + " Union all " + unhealthyReturnQuery(tourId)+filter
                + " Union all " + undeterminedSalesQuery(tourId)+filter
                + " Union all " + undeterminedOrderQuery(tourId)+filter
                + " Union all " + userDeliveredHotQuery(tourId, false)+filter
                + " Union all " + userDeliveredColdDefinitiveQuery(tourId, false)+filter
                + " Union all " + healthyBasedQuery(tourId, false)+filter
                + " Union all " + unhealthyBasedQuery(tourId)+filter
                + " Union all " + repoHealthyDeliveredQuery(tourId)+filter
                + " Union all " + repoUnhealthyDeliveredQuery(tourId)+filter
                + " Union all " + userDeliveredColdNonDefinitiveQuery(tourId, false)+filter
                + " Union all " + userDeliveredColdNonDefinitiveOrderQuery(tourId, false)+filter
                + " Union all " + coldDefinitiveNonDeterminedQuery(tourId, false)+filter
                + " Union all " + replacedReturnInvoiceItemQuery(tourId, false) +filter
                + " Union all " + replacedReturnItemQuery(tourId, false)+filter;
    }

    /**
     * The distribution-side union over a list of product ids, using the same sixteen pieces and an
     * IN filter built as in productsUnionQuery.
     */
    public static String productsDistributionUnionQuery(Long tourId, List<Long> ids) {
        String filter = " and PRODUCT_ID in ( " + TextUtils.join(",", ids) + " )";
        return totalProductQuery(tourId)+filter
                + " Union all " + healthyReturnQuery(tourId, false)+filter
                + " Union all " + unhealthyReturnQuery(tourId)+filter
                + " Union all " + undeterminedSalesQuery(tourId)+filter
                + " Union all " + undeterminedOrderQuery(tourId)+filter
                + " Union all " + userDeliveredHotQuery(tourId, false)+filter
                + " Union all " + userDeliveredColdDefinitiveQuery(tourId, false)+filter
                + " Union all " + healthyBasedQuery(tourId, false)+filter
                + " Union all " + unhealthyBasedQuery(tourId)+filter
                + " Union all " + repoHealthyDeliveredQuery(tourId)+filter
                + " Union all " + repoUnhealthyDeliveredQuery(tourId)+filter
                + " Union all " + userDeliveredColdNonDefinitiveQuery(tourId, false)+filter
                + " Union all " + userDeliveredColdNonDefinitiveOrderQuery(tourId, false)+filter
                + " Union all " + coldDefinitiveNonDeterminedQuery(tourId, false)+filter
                + " Union all " + replacedReturnInvoiceItemQuery(tourId, false) +filter
                + " Union all " + replacedReturnItemQuery(tourId, false)+filter;
    }

    // type 1 selects delivery docs, type 2 returned delivery docs
    private static String lanriMexItemQuery(@NonNull Long tourId, int type, boolean productWithContainer) {
        // Container-document rows: quantities of container lines on documents tied to the tour
        // through their activity and tour item. The joins after the container are LEFT joins, but
        // the WHERE tests tour-item and document columns. Lines without a document, activity or
        // tour item on this tour are therefore dropped. The broker test is on the document.
        long brokerId = SessionManager.getInstance().getBrokerId();
        String query = "SELECT TBL_DM_CONTAINER_DOC_ITEM.QUANTITY, null as TRACKING_FACTOR_ID," +
                " (CASE WHEN TBL_DM_PRODUCT._id IS NULL THEN TBL_DM_CONTAINER._ID ELSE TBL_DM_PRODUCT._id END) AS PRODUCT_ID," +
                " TBL_DM_MEASUREMENT_UNIT._ID AS MEUN_ID, ";
        // Only the QUERYTYPE label depends on type here; the second switch adds the matching
        // document-kind test. The union builders call this with 1 and 2 only.
        switch (type) {
            case 1: {
                // String.concat returns a new string, so the result has to be assigned back to
                // query.
                query = query.concat("'DELIVERY_CONTAINER' AS QUERYTYPE, ");
                break;
            }
            case 2: {
                query = query.concat("'RETURNED_DELIVERY_CONTAINER' AS QUERYTYPE, ");
                break;
            }
        }

        // The unit-info join matches on product only, not on unit. A product with several
        // unit-info rows therefore produces several candidate rows, and the ratio test in the
        // WHERE decides which of them survive.
        query += "TBL_DM_CONTAINER.NAME AS ProductName, TBL_DM_CONTAINER.CODE AS ProductCode," +
                " DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_CONTAINER_DOC.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                "FROM TBL_DM_CONTAINER_DOC_ITEM INNER JOIN TBL_DM_CONTAINER ON " +
                "     TBL_DM_CONTAINER._ID = TBL_DM_CONTAINER_DOC_ITEM.FK_CONTAINER " +
                "LEFT JOIN TBL_DM_CONTAINER_PRODUCT ON TBL_DM_CONTAINER_PRODUCT.FK_CONTAINER " +
                "= TBL_DM_CONTAINER._id LEFT JOIN TBL_DM_MEASUREMENT_UNIT ON " +
                "     TBL_DM_MEASUREMENT_UNIT.SRV_PK = TBL_DM_CONTAINER.UNIT_SRV_PK " +
                "LEFT JOIN TBL_DM_PRODUCT ON TBL_DM_PRODUCT._id = TBL_DM_CONTAINER_PRODUCT.FK_PRODUCT " +
                "LEFT JOIN TBL_DM_PRDT_MEUN_INF ON TBL_DM_PRDT_MEUN_INF.FK_PRDT = TBL_DM_CONTAINER_PRODUCT.FK_PRODUCT " +
                "LEFT JOIN TBL_DM_CONTAINER_DOC ON TBL_DM_CONTAINER_DOC._id = TBL_DM_CONTAINER_DOC_ITEM.FK_CONTAINER_DOC " +
                "LEFT JOIN TBL_DM_TOUR_ITEM_ACTIVITY ON TBL_DM_TOUR_ITEM_ACTIVITY._id = TBL_DM_CONTAINER_DOC.FK_TIAC " +
                "LEFT JOIN TBL_DM_TOUR_ITEM ON TBL_DM_TOUR_ITEM._id = TBL_DM_TOUR_ITEM_ACTIVITY.FK_TRTM ";

        // The CASE keeps a row when both ratios are present and each equals 1, or when both are
        // null, meaning no unit-info row matched. For example, 1 and 1 pass, 12 and 1 fail, and
        // null and null pass. A null with a 1 fails, because the ELSE branch requires both to be
        // null.
        String filter = "WHERE TBL_DM_TOUR_ITEM.FK_TOUR = " + tourId +
                (brokerId != -1L ?
                        " and TBL_DM_CONTAINER_DOC.FK_MAIN_BROKER = " + brokerId : "") +
                " AND (CASE WHEN DISTINATION_RATIO IS NOT NULL AND SOURCE_RATIO IS NOT NULL THEN DISTINATION_RATIO = 1 AND SOURCE_RATIO = 1 " +
                "ELSE DISTINATION_RATIO IS NULL AND SOURCE_RATIO IS NULL END) ";
        // The filter begins with WHERE, so it must come after all the joins. Each type tests its
        // own flag for 1, so a document flagged as both delivery and return is counted under both
        // types.
        switch (type) {
            case 1: {
                filter = filter.concat(" AND TBL_DM_CONTAINER_DOC.IS_DELIVERY_DOC = 1");
                break;
            }
            case 2: {
                filter = filter.concat(" AND TBL_DM_CONTAINER_DOC.IS_RETURN_DOC = 1");
                break;
            }
        }
        // This is the same fragment containerTotalQuery uses. With the flag false, containers
        // without products stay in the result, with the container id as PRODUCT_ID.
        if (productWithContainer) {
            filter = filter.concat(productNotNullFilter);
        }
        // The WHERE text goes last, so conditions that callers append, such as PRODUCT_ID, extend
        // it.
        query = query.concat(filter);
        return query;
    }

    /**
     * Starts with and, so callers place it after the FK_TOUR condition. It keeps deliveries whose
     * status lookup of the sending type has CODE 1. All four vehicle-repository builders use it,
     * so their totals always cover the same deliveries.
     */
    private static String vehicleRepositoryDeliveryStatusFilter() {
        return " and TBL_DM_VEHICLE_REPOSITORY_DELIVERY.FK_LKP_STATUS " +
                "in (select _id  from TBL_GN_LOOKUP where TYPE='" +
                "SENDING_VEHICLE_REPOSITORY_DELIVERY_TYPE' and CODE =1)";
    }

    /**
     * Container lines of the same deliveries as deliveredContainerTotalQuery, but reading AMOUNT
     * instead of TOTAL_QUANTITY. It is labelled REPO_HEALTHY_DELIVERED, the same label
     * repoHealthyDeliveredQuery gives its product rows. No container-membership test is added, so
     * containers without products appear with the container id as PRODUCT_ID.
     */
    public static String repoHealthyDeliveredContainerQuery(Long tourId) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        return "SELECT AMOUNT AS QUANTITY, " +
                "null as TRACKING_FACTOR_ID, (CASE WHEN TBL_DM_PRODUCT._id IS NULL THEN " +
                " TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER.FK_CONTAINER " +
                "ELSE TBL_DM_PRODUCT._id END) AS PRODUCT_ID, FK_MEUN AS MEUN_ID, " +
                " 'REPO_HEALTHY_DELIVERED' AS QUERYTYPE, TBL_DM_CONTAINER.NAME AS ProductName," +
                " TBL_DM_CONTAINER.CODE AS ProductCode,  DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " FROM TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER " +
                " INNER JOIN TBL_DM_VEHICLE_REPOSITORY_DELIVERY" +
                " ON TBL_DM_VEHICLE_REPOSITORY_DELIVERY._id = " +
                "TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER.FK_VEHICLE_REPOSITORY_DELIVERY " +
                " INNER JOIN TBL_DM_CONTAINER ON TBL_DM_CONTAINER._ID " +
                "= TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER.FK_CONTAINER " +
                " LEFT JOIN TBL_DM_CONTAINER_PRODUCT ON TBL_DM_CONTAINER_PRODUCT.FK_CONTAINER " +
                "= TBL_DM_CONTAINER._ID " +
                " LEFT JOIN TBL_DM_PRODUCT ON TBL_DM_PRODUCT._id = TBL_DM_CONTAINER_PRODUCT.FK_PRODUCT " +
                " LEFT JOIN TBL_DM_MEASUREMENT_UNIT ON TBL_DM_MEASUREMENT_UNIT.SRV_PK =" +
                " TBL_DM_CONTAINER.UNIT_SRV_PK " +
                " LEFT JOIN TBL_DM_PRDT_MEUN_INF ON TBL_DM_PRDT_MEUN_INF.FK_PRDT = " +
                "TBL_DM_CONTAINER_PRODUCT.FK_PRODUCT " +
                " AND TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT = TBL_DM_MEASUREMENT_UNIT._ID " +
                " WHERE TBL_DM_VEHICLE_REPOSITORY_DELIVERY.FK_TOUR = " + tourId + vehicleRepositoryDeliveryStatusFilter() +
                (brokerId != -1L ?
                        " and TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER.FK_MAIN_BROKER = " + brokerId : "");
    }

    /**
     * The healthy share of vehicle-repository amounts for plain products. It pairs with
     * repoUnhealthyDeliveredQuery on the same amount rows, and its unit-info join matches product
     * and unit, so the ratios belong to the amount's unit.
     */
    public static String repoHealthyDeliveredQuery(Long tourId) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        return "select HEALTHY_QUANTITY as QUANTITY, TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID," +
                " TBL_DM_PRODUCT._id as PRODUCT_ID, FK_MEUN as MEUN_ID, 'REPO_HEALTHY_DELIVERED' as QUERYTYPE, " +
                " TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode, DISTINATION_RATIO, SOURCE_RATIO," +
                " TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " from TBL_DM_VHCL_RPSTRY_DLVRY_PRDT_AMOUNT " +
                " inner join TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT on" +
                " TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT._id = " +
                "TBL_DM_VHCL_RPSTRY_DLVRY_PRDT_AMOUNT.FK_VHCL_RPSTRY_DLVRY_PRDT " +
                " inner join TBL_DM_VEHICLE_REPOSITORY_DELIVERY on TBL_DM_VEHICLE_REPOSITORY_DELIVERY._id =" +
                " TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT.FK_VEHICLE_REPOSITORY_DELIVERY " +
                " inner join TBL_DM_PRODUCT on " +
                "TBL_DM_PRODUCT._id = TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT.FK_PRODUCT " +
                " inner join TBL_DM_MEASUREMENT_UNIT on TBL_DM_MEASUREMENT_UNIT._id = " +
                "TBL_DM_VHCL_RPSTRY_DLVRY_PRDT_AMOUNT.FK_MEUN " +
                " inner join TBL_DM_PRDT_MEUN_INF on TBL_DM_PRDT_MEUN_INF.FK_PRDT = TBL_DM_PRODUCT._id " +
                " and TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT = FK_MEUN " +
                " where TBL_DM_VEHICLE_REPOSITORY_DELIVERY.FK_TOUR = " + tourId
                + vehicleRepositoryDeliveryStatusFilter() + (brokerId != -1L ?
                " and TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT.FK_MAIN_BROKER = " + brokerId : "")
                + productNotInContainerFilter;
    }

    /**
     * Healthy lines on return invoices with no return permit, reached through the invoice's
     * activity and tour item. Because the permit must be null, these invoices never overlap with
     * those in healthyBasedQuery. No distribution assignment is joined, so the assignment status
     * filter does not apply.
     */
    public static String healthyReturnQuery(Long tourId, boolean productWithContainer) {
        long brokerId = SessionManager.getInstance().getBrokerId();

        String query = "select QUANTITY, TBL_DM_RETURN_INVOICE_ITEM.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID, " +
                "TBL_DM_PRODUCT._id as PRODUCT_ID, TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT as MEUN_ID, " +
                " 'HEALTHY' as QUERYTYPE, TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode," +
                " DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_RETURN_INVOICE.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " from TBL_DM_RETURN_INVOICE_ITEM inner join TBL_DM_PRDT_MEUN_INF" +
                " on TBL_DM_PRDT_MEUN_INF._id = FK_PRDT_MEUN " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id = TBL_DM_PRDT_MEUN_INF.FK_PRDT " +
                " inner join TBL_DM_RETURN_INVOICE on TBL_DM_RETURN_INVOICE._id = " +
                "TBL_DM_RETURN_INVOICE_ITEM.FK_RETURN_INVOICE " +
                " inner join TBL_DM_TOUR_ITEM_ACTIVITY on TBL_DM_TOUR_ITEM_ACTIVITY._id = " +
                "TBL_DM_RETURN_INVOICE.FK_TIAC " +
                " inner join TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM._id = " +
                "TBL_DM_TOUR_ITEM_ACTIVITY.FK_TRTM " +
                " where TBL_DM_RETURN_INVOICE.FK_RETURN_PERMIT is null " +
                " and IS_WASTE = 0 and TBL_DM_TOUR_ITEM.FK_TOUR = "
                + tourId + (brokerId != -1L ?
                " and TBL_DM_RETURN_INVOICE.FK_MAIN_BROKER = " + brokerId : "");
        if (!productWithContainer)
            query += productNotInContainerFilter;
        else {
            query += productInContainerFilter;
        }
        return query;
    }

    /**
     * Hot sales invoice items on the tour, reached through activity and tour item. No status
     * filter and no distribution assignment are involved, so every hot invoice on the tour counts,
     * subject only to the broker test on the invoice.
     */
    public static String userDeliveredHotQuery(Long tourId, boolean productWithcontainer) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        String query = "select QUANTITY, TBL_DM_HOT_SALES_INVOICE_ITEM.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID," +
                " TBL_DM_PRODUCT._id as PRODUCT_ID, FK_MEASUREMENT as MEUN_ID, " +
                "'USER_DELIVERED_HOT' as QUERYTYPE, " +
                " TBL_DM_PRODUCT.NAME as ProductName," +
                " TBL_DM_PRODUCT.CODE as ProductCode, DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_HOT_SALES_INVOICE.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " from TBL_DM_HOT_SALES_INVOICE_ITEM" +
                " inner join TBL_DM_PRDT_MEUN_INF on TBL_DM_PRDT_MEUN_INF._id = FK_PRDT_MEUN " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id = FK_PRDT " +
                " inner join TBL_DM_MEASUREMENT_UNIT on TBL_DM_MEASUREMENT_UNIT._id = TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT " +
                " inner join TBL_DM_HOT_SALES_INVOICE on TBL_DM_HOT_SALES_INVOICE._id = FK_HSI_INVOICE " +
                " inner join TBL_DM_TOUR_ITEM_ACTIVITY on TBL_DM_TOUR_ITEM_ACTIVITY._id = FK_TIAC " +
                " inner join TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM._id = TBL_DM_TOUR_ITEM_ACTIVITY.FK_TRTM " +
                " where TBL_DM_TOUR_ITEM.FK_TOUR = " + tourId +
                (brokerId != -1L ? " and TBL_DM_HOT_SALES_INVOICE.FK_MAIN_BROKER = " + brokerId : "");
        if (!productWithcontainer) {
            query += productNotInContainerFilter;
        } else {
            query += productInContainerFilter;
        }
        return query;
    }

    /**
     * Cold definitive invoice items whose invoice status CODE is 1, with the tour and broker taken
     * from the invoice's distribution assignment. The TBL_DM_TOUR_ITEM join via FK_TOUR_ITEM only
     * requires that tour item to exist, since the tour test uses the assignment.
     */
    public static String coldDefinitiveNonDeterminedQuery(Long tourId, boolean productWithcontainer) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        String query = "select QUANTITY, TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID, TBL_DM_PRODUCT._id as PRODUCT_ID, " +
                "FK_MEASUREMENT as MEUN_ID, " +
                " 'COLD_DEFINITIVE_NON_DETERMINED' as QUERYTYPE, " +
                " TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode, DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER as MAIN_BROKER_ID" +
                "  from TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM " +
                " inner join TBL_DM_PRDT_MEUN_INF on TBL_DM_PRDT_MEUN_INF._id = FK_PRDT_MEUN " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id = FK_PRODUCT " +
                " inner join TBL_DM_MEASUREMENT_UNIT on TBL_DM_MEASUREMENT_UNIT._id =" +
                " TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT " +
                " inner join TBL_DM_COLD_DEFINITIVE_INVOICE " +
                "on TBL_DM_COLD_DEFINITIVE_INVOICE._id = FK_COLD_DEFINITIVE_INVOICE " +
                " inner join TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM._id = " +
                "TBL_DM_COLD_DEFINITIVE_INVOICE.FK_TOUR_ITEM " +
                " inner join TBL_DM_DISTRIBUTION_ASSIGNMENT on " +
                "TBL_DM_DISTRIBUTION_ASSIGNMENT._id = " +
                " TBL_DM_COLD_DEFINITIVE_INVOICE.FK_DIST_ASSIGNMENT " +
                " where "
                + distributionAssignmentStatusFilter +
                coldDefinitiveInvoiceStatusFilter +
                " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_TOUR = " + tourId
                + (brokerId != -1L ?
                " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = " + brokerId : "");

        if (!productWithcontainer)
            query += productNotInContainerFilter;
        else {
            query += productInContainerFilter;
        }
        return query;
    }

    /**
     * Uses the same joins as coldDefinitiveNonDeterminedQuery but admits status CODE 2 or 4, so an
     * invoice lands in at most one of the two builders.
     */
    public static String userDeliveredColdDefinitiveQuery(Long tourId, boolean productWithcontainer) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        String query = "select QUANTITY, TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID, TBL_DM_PRODUCT._id as PRODUCT_ID," +
                "FK_MEASUREMENT as MEUN_ID, " +
                " 'USER_DELIVERED_COLD_DEFINITIVE' as QUERYTYPE, " +
                " TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode, DISTINATION_RATIO, SOURCE_RATIO, " +
                "TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER as MAIN_BROKER_ID" +
                "  from TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM " +
                " inner join TBL_DM_PRDT_MEUN_INF on TBL_DM_PRDT_MEUN_INF._id = FK_PRDT_MEUN " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id = FK_PRODUCT " +
                " inner join TBL_DM_MEASUREMENT_UNIT on TBL_DM_MEASUREMENT_UNIT._id =" +
                " TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT " +
                " inner join TBL_DM_COLD_DEFINITIVE_INVOICE on TBL_DM_COLD_DEFINITIVE_INVOICE._id " +
                "= FK_COLD_DEFINITIVE_INVOICE " +
                " inner join TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM._id = TBL_DM_COLD_DEFINITIVE_INVOICE.FK_TOUR_ITEM " +
                " inner join TBL_DM_DISTRIBUTION_ASSIGNMENT on TBL_DM_DISTRIBUTION_ASSIGNMENT._id = " +
                " TBL_DM_COLD_DEFINITIVE_INVOICE.FK_DIST_ASSIGNMENT" +
                "  where "
                + distributionAssignmentStatusFilter +
                coldDefinitiveInvoiceSentFilter +
                " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_TOUR = " + tourId
                + (brokerId != -1L ?
                " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = " + brokerId : "");

        if (!productWithcontainer) {
            query += productNotInContainerFilter;
        } else {
            query += productInContainerFilter;
        }
        return query;
    }

    /**
     * Matches unit-info rows whose FK_PRDT is one of the given ids, joined to the unit referenced
     * by a container's UNIT_SRV_PK. GROUP BY FK_PRDT leaves one row per matched id. SQLite fills
     * the other columns from one row of each group, and which row is not fixed. For example, ids
     * {5, 9} give "FK_PRDT IN ( 5,9) "; an id with no unit-info row yields nothing.
     */
    public static String containerMeasurementUnitsQuery(Set<Long> containerIds) {
        return "SELECT tUnit.*, DISTINATION_RATIO, SOURCE_RATIO, FK_PRDT FROM TBL_DM_CONTAINER " +
                "INNER JOIN TBL_DM_MEASUREMENT_UNIT tUnit  " +
                " ON tUnit.SRV_PK = UNIT_SRV_PK " +
                "INNER JOIN TBL_DM_PRDT_MEUN_INF  " +
                " ON tUnit._ID = FK_MEASUREMENT " +
                "WHERE FK_PRDT IN ( " + TextUtils.join(",", containerIds) + ") " +
                "GROUP BY FK_PRDT ";
    }

    /**
     * Pairs each requested container id with the NAME and _ID of the unit whose SRV_PK equals the
     * container's UNIT_SRV_PK. CONTAINER_ID lets callers map names back to containers. A container
     * whose UNIT_SRV_PK matches no unit is absent from the result.
     */
    public static String containerUnitNamesQuery(Set<Long> containerIds) {
        return "SELECT tUnit.NAME, tUnit._ID, TBL_DM_CONTAINER._id AS CONTAINER_ID FROM TBL_DM_CONTAINER " +
                "INNER JOIN TBL_DM_MEASUREMENT_UNIT tUnit  " +
                " ON tUnit.SRV_PK = UNIT_SRV_PK " +
                "WHERE TBL_DM_CONTAINER._ID IN ( " + TextUtils.join(",", containerIds) + " ) ";
    }

    /**
     * Chooses a unit query by MENUType. defaultMENU gives the IS_MAIN = 1 units. maxMENU and
     * minMENU give the unit-info row with the largest or smallest DISTINATION_RATIO/SOURCE_RATIO
     * per product, and maxMinMENU gives both. The comparisons are case-sensitive. Any other value
     * returns the empty string, and a null MENUType throws NullPointerException from equals.
     */
    public static String productMeasurementUnitsQuery(Set<Long> productIds, String MENUType) {
        String productsIdString = TextUtils.join(",", productIds);
        String query = "";
        if (MENUType.equals("defaultMENU")) {
            query = "SELECT tUnit.*, DISTINATION_RATIO, SOURCE_RATIO, FK_PRDT " +
                    " from TBL_DM_PRDT_MEUN_INF " +
                    " inner join TBL_DM_MEASUREMENT_UNIT tUnit on tUnit._id = FK_MEASUREMENT " +
                    " where FK_PRDT in(" + productsIdString + ") and IS_MAIN = 1";
        } else if (MENUType.equals("maxMENU")) {
            // T2 groups the whole table by FK_PRDT before the product filter applies. With a
            // single MAX aggregate, SQLite takes the bare _id from the row that holds the maximum.
            // For ratios 12/1 and 1/1 on one product, the 12/1 row is chosen. If both ratio
            // columns hold integers, SQLite divides them as integers, so 3/2 compares as 1.
            query = "SELECT tUnit.*, DISTINATION_RATIO, SOURCE_RATIO, FK_PRDT " +
                    " from (TBL_DM_PRDT_MEUN_INF T1 " +
                    " inner join (select _id, MAX(DISTINATION_RATIO/SOURCE_RATIO) from TBL_DM_PRDT_MEUN_INF GROUP BY FK_PRDT) T2 on T2._id = T1._id) " +
                    " inner join TBL_DM_MEASUREMENT_UNIT tUnit on tUnit._id = FK_MEASUREMENT " +
                    " where FK_PRDT in(" + productsIdString + ") ";
        } else if (MENUType.equals("minMENU")) {
            // The MIN version of the previous branch; for the same ratios 12/1 and 1/1 it picks
            // the 1/1 row.
            query = "SELECT tUnit.*, DISTINATION_RATIO, SOURCE_RATIO, FK_PRDT " +
                    " from (TBL_DM_PRDT_MEUN_INF T1 " +
                    " inner join (select _id, MIN(DISTINATION_RATIO/SOURCE_RATIO) from TBL_DM_PRDT_MEUN_INF GROUP BY FK_PRDT) T2 on T2._id = T1._id) " +
                    " inner join TBL_DM_MEASUREMENT_UNIT tUnit on tUnit._id = FK_MEASUREMENT" +
                    " where FK_PRDT in(" + productsIdString + ")";
        } else if (MENUType.equals("maxMinMENU")) {
            // The inner select keeps one row per product-unit pair; the outer GROUP BY then takes
            // the max-ratio row in the first half and the min-ratio row in the second. UNION, not
            // UNION ALL, drops the duplicate when both halves pick the same row. A product with a
            // single unit therefore returns one row, and one with ratios 12/1 and 1/1 returns two.
            query = "SELECT tUnit.*, DISTINATION_RATIO, SOURCE_RATIO, FK_PRDT " +
                    " from (TBL_DM_PRDT_MEUN_INF T1 " +
                    " inner join (select _id, IS_MAIN, PRDT, MEASUREMENT, MAX(DISTINATION_RATIO/SOURCE_RATIO) from ( " +
                    " select _id, IS_MAIN, FK_PRDT PRDT, FK_MEASUREMENT MEASUREMENT, DISTINATION_RATIO, SOURCE_RATIO from " +
                    " TBL_DM_PRDT_MEUN_INF GROUP BY FK_PRDT, FK_MEASUREMENT order by IS_MAIN DESC) " +
                    " GROUP BY PRDT) T2 on T2._id = T1._id) " +
                    " inner join TBL_DM_MEASUREMENT_UNIT tUnit on tUnit._id = FK_MEASUREMENT " +
                    " where FK_PRDT in(" + productsIdString + ") " +
                    " UNION " +
                    " SELECT tUnit.*, DISTINATION_RATIO, SOURCE_RATIO, FK_PRDT " +
                    " from (TBL_DM_PRDT_MEUN_INF T1 " +
                    " inner join (select _id, IS_MAIN, PRDT, MEASUREMENT, MIN(DISTINATION_RATIO/SOURCE_RATIO) from (" +
                    " select _id, IS_MAIN, FK_PRDT PRDT, FK_MEASUREMENT MEASUREMENT, DISTINATION_RATIO, SOURCE_RATIO from " +
                    " TBL_DM_PRDT_MEUN_INF GROUP BY FK_PRDT,FK_MEASUREMENT order by IS_MAIN DESC) " +
                    " GROUP BY PRDT) T2 on T2._id = T1._id) " +
                    " inner join TBL_DM_MEASUREMENT_UNIT tUnit on tUnit._id = FK_MEASUREMENT " +
                    " where FK_PRDT in(" + productsIdString + ")";

        }
        return query;
    }

    /**
     * The single-product form of productMeasurementUnitsQuery, with the same MENUType choices and
     * the same empty-string result for an unknown type. A null productId becomes FK_PRDT = null,
     * which matches no rows.
     */
    public static String productMeasurementUnitQuery(Long productId, String MENUType) {
        String query = "";
        if (MENUType.equals("defaultMENU")) {
            query = "SELECT tUnit.*, DISTINATION_RATIO, SOURCE_RATIO, FK_PRDT " +
                    " from TBL_DM_PRDT_MEUN_INF " +
                    " inner join TBL_DM_MEASUREMENT_UNIT tUnit on tUnit._id = FK_MEASUREMENT " +
                    " where FK_PRDT = " + productId + " and IS_MAIN = 1";
        } else if (MENUType.equals("maxMENU")) {
            query = "SELECT tUnit.*, DISTINATION_RATIO, SOURCE_RATIO, FK_PRDT " +
                    " from (TBL_DM_PRDT_MEUN_INF T1 " +
                    " inner join (select _id, MAX(DISTINATION_RATIO/SOURCE_RATIO) from TBL_DM_PRDT_MEUN_INF GROUP BY FK_PRDT) T2 on T2._id = T1._id) " +
                    " inner join TBL_DM_MEASUREMENT_UNIT tUnit on tUnit._id = FK_MEASUREMENT " +
                    " where FK_PRDT = " + productId;
        } else if (MENUType.equals("minMENU")) {
            query = "SELECT tUnit.*, DISTINATION_RATIO, SOURCE_RATIO, FK_PRDT " +
                    " from (TBL_DM_PRDT_MEUN_INF T1 " +
                    " inner join (select _id, MIN(DISTINATION_RATIO/SOURCE_RATIO) from TBL_DM_PRDT_MEUN_INF GROUP BY FK_PRDT) T2 on T2._id = T1._id) " +
                    " inner join TBL_DM_MEASUREMENT_UNIT tUnit on tUnit._id = FK_MEASUREMENT" +
                    " where FK_PRDT = " + productId;
        } else if (MENUType.equals("maxMinMENU")) {
            query = "SELECT tUnit.*, DISTINATION_RATIO, SOURCE_RATIO, FK_PRDT " +
                    " from (TBL_DM_PRDT_MEUN_INF T1 " +
                    " inner join (select _id, IS_MAIN, PRDT, MEASUREMENT, MAX(DISTINATION_RATIO/SOURCE_RATIO) from ( " +
                    " select _id, IS_MAIN, FK_PRDT PRDT, FK_MEASUREMENT MEASUREMENT, DISTINATION_RATIO, SOURCE_RATIO from " +
                    " TBL_DM_PRDT_MEUN_INF GROUP BY FK_PRDT, FK_MEASUREMENT order by IS_MAIN DESC) " +
                    " GROUP BY PRDT) T2 on T2._id = T1._id) " +
                    " inner join TBL_DM_MEASUREMENT_UNIT tUnit on tUnit._id = FK_MEASUREMENT " +
                    " where FK_PRDT = " + productId +
                    " UNION " +
                    " SELECT tUnit.*, DISTINATION_RATIO, SOURCE_RATIO, FK_PRDT " +
                    " from (TBL_DM_PRDT_MEUN_INF T1 " +
                    " inner join (select _id, IS_MAIN, PRDT, MEASUREMENT, MIN(DISTINATION_RATIO/SOURCE_RATIO) from ( " +
                    " select _id, IS_MAIN, FK_PRDT PRDT, FK_MEASUREMENT MEASUREMENT, DISTINATION_RATIO, SOURCE_RATIO from " +
                    " TBL_DM_PRDT_MEUN_INF GROUP BY FK_PRDT, FK_MEASUREMENT order by IS_MAIN DESC) " +
                    " GROUP BY PRDT) T2 on T2._id = T1._id) " +
                    " inner join TBL_DM_MEASUREMENT_UNIT tUnit on tUnit._id = FK_MEASUREMENT " +
                    " where FK_PRDT = " + productId;
        }
        return query;
    }

    /**
     * Replacement items attached directly to a return invoice, tied to the tour through the
     * invoice's activity and tour item, and labelled REPLACED. There is no waste or permit test,
     * so replacements on any return invoice of the tour count.
     */
    public static String replacedReturnInvoiceItemQuery(Long tourId, boolean productWithcontainer) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        String query = "select QUANTITY, TBL_DM_RETURN_INVOICE_REPLACED_ITEM.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID," +
                " TBL_DM_PRODUCT._id as PRODUCT_ID, TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT as MEUN_ID, " +
                " 'REPLACED' as QUERYTYPE," +
                " TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode, DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_RETURN_INVOICE.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " from TBL_DM_RETURN_INVOICE_REPLACED_ITEM " +
                " inner join TBL_DM_PRDT_MEUN_INF on TBL_DM_PRDT_MEUN_INF._id = FK_PRDT_MEUN " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id=TBL_DM_PRDT_MEUN_INF.FK_PRDT " +
                " inner join TBL_DM_RETURN_INVOICE on " +
                "TBL_DM_RETURN_INVOICE._id = TBL_DM_RETURN_INVOICE_REPLACED_ITEM.FK_RETURN_INVOICE " +
                " inner join TBL_DM_TOUR_ITEM_ACTIVITY on TBL_DM_TOUR_ITEM_ACTIVITY._id =" +
                " TBL_DM_RETURN_INVOICE.FK_TIAC " +
                " inner join TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM._id = TBL_DM_TOUR_ITEM_ACTIVITY.FK_TRTM " +
                " where TBL_DM_TOUR_ITEM.FK_TOUR = " + tourId +
                (brokerId != -1L ?
                        " and TBL_DM_RETURN_INVOICE.FK_MAIN_BROKER = " + brokerId : "");
        if (!productWithcontainer)
            query += productNotInContainerFilter;
        else {
            query += productInContainerFilter;
        }
        return query;
    }

    /**
     * Replacement items attached to a return invoice item instead; the invoice is reached through
     * that item. It shares the REPLACED label with replacedReturnInvoiceItemQuery. QUANTITY and
     * FK_PRDT_MEUN are qualified with the replaced-item table because two item tables are joined.
     */
    public static String replacedReturnItemQuery(Long tourId, boolean productWithcontainer) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        String query = "select TBL_DM_RETURN_INVOICE_REPLACED_ITEM.QUANTITY, TBL_DM_RETURN_INVOICE_REPLACED_ITEM.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID, " +
                " TBL_DM_PRODUCT._id as PRODUCT_ID, TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT as MEUN_ID, " +
                " 'REPLACED' as QUERYTYPE, " +
                "TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode, DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_RETURN_INVOICE.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " from TBL_DM_RETURN_INVOICE_REPLACED_ITEM " +
                " inner join TBL_DM_PRDT_MEUN_INF on TBL_DM_PRDT_MEUN_INF._id = TBL_DM_RETURN_INVOICE_REPLACED_ITEM.FK_PRDT_MEUN " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id = TBL_DM_PRDT_MEUN_INF.FK_PRDT " +
                " inner join TBL_DM_RETURN_INVOICE_ITEM on TBL_DM_RETURN_INVOICE_ITEM._id =" +
                " TBL_DM_RETURN_INVOICE_REPLACED_ITEM.FK_RETURN_INVOICE_ITEM " +
                " inner join TBL_DM_RETURN_INVOICE on TBL_DM_RETURN_INVOICE._id = " +
                "TBL_DM_RETURN_INVOICE_ITEM.FK_RETURN_INVOICE " +
                " inner join TBL_DM_TOUR_ITEM_ACTIVITY on TBL_DM_TOUR_ITEM_ACTIVITY._id =" +
                " TBL_DM_RETURN_INVOICE.FK_TIAC " +
                " inner join TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM._id = TBL_DM_TOUR_ITEM_ACTIVITY.FK_TRTM " +
                " where TBL_DM_TOUR_ITEM.FK_TOUR = " + tourId +
                (brokerId != -1L ?
                        " and TBL_DM_RETURN_INVOICE.FK_MAIN_BROKER = " + brokerId : "");

        if (!productWithcontainer) {
            query += productNotInContainerFilter;
        } else {
            query += productInContainerFilter;
        }
        return query;
    }

    /**
     * The order-assignment counterpart of userDeliveredColdNonDefinitiveQuery. Its null tests are
     * the reverse, so each invoice feeds at most one of the two, though both emit the same
     * QUERYTYPE.
     */
    public static String userDeliveredColdNonDefinitiveOrderQuery(Long tourId, boolean productWithcontainer) {
        long brokerId = SessionManager.getInstance().getBrokerId();
        String query = "select QUANTITY, TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM.FK_TRACKING_FACTOR_COLLECTION as TRACKING_FACTOR_ID, TBL_DM_PRODUCT._id as PRODUCT_ID," +
                "FK_MEASUREMENT as MEUN_ID, " +
                " 'USER_DELIVERED_COLD_NON_DEFINITIVE' as QUERYTYPE, " +
                " TBL_DM_PRODUCT.NAME as ProductName, TBL_DM_PRODUCT.CODE as ProductCode, " +
                "DISTINATION_RATIO, SOURCE_RATIO, TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER as MAIN_BROKER_ID " +
                " from TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM " +
                " inner join TBL_DM_PRDT_MEUN_INF on TBL_DM_PRDT_MEUN_INF._id = TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM.FK_PRDT_MEUN " +
                " inner join TBL_DM_PRODUCT on TBL_DM_PRODUCT._id = FK_PRDT " +
                " inner join TBL_DM_MEASUREMENT_UNIT on TBL_DM_MEASUREMENT_UNIT._id = TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT " +
                " inner join TBL_DM_COLD_NON_DEFINITIVE_INVOICE on TBL_DM_COLD_NON_DEFINITIVE_INVOICE._id = " +
                "TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM.FK_COLD_NON_DEFINITIVE_INVOICE " +
                " inner join TBL_DM_TOUR_ITEM_ACTIVITY on TBL_DM_TOUR_ITEM_ACTIVITY._id = " +
                "TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_TIAC " +
                " inner join TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM._id = TBL_DM_TOUR_ITEM_ACTIVITY.FK_TRTM " +
                " inner join TBL_DM_ORDER_ASSIGNMENT on TBL_DM_ORDER_ASSIGNMENT._id = " +
                "TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_ORDER_ASSIGNMENT " +
                " inner join TBL_DM_DISTRIBUTION_ASSIGNMENT on TBL_DM_DISTRIBUTION_ASSIGNMENT._id =" +
                " TBL_DM_ORDER_ASSIGNMENT.FK_DIST_ASSIGNMENT " +
                " where  TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_SALES_ASSIGNMENT IS NULL and" +
                " TBL_DM_COLD_NON_DEFINITIVE_INVOICE.FK_ORDER_ASSIGNMENT IS NOT NULL and "
                + distributionAssignmentStatusFilter +
                coldNonDefinitiveInvoiceSentFilter
                + " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_TOUR = " + tourId
                + (brokerId != -1L ?
                " and TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = " + brokerId : "");
        if (!productWithcontainer)
            query += productNotInContainerFilter;
        else {
            query += productInContainerFilter;
        }
        return query;
    }

    /**
     * Sums item quantities of cold definitive invoices that have an unexecuted-reason row with the
     * given fail action, for one product and unit on the tour. brokerId is a parameter here and is
     * always tested, so -1 means FK_MAIN_BROKER = -1, not all brokers. With no matching rows, SUM
     * returns a single row whose QUANTITY is null, not 0.
     */
    public static String coldDefinitiveUnexecutedQuantityQuery(long productId, long measurementUnitId,
                                                               long actionType, long tourId, long brokerId) {
        return "SELECT SUM(QUANTITY) as QUANTITY " +
                "FROM TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM " +
                "INNER JOIN TBL_DM_TRTM_ACT_UNEXEC_REASON_INF ON TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM.FK_COLD_DEFINITIVE_INVOICE =" +
                " TBL_DM_TRTM_ACT_UNEXEC_REASON_INF.FK_COLD_DEFINITIVE_INVOICE " +
                "INNER JOIN TBL_DM_COLD_DEFINITIVE_INVOICE ON TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM.FK_COLD_DEFINITIVE_INVOICE = TBL_DM_COLD_DEFINITIVE_INVOICE._id " +
                "INNER JOIN TBL_DM_TOUR_ITEM ON TBL_DM_COLD_DEFINITIVE_INVOICE.FK_TOUR_ITEM = TBL_DM_TOUR_ITEM._id " +
                "INNER JOIN TBL_DM_TOUR ON TBL_DM_TOUR_ITEM.FK_TOUR = TBL_DM_TOUR._id " +
                "INNER JOIN TBL_DM_PRDT_MEUN_INF ON TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM.FK_PRDT_MEUN = TBL_DM_PRDT_MEUN_INF._id " +
                "INNER JOIN TBL_DM_MEASUREMENT_UNIT ON TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT = TBL_DM_MEASUREMENT_UNIT._id " +
                "INNER JOIN TBL_DM_DISTRIBUTION_ASSIGNMENT ON TBL_DM_COLD_DEFINITIVE_INVOICE.FK_DIST_ASSIGNMENT = TBL_DM_DISTRIBUTION_ASSIGNMENT._id " +
                "WHERE TBL_DM_TOUR._id = " + tourId +
                " AND TBL_DM_TRTM_ACT_UNEXEC_REASON_INF.FK_LKP_FAIL_ACTION = " + actionType +
                " AND TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM.FK_PRODUCT = " + productId +
                " AND TBL_DM_MEASUREMENT_UNIT._id = " + measurementUnitId +
                " AND TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = " + brokerId;
    }

    /**
     * Sums order assignment item quantities whose order assignment has an unexecuted-reason row
     * with the given fail action. The unit is matched directly on the item's FK_MEUN, and broker
     * and null-sum behaviour are as in the cold definitive version.
     */
    public static  String orderUnexecutedQuantityQuery(long productId, long measurementUnitId,
                                                               long actionType, long tourId, long brokerId){
        return "SELECT SUM(QUANTITY) as QUANTITY " +
                "FROM TBL_DM_ORDER_ASSIGNMENT_ITEM " +
                "INNER JOIN " +
                "TBL_DM_TRTM_ACT_UNEXEC_REASON_INF ON TBL_DM_ORDER_ASSIGNMENT_ITEM.FK_ORDER_ASSIGNMENT = TBL_DM_TRTM_ACT_UNEXEC_REASON_INF.FK_ORDER_ASSIGNMENT " +
                "INNER JOIN " +
                "TBL_DM_ORDER_ASSIGNMENT ON TBL_DM_ORDER_ASSIGNMENT_ITEM.FK_ORDER_ASSIGNMENT = TBL_DM_ORDER_ASSIGNMENT._id " +
                "INNER JOIN " +
                "TBL_DM_DISTRIBUTION_ASSIGNMENT ON TBL_DM_ORDER_ASSIGNMENT.FK_DIST_ASSIGNMENT = TBL_DM_DISTRIBUTION_ASSIGNMENT._id " +
                "INNER JOIN " +
                "TBL_DM_TOUR ON TBL_DM_TOUR_ITEM.FK_TOUR = TBL_DM_TOUR._id " +
                "INNER JOIN " +
                "TBL_DM_TOUR_ITEM ON TBL_DM_ORDER_ASSIGNMENT.FK_TOUR_ITEM = TBL_DM_TOUR_ITEM._id " +
                "WHERE TBL_DM_TOUR._id = " + tourId +
                " AND TBL_DM_TRTM_ACT_UNEXEC_REASON_INF.FK_LKP_FAIL_ACTION = " + actionType +
                " AND TBL_DM_ORDER_ASSIGNMENT_ITEM.FK_PRODUCT = "+ productId +
                " AND TBL_DM_ORDER_ASSIGNMENT_ITEM.FK_MEUN = "+measurementUnitId +
                " AND TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = "+brokerId;
    }

    /**
     * The sales-assignment version of the same sum. It links items to reasons by sales assignment,
     * matches the unit on FK_MEUN, and returns a null QUANTITY when nothing matches.
     */
    public static  String salesUnexecutedQuantityQuery(long productId, long measurementUnitId,
                                                       long actionType, long tourId, long brokerId){
        return "SELECT SUM(QUANTITY) as QUANTITY " +
                "FROM TBL_DM_SALES_ASSIGNMENT_ITEM " +
                "INNER JOIN " +
                "TBL_DM_TRTM_ACT_UNEXEC_REASON_INF ON TBL_DM_SALES_ASSIGNMENT_ITEM.FK_SALES_ASSIGNMENT = TBL_DM_TRTM_ACT_UNEXEC_REASON_INF.FK_SALES_ASSIGNMENT " +
                "INNER JOIN " +
                "TBL_DM_SALES_ASSIGNMENT ON TBL_DM_SALES_ASSIGNMENT_ITEM.FK_SALES_ASSIGNMENT = TBL_DM_SALES_ASSIGNMENT._id " +
                "INNER JOIN " +
                "TBL_DM_DISTRIBUTION_ASSIGNMENT ON TBL_DM_SALES_ASSIGNMENT.FK_DIST_ASSIGNMENT = TBL_DM_DISTRIBUTION_ASSIGNMENT._id " +
                "INNER JOIN " +
                "TBL_DM_TOUR ON TBL_DM_TOUR_ITEM.FK_TOUR = TBL_DM_TOUR._id " +
                "INNER JOIN " +
                "TBL_DM_TOUR_ITEM ON TBL_DM_SALES_ASSIGNMENT.FK_TOUR_ITEM = TBL_DM_TOUR_ITEM._id " +
                "WHERE TBL_DM_TOUR._id = " + tourId +
                " AND TBL_DM_TRTM_ACT_UNEXEC_REASON_INF.FK_LKP_FAIL_ACTION = " + actionType +
                " AND TBL_DM_SALES_ASSIGNMENT_ITEM.FK_PRODUCT = "+ productId +
                " AND TBL_DM_SALES_ASSIGNMENT_ITEM.FK_MEUN = "+measurementUnitId +
                " AND TBL_DM_DISTRIBUTION_ASSIGNMENT.FK_MAIN_BROKER = "+brokerId;
    }

}
