/*
 * Converts between the stored customer–product association entity and its display model, copying
 * product group and authorization fields unchanged. The reverse mapping does not carry over the
 * model's own id and customer id.
 */
package app.mapper2

import app.entity.CustomerProductAssociateEntity
import app.model2.CustomerProductAssociationInfoData

fun CustomerProductAssociateEntity.toDisplayModel(): CustomerProductAssociationInfoData {
    return CustomerProductAssociationInfoData(
        id = this.id,
        customerId = this.customerId,
        productGroupId = this.productGroupId,
        productGroupName = this.productGroupName,
        authorizationTypeCode = this.authorizationTypeCode,
        authorizationTypeName = this.authorizationTypeName
    )
}

/**
 * The entity gets id 0 and the customerId passed in by the caller, as in toCustomer(42) producing
 * customerId 42.
 */
fun CustomerProductAssociationInfoData.toCustomer(customerId: Long): CustomerProductAssociateEntity {
    return CustomerProductAssociateEntity(
        id = 0,
        customerId = customerId, // parent id
        productGroupId = this.productGroupId,
        productGroupName = this.productGroupName,
        authorizationTypeCode = this.authorizationTypeCode,
        authorizationTypeName = this.authorizationTypeName
    )
}
