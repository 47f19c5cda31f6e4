/*
 * Holds one product group's authorization details and converts them one way into
 * CustomerProductAssociationInfoData; conversion in the other direction is not supported.
 */
package com.sg.norsalor.processor.model

import app.model2.CustomerProductAssociationInfoData

data class AccountProductAssociationInfo(
    private val productGroupId: Long,
    private val productGroupName: String,
    private val authorizationTypeCode: Long,
    private val authorizationTypeName: String
) : ModelConvertor<CustomerProductAssociationInfoData> {
    override fun fromData(customerProductAssociationInfoData: CustomerProductAssociationInfoData) {
        // Always throws, so instances come only from the constructor.
        throw UnsupportedOperationException("Not implemented operation")
    }

    override fun toData(): CustomerProductAssociationInfoData {
        // Copies each private field into the matching field of a new data object.
        val clientData = CustomerProductAssociationInfoData(
            productGroupId = productGroupId,
            productGroupName = productGroupName,
            authorizationTypeCode = authorizationTypeCode,
            authorizationTypeName = authorizationTypeName
        )
        return clientData
    }
}
