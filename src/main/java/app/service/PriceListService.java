/*
 * Bulk save and delete-all of Assignment records may throw BusinessException, while the single
 * customer lookup declares none.
 */
package app.service;

import app.model2.Assignment;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Customers' recommendation documents, looked up by customer id.
 */
public interface PriceListService extends BaseService {

    Assignment findCustomerRecommendation(Long customerId);

void saveRecommendations(List<Assignment> documents) throws BusinessException;

    void deleteAllRecommendations() throws BusinessException;
}
