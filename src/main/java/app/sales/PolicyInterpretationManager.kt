/*
 * Wraps PolicyInterpretationDao so that its data-access exceptions surface as BusinessException.
 * Saving and clearing each run as reset, DAO call, commit. On the DAO's create or remove failure,
 * commitQuietly is called before rethrowing, and init runs afterwards in every case. Counting,
 * loading and existence checks call the DAO directly, without the transaction manager, and
 * translate only FinderException.
 */
package app.sales

import app.model4.PolicyInterpretationData
import app.model4.PolicyInterpretationFilterData
import app.service.PolicyInterpretationService
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.dao.exception.CreateException
import com.sg.norsalor.dao.exception.FinderException
import com.sg.norsalor.dao.exception.RemoveException
import policy.interpretation.PolicyInterpretationDao
import transaction.TransactionManager

class PolicyInterpretationManager(private val policyInterpretationDao: PolicyInterpretationDao,
                                  private val transactionManager: TransactionManager) : PolicyInterpretationService {

    @Throws(BusinessException::class)
    override fun savePolicyInterpretations(policyInterpretations: List<PolicyInterpretationData>) {
        try {
            // The finally block's init also runs when an exception other than CreateException
            // escapes; that exception is passed on unwrapped.
            transactionManager.reset()
            policyInterpretationDao.saveAll(policyInterpretations)
            transactionManager.commit()
        } catch (e: CreateException) {
            transactionManager.commitQuietly()
            throw BusinessException(e)
        } finally {
            transactionManager.init()
        }
    }

    override fun countPolicyInterpretations(filterData: PolicyInterpretationFilterData): Int {
        return try {
            policyInterpretationDao.count(filterData)
        } catch (e: FinderException) {
            // With no @Throws on this method, Java callers see BusinessException as an undeclared
            // exception.
            throw BusinessException(e)
        }
    }

    override suspend fun loadPolicyInterpretations(filterData: PolicyInterpretationFilterData): List<PolicyInterpretationData> {
        return try {
            policyInterpretationDao.findByFilter(filterData)
        } catch (e: FinderException) {
            throw BusinessException(e)
        }
    }

    override fun hasPolicyInterpretations(filterData: PolicyInterpretationFilterData): Boolean {
        return try {
            policyInterpretationDao.exists(filterData)
        } catch (e: FinderException) {
            throw BusinessException(e)
        }
    }

    @Throws(BusinessException::class)
    override fun clearPolicyInterpretations() {
        try {
            transactionManager.reset()
            policyInterpretationDao.deleteAll()
            transactionManager.commit()
        } catch (e: RemoveException) {
            // As in savePolicyInterpretations, a failure still ends with commitQuietly followed by
            // init.
            transactionManager.commitQuietly()
            throw BusinessException(e)
        } finally {
            transactionManager.init()
        }
    }
}
