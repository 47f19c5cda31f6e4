/*
 * Reads all named entries from the sales database once and keeps them in three in-memory maps: by
 * id, by code plus sort key, and by code as a list. The single instance is built on the first
 * getInstance call. Its constructor opens a session through a new TransactionManager and loads
 * every entry, so after that lookups only read the maps. Each lookup returns clones rather than
 * the stored objects.
 */
package app.dao4;

import app.model2.NamedEntry;

import transaction.TransactionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityCache {
    private static EntityCache instance;
    private Map<Long, NamedEntry> byId;
    private Map<CacheKey, NamedEntry> byKey;
    private Map<String, List<NamedEntry>> byName;

    private EntityCache() {
        byId = new HashMap<>();
        byKey = new HashMap<>();
        byName = new HashMap<>();

        TransactionManager manager = new TransactionManager();
        SalesDatabaseDao dao =
                new SalesDatabaseDao(manager.getSession());

        List<NamedEntry> entries = dao.listNamedEntries();
        for (NamedEntry entry : entries) {
            byId.put(entry.getId(), entry);
            // Entries sharing both code and sort key collide here, and the later one in load order
            // replaces the earlier in byKey.
            CacheKey key = new CacheKey(entry.getCode(), entry.getSortKey());
            byKey.put(key, entry);
            // Groups entries by code in load order, creating the list on the first entry with a
            // given code.
            List<NamedEntry> list = byName.get(entry.getCode());
            if (list == null) {
                list = new ArrayList<>();
                list.add(entry);
                byName.put(entry.getCode(), list);
            } else {
                list.add(entry);
            }
        }
    }

    public static EntityCache getInstance() {
        if (instance == null) {
            instance = new EntityCache();
        }

        return instance;
    }


    /**
     * Returns null when the id is not cached, otherwise a clone of the entry.
     */
    public NamedEntry getById(Long id) {
        NamedEntry entry = byId.get(id);
        if (entry != null) {
            return entry.clone();
        }
        return entry;
    }

    /**
     * Never returns null: an unknown name gives an empty list, otherwise clones in load order.
     */
    public List<NamedEntry> getAllByName(String name) {
        List<NamedEntry> entries = new ArrayList<>();
        List<NamedEntry> list = byName.get(name);
        if (list != null) {
            for (NamedEntry namedEntry : byName.get(name)) {
                entries.add(namedEntry.clone());
            }
        }
        return entries;
    }


    /**
     * name is matched against the entry code and kind against its sort key, as built in the
     * constructor.
     */
    public NamedEntry getByKey(String name, String kind) {
        NamedEntry entry = byKey.get(new CacheKey(name, kind));
        if (entry != null) {
            return entry.clone();
        }
        return entry;
    }

    /**
     * Value key whose equals and hashCode both use name and kind, treating null as equal to null,
     * so equal pairs find the same map slot.
     */
    class CacheKey {
        private String name;
        private String kind;

        public CacheKey(String name, String kind) {
            this.name = name;
            this.kind = kind;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            CacheKey other = (CacheKey) obj;
            if (name == null) {
                if (other.name != null) return false;
            } else if (!name.equals(other.name)) return false;
            if (kind == null) {
                if (other.kind != null) return false;
            } else if (!kind.equals(other.kind)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            result = prime * result + ((kind == null) ? 0 : kind.hashCode());
            return result;
        }
    }
}
