package testing;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.print.receipt.ExtendedPrintHelper;
import app.printer5.P1000Printer;
import printer.BasePrinter;

/** The user's network printer: a listener on 127.0.0.1 that the printer address setting points at; it takes one P1000 raster print. */
public final class NetworkPrinter implements AutoCloseable {

    private final ServerSocket listener;
    private final CompletableFuture<byte[]> received;

    public NetworkPrinter(Context context) throws Exception {
        listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(BasePrinter.PRINTER_ADDRESS, "127.0.0.1:" + listener.getLocalPort()).commit();
        received = CompletableFuture.supplyAsync(() -> {
            try (Socket s = listener.accept(); DataInputStream in = new DataInputStream(s.getInputStream())) {
                // ESC @, then GS v 0 with the rows' byte width and the row count, the rows, 3 line feeds
                byte[] head = new byte[10];
                in.readFully(head);
                int rowBytes = (head[6] & 0xff) | (head[7] & 0xff) << 8;
                int rows = (head[8] & 0xff) | (head[9] & 0xff) << 8;
                byte[] all = Arrays.copyOf(head, 10 + rowBytes * rows + 3);
                in.readFully(all, 10, all.length - 10);
                return all;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The bytes the printer received (waits up to 10 seconds). */
    public byte[] received() throws Exception {
        return received.get(10, TimeUnit.SECONDS);
    }

    /** The raster command a P1000 sends for this drawn view (what the received bytes hold after ESC @, before the line feeds). */
    public static byte[] drawn(View view) {
        return P1000Printer.Companion.raster(ExtendedPrintHelper.captureView(view));
    }

    /** Prints from the preview's print button; the bytes received are the drawn preview as one raster image. */
    public byte[] printsPreview(com.sg.norsalor.ui.print.layout.PrintActivity preview) throws Exception {
        preview.findViewById(R.id.print).performClick();
        byte[] bytes = received();
        ViewGroup scroll = preview.findViewById(preview.getScrollViewId());
        org.junit.Assert.assertArrayEquals(drawn(scroll.getChildAt(0)), Arrays.copyOfRange(bytes, 2, bytes.length - 3));
        return bytes;
    }

    @Override
    public void close() throws Exception {
        listener.close();
    }
}
