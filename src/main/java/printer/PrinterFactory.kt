/*
 * Maps each PrinterType to the object that drives that printer model, through two entry points.
 * createPrinter returns a Printer and needs an Activity, while createTextPrinter returns a
 * BasePrinter and needs only a Context. Both pass the caller's PrintCallback unchanged to the
 * constructor they pick, and each private create helper just wraps one constructor. Adding a
 * PrinterType means adding a branch to both when expressions, since neither has an else.
 */
package printer

import android.app.Activity
import android.content.Context
import app.print.ExtendedPrintHelper
import app.print.receipt.PrintCallback
import app.printer.PrinterType
import app.printer.device.DeviceReportPrinter
import app.printer.device.DeviceTextPrinter
import app.printer.poi.PoiReportPrinter
import app.printer.poi.PoiTextPrinter
import app.printer2.BixolonPrinter2
import app.printer2.BixolonPrinter3
import app.printer3.BixolonArabicPrinter
import app.printer3.PrinterService
import app.printer4.PrinterManager2
import app.printer5.P1000Printer
import app.printer5.P1000TextPrinter
import app.printer6.UrovoK319Printer
import app.printer6.UrovoK319TextPrinter
import app.printer7.ZenratoPrinter
import app.printer7.ZenratoTextPrinter
import app.printing.Amp8000PrinterService
import app.printing.Amp8000TextPrinterService
import printing.BitmapPrinter
import printing.StringPrinter

/**
 * A Kotlin object with no fields. Every call builds a new printer, and the factory keeps no
 * reference to it.
 */
object PrinterFactory {
    @JvmStatic
    private fun createBixolonPrinter2(activity: Activity, callback: PrintCallback, printerType: PrinterType): BixolonPrinter2 = BixolonPrinter2(activity, callback, printerType)

    @JvmStatic
    private fun createBixolonPrinter3(context: Context, callback: PrintCallback, printerType: PrinterType): BixolonPrinter3 = BixolonPrinter3(context, callback, printerType)

    @JvmStatic
    private fun createAmp8000Printer(activity: Activity, callback: PrintCallback): Printer = Amp8000PrinterService(activity, callback)

    @JvmStatic
    private fun createAmp8000TextPrinter(context: Context, callback: PrintCallback): BasePrinter = Amp8000TextPrinterService(context, callback)

    /**
     * The return type is inferred as PrinterService, and createPrinter returns it where a Printer
     * is expected, which compiles only because PrinterService is a Printer. PrinterManager2,
     * BixolonPrinter2, ZenratoPrinter, UrovoK319Printer and WifiDirectPrinter are likewise
     * returned as concrete types.
     */
    @JvmStatic
    private fun createPrinterService(context: Context, callback: PrintCallback, printerType: PrinterType) = PrinterService(context, callback, printerType)

    @JvmStatic
    private fun createBixolonArabicPrinter(context: Context, callback: PrintCallback): BasePrinter = BixolonArabicPrinter(context, callback)

    @JvmStatic
    private fun createPrinterManager(context: Context, callback: PrintCallback) = PrinterManager2(context, callback)

    @JvmStatic
    private fun createBitmapPrinter(activity: Activity, callback: PrintCallback): Printer = BitmapPrinter(activity, callback)

    @JvmStatic
    private fun createStringPrinter(context: Context, callback: PrintCallback): BasePrinter = StringPrinter(context, callback)

    @JvmStatic
    private fun createP1000Printer(context: Context, callback: PrintCallback): Printer = P1000Printer(context, callback)

    @JvmStatic
    private fun createP1000TextPrinter(context: Context, callback: PrintCallback): BasePrinter = P1000TextPrinter(context, callback)

    /**
     * printer2.BitmapPrinter is written out in full because the imported name BitmapPrinter
     * already means printing.BitmapPrinter, which NEW_LAND_N910 uses. The two are different
     * classes, and printer2.TextPrinter likewise differs from StringPrinter.
     */
    @JvmStatic
    private fun createPaxPrinter(context: Context, callback: PrintCallback): Printer = printer2.BitmapPrinter(context, callback)

    @JvmStatic
    private fun createPaxTextPrinter(context: Context, callback: PrintCallback): BasePrinter = printer2.TextPrinter(context, callback)

    @JvmStatic
    fun createPrinter(printerType: PrinterType, activity: Activity, callback: PrintCallback): Printer {
        // The when is an expression over an enum with no else, so the compiler rejects it unless
        // every PrinterType has a branch. A new type therefore fails to build here until it gets
        // one.
        return when (printerType) {
            // The three Bixolon widths share PrinterService, and only the printerType argument
            // differs between them. The same holds for the three Zenrato types and ZenratoPrinter.
            PrinterType.PRINTER_TYPE_BIXOLON_2_INCHES,
            PrinterType.PRINTER_TYPE_BIXOLON_3_INCHES,
            PrinterType.PRINTER_TYPE_BIXOLON_4_INCHES -> createPrinterService(activity, callback, printerType)
            // R310 and ADVANCE_BIXOLON share BixolonPrinter2 here. In createTextPrinter, however,
            // ADVANCE_BIXOLON goes with the other Bixolon types to BixolonArabicPrinter, while
            // R310 gets BixolonPrinter3.
            PrinterType.PRINTER_TYPE_BIXOLON_3_INCHES_R310,
            PrinterType.PRINTER_TYPE_ADVANCE_BIXOLON -> createBixolonPrinter2(activity, callback, printerType)
            PrinterType.PRINTER_TYPE_JOOLIMARK_JP_100 -> createPrinterManager(activity, callback)
            PrinterType.PRINTER_TYPE_WIFI_DIRECT -> createWifiDirectPrinter(activity, callback)
            PrinterType.PRINTER_TYPE_ZENRATO_2_INCHES,
            PrinterType.PRINTER_TYPE_ZENRATO_3_INCHES,
            PrinterType.PRINTER_TYPE_ZENRATO_4_INCHES -> createZenratoPrinter(activity, callback, printerType)
            // Both PAX models get the same printer2.BitmapPrinter with no printerType, so nothing
            // passed here tells them apart.
            PrinterType.PRINTER_TYPE_PAX_A930,
            PrinterType.PRINTER_TYPE_PAX_910 -> createPaxPrinter(activity, callback)
            PrinterType.PRINTER_TYPE_UROVO_I9000S -> createDeviceReportPrinter(callback)
            PrinterType.PRINTER_TYPE_UROVO_I9100 -> createDeviceReportPrinter(callback)
            // This helper takes the callback first and the Activity second, the reverse of the
            // other helpers. ExtendedPrintHelper itself is built with the Activity first.
            PrinterType.PRINTER_TYPE_SEPEHR_A1 -> createExtendedPrintHelper(callback, activity)
            PrinterType.PRINTER_TYPE_UROVO_K319 -> createUrovoK319Printer(activity, callback)
            // TECHNO_P3 and M500 both get PoiReportPrinter here and PoiTextPrinter in
            // createTextPrinter.
            PrinterType.PRINTER_TYPE_TECHNO_P3,
            PrinterType.PRINTER_TYPE_M500 -> createPoiReportPrinter(activity, callback)
            PrinterType.PRINTER_TYPE_AMP_8000 -> createAmp8000Printer(activity, callback)
            PrinterType.PRINTER_TYPE_P1000 -> createP1000Printer(activity, callback)
            PrinterType.PRINTER_TYPE_NEW_LAND_N910 -> createBitmapPrinter(activity, callback)
        }
    }

    @JvmStatic
    private fun createExtendedPrintHelper(callback: PrintCallback, activity: Activity): Printer = ExtendedPrintHelper(activity, callback)

    @JvmStatic
    private fun createPoiReportPrinter(context: Context, callback: PrintCallback): Printer = PoiReportPrinter(context, callback)

    @JvmStatic
    private fun createPoiTextPrinter(context: Context, callback: PrintCallback): BasePrinter = PoiTextPrinter(context, callback)

    /**
     * The text path needs only a Context. Zenrato types get ZenratoTextPrinter without
     * printerType, so unlike in createPrinter, the three Zenrato widths are built with identical
     * arguments. The same applies to the Bixolon 2, 3 and 4 inch types, which all get
     * BixolonArabicPrinter.
     */
    @JvmStatic
    fun createTextPrinter(printerType: PrinterType, context: Context, callback: PrintCallback): BasePrinter {
        return when (printerType) {
            PrinterType.PRINTER_TYPE_BIXOLON_2_INCHES,
            PrinterType.PRINTER_TYPE_BIXOLON_3_INCHES,
            PrinterType.PRINTER_TYPE_BIXOLON_4_INCHES,
            PrinterType.PRINTER_TYPE_ADVANCE_BIXOLON -> createBixolonArabicPrinter(context, callback)
            PrinterType.PRINTER_TYPE_BIXOLON_3_INCHES_R310 -> createBixolonPrinter3(context, callback, printerType)
            // These three types have a printer in createPrinter but none for text. Callers get
            // UnsupportedOperationException and must catch it or check the type before calling.
            PrinterType.PRINTER_TYPE_JOOLIMARK_JP_100,
            PrinterType.PRINTER_TYPE_WIFI_DIRECT,
            PrinterType.PRINTER_TYPE_SEPEHR_A1 -> throw UnsupportedOperationException("Text print not supported!")
            PrinterType.PRINTER_TYPE_ZENRATO_2_INCHES,
            PrinterType.PRINTER_TYPE_ZENRATO_3_INCHES,
            PrinterType.PRINTER_TYPE_ZENRATO_4_INCHES -> createZenratoTextPrinter(context, callback)
            PrinterType.PRINTER_TYPE_PAX_A930,
            PrinterType.PRINTER_TYPE_PAX_910 -> createPaxTextPrinter(context, callback)
            PrinterType.PRINTER_TYPE_UROVO_I9000S -> createDeviceTextPrinter(context, callback)
            PrinterType.PRINTER_TYPE_UROVO_I9100 -> createDeviceTextPrinter(context, callback)
            PrinterType.PRINTER_TYPE_UROVO_K319 -> createUrovoK319TextPrinter(context, callback)
            PrinterType.PRINTER_TYPE_TECHNO_P3,
            PrinterType.PRINTER_TYPE_M500 -> createPoiTextPrinter(context, callback)
            PrinterType.PRINTER_TYPE_AMP_8000 -> createAmp8000TextPrinter(context, callback)
            PrinterType.PRINTER_TYPE_P1000 -> createP1000TextPrinter(context, callback)
            PrinterType.PRINTER_TYPE_NEW_LAND_N910 -> createStringPrinter(context, callback)
        }
    }

    @JvmStatic
    private fun createUrovoK319Printer(context: Context, callBack: PrintCallback): UrovoK319Printer = UrovoK319Printer(context, callBack)

    @JvmStatic
    private fun createUrovoK319TextPrinter(context: Context, callBack: PrintCallback): UrovoK319TextPrinter = UrovoK319TextPrinter(context, callBack)

    /**
     * DeviceReportPrinter is the only printer built from the callback alone, with no Context or
     * Activity; it serves both Urovo I9000S and I9100.
     */
    @JvmStatic
    private fun createDeviceReportPrinter(callback: PrintCallback): Printer = DeviceReportPrinter(callback)

    @JvmStatic
    private fun createDeviceTextPrinter(context: Context, callback: PrintCallback): BasePrinter = DeviceTextPrinter(context, callback)

    /**
     * WifiDirectPrinter and BasePrinter are used without an import, so they resolve from this
     * printer package.
     */
    @JvmStatic
    private fun createWifiDirectPrinter(activity: Activity, callback: PrintCallback): WifiDirectPrinter = WifiDirectPrinter(activity, callback)

    @JvmStatic
    private fun createZenratoPrinter(context: Context, callBack: PrintCallback, printerType: PrinterType): ZenratoPrinter = ZenratoPrinter(context, callBack, printerType)

    @JvmStatic
    private fun createZenratoTextPrinter(context: Context, callback: PrintCallback): BasePrinter = ZenratoTextPrinter(context, callback)
}
