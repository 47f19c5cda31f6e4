package app.report;

import app.model2.NamedEntry;
import app.model2.Publication;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;

import java.util.List;

/**
 * Data access for {@link Publication} records
 */
public interface CollectionListDao {

    /**
     * find {@link Publication} by primary key
     *
     * @param id key to find {@link Publication} based on it
     * @param withItems whether to include the items of the {@link Publication}
     * @return found {@link Publication}
     * @throws FinderException finding an entity failed
     */
    Publication findByPk(Long id, boolean withItems) throws FinderException;

    /**
     * save list of {@link Publication}
     *
     * @param items items to be saved
     * @throws CreateException failed to save {@link Publication}
     */
    void saveAll(List<Publication> items) throws CreateException;

    /**
     * find {@link Publication} records by the given id
     *
     * @param collectionTypeId id to find by
     * @param withItems whether to include the items of each {@link Publication}
     * @return list of found {@link Publication}
     * @throws FinderException finding entity failed
     */
    List<Publication> findByTour(Long collectionTypeId, boolean withItems) throws
            FinderException;

    /**
     * find {@link Publication} records by the given id and {@link NamedEntry} tags
     *
     * @param collectionTypeId id to find by
     * @param tags list of {@link NamedEntry} items to filter by
     * @param withItems whether to include the items of each {@link Publication}
     * @return list of found {@link Publication}
     * @throws FinderException finding entity failed
     */
    List<Publication> findByFilter(Long collectionTypeId, List<NamedEntry> tags,
                                                   boolean withItems) throws FinderException;

    /**
     * remove {@link Publication} by primary key
     *
     * @param id key to delete {@link Publication} by
     * @throws RemoveException remove failed
     */
    void removeByPk(Long id) throws RemoveException;

}
