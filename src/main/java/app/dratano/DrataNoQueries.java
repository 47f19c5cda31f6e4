/*
 * Builds SQL count queries that each return one row with a DrataNoCount column and a fixed
 * queryType label, and buildCombinedQuery joins six of them with union. Ids are concatenated
 * straight into the text, so a null Long becomes the word null, that comparison matches no row,
 * and the count is 0. Four queries filter by a distribution assignment id and a lookup status
 * whose CODE is not 1. The hot sales and LanriMex queries filter by tour and main broker instead,
 * with no status check.
 */
package app.dratano;

public class DrataNoQueries {

    /**
     * Only buildColdDefinitiveQuery uses this. It begins with and, so it has to follow an existing
     * where condition.
     */
    private static String statusFilter = " and TBL_DM_COLD_DEFINITIVE_INVOICE.FK_LKP_STATUS in"
            + "(select _id  from TBL_GN_LOOKUP where TYPE='COLD_DEFINITIVE_INVOICE_STATUS_TYPE'"
            + " and  CODE !=1 ) ";

    public static String buildColdDefinitiveQuery(Long assignmentId) {
        return " select count(TBL_DM_COLD_DEFINITIVE_INVOICE._id) as DrataNoCount , 'COLD_DEFINITIVE' as queryType "
                + " from TBL_DM_COLD_DEFINITIVE_INVOICE  inner join TBL_DM_DISTRIBUTION_ASSIGNMENT"
                + " on  TBL_DM_DISTRIBUTION_ASSIGNMENT._id=TBL_DM_COLD_DEFINITIVE_INVOICE.FK_DIST_ASSIGNMENT"
                + "  where TBL_DM_DISTRIBUTION_ASSIGNMENT._id=" + assignmentId
                + statusFilter;
    }

    public static String buildLanriMexQuery(Long tourId, Long mainBrokerId) {
        // Reaches the tour through TBL_DM_TOUR_ITEM_ACTIVITY and TBL_DM_TOUR_ITEM, so only
        // container docs whose activity belongs to an item of the given tour are counted.
        return " select count(TBL_DM_CONTAINER_DOC._id) as DrataNoCount , 'CONTAINER_DOC' as queryType from "
                + "TBL_DM_CONTAINER_DOC inner join TBL_DM_TOUR_ITEM_ACTIVITY"
                + " on  TBL_DM_TOUR_ITEM_ACTIVITY._id = TBL_DM_CONTAINER_DOC.FK_TIAC"
                + " inner join TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM._id=TBL_DM_TOUR_ITEM_ACTIVITY.FK_TRTM"
                + "  where TBL_DM_TOUR_ITEM.FK_TOUR = " + tourId
                + " and TBL_DM_CONTAINER_DOC.FK_MAIN_BROKER = " + mainBrokerId;
    }

    public static String buildCombinedQuery(Long tourId, Long assignmentId, Long mainBrokerId) {
        // Each branch is an aggregate without group by, so it yields exactly one row even when
        // nothing matches. Every branch has a different queryType literal, so union drops no row
        // and the result always has six rows, one per label.
        return buildPelriVoQuery(assignmentId) + " union " + buildColdDefinitiveQuery(assignmentId)
                + " union " + buildSalesAssignmentQuery(assignmentId) + " union "
                + buildTellaTecQuery(assignmentId) + " union " + buildHotSalesQuery(tourId, mainBrokerId)
                + " union " + buildLanriMexQuery(tourId, mainBrokerId);
    }

    /**
     * Uses the same join path and tour and broker filter as buildLanriMexQuery, but over hot sales
     * invoices.
     */
    public static String buildHotSalesQuery(Long tourId, Long mainBrokerId) {
        return " select count(TBL_DM_HOT_SALES_INVOICE._id) as DrataNoCount , 'HOT_SALES' as queryType from "
                + "TBL_DM_HOT_SALES_INVOICE  inner join TBL_DM_TOUR_ITEM_ACTIVITY"
                + " on  TBL_DM_TOUR_ITEM_ACTIVITY._id = TBL_DM_HOT_SALES_INVOICE.FK_TIAC"
                + " inner join TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM._id=TBL_DM_TOUR_ITEM_ACTIVITY.FK_TRTM"
                + "  where TBL_DM_TOUR_ITEM.FK_TOUR = " + tourId
                + " and TBL_DM_HOT_SALES_INVOICE.FK_MAIN_BROKER = " + mainBrokerId;
    }

    public static String buildTellaTecQuery(Long assignmentId) {
        // Counts the order assignments of the given distribution assignment with the same
        // not-CODE-1 filter as statusFilter, applied to ORDER_ASSIGNMENT_STATUS_TYPE lookups.
        return " select count(TBL_DM_ORDER_ASSIGNMENT._id) as DrataNoCount , 'ORDER_ASSIGNMENT' as queryType "
                + " from TBL_DM_ORDER_ASSIGNMENT inner join TBL_DM_DISTRIBUTION_ASSIGNMENT"
                + " on  TBL_DM_DISTRIBUTION_ASSIGNMENT._id = TBL_DM_ORDER_ASSIGNMENT.FK_DIST_ASSIGNMENT"
                + "  where TBL_DM_DISTRIBUTION_ASSIGNMENT._id= " + assignmentId
                + " and TBL_DM_ORDER_ASSIGNMENT.FK_LKP_STATUS in " + " (select _id from TBL_GN_LOOKUP"
                + " where TYPE='ORDER_ASSIGNMENT_STATUS_TYPE'" + " and CODE !=1)";
    }

    public static String buildPelriVoQuery(Long assignmentId) {
        return " select count(TBL_DM_RETURN_PERMIT._id) as DrataNoCount , 'RETURN_PERMIT' as queryType "
                + " from TBL_DM_RETURN_PERMIT  inner join TBL_DM_DISTRIBUTION_ASSIGNMENT"
                + " on  TBL_DM_DISTRIBUTION_ASSIGNMENT._id=TBL_DM_RETURN_PERMIT.FK_DIST_ASSIGNMENT"
                + "  where TBL_DM_DISTRIBUTION_ASSIGNMENT._id=" + assignmentId
                + " and TBL_DM_RETURN_PERMIT.FK_LKP_STATUS in "
                + "(select _id  from TBL_GN_LOOKUP where TYPE='RETURN_PERMIT_STATUS_TYPE'"
                + " and  CODE !=1 ) ";
    }

    public static String buildSalesAssignmentQuery(Long assignmentId) {
        return " select count(TBL_DM_SALES_ASSIGNMENT._id) as DrataNoCount , 'SALES_ASSIGNMENT' as queryType "
                + " from TBL_DM_SALES_ASSIGNMENT  inner join TBL_DM_DISTRIBUTION_ASSIGNMENT"
                + " on  TBL_DM_DISTRIBUTION_ASSIGNMENT._id=TBL_DM_SALES_ASSIGNMENT.FK_DIST_ASSIGNMENT"
                + "  where TBL_DM_DISTRIBUTION_ASSIGNMENT._id= " + assignmentId
                + " and TBL_DM_SALES_ASSIGNMENT.FK_LKP_STATUS in " + " (select _id from TBL_GN_LOOKUP"
                + " where TYPE='SALES_ASSIGNMENT_STATUS_TYPE'" + " and CODE !=1)";
    }
}
