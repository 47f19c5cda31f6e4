/*
 * Connects to a remote Bluetooth device over an RFCOMM serial socket and moves bytes both ways
 * until the link drops. connect resolves the address to a device and runs a ConnectionCallable on
 * the inherited executor, with an optional timeout. On success it registers an ACL-disconnect
 * receiver, sets connection state 2 and starts a ConnectedThread that polls the input stream.
 * Writes pass from write(String) to write(byte[]) to ConnectedThread.write, which sends in slices
 * with sleeps between them. The socket, streams and reader thread are shared fields that
 * initializeResource closes and nulls, and disconnect, a read or write failure, and an
 * ACL-disconnected broadcast all lead there.
 */
package com.bixolon.commonlib.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.log.LogService;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class BluetoothService extends ConnectivityManager {
    private static final String TAG = "BluetoothService";

    /**
     * The standard Serial Port Profile UUID, used as the service record when the RFCOMM socket is
     * created.
     */
    private final static UUID SERIAL_PORT_PROFILE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * These fields live for one connection: ConnectionCallable and connect fill them, and
     * initializeResource closes them and resets them to null.
     */
    private BluetoothSocket bluetoothSocket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    private ConnectionCallable connectionCallable = null;
    private ConnectedThread connectedThread = null;

    /**
     * Creates the socket in the constructor, so a creation failure only leaves bluetoothSocket
     * null, which call then reports as false; call runs on executorService so connect can bound
     * the blocking connect with a timeout.
     */
    private class ConnectionCallable implements Callable<Boolean> {
        public ConnectionCallable(boolean secure) {
            try {
                // secure picks createRfcommSocketToServiceRecord; otherwise the insecure variant
                // is used, which does not require an authenticated link.
                if (secure)
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID);
                else
                    bluetoothSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID);
            } catch (Exception e) {
                LogService.LogE(3, TAG, "Connection Socket : " + e.toString());
            }
        }

        public Boolean call() {
            try {
                if (bluetoothSocket == null) {
                    return false;
                }

                // An active device scan slows a connection attempt, so it is cancelled before
                // connecting.
                if (bluetoothAdapter.isDiscovering())
                    bluetoothAdapter.cancelDiscovery();

                // connect blocks until the link is up or throws; the streams are taken only
                // afterwards, so after an exception they stay null.
                bluetoothSocket.connect();
                inputStream = bluetoothSocket.getInputStream();
                outputStream = bluetoothSocket.getOutputStream();
            } catch (Exception e) {
                LogService.LogE(3, TAG, "Connection Call : " + e.toString());
                return false;
            }
            return true;
        }
    }

    /**
     * Reader thread that checks available() and sleeps 50 ms whenever nothing is waiting.
     */
    private class ConnectedThread extends Thread {
        @Override
        public void run() {
            int readBufferSize;
            byte[] readBuffer;

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Leaving the loop when the state is not 2 lets disconnect stop the thread by
                    // setting state 0 before initializeResource calls shutdownThread on it.
                    if ((inputStream == null) || (getConnectionState() != 2))
                        break;

                    readBufferSize = inputStream.available();

                    if ((inputStream != null) && (readBufferSize > 0)) {
                        readBuffer = new byte[readBufferSize];
                        int count = 0;
                        // read may return fewer bytes than asked, so it loops until readBufferSize
                        // bytes are in; for example, with 10 available, a first read of 6 is
                        // followed by a read of 4 at offset 6.
                        do {
                            int cnt = inputStream.read(readBuffer, count, readBufferSize - count);
                            count += cnt;
                        } while (count < readBufferSize);

                        addBuffer(readBuffer);
                        LogService.DumpRx("[" + mAddress + "->HOST]", readBuffer, readBufferSize);
                        bufferClear(readBuffer);
                    } else
                        Thread.sleep(50);
                } catch (Exception e) {
                    LogService.LogE(2, BluetoothService.TAG, "ReadThread Exception : " + e.toString());
                    // An interrupt is the stop signal sent through shutdownThread and causes no
                    // teardown; any other error while still connected sets threadException, so
                    // disconnect passes true to firePowerStateEvent.
                    if ((!(e instanceof InterruptedException)) && (getConnectionState() == 2)) {
                        threadException = true;
                        disconnect();
                    }
                    break;
                }
            }
        }

        /**
         * Sends data in slices of at most maxPacketSize, sleeping delayTime between slices and
         * delayLine after the last one; 1000 bytes with maxPacketSize 400 go out as 400, 400 and
         * 200. Returns 0 when all bytes are sent, 4 if the state leaves 2 between slices, and 50
         * after an exception, which also forces disconnect.
         */
        int write(byte[] data) {
            int dataLength = 0;
            try {
                do {
                    int writeLength = ((data.length - dataLength) <= maxPacketSize) ? (data.length - dataLength) : maxPacketSize;
                    outputStream.write(data, dataLength, writeLength);
                    outputStream.flush();

                    dataLength += writeLength;
                    if (dataLength < data.length)
                        Thread.sleep(delayTime);
                    else {
                        Thread.sleep(delayLine);
                        LogService.DumpTx("[HOST->" + mAddress + "]", data, data.length);
                        return 0;
                    }
                } while (getConnectionState() == 2);

                LogService.LogE(2, TAG, "Device connection loss");

                return 4;
            } catch (Exception e) {
                LogService.LogE(2, TAG, "Write fail : " + e);
                threadException = true;
                disconnect();
                return 50;
            }
        }
    }

    /**
     * Broadcasts reach every registered receiver, so events for other addresses are dropped; a
     * disconnect request is only logged, while ACL disconnected flags an error and tears the
     * connection down.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (!mAddress.equals(device.getAddress()))
                return;

            if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                LogService.LogV(1, TAG, "mReceiver action : " + BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                LogService.LogE(1, TAG, "mReceiver action : " + BluetoothDevice.ACTION_ACL_DISCONNECTED);
                LogService.LogE(1, TAG, "Device Address : " + device.getAddress());
                LogService.LogE(1, TAG, "Device connection was lost");
                threadException = true;
                disconnect();
            }
        }
    };

    /**
     * initializeResource fetches the default adapter and starts every per-connection field at
     * null.
     */
    public BluetoothService(Context context) {
        super(context);
        initializeResource();
    }

    @Override
    public int connect(String address, int interval, int timeout, boolean secure) {
        synchronized (this) {
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    LogService.LogE(2, TAG, "Bluetooth is not enabled");
                    return 1022;
                }

                if (getConnectionState() == 2) {
                    LogService.LogE(2, TAG, "Device already opened");
                    return 1;
                }

                if ((address == null) || (address.isEmpty())) {
                    LogService.LogE(2, TAG, "Invalid parameter");
                    return 1004;
                }

                LogService.LogD(2, TAG, "Bluetooth Connect to : " + address + ", " + timeout + ", " + secure);

                // Clears anything left from a previous session before a new socket is made.
                initializeResource();
                try {
                    // getRemoteDevice rejects lowercase hex addresses, so the address is
                    // upper-cased first.
                    bluetoothDevice = bluetoothAdapter.getRemoteDevice(address.toUpperCase(Locale.getDefault()));

                    boolean bResult = false;

                    connectionCallable = new ConnectionCallable(secure);
                    try {
                        // State 1 marks the connecting phase while the callable runs.
                        setConnectionState(1);

                        // When the timeout passes, get throws TimeoutException; the catch below
                        // logs it, and bResult stays false.
                        if (timeout > 0)
                            bResult = executorService.submit(connectionCallable).get(timeout, TimeUnit.MILLISECONDS).booleanValue();
                        else
                            bResult = executorService.submit(connectionCallable).get().booleanValue();
                    } catch (Exception e) {
                        LogService.LogE(2, TAG, "Connection fail : " + e);
                    }

                    // The executor is shut down after each attempt, whatever the outcome.
                    shutdownExecutor();

                    if (bResult) {
                        // Register the broadcast receiver for unexpected BT disconnect
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
                        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

                        mContext.registerReceiver(mReceiver, filter);

                        // State 2 must be set before the reader starts, because its loop exits at
                        // once in any other state.
                        setConnectionState(2);
                        mAddress = bluetoothDevice.getAddress();

                        connectedThread = new ConnectedThread();
                        connectedThread.start();

                        threadException = false;

                        firePowerStateEvent(1000, false);
                        return 0;
                    }
                    // On failure the partly built socket is closed and the fields cleared before
                    // returning 1000.
                    initializeResource();
                    return 1000;
                } catch (Exception e) {
                    LogService.LogE(2, TAG, "Connection fail : " + e);
                    return 1000;
                }
            } else {
                LogService.LogE(2, TAG, "Bluetooth is not available");
            }
        }
        return 1021;
    }

    @Override
    public int disconnect() {
        // Calls made when the state is not 2, such as a second call once state is 0, return 1006
        // and do nothing.
        if (getConnectionState() != 2) {
            LogService.LogE(1, TAG, "Device not connected");
            return 1006;
        }
        synchronized (this) {
            LogService.LogD(2, TAG, "Disconnect to " + mAddress);

            // Setting state 0 first makes the reader loop stop at its next check and stops a write
            // between slices.
            setConnectionState(0);
            firePowerStateEvent(1001, threadException);

            initializeResource();

            try {
                // unregisterReceiver throws if the receiver is not registered, as after a failed
                // connect, so the error is only logged.
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                LogService.LogE(1, TAG, "unregisterReceiver : " + e);
            }
        }
        return 0;
    }

    @Override
    public int getConnectionType() {
        return 0;
    }

    @Override
    public String getBluetoothDeviceName() {
        // The name is reported only while connected; otherwise null.
        if (getConnectionState() == 2)
            if (bluetoothDevice != null)
                return bluetoothDevice.getName();
        return null;
    }

    @Override
    public void initializeResource() {
        try {
            if (bluetoothAdapter == null)
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            shutdownThread(connectedThread, 5000);

            if (inputStream != null)
                inputStream.close();

            if (outputStream != null)
                outputStream.close();

            if (bluetoothSocket != null)
                bluetoothSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bluetoothDevice = null;
            bluetoothSocket = null;
            inputStream = null;
            outputStream = null;
            connectionCallable = null;
            connectedThread = null;

            super.initializeResource();
        }
    }

    @Override
    /**
     * Write a bytes of data to the device.
     *
     * @param srcBuffer : Data to be written
     * @return return result code
     * 0 : Success
     * Other : Fail
     */
    public int write(byte[] srcBuffer) {
        int nRet = 0;
        synchronized (this) {
            // Returns 1006 when not connected or when no reader thread exists, and 1004 for null
            // or empty data.
            if (getConnectionState() != 2 || connectedThread == null)
                return 1006;
            if ((srcBuffer == null) || (srcBuffer.length == 0))
                return 1004;

            // When maxPacketPerLine is positive and the data is shorter than maxPacketSize, the
            // data goes out in pieces of at most maxPacketPerLine, stopping at the first nonzero
            // result; 250 bytes with maxPacketPerLine 100 go out as 100, 100 and 50. Otherwise the
            // whole buffer goes to ConnectedThread.write, which slices it by maxPacketSize.
            if (maxPacketPerLine > 0 && srcBuffer.length < maxPacketSize) {
                int offset = 0;
                do {
                    int packetSize = ((srcBuffer.length - offset) > maxPacketPerLine) ? maxPacketPerLine : (srcBuffer.length - offset);
                    byte[] buffer = BXLHelper.Copy(srcBuffer, srcBuffer.length, offset, packetSize);
                    // A null or wrong-length copy returns 50 without sending that piece.
                    if (buffer == null || buffer.length != packetSize)
                        return 50;

                    nRet = connectedThread.write(buffer);

                    offset += packetSize;
                } while (offset < srcBuffer.length && nRet == 0);
                return nRet;
            }
            nRet = connectedThread.write(srcBuffer);
        }
        return nRet;
    }

    @Override
    /**
     * Write string to the device.
     *
     * @param srcBuffer : Data to be written
     * @return return result code
     * 0 : Success
     * Other : Fail
     */
    public int write(String srcBuffer) {
        int nRet = 0;
        synchronized (this) {
            if ((srcBuffer == null) || (srcBuffer.length() == 0))
                return 1004;
            else {
                // getBytes encodes with the platform default charset; the nested write takes the
                // same lock again, which Java allows on one thread.
                nRet = write(srcBuffer.getBytes());
            }
        }
        return nRet;
    }
}
