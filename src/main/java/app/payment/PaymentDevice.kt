/*
 * Lists the supported card payment terminals, each with a numeric id and a display title. Several
 * titles repeat (ids 2 and 14, 5 and 12, 6 and 7), so a title does not identify a device.
 */
package app.payment

enum class PaymentDevice(val id: Int, val title: String) {
    PAYMENT_DEVICE_PAX_A930(1, "توسن"),
    PAYMENT_DEVICE_UROVO_I9000S(2, "پرداخت نوین"),
    PAYMENT_DEVICE_SEPEHR_A1(3, "پرداخت الکترونیک سپهر"),
    PAYMENT_DEVICE_PAX_A910_BP_MELLAT(5, "به پرداخت ملت"),
    PAYMENT_DEVICE_PAX_A930_SADAD(6, "پرداخت الکترونیک سداد"),
    PAYMENT_DEVICE_TECHNO_P3(7, "پرداخت الکترونیک سداد"),
    PAYMENT_DEVICE_PARSIAN_P1000(8, "تجارت الکترونیک پارسیان"),
    PAYMENT_DEVICE_SAYAN_AMP_8000(9, "فرآیندان آروند امید(سایان)"),
    PAYMENT_DEVICE_NEW_LAND_N910(10, "سامان کیش"),
    PAYMENT_DEVICE_UROVO_I9100(11, "ایران کیش"),
    PAYMENT_DEVICE_TECHNO_P3_BP_MELLAT(12, "به پرداخت ملت"),
    PAYMENT_DEVICE_FANAP_AMP8200_PASARGAD(13, "پاسارگاد"),
    PAYMENT_DEVICE_TECHNO_M500_PNA(14, "پرداخت نوین");

    companion object {
        /**
         * Looks up by id and returns null for an unused id such as 4.
         */
        @JvmStatic
        fun valueOf(id: Int): PaymentDevice? = values().find { it.id == id }
    }
}
