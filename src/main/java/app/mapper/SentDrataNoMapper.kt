package app.mapper

import app.model2.Invoice

/**
 * The base type's generic parameter is Invoice here; process returns the same instance it
 * receives, without copying it.
 */
class SentDrataNoMapper : OrderProcessorBase() {
    // Sent documents are passed through unchanged.
    override fun process(sentDrataNoData: Invoice): Invoice {
        return sentDrataNoData
    }
}
