package app.service;

import app.model2.OrderCondition;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Sales policy conditions are saved as a list; the last receive's time is kept as one node.
 */
public interface PaymentService extends BaseService {

void markSalesPoliciesDeleted() throws BusinessException;

void saveSalesPolicies(List<OrderCondition> policies) throws BusinessException;

void saveSalesPolicySyncTime(Long syncTime) throws BusinessException;

    Long getSalesPolicySyncTime();

    OrderCondition findSalesPolicyBySrvPk(Long srvPk);

    /**
     * The array elements are boxed, so null entries are possible unless the implementation rejects
     * them.
     */
    List<Long> findStoredSalesPolicySrvPks(Long[] srvPks);
}
