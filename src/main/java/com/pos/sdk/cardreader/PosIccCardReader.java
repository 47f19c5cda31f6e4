package com.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.pos.sdk.PosLog;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;

/**
 * This class provides all APIs to operate ICC(integrated circuit chip) or SAM card.
 */
public class PosIccCardReader {
    private static final String TAG = "PosIccCardReader";
    private IPosIccCardReaderImpl mCardReader;
    private IBinder                mCb;
    private boolean                mDeviceOpened;

    protected PosIccCardReader(IBinder binder) {
        mCardReader = IPosIccCardReaderImpl.Stub.asInterface(binder);
        mDeviceOpened = false;
        mCb = new Binder();
    }

    /**
     * Only the three rate codes 0x11, 0x12 and 0x13 are accepted; any other value is rejected
     * before a TLV is built.
     */
    private static boolean isValidBaudrate(int baudRateV) {
        // BaudRate - 0x11: 9600; 0x12: 28800; 0x13: 33600
        switch (baudRateV) {
            case 0x11:  // 9600
            case 0x12:  // 28800
            case 0x13:  // 33600
              return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Accepted values are 0, 1 and 2 only; the value is later cut to one byte, so it must stay in
     * this range.
     */
    private static boolean isValidPowerVol(int voltage) {
        // power voltage - 0: 3V, 1: 5V, 2: 1.8V
        return (voltage == 0) || (voltage == 1) || (voltage == 2);
    }
    /**
     * Close ICCard rfid, and call setTransmitApduTimeout and setTransmitApduGetRspType
     * to reset the parameters before using them in the lifecycle: open()-->close()
     *
     * @return the result of function: 0 if success; -1 otherwise.
     */
    public int close() {
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "close:: device is not opened!");
            return res;
        }
        try {
            res = mCardReader.close(mCb);
            if (0 == res) {
                mDeviceOpened = false;
            } else {
                mDeviceOpened = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Detect IC card
     * @return the result of function, -1 if an error occurs, such as the device not open,
     *         or the driver not exist, or there are other exceptions.
     */
    public int detect() {
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "detect:: device is not opened!");
            return res;
        }
        try {
            res = mCardReader.detect();
        } catch (RemoteException e) {
            res = -1;
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Get the card reader info, such as the category and card type. When the next
     * time the method will check the card again, the card reader info will be reset.
     * In the general cases, the method is invoked after a card is detected.
     *
     * @return the information of card reader
     */
    public PosCardReaderInfo getCardReaderInfo() {
        PosCardReaderInfo cardReaderInfo = null;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "getCardReaderInfo:: device is not opened!");
            return cardReaderInfo;
        }
        try {
            cardReaderInfo = mCardReader.getCardReaderInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return cardReaderInfo;
    }

    /**
     * Initialize and active ICC, the voltage is set by default.. Corresponding API:
     * {@link #open(byte[])}<br>
     *
     * @return the result of function: 0 if success; -1 otherwise.
     * @see #open(int)
     * @see #open(int, int)
     * @see #openWithPowerVol(int)
     */
    public int open() {
        // A single zero byte is the leading byte alone with no TLV, so the reader keeps its
        // default settings.
        byte[] parameters = {0x00};
        return open(parameters);
    }

    /**
     * Initialize and active ICC With different rf power voltage. Corresponding API:
     * {@link #open(byte[])}<br>
     *
     * @param powerVol Power voltage 0: 3V; 1: 5V; 2: 1.8V
     * @return the result of function: 0 if success; -1 otherwise.
     * @see #open()
     * @see #open(byte[])
     * @see #open(int)
     * @see #open(int, int)
     */
    public int openWithPowerVol(int powerVol) {
        if (!isValidPowerVol(powerVol)) {
            PosLog.e(TAG, "openWithPowerVol:: invalid parameters: voltage= " + powerVol);
            return -1;
        }
        // The TLV is put after one leading zero byte; for 5V the buffer is 00 42 01 01 if
        // constructTlvObject writes tag, length, value.
        byte[] voltage = PosTlv.constructTlvObject(0x42, (byte) (powerVol & 0xFF));
        byte[] tlvObject = new byte[voltage.length + 1];
        tlvObject[0] = 0x00;
        System.arraycopy(voltage, 0, tlvObject, 1, voltage.length);

        return open(tlvObject);
    }

    /**
     * Reset the ICC.
     *
     * @return the result of function: 0 if success; -1 otherwise.
     */

    public int reset() {
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "reset:: device is not opened!");
            return res;
        }
        try {
            res = mCardReader.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Set the rfid baudrate of the ICC. Corresponding API: {@link #setParameters(
     * byte[])}<br>
     *
     * @param baudRate Baudrate = 0x11:  9600
     *                 Baudrate = 0x12: 28800
     *                 Baudrate = 0x13: 33600
     * @return the result of function: 0 if success; -1 otherwise.
     * @see #setParameters(byte[])
     * @see #setPowerVol(int)
     */
    public int setBaudrate(int baudRate) {
        if (!isValidBaudrate(baudRate)) {
            // The log text says voltage, but the value shown is the baud rate code.
            PosLog.e(TAG, "setBaudrate:: invalid parameters: voltage= " + baudRate);
            return -1;
        }
        // The same leading-zero layout as open is used, so setParameters gets the same form of
        // buffer as open(byte[]).
        byte[] baudrate = PosTlv.constructTlvObject(0x41, (byte) (baudRate & 0xFF));
        byte[] tlvObject = new byte[baudrate.length + 1];
        tlvObject[0] = 0x00;
        System.arraycopy(baudrate, 0, tlvObject, 1, baudrate.length);
        return setParameters(tlvObject);
    }

    /**
     * Set parameters.
     * Use the TLV (Tag-Length-Value) format to send the parameters, a simple
     * function, such as {@link #setBaudrate(int)}, will construct the TLV for user.
     *
     * @param params Set the following parameters as needed, the parameters Tag(
     *               hex, length, Value):<br>
     *               voltage: 42, 01, 00(1:5V,2:1.8V,0:3V)<br>
     *               baudrate: 41, 01, 11(9.6K)  12(28.8K)  13(33.6K)
     * @return the result of function: 0 if success; -1 otherwise.
     */
    public int setParameters(byte[] params) {
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "setParameters:: device is not opened!");
            return res;
        }
        try {
            // The bytes go to the service unchecked; only setBaudrate and setPowerVol check their
            // values first.
            res = mCardReader.setParameters(params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Set the power voltage of rf. Corresponding API: {@link #setParameters(byte[])}<br>
     *
     * @param powerVol Power voltage 0: 3V; 1: 5V; 2: 1.8V
     * @return the result of function: 0 if success; -1 otherwise.
     * @see #setBaudrate(int)
     * @see #setParameters(byte[])
     */
    public int setPowerVol(int powerVol) {
        if (!isValidPowerVol(powerVol)) {
            PosLog.e(TAG, "setPowerVol:: invalid parameters: voltage= " + powerVol);
            return -1;
        }
        byte[] voltage = PosTlv.constructTlvObject(0x42, (byte) (powerVol & 0xFF));
        byte[] tlvObject = new byte[voltage.length + 1];
        tlvObject[0] = 0x00;
        System.arraycopy(voltage, 0, tlvObject, 1, voltage.length);

        return setParameters(tlvObject);
    }

    /**
     * Set the return type of applying for response after transmitApdu.
     *
     * @param type the return type of applying for response after transmitApdu
     */
    public void setTransmitApduGetRspType(int type) {
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "setTransmitApduGetRspType:: device is not opened!");
            return;
        }
        try {
            // Void methods give no result, so an unopened device or an IPC failure shows only in
            // the log.
            mCardReader.setTransmitApduGetRspType(type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Set ISO7816 transmit apdu timeout.
     *
     * @param timeout timeout of transmitAPDU
     * @see #transmitApdu(byte[], PosByteArray, PosByteArray)
     */
    public void setTransmitApduTimeout(long timeout) {
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "setTransmitApduTimeout:: device is not opened!");
            return;
        }
        try {
            mCardReader.setTransmitApduTimeout(timeout);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Interact with the ICC.
     *
     * @param cmdApdu   [IN]: An array of bytes representing the command APDU
     * @param resApdu   [OUT]: An array of bytes returned respond APDU
     * @param respCodes [OUT]: Response code
     * @return the result of function: 0 if success; -1 otherwise.
     * @see #setTransmitApduGetRspType(int)
     * @see #setTransmitApduTimeout(long)
     */
    public int transmitApdu(byte[] cmdApdu,
                            PosByteArray resApdu, PosByteArray respCodes) {
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "transmitApdu:: device is not opened!");
            return res;
        }
        try {
            res = mCardReader.transmitApdu(cmdApdu, resApdu, respCodes);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Initialize and active ICC with the given rf baudrate. Corresponding API:
     * {@link #open(byte[])}<br>
     *
     * @param baudRate Baudrate = 0x11:  9600
     *                 Baudrate = 0x12: 28800
     *                 Baudrate = 0x13: 33600
     * @return the result of function: 0 if success; -1 otherwise.
     * @see #open()
     * @see #open(byte[])
     * @see #open(int, int)
     * @see #openWithPowerVol(int)
     */
    public int open(int baudRate) {
        // Check the parameters
        if (!isValidBaudrate(baudRate)) {
            PosLog.e(TAG, "open:: invalid parameters: baudrate= " + baudRate);
            return -1;
        }
        // The buffer is the leading zero followed by the baud rate TLV, for example 00 41 01 12
        // for 28800.
        byte[] baudrate = PosTlv.constructTlvObject(0x41, (byte) (baudRate & 0xFF));
        byte[] tlvObject = new byte[baudrate.length + 1];
        tlvObject[0] = 0x00;
        System.arraycopy(baudrate, 0, tlvObject, 1, baudrate.length);

        return open(tlvObject);
    }

    /**
     * Initialize and active ICC with the given rf baudrate and power voltage.
     * Corresponding API: {@link #open(byte[])}<br>
     *
     * @param baudRate Baudrate = 0x11:  9600
     *                 Baudrate = 0x12: 28800
     *                 Baudrate = 0x13: 33600
     * @param powerVol Power voltage 0: 3V; 1: 5V; 2: 1.8V
     * @return the result of function: 0 if success; -1 otherwise.
     * @see #open()
     * @see #open(byte[])
     * @see #open(int)
     * @see #openWithPowerVol(int)
     */
    public int open(int baudRate, int powerVol) {
        if (!isValidBaudrate(baudRate) || !isValidPowerVol(powerVol)) {
            PosLog.e(TAG, "open:: invalid parameters: baudrate= " + baudRate + ", voltage= " + powerVol);
            return -1;
        }
        byte[] baudrate = PosTlv.constructTlvObject(0x41, (byte) (baudRate & 0xFF));
        byte[] voltage = PosTlv.constructTlvObject(0x42, (byte) (powerVol & 0xFF));
        // Baud rate comes first, then voltage, after the single zero byte; with one-byte values
        // that is 00 41 01 rr 42 01 vv.
        byte[] tlvObject = new byte[baudrate.length + 1 + voltage.length];
        tlvObject[0] = 0x00;
        System.arraycopy(baudrate, 0, tlvObject, 1, baudrate.length);
        System.arraycopy(voltage, 0, tlvObject, baudrate.length + 1, voltage.length);

        return open(tlvObject);
    }

    /**
     * Initialize and active ICC.
     *
     * @param params The TLV (Tag-Length-Value) format parameters, preceded by one zero byte:<br>
     *               voltage: 42, 01, 00(1:5V,2:1.8V,0:3V)<br>
     *               baudrate: 41, 01, 11(9.6K)  12(28.8K)  13(33.6K)
     * @return the result of function: 0 if success; -1 otherwise.
     */
    public int open(byte[] params) {
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (mDeviceOpened) {
            PosLog.e(TAG, "open:: device is already opened!");
            return res;
        }
        try {
            // The TLV bytes are passed on unchecked; validation happens only in the int overloads.
            res = mCardReader.open(params, mCb);
            if (0 == res) {
                mDeviceOpened = true;
            } else {
                mDeviceOpened = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }
}
