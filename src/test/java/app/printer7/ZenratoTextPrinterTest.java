package app.printer7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.zenrato.printer.ZenratoArabic;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.print.receipt.PrintCallback;
import printer.BasePrinter;

/** A text print goes to the printer at the printer_address setting, here a listener on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZenratoTextPrinterTest {

    @Test
    public void printedTextReachesTheNetworkPrinter() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(BasePrinter.PRINTER_ADDRESS, "127.0.0.1:" + listener.getLocalPort()).commit();
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket s = listener.accept(); InputStream in = s.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    return out.toByteArray();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            int[] calls = new int[2];
            ZenratoTextPrinter printer = new ZenratoTextPrinter(context, new PrintCallback() {
                public void onPrintStart() { calls[0]++; }

                public void onPrintEnd() { calls[1]++; }
            });
            String line = "\u0641\u0627\u06a9\u062a\u0648\u0631 12";
            String total = "\u062c\u0645\u0639 15000";
            printer.printText(line + "\n" + total);
            printer.disconnect();

            String bytes = new String(received.get(10, TimeUnit.SECONDS), "ISO-8859-1");
            assertTrue(bytes.contains(new String(ZenratoArabic.encodePFB(line), "ISO-8859-1")));
            assertTrue(bytes.contains(new String(ZenratoArabic.encodePFB(total), "ISO-8859-1")));
            assertEquals(1, calls[0]);
            assertEquals(1, calls[1]);
        }
    }

    @Test
    public void aPersianLetterIsNotSentAsAControlCode() {
        for (byte b : ZenratoArabic.encodePFB("\u0641\u0627\u06a9\u062a\u0648\u0631"))
            assertFalse(b >= 0x01 && b <= 0x03);
    }
}
