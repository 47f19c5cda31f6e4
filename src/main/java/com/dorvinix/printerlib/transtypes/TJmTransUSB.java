/*
 * Drives a USB printer through the native SerialPort wrapper: OpenTrans opens the device path into
 * file_ID, and SendData and RecvData each pass IsPrinterReady before the native write or read. A
 * file_ID of -1 marks the closed state, and failures are left as TErrCode codes.
 */
package com.dorvinix.printerlib.transtypes;

import android.text.TextUtils;

import com.dorvinix.SerialPort;
import com.dorvinix.printerlib.TErrCode;

public class TJmTransUSB extends TJmTransBase {

    private int file_ID = -1;
    private SerialPort jni;
    private String usbDev;

    private enum USBType {
        PRINTER,
        VENDOR,
        EITHER
    }

    public TJmTransUSB(String s) {
        usbDev = s;
        jni = new SerialPort();
    }

    @Override
    public boolean CloseTrans() {
        // file_ID is reset to -1 even when the native close fails, which returns false with 12290.
        int t = jni.CloseSerial(file_ID);
        file_ID = -1;

        if (t >= 0) {
            return true;
        }

        TErrCode.SetLastErrorCode(12290);
        return false;
    }

    @Override
    public int GetReadTimeOut() {
        return 0;
    }

    @Override
    public boolean IsConnected() {
        if (jni.CheckUsbDevExists(usbDev) >= 0 && file_ID != -1) {
            TErrCode.SetLastErrorCode(12289);
            return true;
        }
        TErrCode.SetLastErrorCode(12290);
        return false;
    }

    /**
     * Asks GetUsbState up to three times; a low byte of 0xff means try again, otherwise it is
     * ready only when both 0x18 bits are set. Example: 0x18 or 0x3c gives true, 0x08 gives false,
     * and three 0xff answers give false.
     */
    public boolean IsPrinterReady() {
        int i = 0;
        while (true) {
            if (i >= 3) {
                return false;
            }
            int usbState = jni.GetUsbState(file_ID);
            if ((usbState & 0xff) != 0xff) {
                if ((usbState & 0x18) == 0x18) {
                    return true;
                }
                return false;
            }
            i++;
        }
    }

    @Override
    public boolean OpenTrans() {
        // An empty or null path fails with 12289 without calling native code.
        if (!TextUtils.isEmpty(usbDev)) {
            file_ID = SerialPort.OpenSerial(usbDev);
            if (file_ID >= 0) {
                return true;
            }
            TErrCode.SetLastErrorCode(12289);
            return false;
        }
        TErrCode.SetLastErrorCode(12289);
        return false;
    }

    @Override
    public int RecvData(byte[] recBuf) {
        if (IsPrinterReady()) {
            return jni.ReadSerial(file_ID, recBuf, recBuf.length);
        }
        TErrCode.SetLastErrorCode(12293);
        return 0;
    }

    @Override
    public int RecvDataII(byte[] recBuf, int len) {
        return 0;
    }

    @Override
    public int SendData(byte[] sendBuf) {
        if (IsPrinterReady()) {
            return jni.WriteSerial(file_ID, sendBuf, sendBuf.length);
        }
        TErrCode.SetLastErrorCode(12292);
        return 0;
    }

    @Override
    public void SetReadTimeOut(int i) {
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }
}
