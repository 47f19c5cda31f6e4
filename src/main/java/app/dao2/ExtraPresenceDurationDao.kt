/*
 * Declares storage access for PaymentAgreement2 records keyed by tour item id: lookup, an
 * existence check, the last id, create and update.
 */
package app.dao2

import app.model2.PaymentAgreement2
import com.sg.norsalor.dao.exception.CreateException
import com.sg.norsalor.dao.exception.UpdateException

interface ExtraPresenceDurationDao {
    fun findAllByTourItemId(tourItemId: Long): List<PaymentAgreement2>
    fun findByTourItemId(tourItemId: Long): PaymentAgreement2
    fun existsByTourItemId(tourItemId: Long): Boolean

    /**
     * Nullable, so callers must handle a missing id.
     */
    fun findLastId(): Long?

    @Throws(UpdateException::class)
    fun update(extraPresenceDurationData: PaymentAgreement2)

    @Throws(CreateException::class)
    fun create(extraPresenceDurationData: PaymentAgreement2)
}
