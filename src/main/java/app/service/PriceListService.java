package app.service;

import app.model2.Assignment;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Price lists looked up by a single Long key.
 */
public interface PriceListService extends BaseService {

    Assignment findCustomerRecommendation(Long customerId);

void saveRecommendations(List<Assignment> documents) throws BusinessException;

    void deleteAllRecommendations() throws BusinessException;
}
