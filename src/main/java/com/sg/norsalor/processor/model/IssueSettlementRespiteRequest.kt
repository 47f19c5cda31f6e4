/*
 * Carries the document reference, new quantity and sales office for issuing a settlement respite.
 */
package com.sg.norsalor.processor.model

data class IssueSettlementRespiteRequest(
    val documentRef: Long,
    val newQuantity: Int,
    val salesOfficeId: Long
)
