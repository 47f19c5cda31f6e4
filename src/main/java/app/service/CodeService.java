package app.service;

import app.model2.AttachmentData;
import app.model2.OrderGroupData;

import com.sg.norsalor.business.exception.BusinessException;

/**
 * Code generation extends ProviderService, not BaseService.
 */
public interface CodeService extends ProviderService {

    void updateContainerDocument(OrderGroupData document, Boolean active) throws BusinessException;

    Long insertContainerDocument(OrderGroupData document) throws BusinessException;

    /** Checks a container document before it is stored: it must hold at least one item. */
    void validate(OrderGroupData document) throws BusinessException;

void applyCodeResponse(AttachmentData id);
}
