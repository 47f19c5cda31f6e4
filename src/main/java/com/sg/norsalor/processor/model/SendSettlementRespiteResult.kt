/*
 * Pairs an id with a new integer quantity.
 */
package com.sg.norsalor.processor.model

data class SendSettlementRespiteResult(val id: Long, val newQuantity: Int)
