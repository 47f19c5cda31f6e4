/*
 * Declares storage for policy interpretation records, all queried through one filter object:
 * counting, listing and existence checks, plus a bulk insert that returns row ids and removal of
 * every record, each with its own checked exception.
 */
package policy.interpretation

import app.model4.PolicyInterpretationData
import app.model4.PolicyInterpretationFilterData
import com.sg.norsalor.dao.exception.CreateException
import com.sg.norsalor.dao.exception.FinderException
import com.sg.norsalor.dao.exception.RemoveException

interface PolicyInterpretationDao {
    fun count(filters: PolicyInterpretationFilterData): Int

    @Throws(FinderException::class)
    fun findByFilter(filterData: PolicyInterpretationFilterData): List<PolicyInterpretationData>

    fun exists(filters: PolicyInterpretationFilterData): Boolean

    @Throws(CreateException::class)
    fun saveAll(policyInterpretations: List<PolicyInterpretationData>): List<Long>

    @Throws(RemoveException::class)
    fun deleteAll()
}
