/*
 * Maps the numeric result codes returned by the print service to user-facing string resources.
 * valueOf(Int) searches the entries one by one and returns null for any code not listed, such as 5
 * to 8, which MessageResolver turns into the generic print error.
 */
package printing

import com.sg.norsalor.R
import androidx.annotation.StringRes

/**
 * @param code - print service message code
 * @param messageId - String resource id
 *
 */
enum class PrintMessageCode(val code: Int, @StringRes val messageId: Int) {

    SUCCESSFUL_PRINT_MESSAGE_CODE(0, R.string.successful_print_message),

    PRINTER_BUSY_MESSAGE_CODE(1, R.string.printer_busy_message),

    NO_PAPER_MESSAGE_CODE(2, R.string.no_paper_message),

    INVALID_FORMAT_MESSAGE_CODE(3, R.string.invalid_format_message),

    PRINTER_DEVICE_FAILURE_MESSAGE_CODE(4, R.string.printer_device_failure_message),

    PRINTER_VOLTAGE_LOW_MESSAGE_CODE(9, R.string.printer_voltage_low_message),

    LONG_PRINT_DATA_MESSAGE_CODE(254, R.string.long_print_data_message);

    companion object {
        @JvmStatic
        fun valueOf(value: Int): PrintMessageCode? {
            return entries.find {
                it.code == value
            }
        }
    }
}
