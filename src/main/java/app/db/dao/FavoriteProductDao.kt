/*
 * Room DAO for a user's favorite products, exposing reads as a Flow that re-emits on table changes
 * and writes as suspend calls.
 */
package app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.entity.FavoriteProductEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteProductDao {

    @Query("select * from TBL_DM_FAVORITE_PRODUCT where FK_USER = :userId")
    fun observeFavoriteProducts(userId: Long): Flow<List<FavoriteProductEntity>>

    @Insert
    suspend fun insertFavoriteProduct(favoriteProduct: FavoriteProductEntity)

    /**
     * Removes every row for the given user and product pair, so duplicate favorites all go at
     * once.
     */
    @Query("delete from TBL_DM_FAVORITE_PRODUCT where FK_USER = :userId and FK_PRODUCT = :productId")
    suspend fun deleteFavoriteProduct(userId: Long, productId: Long)
}
