package app.service;

import app.model2.CodeRef;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Related broker storage; the list passed in must not be null.
 */
public interface ProductBatchService extends BaseService {

void saveRelatedBrokers(@NonNull List<CodeRef> brokers) throws BusinessException;

    /**
     * Nullable, unlike the NonNull input, so callers must check before iterating.
     */
    @Nullable
    List<CodeRef> listRelatedBrokers();
}
