package persistence;

import app.model2.NumberedRef;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;
import java.util.Map;

/**
 * Data access for NumberedRef records, including lookups from local ids to SRV_PK values.
 */
public interface RecordDao {

	/**
	 * Loads {@link NumberedRef} by its id.
	 * 
	 * @param id
	 *            Primary key of to be loaded {@link NumberedRef}.
	 * @return {@link NumberedRef} by id.
	 * @throws FinderException
	 *             On loading problem.
	 */
	NumberedRef findById(Long id) throws FinderException;

	/**
	 * Load srv pks info for given id.
	 * 
	 * @return keys info.
	 */
	Map<Long, Long> findSrvPkByIds(List<Long> ids);

	/**
	 * Loads {@link NumberedRef} by its business key.
	 * 
	 * @param id
	 *            Key of {@link NumberedRef}.
	 * @return {@link NumberedRef} by business key.
	 * @throws FinderException
	 *             if there is a problem in finding.
	 */
	NumberedRef findByKey(Long id) throws FinderException;

	/**
	 * Load all {@link NumberedRef}s.
	 * 
	 * @return All {@link NumberedRef}s.
	 */
	List<NumberedRef> findAll();

	/**
	 * Inserts {@link NumberedRef} into persistence.
	 * 
	 * @param model
	 *            {@link NumberedRef} data.
	 */
	void insertAll(List<NumberedRef> model) throws CreateException;


	/**
	 * updates an {@link NumberedRef} in entity.
	 * 
	 * @param model
	 *            {@link NumberedRef} to be updated.
	 * @throws UpdateException
	 *             If an <b>unexpected</b> problem occurs.
	 */
	void updateAll(List<NumberedRef> model) throws UpdateException;

	/**
	 * Flushes the session.
	 * 
	 * @throws UpdateException
	 *             If an <b>unexpected</b> problem occurs.
	 */
	void flush() throws UpdateException;

}
