/*
 * Adds order cancel and delete by id to BaseService; both may throw BusinessException.
 */
package app.service;

import com.sg.norsalor.business.exception.BusinessException;

public interface DocumentService extends BaseService {

    void cancelOrder(Long orderId) throws BusinessException;

    void deleteOrder(Long orderId) throws BusinessException;
}
