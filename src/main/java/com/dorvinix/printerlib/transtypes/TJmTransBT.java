/*
 * Moves printer bytes over a Bluetooth RFCOMM socket and reports failures as TErrCode codes and
 * return values rather than exceptions. OpenTrans must succeed first, because every send or
 * receive checks btSocket and sets 8195 when it is null. SendData writes in one call, while
 * RecvData and RecvDataII poll for a reply in 100 ms steps bounded by btReadTimeOut. The sockets
 * and address are static, so all instances share one connection and the latest constructor sets
 * the address.
 */
package com.dorvinix.printerlib.transtypes;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.dorvinix.printerlib.TErrCode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 数据传输 - 蓝牙
 */
public class TJmTransBT extends TJmTransBase {

    /**
     * Read wait in milliseconds, default 6000; the receive methods divide it by 100 to get their
     * number of 100 ms polls.
     */
    public int btReadTimeOut;
    static String BT_Addr = "";
    /**
     * Current connection, where null means closed; being static, a CloseTrans on any instance
     * drops it for all.
     */
    static BluetoothSocket btSocket;
    static BluetoothSocket PreSocket;
    static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private DataInputStream ins;
    private byte[] RecBufs;
    /**
     * Filled by the RecvData reader thread from one read into the 1024-byte RecBufs; RecvData
     * resets it to 0 and polls for a positive value.
     */
    int RecvSize;

    public TJmTransBT(String s) {
        btReadTimeOut = 6000;
        RecBufs = new byte[1024];
        RecvSize = 0;
        BT_Addr = s;
    }

    /**
     * Returns true only when a socket existed and closed cleanly; with no socket it returns false
     * and sets no code. Both static references are cleared either way.
     */
    public boolean CloseTrans() {
        boolean flag;
        flag = false;

        try {
            if (btSocket != null) {
                btSocket.close();
                flag = true;
            }
        } catch (IOException ioexception) {
            TErrCode.SetLastErrorCode(8194);
        } finally {
            PreSocket = null;
            btSocket = null;
        }
        return flag;
    }

    public void Destroy() {
        RecBufs = null;
    }

    public int GetReadTimeOut() {
        return btReadTimeOut;
    }

    public boolean IsConnected() {
        return btSocket != null;
    }

    /**
     * Closes the previous socket and waits 3 s before reconnecting; errors there are only printed.
     * A connect failure sets 8193, closes the half-made socket and returns false.
     */
    public boolean OpenTrans() {
        if (PreSocket != null) {
            try {
                PreSocket.close();
                Thread.sleep(3000);
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }
        UUID uuid = UUID.fromString(SPP_UUID);
        BluetoothDevice bluetoothdevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BT_Addr);
        try {
            btSocket = bluetoothdevice.createRfcommSocketToServiceRecord(uuid);
            // Short pause between creating the socket and connecting; an interrupt here is
            // logged, the socket is closed and the method returns false.
            Thread.sleep(500);
            btSocket.connect();
        } catch (IOException ioexception) {
            TErrCode.SetLastErrorCode(8193);
            if (btSocket != null) {
                try {
                    btSocket.close();
                } catch (IOException closeexception) {
                }
            }
            btSocket = null;
            return false;
        } catch (InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
            try {
                btSocket.close();
            } catch (IOException closeexception) {
            }
            btSocket = null;
        }
        // An interrupted pause leaves btSocket null, so that path also ends here with 8193 and
        // false.
        if (btSocket != null)PreSocket = btSocket;
        else
            TErrCode.SetLastErrorCode(8193);
        return btSocket != null;
    }

    /**
     * With btReadTimeOut 6000 the loop checks j from 0 to 60, about 6.1 s at most. If more bytes
     * arrived than buffer holds, nothing is copied, 0 is returned and 8197 is set.
     */
    public int RecvData(byte buffer[]) {
        int i = 0;
        if (btSocket == null) {
            TErrCode.SetLastErrorCode(8195);
        } else {
            RecvSize = 0;
            (new Thread() {

                public void run() {
                    try {
                        ins = new DataInputStream(btSocket.getInputStream());
                        RecvSize = ins.read(RecBufs);
                    } catch (Exception exception) {
                        try {
                            Log.d("Exception", ":::::" + exception.getMessage());
                        } catch (Exception logException) {
                            logException.printStackTrace();
                        }
                    }
                }
            }).start();
            int j = 0;
            do {
                if (j > btReadTimeOut / 100)
                    break;
                if (RecvSize > 0) {
                    if (buffer.length >= RecvSize) {
                        System.arraycopy(RecBufs, 0, buffer, 0, RecvSize);
                        i = RecvSize;
                    }
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (Exception exception) {
                }
                j++;
            } while (true);
            ins = null;
            if (i <= 0)
                TErrCode.SetLastErrorCode(8197);
        }
        return i;
    }

    /**
     * Waits up to btReadTimeOut/100 + 1 polls for any bytes, waits again while more arrive, then
     * makes one read into buffer; i is the expected reply size.
     */
    public int RecvDataII(byte buffer[], int i) {
        if (btSocket == null) {
            TErrCode.SetLastErrorCode(8195);
            return 0;
        }

        int len = 0;
        try {
            DataInputStream ins = new DataInputStream(btSocket.getInputStream());
            int time_out = btReadTimeOut / 100;
            int cmpSize = 0;
            for (int j = 0; j <= time_out; j++) {
                cmpSize = ins.available();
                if (cmpSize > 0) {
                    break;
                }

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }

            // wait until the available byte count stops growing or reaches the requested size
            int available_bytes = 0;
            // Example with i = 100: available 20, then 60, then 60 again ends the loop because the
            // count stopped growing; 100 or more ends it at once.
            while (cmpSize > 0 && cmpSize != available_bytes && i > cmpSize) {
                available_bytes = cmpSize;
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                cmpSize = ins.available();
            }

            if (cmpSize > 0) {
                len = ins.read(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            TErrCode.SetLastErrorCode(8197);
        }
        if (len <= 0) {
            TErrCode.SetLastErrorCode(8197);
        }
        return len;
    }

    /**
     * size() counts the bytes this new stream wrote, so success returns buffer.length and an empty
     * buffer gives 0 with 8196.
     */
    public int SendData(byte buffer[]) {
        int i;

        if (btSocket == null) {
            TErrCode.SetLastErrorCode(8195);
            return 0;
        }

        i = 0;
        try {
            DataOutputStream dataoutputstream = new DataOutputStream(btSocket.getOutputStream());
            dataoutputstream.write(buffer);
            i = dataoutputstream.size();
        } catch (IOException ioexception) {
            TErrCode.SetLastErrorCode(8196);
            ioexception.printStackTrace();
        }
        if (i <= 0)
            TErrCode.SetLastErrorCode(8196);

        return i;
    }

    public void SetReadTimeOut(int i) {
        btReadTimeOut = i;
    }

    protected void finalize()
            throws Throwable {
        Destroy();
        super.finalize();
    }
}
