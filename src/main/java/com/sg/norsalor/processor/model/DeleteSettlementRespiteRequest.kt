/*
 * Carries the document reference and sales office for deleting a settlement respite.
 */
package com.sg.norsalor.processor.model

data class DeleteSettlementRespiteRequest(val documentRef: Long, val salesOfficeId: Long)
