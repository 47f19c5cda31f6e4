/*
 * Room DAO for the customer-to-product-group link table. It reads and deletes rows by the
 * FK_CUSTOMER key and inserts a batch of rows, and Room supplies the implementation.
 */
package app.customer.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.entity.CustomerProductAssociateEntity

@Dao
interface CustomerProductAssociateDao {

    @Query("select * from TBL_DM_CUSTOMER_PRODUCT_ASSOCIATE where FK_CUSTOMER = :customerId")
    fun findByCustomerId(customerId : Long) : List<CustomerProductAssociateEntity>

    @Insert
    fun insertAll(customerProductAssociateInfoEntity: List<CustomerProductAssociateEntity>)

    @Query("delete from TBL_DM_CUSTOMER_PRODUCT_ASSOCIATE where " +
            "FK_CUSTOMER = :customerId")
    fun deleteByCustomerId(customerId : Long)

}
