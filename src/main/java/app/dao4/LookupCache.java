package app.dao4;

import app.base.SqliteAccessor;
import app.model2.NamedEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of TBL_GN_LOOKUP kept in memory for SalesDatabaseDao's lookups by id and by codes. The
 * rows are read on first use; an empty table is read again on the next call, so lookups that
 * arrive with a later receive are seen.
 */
public class LookupCache {

    private static LookupCache instance;

    private List<NamedEntry> entries = new ArrayList<>();

    public static synchronized LookupCache getInstance() {
        if (instance == null) {
            instance = new LookupCache();
        }
        return instance;
    }

    private synchronized List<NamedEntry> entries() {
        if (entries.isEmpty()) {
            entries = new SalesDatabaseDao(new SqliteAccessor()).listNamedEntries();
        }
        return entries;
    }

    /** type is the lookup's TYPE column (the entry's code), code its CODE column (the entry's sort key). */
    public NamedEntry findByCodes(String type, String code) {
        for (NamedEntry entry : entries()) {
            if (type != null && type.equals(entry.getCode()) && code != null && code.equals(entry.getSortKey())) {
                return entry;
            }
        }
        return null;
    }

    public NamedEntry findById(Long id) {
        for (NamedEntry entry : entries()) {
            if (id != null && id.equals(entry.getId())) {
                return entry;
            }
        }
        return null;
    }

    /** All entries of the lookup type called name. */
    public List<NamedEntry> findAllByName(String name) {
        List<NamedEntry> result = new ArrayList<>();
        for (NamedEntry entry : entries()) {
            if (name != null && name.equals(entry.getCode())) {
                result.add(entry);
            }
        }
        return result;
    }
}
