/*
 * Declares storage operations for FormSection objects: lookup by item id, listing all or per
 * account, and creating, updating or clearing an account's items. Single-item finders may throw
 * FinderException and writes Create- or UpdateException; the list finders declare none.
 */
package app.dao5;

import app.model2.FormSection;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

public interface ItemDao {

	List<FormSection> findAll();
	
	FormSection findItem(Long itemId) throws FinderException;

	void createItems(Long accountId, List<FormSection> items)
			throws CreateException;

	void updateItems(Long accountId, List<FormSection> items)
			throws UpdateException;

	List<FormSection> findItemsById(Long accountId);

	void clearItems(Long accountId) throws UpdateException;
	
	FormSection findItemById(Long itemId) throws FinderException;

}
