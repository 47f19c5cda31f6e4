/*
 * Wraps the device type chosen by currentWindowInfo, which is a closed set of four singleton
 * cases.
 */
package app.amount.input

data class WindowInfo(
    val deviceType: DeviceType,
) {
    sealed class DeviceType{
        data object InvoiceDocType : DeviceType()
        data object OrderDocType : DeviceType()
        data object ReturnDocType : DeviceType()
        data object QuotationDocType : DeviceType()
    }
}
