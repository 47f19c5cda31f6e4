/*
 * Holds one product-group authorization entry for a customer and exposes the product group and
 * authorization type as its two identifiers through Identifiable. Equality, hashing and text cover
 * all six fields, including the private id and customerId.
 */
package app.model2

class CustomerProductAssociationInfoData(
    private val id: Int? = -1,
    private val customerId: Long? = -1,
    val productGroupId: Long,
    val productGroupName: String,
    val authorizationTypeCode: Long,
    val authorizationTypeName: String
) : Identifiable {

    /**
     * The pair of ids leaves out id and customerId, so two entries can share both ids and still be
     * unequal.
     */
    override fun getFirstId(): Long = productGroupId
    override fun getSecondId(): Long = authorizationTypeCode

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomerProductAssociationInfoData) return false
        if (id != other.id) return false
        if (customerId != other.customerId) return false
        if (productGroupId != other.productGroupId) return false
        if (productGroupName != other.productGroupName) return false
        if (authorizationTypeCode != other.authorizationTypeCode) return false
        if (authorizationTypeName != other.authorizationTypeName) return false
        return true
    }

    override fun hashCode(): Int {
        // A null id seeds the hash with 0 while the default -1 seeds it with -1, which matches
        // equals, since equals also tells null from -1.
        var result = id ?: 0
        result = 31 * result + (customerId?.hashCode() ?: 0)
        result = 31 * result + productGroupId.hashCode()
        result = 31 * result + productGroupName.hashCode()
        result = 31 * result + authorizationTypeCode.hashCode()
        result = 31 * result + authorizationTypeName.hashCode()
        return result
    }

    override fun toString(): String {
        return "CustomerProductAssociationInfoData(id=$id, customerId=$customerId, productGroupId=$productGroupId, productGroupName=$productGroupName, authorizationTypeCode=$authorizationTypeCode, authorizationTypeName=$authorizationTypeName)"
    }

}
