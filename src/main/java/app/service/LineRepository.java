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
     * Replaces the stored lines with the given list as a whole.
     */
    void replaceLines(List<DistributionShiftData> list) throws BusinessException;

    void markAllLinesDeleted() throws BusinessException;
}
