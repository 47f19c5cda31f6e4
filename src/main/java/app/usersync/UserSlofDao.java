/*
 * Stores LinkedNode records: create, delete by id, and queries that each take an
 * ApiRequest.ApiOperation and return all records or those for one user id or slof id.
 */
package app.usersync;

import app.model2.LinkedNode;

import app.network.ApiRequest;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.RemoveException;

import java.util.List;

public interface UserSlofDao {
    void create(LinkedNode entity) throws CreateException;

    void delete(Long id) throws RemoveException;

    List<LinkedNode> findAll(ApiRequest.ApiOperation op);

    List<LinkedNode> findByUser(ApiRequest.ApiOperation op, Long userId);

    List<LinkedNode> findBySlof(ApiRequest.ApiOperation op, Long slofId);
}
