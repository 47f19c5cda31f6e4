/*
 * Declares the storage contract for carts, order group lines and their prices, and extends
 * ProviderService. Every method declares BusinessException, so callers must handle it on reads as
 * well as writes.
 */
package app.service;

import app.model2.Cart;
import app.model2.Customer2;
import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

public interface ArticleRepository extends ProviderService {

    void saveArticles(List<Cart> cart) throws BusinessException;

    List<OrderGroupData> listArticles(Long array) throws BusinessException;

    /**
     * The order id is a primitive long here, so callers cannot pass null, while the other lookups
     * take boxed Long ids.
     */
    List<OrderItemGroup> listPrices(long orderId) throws BusinessException;

    void attachArticles(Customer2 NewDistribution, List<OrderGroupData> lines) throws BusinessException;

    List<OrderGroupData> findArticles(Long m, Long n) throws BusinessException;
}
