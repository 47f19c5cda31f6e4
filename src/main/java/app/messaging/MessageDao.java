/*
 * Declares storage operations for user messages, held as DocumentHeader objects. It covers lookups
 * by server id and owner, unseen counts, status updates, and single or batch inserts, with checked
 * exceptions on failure.
 */
package app.messaging;

import app.model2.NamedEntry;

import app.document.DocumentHeader;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

public interface MessageDao {

    DocumentHeader findByIdAndOwner(long serverId, long ownerId) throws FinderException;

    /**
     * The SRV_PK of the owner's newest message with a seen status (USER_MESSAGE_STATUS 3 or 4).
     */
    Long findLastSeenSrvPk(long ownerId) throws FinderException;

    long countUnseenByOwner(long ownerId) throws FinderException;

    void update(DocumentHeader message) throws UpdateException;

    void updateStatus(long userId, long messageId, NamedEntry status) throws UpdateException;

    void createAll(List<DocumentHeader> messages) throws CreateException;

    long create(DocumentHeader message) throws CreateException;

    /**
     * The fetchAttachments flag chooses whether attachments are loaded along with each message of
     * the given user.
     */
    List<DocumentHeader> findByOwner(long userId, boolean fetchAttachments) throws FinderException;
}
