package app.distribution.dao;

public interface AssignmentColumns {
    /**
     * TBL_DM_DISTRIBUTION_ASSIGNMENT columns in projection order: the ones DistributionAssignmentDaoImpl writes and reads.
     */
    String[] ASSIGNMENT_COLUMNS = {
            "_id",
            "SRV_PK",
            "FK_TOUR",
            "NUMBER",
            "VEHICLE_NUMBER",
            "DRIVER_NAME",
            "DELIVER_DATE",
            "FK_STORE",
            "FK_PLANT",
            "TRANSPORTATION_COMPANY",
            "FK_MAIN_BROKER",
            "HAS_TOLERANCE",
            "VEHICLE_ID",
            "DELIVERY_TYPE",
            "FK_DISTRIBUTION_SHIFT",
            "FK_LKP_STATUS",
            "HOT_SALES_AREA_REF"
    };
}
