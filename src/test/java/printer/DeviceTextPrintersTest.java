package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.device.PrinterManager;

import androidx.test.core.app.ApplicationProvider;

import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.util.SplitStringUtil;
import com.pax.neptunelite.api.NeptuneLiteUser;
import com.pos.sdk.printer.POIPrinterManager;
import com.pos.sdk.printer.models.TextPrintLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.print.receipt.PrintCallback;
import app.printer.device.DeviceTextPrinter;
import app.printer.poi.PoiTextPrinter;
import app.printer6.UrovoK319TextPrinter;
import printer2.TextPrinter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Collections;

/** Text printers of the terminal devices hand their text to the device SDK (stand-ins record it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceTextPrintersTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final int[] calls = new int[2];
    private final PrintCallback callback = new PrintCallback() {
        public void onPrintStart() { calls[0]++; }

        public void onPrintEnd() { calls[1]++; }
    };

    @Test
    public void paxPrintsOneBitmap() {
        NeptuneLiteUser.printed.clear();
        new TextPrinter(context, callback).printText("Invoice 12\nTotal 15000");
        assertEquals(1, NeptuneLiteUser.printed.size());
        assertEquals(384, NeptuneLiteUser.printed.get(0).getWidth());
        assertEquals(1, calls[1]);
    }

    @Test
    public void poiPrintsTheTextLine() {
        POIPrinterManager.printed.clear();
        new PoiTextPrinter(context, callback).printText("Invoice 12\nTotal 15000");
        assertEquals("Invoice 12\nTotal 15000", ((TextPrintLine) POIPrinterManager.printed.get(0).get(0)).content);
        assertEquals(1, calls[1]);
    }

    @Test
    public void urovoK319PrintsAThreeInchPage() {
        PrinterManager.printed.clear();
        UrovoK319TextPrinter printer = new UrovoK319TextPrinter(context, callback);
        printer.connect();
        printer.printText("Invoice 12\nTotal 15000");
        assertEquals(576, PrinterManager.printed.get(0).getWidth());
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }

    @Test
    public void urovoI9000sPrintsALongTextWhole() {
        PrinterManager.printed.clear();
        DeviceTextPrinter printer = new DeviceTextPrinter(context, callback);
        printer.connect();
        printer.printText(String.join("\n", Collections.nCopies(100, "Mineral water 1.5l  2 x 15000")));
        assertEquals(101 * 24, PrinterManager.printed.get(0).getHeight()); // 100 lines of 24 px, below the first baseline
        assertEquals(1, calls[1]);
    }

    @Test
    public void theRemotePrintersTestDataCarriesItsAlignedText() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SplitStringUtil.GetPrintTestData(new DataOutputStream(out));
        assertTrue(out.toString("US-ASCII").contains("\u001Ba\u0001\u001D!\u0000Centered\n")); // ESC a 1, GS ! 0, the text
    }

    /** The network printer search while its local port (UDP 5040) is held by another socket: it fails and says why. */
    @Test
    public void aWifiPrinterSearchWhosePortIsTakenFails() throws Exception {
        TErrCode.SetLastErrorCode(TErrCode.ER_UNKOWN);
        try (java.net.DatagramSocket taken = new java.net.DatagramSocket(5040)) {
            assertFalse(RemotePrinter.getWifiPrinterIP(1, device -> { }));
        }
        assertEquals(TErrCode.ER_WIFI_CONNECT, TErrCode.JmGetLastErrorCode());
    }

    /** A search started again after a cancel keeps its port until its own timeout, not the cancelled one's. */
    @Test
    public void aWifiPrinterSearchStartedAfterACancelKeepsRunning() throws Exception {
        assertTrue(RemotePrinter.getWifiPrinterIP(1, device -> { }));
        RemotePrinter.cancelGetWifiPrinterIP();
        assertTrue(RemotePrinter.getWifiPrinterIP(60, device -> { }));
        Thread.sleep(1500);
        try (java.net.DatagramSocket again = new java.net.DatagramSocket(5040)) {
            throw new AssertionError("the search's port was let go");
        } catch (java.net.SocketException expected) {
        } finally {
            RemotePrinter.cancelGetWifiPrinterIP();
        }
    }

    /** A remote printer given a new address opens there. */
    @Test
    public void aRemotePrinterOpensAtTheAddressItWasLastGiven() throws Exception {
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        try (java.net.ServerSocket printerPort = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            RemotePrinter printer = new RemotePrinter(com.dorvinix.printerlib.VAR.TransType.TRANS_WIFI, "127.0.0.1:" + closed.getLocalPort());
            printer.setTransAddr("127.0.0.1:" + printerPort.getLocalPort());
            assertTrue(printer.open());
            printer.close();
        }
    }
}
