/*
 * Lists the supported printer models, each with a numeric id and a display title, and resolves an
 * id back to its constant. Ids run from 1 to 21 without repeats. Declaration order differs from id
 * order (AMP_8000 is 17, P1000 is 16), so an ordinal cannot stand in for an id.
 */
package app.printer

enum class PrinterType(val id: Int, val title: String) {
    PRINTER_TYPE_BIXOLON_2_INCHES(1, "BIXOLON 2 Inches"),
    PRINTER_TYPE_BIXOLON_3_INCHES(2, "BIXOLON 3 Inches - R300"),
    PRINTER_TYPE_BIXOLON_4_INCHES(3, "BIXOLON 4 Inches - R400"),
    PRINTER_TYPE_JOOLIMARK_JP_100(4, "joolimark jp-100"),
    PRINTER_TYPE_WIFI_DIRECT(5, "wifi-direct"),
    PRINTER_TYPE_ZENRATO_2_INCHES(6, "Zenrato 2 Inches"),
    PRINTER_TYPE_ZENRATO_3_INCHES(7, "Zenrato 3 Inches"),
    PRINTER_TYPE_ZENRATO_4_INCHES(8, "Zenrato 4 Inches"),
    PRINTER_TYPE_PAX_A930(9, "PAX A930"),
    PRINTER_TYPE_UROVO_I9000S(10, "Urovo I9000S"),
    PRINTER_TYPE_SEPEHR_A1(11, "Sepehr A1"),
    PRINTER_TYPE_UROVO_I9100(12, "Urovo I9100"),
    PRINTER_TYPE_PAX_910(13, "PAX - A910"),
    PRINTER_TYPE_UROVO_K319(14, "UROVO K319"),
    PRINTER_TYPE_TECHNO_P3(15, "TECHNO P3"),
    PRINTER_TYPE_AMP_8000(17, "AMP 8000"),
    PRINTER_TYPE_P1000(16, "P1000"),
    PRINTER_TYPE_ADVANCE_BIXOLON(18, "BIXOLON 4 Inches - R410"),
    PRINTER_TYPE_NEW_LAND_N910(19, "NewLand N910"),
    PRINTER_TYPE_BIXOLON_3_INCHES_R310(20, "BIXOLON 3 Inches - R310"),
    PRINTER_TYPE_M500(21, "M500");

    companion object {
        /**
         * Overloads the generated valueOf(String) with an id lookup; an unknown id such as 0 or 22
         * gives null instead of throwing.
         */
        @JvmStatic
        fun valueOf(id: Int): PrinterType? {
            return findById(id)
        }

        fun findById(value: Int): PrinterType? {
            return entries.firstOrNull { it.id == value }
        }
    }
}
