/*
 * Order item type adding nothing beyond AbstractDocument's inherited behaviour.
 */
package app.model2

class SelectedOrderItem : AbstractDocument()
