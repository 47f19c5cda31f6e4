package app.service;

import app.document.DocumentHeader;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Document headers keyed by the pair (message id, userId). Lookup and marking seen both need both parts.
 */
public interface ProductPriceService extends BaseService {

    void saveDocumentHeader(DocumentHeader header) throws BusinessException;

    void saveDocumentHeaders(List<DocumentHeader> documentHeaders) throws BusinessException;

    DocumentHeader findDocumentHeader(long id, long userId) throws BusinessException;

    /**
     * The userId is a primitive long. The fetchAttachments flag says whether attachments are loaded.
     */
    List<DocumentHeader> listDocumentHeaders(long userId, boolean fetchAttachments) throws BusinessException;

    void markDocumentHeaderSeen(long messageSrvPk, long userId) throws BusinessException;

    void saveNewDocumentHeaders(List<DocumentHeader> headers) throws BusinessException;

    /**
     * Returns a primitive count, so it cannot signal absence with null.
     */
    long countUnseenHeaders(long userId);

    Long findLastSeenHeaderSrvPk(long userId) throws BusinessException;
}
