/*
 * Declares the storage contract for return invoices: creating one from an entity, which may fail
 * with CreateException, and looking up nullable ids through findStatusId, findTiacId and
 * findSrvPkId, plus an autocomplete entry by id.
 */
package app.invoice.dao2;

import app.model2.AutoCompleteItemData;
import app.model2.LormeLixEntity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.exception.CreateException;

public interface ReturnInvoiceDao {

    void create(@NonNull LormeLixEntity entity) throws CreateException;

    @Nullable
    Long findStatusId(long invoiceId);

    @Nullable
    Long findTiacId(long invoiceId);

    @Nullable
    Long findSrvPkId(long id);

    AutoCompleteItemData findInvoice(long id);
}
