package customer;

import app.model2.Customer2;

import com.sg.norsalor.dao.exception.FinderException;

/**
 * Loads customers by id.
 */
public interface CustomerRepository {

    Customer2 loadCustomerById(Long id, boolean fillExtra) throws FinderException;
}
