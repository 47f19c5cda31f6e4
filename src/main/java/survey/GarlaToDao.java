/*
 * Keeps survey structures and filled-in survey instances in the local database through
 * SqliteAccessor, and rebuilds them as model objects. A survey row in TBL_DM_CUSTOMER_SURVEY is
 * tied through link tables to its entities, entity groups and field specs (each spec with its
 * lookup options), and it owns activity dependency rows. insertSurveyItems writes a server batch
 * through saveGarlaTo and then deactivates stored surveys that are missing from that batch. An
 * instance per tour item and survey lives in TBL_DM_SURVEY_INSTANCE and owns one row per entity in
 * TBL_DM_SURVEY_INSTANCE_ENTITIES, and each of those rows owns serialized answers in
 * TBL_DM_SURVEY_FIELD_VALUES keyed by field spec. findSurveyById joins an instance, its customer,
 * tour ids, location and decoded answers into a Document5, and each private read helper that takes
 * a Cursor closes it before returning, so a cursor handed to one must not be used again.
 */
package survey;

import app.model2.Annotation2;
import app.model2.GarlaTo2;
import app.model2.Document5;
import app.model2.FormField;
import app.model2.LookupOption;
import app.model2.MeasurementRecord;
import app.model2.NamedRecord;
import app.model2.RangeRecord;
import app.model2.Reminder;
import app.model2.ScheduledActivity;
import app.model2.ServiceOrder;
import app.model2.SurveyInstanceEntities;
import app.model2.UnitSelection;
import app.model2.VisibilityRecord;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.customer.dao.CustomerDao;
import app.location3.LocationDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.data.ProductRepository;
import app.product.ProductDao;
import app.ui.helpers.ObjectSerializer;
import app.survey.db.GarlaToContract;
import app.survey.db.SurveyDao;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.Objects;

import lombok.SneakyThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.util.DateTimeUtils;

public class GarlaToDao extends DaoBase implements SurveyDao {

    /**
     * Resolves lookup entries: the instance status by category and code, a status by its local id,
     * and the activity type entry passed to the tour DAO in hasSurveyInstances.
     */
    private DataDao lookupDao;
    /**
     * Loads an instance's location by id when instances are read, and creates a location that has
     * no id yet in updateSurveyInstanceDetails.
     */
    private LocationDao locationDao;
    /**
     * Used only in findSurveyById, to turn an instance's local customer id into the customer's
     * server key.
     */
    private CustomerDao tourItemDao;
    /**
     * Loads product records by id, both for a field value's FK_MEUN reference and for
     * findLookupValues.
     */
    private ProductRepository productDao;

    /**
     * All four collaborators are built on the same SqliteAccessor, so every query made through
     * them runs against the database this DAO uses.
     */
    public GarlaToDao(SqliteAccessor database) {
        super(database);
        lookupDao = new SalesDatabaseDao(database);
        locationDao = new app.location4.LocationDao(database);
        tourItemDao = new app.customer.CustomerDao(database);
        productDao = new ProductDao(database);
    }


    /**
     * Maps only the first row of the cursor to a GarlaTo2 and throws FinderException when the
     * cursor is null or empty. When lastRecord is true, the four child lists are not loaded, so
     * findGarlaToById gets a flat survey. findSurveyItem and findSurveyItemByServerId pass false
     * and pay for at least four extra queries, plus one query per linked child row.
     */
    private GarlaTo2 readGarlaTo(Cursor cursor, boolean lastRecord) throws FinderException {
        GarlaTo2 garlaTo;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                garlaTo = new GarlaTo2();

                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                garlaTo.setId(id);
                garlaTo.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                garlaTo.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                // TYPE and SUB_TYPE may be null here; a null is kept as null, as in
                // readCustomerSurveys.
                if (cursor.isNull(cursor.getColumnIndex("TYPE")))
                    garlaTo.setType(null);
                else
                    garlaTo.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
                if (cursor.isNull(cursor.getColumnIndex("SUB_TYPE")))
                    garlaTo.setSubType(null);
                else
                    garlaTo.setSubType(cursor.getInt(cursor.getColumnIndex("SUB_TYPE")));
                garlaTo.setEntityTitle(cursor.getString(cursor.getColumnIndex("ENTITY_TITLE")));
                garlaTo.setEntityId(cursor.getInt(cursor.getColumnIndex("ENTITY_ID")));
                // IS_ACTIVE is stored as an integer, and any value above zero reads as active.
                garlaTo.setActive(cursor.getInt(cursor.getColumnIndex("IS_ACTIVE")) > 0);

                if (!lastRecord) {
                    // A failure to resolve an entity link yields an empty entity list instead of
                    // failing the whole read. FinderExceptions from the group and field spec loads
                    // below are not caught and propagate to the caller.
                    try {
                        garlaTo.setEntities(findEntities(id));
                    } catch (FinderException exception) {
                        garlaTo.setEntities(new ArrayList<>());
                    }
                    garlaTo.setEntityGroups(findPlannedSurveys(id));
                    garlaTo.setFieldSpecs(findFieldSpecsByGarlaTo(id));
                    // Passing true means no filtering: readActivityDependencies drops
                    // non-mandatory rows only when isValid is exactly false.
                    garlaTo.setActivityDependencies(findSurveyFieldSpecs(id, true));
                }
                // Both dates are stored as epoch milliseconds and are turned back into Date
                // objects here.
                garlaTo.setCreateDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_DATE"))));
                garlaTo.setChangeDate(new Date(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));

            } else {
                throw new FinderException(null, "ساختار فرم ارزیابی مشتری");
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return garlaTo;
    }

    /**
     * Maps a survey's server key to its local _id and throws FinderException when no row matches.
     * The key is concatenated into the WHERE text, so a null srvPk produces "SRV_PK = null", which
     * matches no row in SQL and so also ends in the exception.
     */
    private Long findGarlaToId(Long srvPk) throws FinderException {
        String selection = "SRV_PK = " + srvPk;
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CUSTOMER_SURVEY", new String[]{"_id"}, selection, null);

            // Throws when no survey has this server key; saveGarlaTo treats that as
            // "insert".
            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
                // If several rows share the server key, only the first one returned is used.
                return cursor.getLong(cursor.getColumnIndex("_id"));
            } else {
                throw new FinderException(null, "ساختار فرم ارزیابی مشتری", new String[]{"SRV_PK"}, new Object[]{srvPk});
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Collects the _id of every row in the cursor, starting from its initial position before the
     * first row. A null or empty cursor gives an empty list.
     */
    private List<Long> readIds(Cursor cursor) {
        List<Long> list = new ArrayList<>();
        try {
            if ((cursor != null) && (cursor.getCount() > 0))
                while (cursor.moveToNext())
                    list.add(cursor.getLong(cursor.getColumnIndex("_id")));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Resolves the status lookup entry with category CUSTOMER_SURVEY_STATUS_TYPE and code "1" to
     * its local id, then lists the ids of all instances carrying that status. findAllSurveys turns
     * each of these ids into a Document5.
     */
    private List<Long> findInstanceIdsByStatus() {
        String statusCode = String.valueOf(1);
        String selection = "FK_LKP_STATUS = " + lookupDao.findNamedEntryByCodes("CUSTOMER_SURVEY_STATUS_TYPE", statusCode).getId();

        Cursor cursor = database.query2("TBL_DM_SURVEY_INSTANCE", GarlaToContract.SURVEY_INSTANCE_COLUMNS, selection, null);

        List<Long> list = new ArrayList<>();
        try {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getLong(cursor.getColumnIndex("_id")));
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns the server key of the survey with the given local id. readSurveyInstance and
     * readSurveyInstances use it to fill customerSrvPk, and findSurveyById uses it for the type
     * id. A missing survey row throws FinderException, which aborts those reads.
     */
    private Long findSrvPk(Long id) throws FinderException {
        String selection = "_id = " + id;
        Cursor cursor = database.query2("TBL_DM_CUSTOMER_SURVEY", new String[]{"SRV_PK"}, selection, null);

        // An empty cursor is closed before the exception is thrown.
        if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
            if (cursor != null)
                cursor.close();
            throw new FinderException(null, "TBL_DM_CUSTOMER_SURVEY", new String[]{"_id"}, new Object[]{id});
        }
        try {
            return cursor.getLong(cursor.getColumnIndex("SRV_PK"));
        } finally {
            cursor.close();
        }
    }

    /**
     * Multi-row form of readGarlaTo with the same column mapping: every row becomes a GarlaTo2,
     * and a null cursor returns an empty list. A FinderException from loading any survey's
     * children is rewrapped with the survey label and aborts the whole list, so a single broken
     * link hides every survey.
     */
    private List<GarlaTo2> readCustomerSurveys(Cursor cursor, boolean lastRecord) throws FinderException {
        List<GarlaTo2> list = new ArrayList<>();
        try {
            if (cursor == null) {
                return list;
            }
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GarlaTo2 garlaTo2 = new GarlaTo2();
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    garlaTo2.setId(id);
                    garlaTo2.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                    garlaTo2.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                    if (cursor.isNull(cursor.getColumnIndex("TYPE")))
                        garlaTo2.setType(null);
                    else
                        garlaTo2.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
                    if (cursor.isNull(cursor.getColumnIndex("SUB_TYPE")))
                        garlaTo2.setSubType(null);
                    else
                        garlaTo2.setSubType(cursor.getInt(cursor.getColumnIndex("SUB_TYPE")));
                    garlaTo2.setEntityTitle(cursor.getString(cursor.getColumnIndex("ENTITY_TITLE")));
                    garlaTo2.setEntityId(cursor.getInt(cursor.getColumnIndex("ENTITY_ID")));
                    garlaTo2.setActive(cursor.getInt(cursor.getColumnIndex("IS_ACTIVE")) > 0);
                    if (!lastRecord) {
                        try {
                            garlaTo2.setEntities(findEntities(id));
                        } catch (FinderException exception) {
                            garlaTo2.setEntities(new ArrayList<>());
                        }
                        garlaTo2.setEntityGroups(findPlannedSurveys(id));
                        garlaTo2.setFieldSpecs(findFieldSpecsByGarlaTo(id));
                        garlaTo2.setActivityDependencies(findSurveyFieldSpecs(id, true));
                    }
                    garlaTo2.setCreateDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_DATE"))));
                    garlaTo2.setChangeDate(new Date(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));
                    list.add(garlaTo2);
                }
            }
        } catch (FinderException e) {
            throw new FinderException(e, "ساختار فرم ارزیابی مشتری");
        } finally {
            if (cursor != null)
                cursor.close();

        }
        return list;
    }

    /**
     * Builds the per-entity answer groups of one instance. For each instance entity row, whatever
     * its IS_DONE value, secondId is the local entity id, id is that entity's server key, and
     * ranges are the decoded field values. Rows without any stored value are dropped; for example,
     * three entity rows of which one has no answers yield two items.
     */
    private List<SurveyInstanceEntities> buildInstanceEntities(Long docId) throws FinderException {
        List<VisibilityRecord> dynamicInstanceEntities = findSurveyEntities(docId, null);
        List<SurveyInstanceEntities> instanceEntitiesList = new ArrayList<>();
        for (VisibilityRecord dynamicInstanceEntity : dynamicInstanceEntities) {
            SurveyInstanceEntities instanceEntities = new SurveyInstanceEntities();
            instanceEntities.setSecondId(dynamicInstanceEntity.getParentId());
            if (dynamicInstanceEntity.getParentId() != null) {
                // A FK_ENTITY that no longer resolves makes findSurveySpec throw FinderException,
                // which aborts the whole build. Rows with a null FK_ENTITY keep an unset id.
                UnitSelection surveySpec = findSurveySpec(dynamicInstanceEntity.getParentId());
                instanceEntities.setId(surveySpec.getServerPk());
            }
            instanceEntities.setRanges(findFieldValues(dynamicInstanceEntity.getId()));
            if (instanceEntities.getRanges() != null && instanceEntities.getRanges().size() > 0) {
                instanceEntitiesList.add(instanceEntities);
            }
        }
        return instanceEntitiesList;
    }

    /**
     * Returns the cursor for one lookup row selected by local id; the caller must close it.
     */
    private Cursor queryLookup(long fkLookup) {
        String selection = "_id = " + fkLookup;
        return database.query2("TBL_DM_SURVEY_LOOKUP", GarlaToContract.SURVEY_SIMPLE_NAME_COLUMNS, selection, null);
    }

    /**
     * The outer cursor holds link rows between a field spec and lookups. For each FK_LOOKUP, one
     * more query loads the lookup itself, so n links cost n extra queries. A link whose lookup row
     * is gone is skipped without an error.
     */
    private List<NamedRecord> readLookups(Cursor cursor) {
        List<NamedRecord> lookupList = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long fkYear = cursor.getLong(cursor.getColumnIndex("FK_LOOKUP"));
                    Cursor lookupCursor = queryLookup(fkYear);
                    NamedRecord lookup = new NamedRecord();
                    try {
                        if (lookupCursor != null && lookupCursor.moveToFirst()) {
                            lookup.setFirstId(lookupCursor.getLong(lookupCursor.getColumnIndex("_id")));
                            lookup.setSrvPk(lookupCursor.getLong(lookupCursor.getColumnIndex("SRV_PK")));
                            lookup.setName(lookupCursor.getString(lookupCursor.getColumnIndex("NAME")));
                            lookupList.add(lookup);
                        }
                    } finally {
                        if (lookupCursor != null) {
                            // Each inner cursor is closed inside the loop, so no more than one
                            // lookup cursor is open at a time.
                            lookupCursor.close();
                        }
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();

        }
        return lookupList;
    }


    /**
     * Returns the lookup options linked to a field spec by its local id; an empty list when there
     * are none.
     */
    private List<NamedRecord> findLookupsByFieldSpec(long fkFieldSpec) {
        String selection = "FK_FIELD_SPEC = " + fkFieldSpec;
        Cursor cursor = database.query2("TBL_DM_FIELD_SPEC_RELATION_SURVEY_LOOKUP_INF", GarlaToContract.FIELD_SPEC_LOOKUP_COLUMNS, selection, null);
        return readLookups(cursor);
    }

    /**
     * Returns FK_MEUN of the first row and throws FinderException when the cursor is null or has
     * no row.
     */
    private Long readMeunId(Cursor cursor) throws FinderException {
        Long meunId = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                meunId = cursor.getLong(cursor.getColumnIndex("FK_MEUN"));
            } else {
                throw new FinderException(null, "مقادیر فیلدهای فرم ارزیابی");
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return meunId;
    }

    /**
     * Loads the product by id through productDao and returns its secondary id. readFieldValues
     * uses this to fill a value's begin from its FK_MEUN.
     */
    private Long findProductId(Long itemId) throws FinderException {
        MeasurementRecord item = productDao.loadProductList(itemId);
        return item.getSecondaryId();
    }

    /**
     * Returns the raw FIELD_VALUE bytes of the first row, without deserializing them. It returns
     * null both when no row matches and when the column is NULL, so a caller cannot tell those two
     * cases apart.
     */
    private byte[] readFieldBlob(Cursor cursor) {
        byte[] value = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                if (!cursor.isNull(cursor.getColumnIndex("FIELD_VALUE"))) {
                    value = cursor.getBlob(cursor.getColumnIndex("FIELD_VALUE"));
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return value;
    }

    /**
     * Inserts each dependency of the survey unless a row with the same activity type already
     * exists for that survey id. An existing row is kept as it is: its flags are not updated.
     */
    private void saveActivityDependencies(List<ScheduledActivity> surveyDependencies, long id) throws CreateException {
        for (ScheduledActivity dependency : surveyDependencies) {
            Long dependencyId = null;
            try {
                // Any exception, not only a not-found one, leaves dependencyId null and leads to
                // an insert.
                dependencyId = findSurveyFieldSpec(dependency.getActivityType(), id).getId();
            } catch (Exception e) {
                // not stored yet, inserted below
            }
            if (dependencyId == null) {
                ContentValues values = new ContentValues();
                values.put("ACTIVITY_TYPE", dependency.getActivityType());
                // isMandatory maps to the non-planned column and isScheduled to the planned
                // column. readActivityDependencies reads them back the same way.
                values.put("IS_MANDATORY_IN_NON_PLANNED_ACTIVITY", dependency.isMandatory());
                values.put("IS_MANDATORY_IN_PLANNED_ACTIVITY", dependency.isScheduled());
                values.put("FK_CUSTOMER_SURVEY", id);

                try {
                    database.insertRow("TBL_DM_SURVEY_ACT_DEPENDENCY", null, values);
                } catch (DataBaseException e) {
                    throw new CreateException(e, "وابستگی فعالیت با فرم ارزیابی", dependency);
                }
            }
        }
    }

    /**
     * Every entity is inserted as a new TBL_DM_SURVEY_ENTITY row, with no lookup by server key as
     * is done for groups, field specs and lookups, and each row is then linked to survey id. Unit
     * ids are joined with commas, so [5, 9] is stored as "5,9". A null or empty list is stored as
     * "", which readEntity leaves unparsed.
     */
    private void saveEntities(List<UnitSelection> surveyEntities, long id, Boolean isFromServer) throws CreateException {
        for (UnitSelection surveyEntity : surveyEntities) {
            ContentValues values = new ContentValues();
            values.put("SRV_PK", surveyEntity.getServerPk());
            values.put("ROW_NO", surveyEntity.getRowNo());
            values.put("NAME", surveyEntity.getName());
            values.put("IS_MANDATORY", surveyEntity.isMandatory());
            String unitIds;
            if (surveyEntity.getUnitIds() != null && surveyEntity.getUnitIds().size() > 0) {
                unitIds = TextUtils.join(",", surveyEntity.getUnitIds());
            } else {
                unitIds = "";
            }
            values.put("UNIT_IDS", unitIds);
            values.put("ENTITY_TYPE", surveyEntity.getType());

            try {
                long surveyEntityId = database.insertRow("TBL_DM_SURVEY_ENTITY", null, values);
                // The link row records isFromServer. The new row's local id, not the server key,
                // is what links the entity to the survey.
                saveEntityRelation(id, surveyEntityId, isFromServer);
            } catch (CreateException e) {
                throw new CreateException(e, "موجودیت فرم ارزیابی", surveyEntity);
            } catch (DataBaseException e) {
                throw new CreateException(e, "موجودیت فرم ارزیابی", surveyEntity);
            }
        }
    }

    /**
     * Entity groups are shared across surveys and looked up by SRV_PK. A group is inserted only
     * when absent, and a link row to survey id is added in both cases. The same group listed twice
     * therefore gets two link rows, and readEntityGroups returns it twice.
     */
    private void saveEntityGroups(List<LookupOption> surveyEntityGroups, long id) throws CreateException {
        for (LookupOption surveyGroup : surveyEntityGroups) {
            Long parentId = null;
            try {
                parentId = findEntityGroup(surveyGroup.getSrvPk()).getId();
            } catch (Exception exception) {
                // not stored yet, inserted below
            }
            if (parentId == null) {
                ContentValues values = new ContentValues();
                values.put("SRV_PK", surveyGroup.getSrvPk());
                values.put("FK_ENTITY_PARENT", surveyGroup.getParentId());
                values.put("NAME", surveyGroup.getName());
                try {
                    parentId = database.insertRow("TBL_DM_SURVEY_ENTITY_GROUP", null, values);
                } catch (DataBaseException e) {
                    throw new CreateException(e, "گروه موجودیت فرم ارزیابی", surveyGroup);
                }
            }
            saveEntityGroupRelation(id, parentId);
        }
    }

    /**
     * Reuses a stored field spec with the same SRV_PK without updating its columns, or inserts a
     * new one. In both cases it then links the spec to survey id and returns the spec's local id,
     * which saveLookups needs for its link rows.
     */
    private long saveFieldSpec(FormField surveyFieldSpec, long id) throws CreateException {
        Long fieldSpecId = null;
        try {
            fieldSpecId = findFieldSpecBySrvPk(surveyFieldSpec.getSrvPk()).getId();
        } catch (Exception e) {
            // not stored yet, inserted below
        }
        if (fieldSpecId == null) {
            ContentValues values = new ContentValues();
            values.put("SRV_PK", surveyFieldSpec.getSrvPk());
            values.put("ROW_NO", surveyFieldSpec.getRowNo());
            values.put("TYPE", surveyFieldSpec.getType());
            values.put("NAME", surveyFieldSpec.getName());
            values.put("IS_MANDATORY", surveyFieldSpec.isMandatory());
            values.put("UNIT_BASED", surveyFieldSpec.isUnitBased());
            values.put("USE_ENTITY_UNITS", surveyFieldSpec.isUseEntityUnits());
            values.put("PIC_SIZE", surveyFieldSpec.getPicSize());
            try {
                fieldSpecId = database.insertRow("TBL_DM_SURVEY_FIELD_SPEC", null, values);
            } catch (DataBaseException e) {
                throw new CreateException(e, "مشخصات فیلد فرم ارزیابی", surveyFieldSpec);
            }
        }
        try {
            saveFieldSpecRelation(id, fieldSpecId);
        } catch (DataBaseException e) {
            throw new CreateException(e, "مشخصات فیلد فرم ارزیابی", null);
        }
        return fieldSpecId;
    }

    private void saveFieldSpecLookup(long fieldSpecId, long lookupId) throws CreateException {
        ContentValues values = new ContentValues();
        values.put("FK_FIELD_SPEC", fieldSpecId);
        values.put("FK_LOOKUP", lookupId);

        try {
            database.insertRow("TBL_DM_FIELD_SPEC_RELATION_SURVEY_LOOKUP_INF", null, values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "ارتباط مشخصات فیلد با مقادیر انتخابی", null);
        }
    }

    /**
     * The spec is saved before its lookups because each lookup link row stores the spec's local id
     * returned by saveFieldSpec. The first failure stops the loop, and specs saved before it
     * remain.
     */
    private void saveFieldSpecs(List<FormField> surveyFieldSpecs, long id) throws CreateException {
        for (FormField fieldSpec : surveyFieldSpecs) {
            try {
                long fieldSpecId = saveFieldSpec(fieldSpec, id);
                saveLookups(fieldSpec.getLookupItems(), fieldSpecId);
            } catch (CreateException e) {
                throw new CreateException(e, "مشخصات فیلد فرم ارزیابی", fieldSpec);
            }
        }
    }

    /**
     * A null or empty list does nothing. Each lookup is found by SRV_PK or inserted, and a link
     * row (spec, lookup) is always added. Saving a spec that already existed therefore adds its
     * lookup links again, and readLookups then returns each of them once per link.
     */
    private void saveLookups(List<NamedRecord> lookups, long fieldSpecId) throws CreateException {
        if (lookups != null && lookups.size() > 0) {
            for (NamedRecord lookup : lookups) {
                Long lookupId = null;
                try {
                    lookupId = findLookup(lookup.getSrvPk()).getId();
                } catch (Exception e) {
                    // lookup وجود ندارد، باید ذخیره شود
                }
                if (lookupId == null) {
                    ContentValues values = new ContentValues();
                    values.put("SRV_PK", lookup.getSrvPk());
                    values.put("NAME", lookup.getName());
                    try {
                        lookupId = database.insertRow("TBL_DM_SURVEY_LOOKUP", null, values);
                    } catch (DataBaseException e) {
                        throw new CreateException(e, "مقادیر انتخابی فیلد فرم ارزیابی", lookup);
                    }
                }
                try {
                    saveFieldSpecLookup(fieldSpecId, lookupId);
                } catch (DataBaseException e) {
                    throw new CreateException(e, "مقادیر انتخابی فیلد فرم ارزیابی", lookup);
                }
            }
        }
    }

    /**
     * Inserts one link row between a survey and an entity group; no check is made for an existing
     * identical row.
     */
    private void saveEntityGroupRelation(long id, long entityGroupId) throws CreateException {
        ContentValues values = new ContentValues();
        values.put("FK_CUSTOMER_SURVEY", id);
        values.put("FK_ENTITY_GROUP", entityGroupId);

        try {
            database.insertRow("TBL_DM_SURVEY_RELATION_ENTITY_GROUP_INF", null, values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "ارتباط موجودیت در فرم ارزیابی با گروه آن", null);
        }
    }

    /**
     * Inserts one link row between a survey and an entity row, with the IS_FROM_SERVER flag;
     * findEntities reads these back by FK_CUSTOMER_SURVEY.
     */
    private void saveEntityRelation(long id, long entityId, Boolean isFromServer) throws CreateException {
        ContentValues values = new ContentValues();
        values.put("FK_CUSTOMER_SURVEY", id);
        values.put("FK_ENTITY", entityId);
        values.put("IS_FROM_SERVER", isFromServer);

        try {
            database.insertRow("TBL_DM_SURVEY_RELATION_ENTITY_INF", null, values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "ارتباط موجودیت در فرم ارزیابی با محصول آن", null);
        }
    }

    /**
     * Inserts one link row between a survey and a field spec; findFieldSpecsByGarlaTo reads these
     * back.
     */
    private void saveFieldSpecRelation(long id, long fieldSpecId) throws CreateException {
        ContentValues values = new ContentValues();
        values.put("FK_CUSTOMER_SURVEY", id);
        values.put("FK_FIELD_SPEC", fieldSpecId);

        try {
            database.insertRow("TBL_DM_SURVEY_RELATION_FIELD_SPEC_INF", null, values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "ارتباط فیلد فرم ارزیابی با مشخصات آن", null);
        }
    }

    /**
     * Upserts one server survey by its SRV_PK. When the key is already stored, the row is only set
     * active and none of its columns or children are rewritten, so a changed structure under a
     * known key is not stored. Otherwise the survey row is inserted active first, because each
     * child link needs its new _id. Returns the local id in both cases.
     */
    private long saveGarlaTo(GarlaTo2 surveyItem) throws CreateException {

        Long id = null;
        try {
            id = findGarlaToId(surveyItem.getSrvPk());
        } catch (FinderException e) {
            // فرمی یافت نشد
        }

        try {
            if (id == null) {
                ContentValues values = new ContentValues();
                values.put("SRV_PK", surveyItem.getSrvPk());
                values.put("NAME", surveyItem.getName());
                values.put("TYPE", surveyItem.getType());
                values.put("SUB_TYPE", surveyItem.getSubType());
                values.put("ENTITY_TITLE", surveyItem.getEntityTitle());
                values.put("ENTITY_ID", surveyItem.getEntityId());
                values.put("IS_ACTIVE", 1);

                id = database.insertRow("TBL_DM_CUSTOMER_SURVEY", null, values);

                // The children are written in a fixed order: entities, groups, field specs with
                // their lookups, then activity dependencies. A failure stops at that step.
                saveEntities(surveyItem.getEntities(), id, true);
                saveEntityGroups(surveyItem.getEntityGroups(), id);
                saveFieldSpecs(surveyItem.getFieldSpecs(), id);
                saveActivityDependencies(surveyItem.getActivityDependencies(), id);
            } else {
                setActive(id, true);
            }
        } catch (CreateException e) {
            throw new CreateException(e, "ساختار فرم ارزیابی مشتری", surveyItem);
        } catch (UpdateException e) {
            throw new CreateException(e, "ساختار فرم ارزیابی مشتری", surveyItem);
        } catch (DataBaseException e) {
            throw new CreateException(e, "ساختار فرم ارزیابی مشتری", surveyItem);
        }
        return id;
    }

    /**
     * A null WHERE clause updates every row in TBL_DM_CUSTOMER_SURVEY. insertSurveyItems uses this
     * when a batch leaves no survey to compare against.
     */
    private void updateAllActive(boolean isActive) throws UpdateException {
        ContentValues values = new ContentValues();
        values.put("IS_ACTIVE", isActive);
        try {
            database.updateRows("TBL_DM_CUSTOMER_SURVEY", values, null, null);
            return;
        } catch (DataBaseException dataBaseException) {
            throw new UpdateException(dataBaseException, "ساختار فرم ارزیابی مشتری", null);
        }
    }

    /**
     * Sets IS_ACTIVE on one survey row. _id is also written into the values, but with the same id
     * the WHERE clause selects, so the key does not change.
     */
    private void setActive(Long id, boolean isActive) throws UpdateException {
        String where = "_id = " + id;
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("IS_ACTIVE", isActive);
        try {
            database.updateRows("TBL_DM_CUSTOMER_SURVEY", values, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "ساختار فرم ارزیابی مشتری", new String[]{"_id"}, new Object[]{id});
        }
    }

    /**
     * Reads every dependency row. When isValid is exactly Boolean.FALSE, only rows with
     * IS_MANDATORY_IN_NON_PLANNED_ACTIVITY set are kept; null or true keep all. For example, rows
     * flagged 1 and 0 give one item for false and two for true or null.
     */
    private List<ScheduledActivity> readActivityDependencies(Cursor cursor, Boolean isValid) {
        List<ScheduledActivity> list = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ScheduledActivity activityDependency = new ScheduledActivity();
                    activityDependency.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                    activityDependency.setActivityType(cursor.getInt(cursor.getColumnIndex("ACTIVITY_TYPE")));
                    activityDependency.setMandatory(cursor.getInt(cursor.getColumnIndex("IS_MANDATORY_IN_NON_PLANNED_ACTIVITY")) > 0);
                    activityDependency.setScheduled(cursor.getInt(cursor.getColumnIndex("IS_MANDATORY_IN_PLANNED_ACTIVITY")) > 0);
                    activityDependency.setSecondId(cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER_SURVEY")));
                    if (isValid != null && !isValid) {
                        if (activityDependency.isMandatory())
                            list.add(activityDependency);
                    } else {
                        list.add(activityDependency);
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return list;
    }

    /**
     * Single-row form of readActivityDependencies with the same column mapping; throws
     * FinderException when there is no row.
     */
    private ScheduledActivity readActivityDependency(Cursor cursor) throws FinderException {
        ScheduledActivity activityDependency;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                activityDependency = new ScheduledActivity();
                activityDependency.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                activityDependency.setActivityType(cursor.getInt(cursor.getColumnIndex("ACTIVITY_TYPE")));
                activityDependency.setMandatory(cursor.getInt(cursor.getColumnIndex("IS_MANDATORY_IN_NON_PLANNED_ACTIVITY")) > 0);
                activityDependency.setScheduled(cursor.getInt(cursor.getColumnIndex("IS_MANDATORY_IN_PLANNED_ACTIVITY")) > 0);
                activityDependency.setSecondId(cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER_SURVEY")));
            } else {
                throw new FinderException(null, "وابستگی فعالیت با فرم ارزیابی");
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return activityDependency;
    }

    /**
     * The cursor holds survey-to-entity link rows. Each FK_ENTITY is resolved with one
     * findSurveySpec query, which throws FinderException for a missing entity and so aborts the
     * whole list. readGarlaTo turns that failure into an empty entity list.
     */
    private List<UnitSelection> readEntities(Cursor cursor) throws FinderException {
        List<UnitSelection> list = new ArrayList<>();
        try {
            if (cursor == null)
                return list;
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Long entityId = cursor.getLong(cursor.getColumnIndex("FK_ENTITY"));
                    UnitSelection entity = findSurveySpec(entityId);
                    if (entity != null)
                        list.add(entity);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns the entities linked to a survey by its local id, in the order the link query returns
     * them.
     */
    private List<UnitSelection> findEntities(long garlaToId) throws FinderException {
        String selection = "FK_CUSTOMER_SURVEY = " + garlaToId;
        Cursor cursor = database.query2("TBL_DM_SURVEY_RELATION_ENTITY_INF", GarlaToContract.CUSTOMER_SURVEY_ENTITY_COLUMNS, selection, null);
        return readEntities(cursor);
    }

    /**
     * Maps the first row to a UnitSelection and throws FinderException when there is none. A NULL
     * ROW_NO falls back to the row's _id cast to int: _id 42 gives rowNo 42.
     */
    private UnitSelection readEntity(Cursor cursor) throws FinderException {
        UnitSelection entity;

        try {
            if (cursor != null && cursor.moveToFirst()) {
                entity = new UnitSelection();
                entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setServerPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));

                if (!cursor.isNull(cursor.getColumnIndex("ROW_NO"))) {
                    entity.setRowNo(cursor.getInt(cursor.getColumnIndex("ROW_NO")));
                } else {
                    entity.setRowNo((int) cursor.getLong(cursor.getColumnIndex("_id")));
                }

                entity.setType(cursor.getInt(cursor.getColumnIndex("ENTITY_TYPE")));
                entity.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                entity.setMandatory(cursor.getInt(cursor.getColumnIndex("IS_MANDATORY")) > 0);
                String unitIds = cursor.getString(cursor.getColumnIndex("UNIT_IDS"));
                List<Long> list = new ArrayList<>();
                // Unit ids are parsed back from the comma list written by saveEntities: "5,9"
                // gives [5, 9]. A piece that is not a plain integer, such as " 9" with a space,
                // makes Long.valueOf throw NumberFormatException. An empty or blank string leaves
                // unitIds unset.
                if (unitIds != null && !unitIds.equalsIgnoreCase("") && unitIds.trim().length() > 0) {
                    String[] strArray = unitIds.split(",");
                    for (String s : strArray) {
                        Long aLong = Long.valueOf(s);
                        list.add(aLong);
                    }
                    entity.setUnitIds(list);
                }
            } else {
                throw new FinderException(null, "موجودیت فرم ارزیابی");
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return entity;
    }

    /**
     * Looks up a shared entity group by server key. saveEntityGroups calls this to avoid inserting
     * a group twice.
     */
    private LookupOption findEntityGroup(Long srvPk) throws FinderException {
        String selection = "SRV_PK = " + srvPk;
        Cursor cursor = database.query2("TBL_DM_SURVEY_ENTITY_GROUP", GarlaToContract.SURVEY_ENTITY_PARENT_COLUMNS, selection, null);
        try {
            return readEntityGroup(cursor);
        } catch (FinderException exception) {
            throw new FinderException(exception, "گروه موجودیت فرم ارزیابی", new String[]{"SRV_PK"}, new Object[]{srvPk});
        }
    }

    /**
     * Maps the first row to a LookupOption, with FK_ENTITY_PARENT as parentId, and throws
     * FinderException when the cursor is null or empty.
     */
    private LookupOption readEntityGroup(Cursor cursor) throws FinderException {
        LookupOption surveyEntityParent;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                surveyEntityParent = new LookupOption();
                surveyEntityParent.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                surveyEntityParent.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                surveyEntityParent.setParentId(cursor.getLong(cursor.getColumnIndex("FK_ENTITY_PARENT")));
                surveyEntityParent.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            } else {
                throw new FinderException(null, "گروه موجودیت فرم ارزیابی");
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return surveyEntityParent;
    }

    /**
     * Same as findEntityGroup but by local _id; readEntityGroups uses it to resolve link rows.
     */
    private LookupOption findEntityGroupById(long entityId) throws FinderException {
        String selection = "_id = " + entityId;
        Cursor cursor = database.query2("TBL_DM_SURVEY_ENTITY_GROUP", GarlaToContract.SURVEY_ENTITY_PARENT_COLUMNS, selection, null);
        try {
            return readEntityGroup(cursor);
        } catch (FinderException exception) {
            throw new FinderException(exception, "گروه موجودیت فرم ارزیابی", new String[]{"_id"}, new Object[]{entityId});
        }
    }

    /**
     * The cursor holds survey-to-group link rows. Each FK_ENTITY_GROUP costs one query, and a
     * group row that is gone throws FinderException, which aborts the whole list.
     */
    private List<LookupOption> readEntityGroups(Cursor cursor) throws FinderException {
        List<LookupOption> list = new ArrayList<>();
        try {
            if (cursor == null)
                return list;
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long fkEntityGroup = cursor.getLong(cursor.getColumnIndex("FK_ENTITY_GROUP"));
                    try {
                        LookupOption entityGroup = findEntityGroupById(fkEntityGroup);
                        if (entityGroup != null)
                            list.add(entityGroup);
                    } catch (FinderException e) {
                        throw new FinderException(e, "گروه موجودیت فرم ارزیابی");
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Maps the first row to a FormField and also loads its lookup options, which takes one more
     * query plus one query per lookup link. Throws FinderException when there is no row.
     */
    private FormField readFieldSpec(Cursor cursor) throws FinderException {
        FormField field;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                field = new FormField();

                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                field.setId(id);
                field.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                field.setRowNo(cursor.getInt(cursor.getColumnIndex("ROW_NO")));
                field.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                field.setMandatory(cursor.getInt(cursor.getColumnIndex("IS_MANDATORY")) > 0);
                field.setUnitBased(cursor.getInt(cursor.getColumnIndex("UNIT_BASED")) > 0);
                field.setUseEntityUnits(cursor.getInt(cursor.getColumnIndex("USE_ENTITY_UNITS")) > 0);
                field.setPicSize(cursor.getLong(cursor.getColumnIndex("PIC_SIZE")));
                field.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
                field.setLookupItems(findLookupsByFieldSpec(id));
            } else {
                throw new FinderException(null, "مشخصات فیلد فرم ارزیابی");
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return field;
    }

    /**
     * Loads a field spec by local id; readFieldSpecs and readFieldValues depend on it to resolve
     * FK_FIELD_SPEC.
     */
    private FormField findFieldSpecById(long id) throws FinderException {
        String selection = "_id = " + id;
        Cursor cursor = database.query2("TBL_DM_SURVEY_FIELD_SPEC", GarlaToContract.SURVEY_FIELD_SPEC_COLUMNS, selection, null);
        try {
            return readFieldSpec(cursor);
        } catch (FinderException exception) {
            throw new FinderException(null, "وابستگی فعالیت با فرم ارزیابی", new String[]{"_id"}, new Object[]{id});
        }
    }

    /**
     * Loads a field spec by server key; saveFieldSpec uses it to reuse a spec that is already
     * stored.
     */
    private FormField findFieldSpecBySrvPk(Long fieldSrvPk) throws FinderException {
        String selection = "SRV_PK = " + fieldSrvPk;
        Cursor cursor = database.query2("TBL_DM_SURVEY_FIELD_SPEC", GarlaToContract.SURVEY_FIELD_SPEC_COLUMNS, selection, null);
        try {
            return readFieldSpec(cursor);
        } catch (FinderException exception) {
            throw new FinderException(exception, "مشخصات فیلد فرم ارزیابی", new String[]{"SRV_PK"}, new Object[]{fieldSrvPk});
        }
    }

    /**
     * The cursor holds survey-to-field-spec link rows. Each spec, together with its lookups, is
     * loaded by id, and a missing spec aborts the list with FinderException.
     */
    private List<FormField> readFieldSpecs(Cursor cursor) throws FinderException {
        List<FormField> list = new ArrayList<>();
        try {
            if (cursor == null)
                return list;
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long fkFieldSpec = cursor.getLong(cursor.getColumnIndex("FK_FIELD_SPEC"));
                    FormField field;
                    try {
                        field = findFieldSpecById(fkFieldSpec);
                    } catch (FinderException exception) {
                        throw new FinderException(exception, "مشخصات فیلد فرم ارزیابی");
                    }
                    if (field != null)
                        list.add(field);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns the field specs linked to a survey by its local id, each with its lookup options.
     */
    private List<FormField> findFieldSpecsByGarlaTo(long garlaToId) throws FinderException {
        String selection = "FK_CUSTOMER_SURVEY = " + garlaToId;
        Cursor cursor = database.query2("TBL_DM_SURVEY_RELATION_FIELD_SPEC_INF", GarlaToContract.CUSTOMER_SURVEY_FIELD_SPEC_COLUMNS, selection, null);
        try {
            return readFieldSpecs(cursor);
        } catch (FinderException exception) {
            throw new FinderException(exception, "مشخصات فیلد فرم ارزیابی", new String[]{"FK_CUSTOMER_SURVEY"}, new Object[]{garlaToId});
        }
    }

    /**
     * Returns the decoded answers stored for one instance entity row, which buildInstanceEntities
     * attaches as that entity's ranges.
     */
    private List<RangeRecord> findFieldValues(Long id) throws FinderException {
        String selection = "FK_SURVEY_INST_ENTITY = " + id;
        Cursor cursor = database.query2("TBL_DM_SURVEY_FIELD_VALUES", GarlaToContract.SURVEY_INSTANCE_FIELD_VALUE_COLUMNS, selection, null);
        try {
            return readFieldValues(cursor);
        } catch (FinderException exception) {
            throw new FinderException(exception, "مقادیر فیلدهای فرم ارزیابی", new String[]{"FK_SURVEY_INST_ENTITY"}, new Object[]{id});
        }
    }

    /**
     * Turns each stored answer into a RangeRecord. id is the local field spec id, start is the
     * spec's server key, label is the value rendered as text, end is FK_MEUN, and begin is the
     * referenced product's secondary id. The decoding must mirror how insertSurveyFieldValues
     * serialized the payload. Any value that is missing or cannot be read becomes the literal text
     * "null".
     */
    private List<RangeRecord> readFieldValues(Cursor cursor) throws FinderException {
        List<RangeRecord> list = new ArrayList<>();

        try {
            if (cursor == null)
                return list;
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    RangeRecord fieldValue = new RangeRecord();
                    long fkFieldSpec = cursor.getLong(cursor.getColumnIndex("FK_FIELD_SPEC"));
                    fieldValue.setId(fkFieldSpec);
                    // One extra query per answer row. A spec that no longer exists throws
                    // FinderException, which is rewrapped below and aborts the whole list.
                    FormField fieldSpec = findFieldSpecById(fkFieldSpec);
                    fieldValue.setStart(fieldSpec.getSrvPk());
                    String fieldValueString;
                    if (!cursor.isNull(cursor.getColumnIndex("FIELD_VALUE"))) {
                        byte[] byteArray = cursor.getBlob(cursor.getColumnIndex("FIELD_VALUE"));
                        try {
                            // the field spec type decides how the stored value was serialized
                            switch (fieldSpec.getType()) {
                                case 1: {
                                    // Types 1 and 8 hold a serialized String. For type 1 an empty
                                    // string is also rendered as "null", whereas type 8 keeps an
                                    // empty string as it is.
                                    String textValue = (String) ObjectSerializer.deserialize(byteArray);
                                    if (textValue != null && !textValue.equalsIgnoreCase("")) {
                                        fieldValueString = textValue;
                                    } else {
                                        fieldValueString = "null";
                                    }
                                    break;
                                }
                                case 2: {
                                    // Type 2 holds a serialized Double, so a stored 3.5 renders as
                                    // "3.5".
                                    Double doubleValue = (Double) ObjectSerializer.deserialize(byteArray);
                                    if (doubleValue != null) {
                                        fieldValueString = String.valueOf(doubleValue);
                                    } else {
                                        fieldValueString = "null";
                                    }
                                    break;
                                }
                                case 3: {
                                    if (byteArray != null) {
                                        // Type 3 bytes are not deserialized and are sent as
                                        // Base64. With Base64.DEFAULT the text is broken into
                                        // lines of 76 characters and ends with a newline.
                                        String blobValue = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                        fieldValueString = blobValue;
                                    } else {
                                        fieldValueString = "null";
                                    }
                                    break;
                                }
                                case 4: {
                                    // Types 4 and 5 both hold a serialized Long and are rendered
                                    // the same way.
                                    Long longValue = (Long) ObjectSerializer.deserialize(byteArray);
                                    if (longValue != null) {
                                        fieldValueString = String.valueOf(longValue);
                                    } else {
                                        fieldValueString = "null";
                                    }
                                    break;
                                }
                                case 5: {
                                    Long longValue = (Long) ObjectSerializer.deserialize(byteArray);
                                    if (longValue != null) {
                                        fieldValueString = String.valueOf(longValue);
                                    } else {
                                        fieldValueString = "null";
                                    }
                                    break;
                                }
                                case 6: {
                                    // Type 6 holds a serialized Boolean and renders as "true" or
                                    // "false".
                                    Boolean boolValue = (Boolean) ObjectSerializer.deserialize(byteArray);
                                    if (boolValue != null) {
                                        fieldValueString = String.valueOf(boolValue);
                                    } else {
                                        fieldValueString = "null";
                                    }
                                    break;
                                }
                                case 8: {
                                    String bigTextValue = (String) ObjectSerializer.deserialize(byteArray);
                                    bigTextValue = Objects.requireNonNullElse(bigTextValue, "null");
                                    fieldValueString = bigTextValue;
                                    break;
                                }
                                default:
                                    // Any type not listed, including 7, renders as "null" even
                                    // when bytes are stored.
                                    fieldValueString = "null";
                                    break;
                            }
                            fieldValue.setLabel(fieldValueString);
                        } catch (ClassNotFoundException | IOException e) {
                            // A payload that fails to deserialize is not an error here: it is
                            // rendered as "null" like a missing value.
                            fieldValue.setLabel("null");
                        }

                    } else {
                        fieldValue.setLabel("null");
                    }
                    // end is set before the product lookup, so when that lookup fails the value
                    // keeps end and only begin stays unset.
                    if (!cursor.isNull(cursor.getColumnIndex("FK_MEUN"))) {
                        try {
                            Long meunId = cursor.getLong(cursor.getColumnIndex("FK_MEUN"));
                            fieldValue.setEnd(meunId);
                            fieldValue.setBegin(findProductId(meunId));
                        } catch (FinderException ignored) {
                            // the product reference is optional
                        }
                    }
                    list.add(fieldValue);
                }
            }
        } catch (FinderException e) {
            throw new FinderException(e, "مقادیر فیلدهای فرم ارزیابی");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Maps the first row to an Annotation2 with the raw, still serialized FIELD_VALUE bytes as
     * payload: sortIndex holds FK_MEUN, categoryId holds FK_FIELD_SPEC, and ownerId holds
     * FK_SURVEY_INST_ENTITY. Throws FinderException when there is no row.
     */
    private Annotation2 readFieldValue(Cursor cursor) throws FinderException {
        Annotation2 fieldValue;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                fieldValue = new Annotation2();
                fieldValue.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                fieldValue.setSortIndex(cursor.getLong(cursor.getColumnIndex("FK_MEUN")));
                fieldValue.setCategoryId(cursor.getLong(cursor.getColumnIndex("FK_FIELD_SPEC")));
                fieldValue.setOwnerId(cursor.getLong(cursor.getColumnIndex("FK_SURVEY_INST_ENTITY")));
                if (!cursor.isNull(cursor.getColumnIndex("FIELD_VALUE"))) {
                    fieldValue.setPayload(cursor.getBlob(cursor.getColumnIndex("FIELD_VALUE")));
                } else {
                    fieldValue.setPayload(null);
                }
            } else {
                throw new FinderException(null, "مقادیر فیلدهای فرم ارزیابی");
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return fieldValue;
    }

    /**
     * Maps the first instance row to a Reminder and throws FinderException when there is none.
     * Each read also costs a location query, a findSrvPk query and a status lookup. A location id
     * that no longer resolves leaves location null, while a missing survey row makes findSrvPk
     * throw and fail the read.
     */
    private Reminder readSurveyInstance(Cursor cursor) throws FinderException {
        Reminder surveyInstance;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                surveyInstance = new Reminder();
                surveyInstance.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                surveyInstance.setGuid(cursor.getString(cursor.getColumnIndex("GUID")));

                surveyInstance.setTourItemId(cursor.getLong(cursor.getColumnIndex("FK_TOUR_ITEM")));

                surveyInstance.setGarlaToId(cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER_SURVEY")));
                surveyInstance.setCustomerId(cursor.getLong(cursor.getColumnIndex("FK_CSMR")));

                if (!cursor.isNull(cursor.getColumnIndex("FK_LOCATION"))) {
                    Long locationId = cursor.getLong(cursor.getColumnIndex("FK_LOCATION"));
                    try {
                        surveyInstance.setLocation(locationDao.find(locationId));
                    } catch (FinderException e) {
                        surveyInstance.setLocation(null);
                    }
                }
                surveyInstance.setPlanned(cursor.getInt(cursor.getColumnIndex("IS_PLANNED")) > 0);
                surveyInstance.setDeleted(cursor.getInt(cursor.getColumnIndex("IS_DELETED")) > 0);
                // SRV_PK stays unset for an instance not yet known to the server, and
                // OPERATION_DATE below is likewise set only when stored.
                if (!cursor.isNull(cursor.getColumnIndex("SRV_PK"))) {
                    surveyInstance.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                }
                surveyInstance.setCreatedDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_DATE"))));
                surveyInstance.setChangedDate(new Date(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));
                if (!cursor.isNull(cursor.getColumnIndex("OPERATION_DATE"))) {
                    surveyInstance.setOperationDate(new Date(cursor.getLong(cursor.getColumnIndex("OPERATION_DATE"))));
                }
                surveyInstance.setCustomerSrvPk(findSrvPk(cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER_SURVEY"))));

                surveyInstance.setStatus(lookupDao.findNamedEntry(cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS"))));
            } else {
                throw new FinderException(null, "ساختار فرم ارزیابی مشتری");
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return surveyInstance;
    }

    /**
     * Returns the first instance for a tour item and survey, matched by local ids.
     * saveSurveyInstance uses it so that at most one instance is created per pair.
     */
    private Reminder findSurveyInstance(Long tourItemId, Long surveyId) throws FinderException {
        String condition = "FK_TOUR_ITEM = " + tourItemId + " AND " +
                "FK_CUSTOMER_SURVEY = " + surveyId;
        Cursor cursor = database.query2("TBL_DM_SURVEY_INSTANCE", GarlaToContract.SURVEY_INSTANCE_COLUMNS, condition, null);
        return readSurveyInstance(cursor);
    }

    /**
     * Maps every instance entity row to a VisibilityRecord. srvPk holds the owning instance id
     * (FK_SURVEY_INST), parentId holds the local entity id or null, visible holds IS_DYNAMIC, and
     * active holds IS_DONE. The same mapping is used by readSurveyInstanceEntity and by the
     * records built in createSurveyEntities.
     */
    private List<VisibilityRecord> readSurveyInstanceEntities(Cursor cursor) {
        List<VisibilityRecord> list = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    VisibilityRecord surveyInstanceEntities = new VisibilityRecord();
                    surveyInstanceEntities.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    surveyInstanceEntities.setSrvPk(cursor.getLong(cursor.getColumnIndex("FK_SURVEY_INST")));
                    if (cursor.isNull(cursor.getColumnIndex("FK_ENTITY"))) {
                        surveyInstanceEntities.setParentId(null);
                    } else {
                        surveyInstanceEntities.setParentId(cursor.getLong(cursor.getColumnIndex("FK_ENTITY")));
                    }
                    surveyInstanceEntities.setVisible(cursor.getInt(cursor.getColumnIndex("IS_DYNAMIC")) > 0);
                    surveyInstanceEntities.setActive(cursor.getInt(cursor.getColumnIndex("IS_DONE")) > 0);
                    surveyInstanceEntities.setModifiedDate(new Date(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));
                    surveyInstanceEntities.setCreatedDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_DATE"))));
                    list.add(surveyInstanceEntities);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Single-row form of readSurveyInstanceEntities. Unlike the other single-row readers it
     * returns null instead of throwing when there is no row; findSurveyEntity turns that null into
     * a FinderException.
     */
    private VisibilityRecord readSurveyInstanceEntity(Cursor cursor) {
        VisibilityRecord surveyInstanceEntities = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                surveyInstanceEntities = new VisibilityRecord();
                surveyInstanceEntities.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                surveyInstanceEntities.setSrvPk(cursor.getLong(cursor.getColumnIndex("FK_SURVEY_INST")));
                if (cursor.isNull(cursor.getColumnIndex("FK_ENTITY"))) {
                    surveyInstanceEntities.setParentId(null);
                } else {
                    surveyInstanceEntities.setParentId(cursor.getLong(cursor.getColumnIndex("FK_ENTITY")));
                }
                surveyInstanceEntities.setVisible(cursor.getInt(cursor.getColumnIndex("IS_DYNAMIC")) > 0);
                surveyInstanceEntities.setActive(cursor.getInt(cursor.getColumnIndex("IS_DONE")) > 0);
                surveyInstanceEntities.setModifiedDate(new Date(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));
                surveyInstanceEntities.setCreatedDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_DATE"))));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return surveyInstanceEntities;
    }

    /**
     * Multi-row form of readSurveyInstance with the same mapping and extra queries per row. A
     * survey id that findSrvPk cannot resolve throws FinderException and aborts the whole list.
     */
    private List<Reminder> readSurveyInstances(Cursor cursor) throws FinderException {
        List<Reminder> list = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Reminder surveyInstance = new Reminder();
                    surveyInstance.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    surveyInstance.setGuid(cursor.getString(cursor.getColumnIndex("GUID")));

                    surveyInstance.setTourItemId(cursor.getLong(cursor.getColumnIndex("FK_TOUR_ITEM")));

                    surveyInstance.setGarlaToId(cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER_SURVEY")));
                    surveyInstance.setCustomerId(cursor.getLong(cursor.getColumnIndex("FK_CSMR")));
                    if (!cursor.isNull(cursor.getColumnIndex("FK_LOCATION"))) {
                        Long locationId = cursor.getLong(cursor.getColumnIndex("FK_LOCATION"));
                        try {
                            surveyInstance.setLocation(locationDao.find(locationId));
                        } catch (FinderException e) {
                            surveyInstance.setLocation(null);
                        }
                    }
                    surveyInstance.setPlanned(cursor.getInt(cursor.getColumnIndex("IS_PLANNED")) > 0);
                    surveyInstance.setDeleted(cursor.getInt(cursor.getColumnIndex("IS_DELETED")) > 0);
                    if (!cursor.isNull(cursor.getColumnIndex("SRV_PK"))) {
                        surveyInstance.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                    }
                    surveyInstance.setCreatedDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_DATE"))));
                    surveyInstance.setChangedDate(new Date(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));
                    if (!cursor.isNull(cursor.getColumnIndex("OPERATION_DATE"))) {
                        surveyInstance.setOperationDate(new Date(cursor.getLong(cursor.getColumnIndex("OPERATION_DATE"))));
                    }
                    surveyInstance.setCustomerSrvPk(findSrvPk(cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER_SURVEY"))));

                    surveyInstance.setStatus(lookupDao.findNamedEntry(cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS"))));
                    list.add(surveyInstance);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Looks up a lookup option by server key; saveLookups calls it so that a stored option is
     * reused rather than inserted again.
     */
    private NamedRecord findLookup(Long srvPk) throws FinderException {
        String selection = "SRV_PK = " + srvPk;
        Cursor cursor = database.query2("TBL_DM_SURVEY_LOOKUP", GarlaToContract.SURVEY_SIMPLE_NAME_COLUMNS, selection, null);
        try {
            return readLookup(cursor);
        } catch (FinderException exception) {
            throw new FinderException(exception, "مقادیر انتخابی فیلد فرم ارزیابی");
        }
    }

    /**
     * Maps the first row to a NamedRecord (local id, server key, name) and throws FinderException
     * when there is none.
     */
    private NamedRecord readLookup(Cursor cursor) throws FinderException {
        NamedRecord lookup;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                lookup = new NamedRecord();
                lookup.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                lookup.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                lookup.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            } else {
                throw new FinderException(null, "مقادیر انتخابی فیلد فرم ارزیابی");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lookup;
    }

    /**
     * Inserts one entity row with the same column mapping as saveEntities, including the
     * comma-joined unit ids. No survey link row is written, and the new local _id is returned.
     */
    @Override
    public Long createSurvey(UnitSelection kpsEntity) throws CreateException {
        ContentValues values = new ContentValues();
        values.put("SRV_PK", kpsEntity.getServerPk());
        values.put("ROW_NO", kpsEntity.getRowNo());
        values.put("NAME", kpsEntity.getName());
        values.put("IS_MANDATORY", kpsEntity.isMandatory());
        String unitIds;
        if (kpsEntity.getUnitIds() != null && kpsEntity.getUnitIds().size() > 0) {
            unitIds = TextUtils.join(",", kpsEntity.getUnitIds());
        } else {
            unitIds = "";
        }
        values.put("UNIT_IDS", unitIds);
        values.put("ENTITY_TYPE", kpsEntity.getType());

        try {
            return database.insertRow("TBL_DM_SURVEY_ENTITY", null, values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "موجودیت فرم ارزیابی", kpsEntity);
        }
    }

    /**
     * Sets FK_LKP_STATUS on the TBL_DM_SURVEY_INSTANCE row whose _id equals the given id; no other
     * column changes.
     */
    @Override
    public void updateSurveyInstanceEntity(Long visibilityRecordId, Long status) throws UpdateException {
        String selection = "_id = " + visibilityRecordId;

        ContentValues values = new ContentValues();
        values.put("_id", visibilityRecordId);
        values.put("FK_LKP_STATUS", status);

        try {
            database.updateRows("TBL_DM_SURVEY_INSTANCE", values, selection, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "نمونه فرم ارزیابی", new String[]{"_id"}, new Object[]{visibilityRecordId});
        }
    }

    @Override
    @SneakyThrows
    public List<Reminder> findSurveyInstances(Long tourItemId) {
        String whereClause = "FK_TOUR_ITEM = " + tourItemId;
        Cursor cursor = database.query2("TBL_DM_SURVEY_INSTANCE", GarlaToContract.SURVEY_INSTANCE_COLUMNS, whereClause, null);
        try {
            return readSurveyInstances(cursor);
        } catch (FinderException e) {
            throw new FinderException(e, "نمونه فرم ارزیابی", new String[]{"FK_TOUR_ITEM"}, new Object[]{tourItemId});
        }
    }

    /**
     * Inserts one instance entity row per entity, each not done and with the same visibility flag.
     * It returns records built from the inserted values rather than reread from the table, so
     * their dates stay unset. The first insert failure throws, and the records built so far are
     * not returned.
     */
    @Override
    public List<VisibilityRecord> createSurveyEntities
            (Long surveyInstanceId, List<UnitSelection> dynamicInstanceEntities,
             Boolean isVisible) throws CreateException {

        List<VisibilityRecord> list = new ArrayList<>();
        ContentValues values;
        for (UnitSelection dynamicInstanceEntity : dynamicInstanceEntities) {
            values = new ContentValues();
            values.put("FK_SURVEY_INST", surveyInstanceId);
            values.put("IS_DYNAMIC", isVisible);
            values.put("FK_ENTITY", dynamicInstanceEntity.getId());
            values.put("IS_DONE", false);
            try {
                Long entityId = database.insertRow("TBL_DM_SURVEY_INSTANCE_ENTITIES", null, values);
                VisibilityRecord instanceEntities = new VisibilityRecord();
                instanceEntities.setId(entityId);
                instanceEntities.setParentId(dynamicInstanceEntity.getId());
                instanceEntities.setActive(false);
                instanceEntities.setSrvPk(surveyInstanceId);
                instanceEntities.setVisible(isVisible);
                list.add(instanceEntities);
            } catch (DataBaseException e) {
                throw new CreateException(e, "موجودیت نمونه فرم ارزیابی", dynamicInstanceEntity);
            }
        }
        return list;
    }

    /**
     * Returns the raw stored bytes of one answer for a field spec and instance entity, without
     * deserializing them, or null when there is no row or no value.
     */
    @Override
    public byte[] getSurveyAttachment(Long dynamicCustomerFieldSpecId, Long surveyInstanceEntityId) {
        String selection = "FK_FIELD_SPEC = " + dynamicCustomerFieldSpecId +
                " AND FK_SURVEY_INST_ENTITY = " + surveyInstanceEntityId;
        Cursor cursor = database.query2("TBL_DM_SURVEY_FIELD_VALUES", GarlaToContract.SURVEY_INSTANCE_FIELD_VALUE_COLUMNS, selection, null);
        return readFieldBlob(cursor);
    }

    /**
     * Light load by local id: readGarlaTo is called with true, so the entity, group, field spec
     * and dependency lists are not filled. findSurveyItemIds relies on this to check many surveys
     * cheaply.
     */
    public GarlaTo2 findGarlaToById(Long id) throws FinderException {
        String selection = "_id = " + id;
        Cursor cursor = database.query2("TBL_DM_CUSTOMER_SURVEY", GarlaToContract.SURVEY_COLUMNS, selection, null);
        try {
            return readGarlaTo(cursor, true);
        } catch (FinderException e) {
            throw new FinderException(e, "ساختار فرم ارزیابی مشتری", new String[]{"_id"}, new Object[]{id});
        }
    }

    /**
     * A null isDone returns every entity row of the instance, while true or false filters on
     * IS_DONE stored as 1 or 0.
     */
    @Override
    public List<VisibilityRecord> findSurveyEntities(Long id, Boolean isDone) {
        String where = "FK_SURVEY_INST = " + id;
        if (isDone != null) {
            where = where + " AND IS_DONE = " + (isDone ? 1 : 0);
        }
        Cursor cursor = database.query2("TBL_DM_SURVEY_INSTANCE_ENTITIES",
                GarlaToContract.SURVEY_INSTANCE_ENTITY_COLUMNS, where, null);
        return readSurveyInstanceEntities(cursor);
    }

    /**
     * Upserts each answer by the pair (field spec, instance entity): an existing row is
     * overwritten, otherwise a row is inserted. A byte[] payload is stored as is, and any other
     * object is serialized with ObjectSerializer. The object's class must match what
     * readFieldValues expects for the spec's type, for example a Double for type 2. A null payload
     * stores NULL, which reads back as "null".
     */
    @Override
    public void insertSurveyFieldValues(List<Annotation2> fieldValues) throws CreateException {

        for (Annotation2 fieldValue : fieldValues) {
            Long id = null;
            try {
                // findFieldValue throws FinderException when no row matches, which leaves id null
                // and leads to an insert.
                Annotation2 value = findFieldValue(fieldValue.getCategoryId(), fieldValue.getOwnerId());
                if (value != null && value.getId() != null)
                    id = value.getId();
            } catch (FinderException ignored) {
                // no stored value yet, inserted below
            }
            ContentValues values = new ContentValues();
            values.put("FK_SURVEY_INST_ENTITY", fieldValue.getOwnerId());
            values.put("FK_FIELD_SPEC", fieldValue.getCategoryId());
            Object object = fieldValue.getPayload();
            if (object != null) {
                try {
                    if (object instanceof byte[])
                        values.put("FIELD_VALUE", (byte[]) object);
                    else
                        values.put("FIELD_VALUE", ObjectSerializer.serialize(object));
                } catch (IOException e) {
                    throw new CreateException(e, "مقادیر فیلدهای فرم ارزیابی", fieldValue);
                }
            } else {
                values.putNull("FIELD_VALUE");
            }
            values.put("FK_MEUN", fieldValue.getSortIndex());
            try {
                if (id == null) {
                    database.insertRow("TBL_DM_SURVEY_FIELD_VALUES", null, values);
                } else {
                    String where = "_id = " + id;
                    database.updateRows("TBL_DM_SURVEY_FIELD_VALUES", values, where, null);
                }
            } catch (DataBaseException ex) {
                throw new CreateException(ex, "مقادیر فیلدهای فرم ارزیابی", fieldValue);
            }
        }
    }

    /**
     * Stores a server batch and then deactivates the rest. For example, with stored keys 10, 11
     * and 12 and a batch of 10 and 13, key 13 is inserted, 10 is reactivated, and 11 and 12 are
     * set inactive. An empty batch leaves serverSurvey empty, so every stored survey is
     * deactivated.
     */
    @Override
    public void insertSurveyItems(List<GarlaTo2> surveyItems) throws CreateException {

        List<GarlaTo2> serverSurvey = new ArrayList<>();
        long id;
        GarlaTo2 survey;
        for (GarlaTo2 surveyItem : surveyItems) {
            // saveGarlaTo reactivates a survey that is already stored, so the deactivation
            // pass below only reaches surveys missing from this batch.
            id = saveGarlaTo(surveyItem);
            try {
                // The full survey is loaded here, but only its SRV_PK is used in the comparison
                // below.
                survey = findSurveyItem(id);
                if (survey != null) {
                    serverSurvey.add(survey);
                }
            } catch (FinderException e) {
                // unreadable surveys are left out of the comparison
            }
        }
        List<GarlaTo2> localSurvey;
        try {
            // The local list includes the surveys just saved, which match themselves and so stay
            // active.
            localSurvey = findAllCustomerSurveys();
        } catch (FinderException e) {
            throw new CreateException(e, "ساختار فرم ارزیابی مشتری", null);
        }

        if (localSurvey != null && localSurvey.size() > 0) {
            if (serverSurvey.size() > 0) {
                for (GarlaTo2 local : localSurvey) {
                    boolean found = false;
                    for (GarlaTo2 server : serverSurvey) {
                        // Surveys are matched by value equality of their server keys, not by local
                        // ids.
                        if (server.getSrvPk().equals(local.getSrvPk())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        try {
                            setActive(local.getId(), false);
                        } catch (UpdateException e) {
                            throw new CreateException(e, "ساختار فرم ارزیابی مشتری", local);
                        }
                    }
                }
            } else {
                try {
                    updateAllActive(false);
                } catch (UpdateException e) {
                    throw new CreateException(e, "ساختار فرم ارزیابی مشتری", null);
                }
            }
        }
    }

    @Override
    @SneakyThrows
    public void clearSurveyInstances(Long visitId) {
        String where = "_id = " + visitId;
        try {
            database.deleteRows("TBL_DM_SURVEY_INSTANCE", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "نمونه فرم ارزیابی", new String[]{"_id"}, new Object[]{visitId});
        }
    }

    @Override
    public void updateSurveyInstance(Reminder reminder) throws UpdateException {

        String where = "GUID = '" + reminder.getGuid() + "'";

        ContentValues values = new ContentValues();
        values.put("GUID", reminder.getGuid());
        values.put("SRV_PK", reminder.getSrvPk());
        values.put("FK_LKP_STATUS", reminder.getStatus().getId());
        values.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
        try {
            database.updateRows("TBL_DM_SURVEY_INSTANCE", values, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "نمونه فرم ارزیابی", new String[]{"GUID"}, new Object[]{reminder.getGuid()});
        }
    }

    @Override
    public Reminder findSurveyInstance(Long id) throws FinderException {

        String selection = "_id = " + id;
        Cursor cursor = database.query2("TBL_DM_SURVEY_INSTANCE", GarlaToContract.SURVEY_INSTANCE_COLUMNS, selection, null);
        return readSurveyInstance(cursor);
    }

    @Override
    public List<Reminder> findSurveyInstancesByTour(Long id) throws FinderException {

        String selection = "FK_TOUR_ITEM = " + id;
        Cursor cursor = database.query2("TBL_DM_SURVEY_INSTANCE", GarlaToContract.SURVEY_INSTANCE_COLUMNS, selection, null);
        return readSurveyInstances(cursor);
    }

    @Override
    public Document5 findSurveyById(Long id) throws FinderException {
        // A new TourActivityDao is built on the same database for every call.
        TourDao tourDao = new TourActivityDao(database);
        Document5 surveyInstance = new Document5();

        Reminder instance = findSurveyInstance(id);
        surveyInstance.setFirstId(instance.getId());
        if (instance.getSrvPk() != null) {
            surveyInstance.setSecondId(instance.getSrvPk());
        }
        surveyInstance.setLabel(instance.getGuid());
        surveyInstance.setParentId(instance.getCustomerId());
        surveyInstance.setLinkId(tourItemDao.fetchCustomerById(instance.getCustomerId(), false).getServerPk());
        surveyInstance.setReferenceId(instance.getGarlaToId());
        // the survey's server key (GarlaToInstanceResult.garlaToId); Reminder's entityId is never set
        surveyInstance.setTypeId(findSrvPk(instance.getGarlaToId()));

        // The next tour and visit ids come from the tour tables and do not depend on this
        // instance.
        surveyInstance.setNextTourId(tourDao.findNextTourId());
        surveyInstance.setStock(tourDao.findNextVisitId());

        surveyInstance.setCreatedDate(instance.getCreatedDate());

        if (instance.getLocation() != null) {
            surveyInstance.setPrice(instance.getLocation().getLatitude());
            surveyInstance.setDiscount(instance.getLocation().getLongitude());
            surveyInstance.setWeight(instance.getLocation().getAccuracy());
            // The location must carry a provider type when it is present.
            surveyInstance.setCount(Long.valueOf(instance.getLocation().getProviderType().getSortKey()));
            surveyInstance.setUpdatedDate(instance.getLocation().getChangeDate());
        } else {
            surveyInstance.setPrice(null);
            surveyInstance.setDiscount(null);
            surveyInstance.setWeight(null);
            surveyInstance.setCount(null);
            surveyInstance.setUpdatedDate(null);
        }

        surveyInstance.setItems(buildInstanceEntities(id));

        return surveyInstance;
    }

    @Override
    public boolean hasSurveyInstances(Long tourId) {
        TourDao tourDao = new TourActivityDao(database);
        try {
            return tourDao.updateTourStatus(tourId, lookupDao.findNamedEntryByCodes("ACTIVITY_TYPE", "7"));
        } catch (UpdateException e) {
            return false;
        }
    }

    @Override
    public List<ScheduledActivity> findSurveyFieldSpecs(Long garlaToId, Boolean isValid) {
        String selection = "FK_CUSTOMER_SURVEY = " + garlaToId;
        Cursor cursor = database.query2("TBL_DM_SURVEY_ACT_DEPENDENCY", GarlaToContract.SURVEY_ACTIVITY_TYPE_COLUMNS, selection, null);
        return readActivityDependencies(cursor, isValid);
    }

    @Override
    public VisibilityRecord findSurveyEntity(Long surveyInstanceId, Long entityId) throws FinderException {
        String selection = "FK_SURVEY_INST = " + surveyInstanceId + " AND " +
                "FK_ENTITY = " + entityId;
        Cursor cursor = database.query2("TBL_DM_SURVEY_INSTANCE_ENTITIES", GarlaToContract.SURVEY_INSTANCE_ENTITY_COLUMNS, selection, null);

        VisibilityRecord entity = readSurveyInstanceEntity(cursor);

        if (entity == null) {
            throw new FinderException(null, "موجودیت نمونه فرم ارزیابی", new String[]{"FK_SURVEY_INST", "FK_ENTITY"},
                    new Object[]{surveyInstanceId, entityId});
        }
        return entity;
    }


    @Override
    public UnitSelection findSurveySpec(Long id) throws FinderException {
        String selection = "_id = " + id;
        Cursor cursor = database.query2("TBL_DM_SURVEY_ENTITY", GarlaToContract.SURVEY_ENTITY_COLUMNS, selection, null);
        try {
            return readEntity(cursor);
        } catch (FinderException exception) {
            throw new FinderException(exception, "موجودیت فرم ارزیابی", new String[]{"_id"}, new Object[]{id});
        }
    }

    @Override
    public void removeSurveyInstance(Long surveyId) throws RemoveException {

        String where = "_id = " + surveyId;

        try {
            database.deleteRows("TBL_DM_SURVEY_ENTITY", where, null);

        } catch (DataBaseException e) {
            throw new RemoveException(e, "موجودیت فرم ارزیابی", new String[]{"_id"}, new Object[]{surveyId});
        }
    }

    @Override
    public List<GarlaTo2> findSurveyItemsByName(String activityType, boolean isFile, Long instanceId) {
        String selection = "ACTIVITY_TYPE = '" + activityType + "' ";
        if (!isFile)
            selection += " AND IS_MANDATORY_IN_NON_PLANNED_ACTIVITY = 1";

        Cursor cursor = database.query2("TBL_DM_SURVEY_ACT_DEPENDENCY", GarlaToContract.SURVEY_ACTIVITY_TYPE_COLUMNS, selection, null);

        List<GarlaTo2> list = null;
        try {

            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    GarlaTo2 garlaTo2 = new GarlaTo2();
                    Long garlaToId = cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER_SURVEY"));
                    try {
                        // Each match loads the full survey with all children, so every dependency
                        // row costs several queries.
                        garlaTo2 = findSurveyItem(garlaToId);
                        if (isFile) {
                            if (instanceId != null) {
                                Reminder surveyInstance = null;
                                try {
                                    // instanceId is used as the tour item id of the lookup. In
                                    // this branch the survey's active flag is not checked.
                                    surveyInstance = findSurveyInstance(instanceId, garlaTo2.getId());
                                } catch (FinderException ignore) {
                                    // no instance for this tour item
                                }
                                if (surveyInstance != null) {
                                    list.add(garlaTo2);
                                }
                            } else {
                                if (garlaTo2.isActive()) {
                                    list.add(garlaTo2);
                                }
                            }
                        } else if (garlaTo2.isActive()) {
                            list.add(garlaTo2);
                        }

                    } catch (FinderException e) {
                        // missing surveys are skipped
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (list != null && list.size() > 0)
            return list;
        else
            return null;
    }

    @Override
    public Reminder findSurveyInstanceByKeys(Long tourItemId, Long garlaToId) throws FinderException {
        String selection = "FK_TOUR_ITEM = " + tourItemId +
                " and FK_CUSTOMER_SURVEY = " + garlaToId;
        Cursor cursor = database.query2("TBL_DM_SURVEY_INSTANCE", GarlaToContract.SURVEY_INSTANCE_COLUMNS, selection, null);
        return readSurveyInstance(cursor);
    }

    @Override
    public VisibilityRecord findSurveyEntityById(Long id) {
        String selection = "_id = " + id;
        Cursor cursor = database.query2("TBL_DM_SURVEY_INSTANCE_ENTITIES", GarlaToContract.SURVEY_INSTANCE_ENTITY_COLUMNS, selection, null);
        return readSurveyInstanceEntity(cursor);
    }

    @Override
    public List<MeasurementRecord> findLookupValues(List<Long> lookupIds) throws FinderException {
        List<MeasurementRecord> list = new ArrayList<>();
        MeasurementRecord item;
        for (Long lookupId : lookupIds) {
            item = productDao.loadProductList(lookupId);
            list.add(item);
        }
        return list;
    }

    public List<GarlaTo2> findAllCustomerSurveys() throws FinderException {

        List<GarlaTo2> list = new ArrayList<>();
        Cursor cursor = database.query2("TBL_DM_CUSTOMER_SURVEY", GarlaToContract.SURVEY_COLUMNS, null, null);
        try {
            return readCustomerSurveys(cursor, false);
        } catch (FinderException e) {
            throw new FinderException(e, "ساختار فرم ارزیابی مشتری");
        } finally {
            if (cursor != null)
                cursor.close();

        }
    }

    @Override
    public void removeSurveyItems(ServiceOrder visit, List<GarlaTo2> surveyItems) throws RemoveException {

        String where;
        for (GarlaTo2 surveyItem : surveyItems) {
            where = "FK_TOUR_ITEM = " + visit.getId() + " AND FK_CUSTOMER_SURVEY = " + surveyItem.getId();
            try {
                database.deleteRows("TBL_DM_SURVEY_INSTANCE", where, null);

            } catch (DataBaseException e) {
                throw new RemoveException(e, "نمونه فرم ارزیابی", surveyItem);
            }
        }
    }

    @Override
    public List<GarlaTo2> findAllSurveyItems() throws FinderException {
        String selection = "SELECT _id, SRV_PK, NAME, TYPE, SUB_TYPE, ENTITY_TITLE, ENTITY_ID, IS_ACTIVE, CREATE_DATE, CHANGE_DATE FROM TBL_DM_CUSTOMER_SURVEY WHERE IS_ACTIVE = 1 AND _id NOT IN (SELECT FK_CUSTOMER_SURVEY FROM TBL_DM_SURVEY_ACT_DEPENDENCY)";
        Cursor cursor = database.rawQuery2(selection, null);
        return readCustomerSurveys(cursor, false);
    }

    @Override
    public void setSurveyDone(Long id, boolean isDone) throws UpdateException {
        String selection = "_id = " + id;
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("IS_DONE", isDone);
        try {
            database.updateRows("TBL_DM_SURVEY_INSTANCE_ENTITIES", values, selection, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "موجودیت نمونه فرم ارزیابی", new String[]{"_id"}, new Object[]{id});
        }
    }

    @Override
    public Long saveSurveyInstance(Reminder surveyInstance) throws CreateException {

        Long id = null;
        try {
            Reminder instance = findSurveyInstance(surveyInstance.getTourItemId(), surveyInstance.getGarlaToId());
            id = instance.getId();
            // readSurveyInstance always sets id from _id, so a found instance returns here and the
            // insert below is reached only after FinderException.
            if (id != null)
                return id;
        } catch (FinderException e) {
            // no instance yet, inserted below
        }
        if (id == null) {
            ContentValues values = new ContentValues();
            values.put("GUID", UUID.randomUUID().toString());
            values.put("FK_CSMR", surveyInstance.getCustomerId());
            values.put("FK_CUSTOMER_SURVEY", surveyInstance.getGarlaToId());
            values.put("FK_LKP_STATUS", lookupDao.findNamedEntryByCodes("CUSTOMER_SURVEY_STATUS_TYPE", String.valueOf(4)).getId());
            if (surveyInstance.getLocation() != null) {
                // Only the location's id is stored, so the location must already be saved;
                // updateSurveyInstanceDetails is the path that creates one.
                values.put("FK_LOCATION", surveyInstance.getLocation().getId());
            }
            values.put("FK_TOUR_ITEM", surveyInstance.getTourItemId());
            values.put("IS_PLANNED", surveyInstance.isPlanned());
            values.put("SRV_PK", surveyInstance.getSrvPk()); // a planned instance's server key, received with the tour
            // the instance's dates (sent as the survey's date) are the time it is made
            values.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
            values.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
            values.put("OPERATION_DATE", DateTimeUtils.getCurrentTimeMillis());
            try {
                id = database.insertRow("TBL_DM_SURVEY_INSTANCE", null, values);
            } catch (DataBaseException e) {
                throw new CreateException(e, "نمونه فرم ارزیابی", surveyInstance);
            }
        }
        return id;
    }

    @Override
    public VisibilityRecord createSurveyEntity(Long surveyInstanceId, Long entityId, Boolean isVisible) throws CreateException {

        VisibilityRecord surveyInstanceEntities = new VisibilityRecord();
        ContentValues values = new ContentValues();
        values.put("FK_SURVEY_INST", surveyInstanceId);
        values.put("IS_DYNAMIC", isVisible);
        values.put("FK_ENTITY", entityId);
        values.put("IS_DONE", false);
        try {
            Long id = database.insertRow("TBL_DM_SURVEY_INSTANCE_ENTITIES", null, values);
            surveyInstanceEntities.setId(id);
            surveyInstanceEntities.setParentId(entityId);
            surveyInstanceEntities.setActive(false);
            surveyInstanceEntities.setSrvPk(surveyInstanceId);
            surveyInstanceEntities.setVisible(isVisible);
        } catch (DataBaseException e) {
            throw new CreateException(e, "موجودیت نمونه فرم ارزیابی", null);
        }
        return surveyInstanceEntities;
    }

    @Override
    public GarlaTo2 findSurveyItem(Long id) throws FinderException {
        String selection = "_id = " + id;
        Cursor cursor = database.query2("TBL_DM_CUSTOMER_SURVEY", GarlaToContract.SURVEY_COLUMNS, selection, null);
        try {
            return readGarlaTo(cursor, false);
        } catch (FinderException e) {
            throw new FinderException(e, "ساختار فرم ارزیابی مشتری", new String[]{"_id"}, new Object[]{id});
        }
    }


    @Override
    public ScheduledActivity findSurveyFieldSpec(Integer activityType, Long garlaToId) throws FinderException {
        String selection = "ACTIVITY_TYPE = " + activityType + " AND FK_CUSTOMER_SURVEY = " + garlaToId;
        Cursor cursor = database.query2("TBL_DM_SURVEY_ACT_DEPENDENCY", GarlaToContract.SURVEY_ACTIVITY_TYPE_COLUMNS, selection, null);
        try {
            return readActivityDependency(cursor);
        } catch (FinderException exception) {
            throw new FinderException(exception, "وابستگی فعالیت با فرم ارزیابی",
                    new String[]{"ACTIVITY_TYPE", "FK_CUSTOMER_SURVEY"}, new Object[]{activityType, garlaToId});
        }
    }

    @Override
    public void removeSurveyEntities(Long docId) throws RemoveException {
        String where = "_id = " + docId;

        try {
            database.deleteRows("TBL_DM_SURVEY_INSTANCE_ENTITIES", where, null);

        } catch (DataBaseException e) {
            throw new RemoveException(e, "موجودیت نمونه فرم ارزیابی", new String[]{"_id"}, new Object[]{docId});
        }
    }

    @Override
    public List<LookupOption> findPlannedSurveys(long id) throws FinderException {

        String selection = "FK_CUSTOMER_SURVEY = " + id;
        Cursor cursor = database.query2("TBL_DM_SURVEY_RELATION_ENTITY_GROUP_INF", GarlaToContract.CUSTOMER_SURVEY_ENTITY_GROUP_COLUMNS, selection, null);
        try {
            return readEntityGroups(cursor);
        } catch (FinderException e) {
            throw new FinderException(e, "ارتباط موجودیت در فرم ارزیابی با گروه آن", new String[]{"FK_CUSTOMER_SURVEY"}, new Object[]{id});
        }
    }

    @Override
    public void removeSurveysByCustomer(Long customerId) throws RemoveException {

        String where = "FK_SURVEY_INST = " + customerId;
        try {
            database.deleteRows("TBL_DM_SURVEY_INSTANCE_ENTITIES", where, null);

        } catch (DataBaseException e) {
            throw new RemoveException(e, "موجودیت نمونه فرم ارزیابی", new String[]{"FK_SURVEY_INST"}, new Object[]{customerId});
        }
    }

    @Override
    public List<Long> findSurveyInstanceIds() {
        String selection = "SELECT _id, SRV_PK, NAME, TYPE, SUB_TYPE, ENTITY_TITLE, ENTITY_ID, IS_ACTIVE, CREATE_DATE, CHANGE_DATE FROM TBL_DM_CUSTOMER_SURVEY WHERE IS_ACTIVE = 1 AND _id NOT IN (SELECT FK_CUSTOMER_SURVEY FROM TBL_DM_SURVEY_ACT_DEPENDENCY)";
        Cursor cursor = database.rawQuery2(selection, null);
        return readIds(cursor);
    }

    @Override
    public List<Document5> findAllSurveys() throws FinderException {
        List<Long> surveyInstanceIds = findInstanceIdsByStatus();
        List<Document5> list = new ArrayList<>();
        for (Long surveyInstanceId : surveyInstanceIds) {
            Document5 document = findSurveyById(surveyInstanceId);
            list.add(document);
        }
        return list;
    }

    public Annotation2 findFieldValue(Long dynamicCustomerFieldSpecId, Long surveyInstanceEntityId) throws FinderException {
        // Returns the stored answer row for a field spec and instance entity, with its payload
        // still serialized. insertSurveyFieldValues uses it to decide between update and insert.
        String selection = "FK_FIELD_SPEC = " + dynamicCustomerFieldSpecId +
                " AND FK_SURVEY_INST_ENTITY = " + surveyInstanceEntityId;
        Cursor cursor = database.query2("TBL_DM_SURVEY_FIELD_VALUES", GarlaToContract.SURVEY_INSTANCE_FIELD_VALUE_COLUMNS, selection, null);
        return readFieldValue(cursor);
    }

    @Override
    public void updateSurveyInstanceDetails(Reminder reminder) throws UpdateException {

        String where = "_id = " + reminder.getId();

        ContentValues values = new ContentValues();
        values.put("_id", reminder.getId());
        values.put("FK_CSMR", reminder.getCustomerId());
        values.put("FK_CUSTOMER_SURVEY", reminder.getGarlaToId());
        values.put("FK_LKP_STATUS", reminder.getStatus().getId());

        // Only a location without an id is created before it is linked. A location that already
        // has an id is linked as it is.
        if (reminder.getLocation() != null && reminder.getLocation().getId() == null) {
            try {
                Long locationId = locationDao.create(reminder.getLocation());
                reminder.getLocation().setId(locationId);

            } catch (CreateException e) {
                reminder.setLocation(null);
            }
        }

        if (reminder.getLocation() != null)
            values.put("FK_LOCATION", reminder.getLocation().getId());
        else
            values.putNull("FK_LOCATION");

        values.put("FK_TOUR_ITEM", reminder.getTourItemId());
        values.put("IS_PLANNED", reminder.isPlanned());
        try {
            database.updateRows("TBL_DM_SURVEY_INSTANCE", values, where, null);
        } catch (DataBaseException e1) {
            throw new UpdateException(e1, "نمونه فرم ارزیابی", reminder);
        }
    }

    @Override
    public List<Long> findSurveyItemIds(String activityType, boolean isFile, Long instanceId) {
        String selection = "ACTIVITY_TYPE = '" + activityType + "' ";
        if (!isFile)
            selection += " AND IS_MANDATORY_IN_NON_PLANNED_ACTIVITY = 1";

        Cursor cursor = database.query2("TBL_DM_SURVEY_ACT_DEPENDENCY", GarlaToContract.SURVEY_ACTIVITY_TYPE_COLUMNS, selection, null);

        List<Long> list = null;
        try {

            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    GarlaTo2 garlaTo2;
                    Long garlaToId = cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER_SURVEY"));
                    try {
                        garlaTo2 = findGarlaToById(garlaToId);
                        if (isFile) {
                            if (instanceId != null) {
                                Reminder surveyInstance = null;
                                try {
                                    surveyInstance = findSurveyInstance(instanceId, garlaTo2.getId());
                                } catch (FinderException ignore) {
                                    // no instance for this tour item
                                }
                                if (surveyInstance != null) {
                                    list.add(garlaTo2.getId());
                                }
                            }
                        } else if (garlaTo2.isActive()) {
                            list.add(garlaTo2.getId());
                        }

                    } catch (FinderException e) {
                        // missing surveys are skipped
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (list != null && list.size() > 0)
            return list;
        else
            return null;
    }

    @Override
    public Long findSurveyEntityId(Long dynamicCustomerFieldSpecId, Long surveyInstanceEntityId) throws FinderException {
        String selection = "FK_FIELD_SPEC = " + dynamicCustomerFieldSpecId +
                " AND FK_SURVEY_INST_ENTITY = " + surveyInstanceEntityId;
        Cursor cursor = database.query2("TBL_DM_SURVEY_FIELD_VALUES", GarlaToContract.SURVEY_INSTANCE_FIELD_VALUE_COLUMNS, selection, null);

        return readMeunId(cursor);
    }

    @Override
    public void removeSurveyEntity(Long surveyInstanceEntityId) throws RemoveException {

        String where = "FK_SURVEY_INST_ENTITY = " + surveyInstanceEntityId;

        try {
            database.deleteRows("TBL_DM_SURVEY_FIELD_VALUES", where, null);

        } catch (DataBaseException e) {
            throw new RemoveException(e, "مقادیر فیلدهای فرم ارزیابی", new String[]{"FK_SURVEY_INST_ENTITY"}, new Object[]{surveyInstanceEntityId});
        }
    }

    @Override
    public GarlaTo2 findSurveyItemByServerId(Long id) throws FinderException {
        String selection = "SRV_PK = " + id;
        Cursor cursor = database.query2("TBL_DM_CUSTOMER_SURVEY", GarlaToContract.SURVEY_COLUMNS, selection, null);
        try {
            return readGarlaTo(cursor, false);
        } catch (FinderException e) {
            throw new FinderException(e, "ساختار فرم ارزیابی مشتری", new String[]{"SRV_PK"}, new Object[]{id});
        }
    }
}
