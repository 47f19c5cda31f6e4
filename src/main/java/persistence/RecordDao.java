package persistence;

import app.model2.DistributionShiftData;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;
import java.util.Map;

/**
 * Data access for DistributionShiftData records, including lookups from local ids to SRV_PK values.
 */
public interface RecordDao {

	/**
	 * Loads {@link DistributionShiftData} by its id.
	 * 
	 * @param id
	 *            Primary key of to be loaded {@link DistributionShiftData}.
	 * @return {@link DistributionShiftData} by id.
	 * @throws FinderException
	 *             On loading problem.
	 */
	DistributionShiftData findById(Long id) throws FinderException;

	/**
	 * Load srv pks info for given id.
	 * 
	 * @return keys info.
	 */
	Map<Long, Long> findSrvPkByIds(List<Long> ids) throws FinderException;

	/**
	 * Loads {@link DistributionShiftData} by its business key.
	 * 
	 * @param id
	 *            Key of {@link DistributionShiftData}.
	 * @return {@link DistributionShiftData} by business key.
	 * @throws FinderException
	 *             if there is a problem in finding.
	 */
	DistributionShiftData findByKey(Long id) throws FinderException;

	/**
	 * Load all {@link DistributionShiftData}s.
	 * 
	 * @return All {@link DistributionShiftData}s.
	 */
	List<DistributionShiftData> findAll();

	/**
	 * Inserts {@link DistributionShiftData} into persistence.
	 * 
	 * @param model
	 *            {@link DistributionShiftData} data.
	 */
	void insertAll(List<DistributionShiftData> model) throws CreateException;


	/**
	 * updates an {@link DistributionShiftData} in entity.
	 * 
	 * @param model
	 *            {@link DistributionShiftData} to be updated.
	 * @throws UpdateException
	 *             If an <b>unexpected</b> problem occurs.
	 */
	void updateAll(List<DistributionShiftData> model) throws UpdateException;

	/**
	 * Flushes the session.
	 * 
	 * @throws UpdateException
	 *             If an <b>unexpected</b> problem occurs.
	 */
	void flush() throws UpdateException;

}
