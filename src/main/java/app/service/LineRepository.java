package app.service;

import app.model2.DistributionShiftData;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Line storage with list, replace and flush operations.
 */
public interface LineRepository extends BaseService {
    List<DistributionShiftData> listAllLines();

    /**
     * Inserts the lines, or updates those whose server key is already stored.
     */
    void saveLines(List<DistributionShiftData> list) throws BusinessException;

    void markAllLinesDeleted() throws BusinessException;
}
