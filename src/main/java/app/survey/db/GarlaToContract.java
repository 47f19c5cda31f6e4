package app.survey.db;

/**
 * Column lists that GarlaToDao reads from the survey tables, one per table, as the Room entities
 * of app.db.entity declare them.
 */
public final class GarlaToContract {

    /** TBL_DM_SURVEY_RELATION_ENTITY_INF */
    public static final String[] CUSTOMER_SURVEY_ENTITY_COLUMNS = {"_id", "FK_CUSTOMER_SURVEY", "FK_ENTITY", "IS_FROM_SERVER"};

    /** TBL_DM_SURVEY_RELATION_ENTITY_GROUP_INF */
    public static final String[] CUSTOMER_SURVEY_ENTITY_GROUP_COLUMNS = {"_id", "FK_CUSTOMER_SURVEY", "FK_ENTITY_GROUP"};

    /** TBL_DM_SURVEY_RELATION_FIELD_SPEC_INF */
    public static final String[] CUSTOMER_SURVEY_FIELD_SPEC_COLUMNS = {"_id", "FK_CUSTOMER_SURVEY", "FK_FIELD_SPEC"};

    /** TBL_DM_FIELD_SPEC_RELATION_SURVEY_LOOKUP_INF */
    public static final String[] FIELD_SPEC_LOOKUP_COLUMNS = {"_id", "FK_FIELD_SPEC", "FK_LOOKUP"};

    /** TBL_DM_SURVEY_ACT_DEPENDENCY */
    public static final String[] SURVEY_ACTIVITY_TYPE_COLUMNS = {"_id", "FK_CUSTOMER_SURVEY", "ACTIVITY_TYPE", "IS_MANDATORY_IN_NON_PLANNED_ACTIVITY", "IS_MANDATORY_IN_PLANNED_ACTIVITY"};

    /** TBL_DM_CUSTOMER_SURVEY */
    public static final String[] SURVEY_COLUMNS = {"_id", "SRV_PK", "NAME", "TYPE", "SUB_TYPE", "ENTITY_TITLE", "ENTITY_ID", "IS_ACTIVE", "CREATE_DATE", "CHANGE_DATE"};

    /** TBL_DM_SURVEY_ENTITY */
    public static final String[] SURVEY_ENTITY_COLUMNS = {"_id", "SRV_PK", "ROW_NO", "NAME", "IS_MANDATORY", "UNIT_IDS", "ENTITY_TYPE"};

    /** TBL_DM_SURVEY_ENTITY_GROUP */
    public static final String[] SURVEY_ENTITY_PARENT_COLUMNS = {"_id", "SRV_PK", "FK_ENTITY_PARENT", "NAME"};

    /** TBL_DM_SURVEY_FIELD_SPEC */
    public static final String[] SURVEY_FIELD_SPEC_COLUMNS = {"_id", "SRV_PK", "ROW_NO", "TYPE", "NAME", "IS_MANDATORY", "UNIT_BASED", "USE_ENTITY_UNITS", "PIC_SIZE"};

    /** TBL_DM_SURVEY_INSTANCE */
    public static final String[] SURVEY_INSTANCE_COLUMNS = {"_id", "FK_TOUR_ITEM", "FK_CUSTOMER_SURVEY", "FK_CSMR", "FK_LOCATION", "FK_LKP_STATUS", "GUID", "SRV_PK", "IS_PLANNED", "IS_DELETED", "CREATE_DATE", "CHANGE_DATE", "OPERATION_DATE"};

    /** TBL_DM_SURVEY_INSTANCE_ENTITIES */
    public static final String[] SURVEY_INSTANCE_ENTITY_COLUMNS = {"_id", "FK_SURVEY_INST", "FK_ENTITY", "IS_DYNAMIC", "IS_DONE", "CREATE_DATE", "CHANGE_DATE"};

    /** TBL_DM_SURVEY_FIELD_VALUES */
    public static final String[] SURVEY_INSTANCE_FIELD_VALUE_COLUMNS = {"_id", "FK_SURVEY_INST_ENTITY", "FK_FIELD_SPEC", "FK_MEUN", "FIELD_VALUE"};

    /** TBL_DM_SURVEY_LOOKUP */
    public static final String[] SURVEY_SIMPLE_NAME_COLUMNS = {"_id", "SRV_PK", "NAME"};

    private GarlaToContract() {
    }
}
