/*
 * Declares data access for tour items, which are passed around as Section objects. It covers
 * lookup, an existence check, create, update and delete by id, plus generating the next id and
 * finding an exit location id for a soldTo value.
 */
package app.dao2;

import app.model2.Section;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

public interface TourItemDao {

	Section findTourItem(Long id) throws FinderException;

	boolean existsTourItem(Long id);

	void createTourItem(Section tour) throws CreateException;

	void updateTourItem(Section tour) throws UpdateException;

	boolean deleteTourItem(Long id);

	Long getNextId();

	Long findExitLocationId(Long soldTo);
}
