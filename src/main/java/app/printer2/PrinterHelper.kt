/*
 * Lookup helpers for the printer code: normalizeModel turns a logical name into the model name
 * written into the printer config, and getStatusMessage turns a status code into log text for
 * statusUpdateOccurred.
 */
package app.printer2

object PrinterHelper {
    /**
     * Matching is exact and case-sensitive: each listed name returns itself unchanged, so
     * "SPP-R310" gives "SPP-R310", while any other text, including "spp-r310", falls through to
     * "SPP-R200II". Because addConfigEntry passes the Bluetooth device name, only a device whose
     * name equals a listed model is registered as that model.
     */
    @JvmStatic
    fun normalizeModel(name: String) = when (name) {
        "SRP-350plusIII" -> "SRP-350plusIII"
        "SRP-352plusIII" -> "SRP-352plusIII"
        "SRP-275III"     -> "SRP-275III"
        "SRP-330III"     -> "SRP-330III"
        "SRP-332III"     -> "SRP-332III"
        "SRP-350III"     -> "SRP-350III"
        "SRP-352III"     -> "SRP-352III"
        "SPP-R200III"    -> "SPP-R200III"
        "SPP-L410II"     -> "SPP-L410II"
        "SRP-F310II"     -> "SRP-F310II"
        "SRP-F312II"     -> "SRP-F312II"
        "SRP-F313II"     -> "SRP-F313II"
        "SRP-Q200"       -> "SRP-Q200"
        "SRP-Q300"       -> "SRP-Q300"
        "SRP-Q302"       -> "SRP-Q302"
        "SRP-S200"       -> "SRP-S200"
        "SRP-S300"       -> "SRP-S300"
        "SRP-S320"       -> "SRP-S320"
        "SRP-F310"       -> "SRP-F310"
        "SRP-F312"       -> "SRP-F312"
        "SRP-QE300"      -> "SRP-QE300"
        "SRP-QE302"      -> "SRP-QE302"
        "SRP-S3000"      -> "SRP-S3000"
        "SRP-B300"       -> "SRP-B300"
        "SRP-E300"       -> "SRP-E300"
        "SRP-E302"       -> "SRP-E302"
        "SMB6350"      -> "SMB6350"
        "SRP-380"      -> "SRP-380"
        "SRP-382"      -> "SRP-382"
        "SRP-383"      -> "SRP-383"
        "SRP-330II"    -> "SRP-330II"
        "SRP-332II"    -> "SRP-332II"
        "SRP-340II"    -> "SRP-340II"
        "SRP-342II"    -> "SRP-342II"
        "SRP-380II"    -> "SRP-380II"
        "SRP-382II"    -> "SRP-382II"
        "SRP-350V"     -> "SRP-350V"
        "SRP-352V"     -> "SRP-352V"
        "SRP-350plusV"  -> "SRP-350plusV"
        "XM7-40"  -> "XM7-40"
        "SRP-352plusV"  -> "SRP-352plusV"
        "SRP-350IIOBE" -> "SRP-350IIOBE"
        "SPP-R210" -> "SPP-R210"
        "SPP-R215" -> "SPP-R215"
        "SPP-R220" -> "SPP-R220"
        "SPP-R300" -> "SPP-R300"
        "SPP-R310" -> "SPP-R310"
        "SPP-R318" -> "SPP-R318"
        "SPP-R400" -> "SPP-R400"
        "SPP-R410" -> "SPP-R410"
        "SPP-R418" -> "SPP-R418"
        "SPP-C200" -> "SPP-C200"
        "SPP-C300" -> "SPP-C300"
        "SLP-DX420" -> "SLP-DX420"
        "SPP-100II" -> "SPP-100II"
        "CashDrawer" -> "CashDrawer"

        "MSR" -> "MSR"
        "SmartCardRW" -> "SmartCardRW"
        "LocalSmartCardRW" -> "LocalSmartCardRW"
        "SLP X-Series" -> "SLP X-Series"
        "BK3-2" -> "BK3-2"
        "BK3-3" -> "BK3-3"
        "BK5-3" -> "BK5-3"
        else -> "SPP-R200II"
    }

    /**
     * Any code not listed produces "StatusUpdate : Unknown"; the text is only logged, while code
     * 2001 separately triggers printing in statusUpdateOccurred.
     */
    @JvmStatic
    fun getStatusMessage(status: Int) = when (status) {
        // Codes are matched by value, not by position, so the mixed order of the entries does not
        // change which text comes back.
        1001 -> "StatusUpdate : Printer Idle"
        11 -> "StatusUpdate : Cover Open"
        12 -> "StatusUpdate : Cover OK"
        24 -> "StatusUpdate : Receipt Paper Empty"
        25 -> "StatusUpdate : Receipt Paper Near Empty"
        26 -> "StatusUpdate : Receipt Paper OK"
        53 -> "StatusUpdate : Printer off line"
        54 -> "StatusUpdate : Printer on line"
        2001 -> "StatusUpdate : Power on"
        2004 -> "StatusUpdate : Power off"
        55 -> "StatusUpdate : Battery-OK"
        56 -> "StatusUpdate : Battery-Low"
        else -> "StatusUpdate : Unknown"
    }
}
