/*
 * Abstract base for a printer connection: subclasses supply connect, disconnect, write and the
 * device name, and push received bytes into the shared BXLQueue through addBuffer. Received data
 * reaches the caller either by polling read() or by passing a parser to setBxlParserEnable, which
 * starts a thread that drains the queue into the parser; the parser's callbacks then fire the
 * registered listeners. Every queue access synchronizes on the queue object, because the reader
 * thread, read() and subclass code all touch it. For NetworkService only, and only while state is
 * 2, disableInactivityTime can start a keep-alive thread that writes one zero byte at an interval
 * taken from a network search. initializeResource, shutdownExecutor and shutdownThread stop
 * workers with bounded waits and reset shared state.
 */
package com.bixolon.commonlib.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bixolon.commonlib.connectivity.searcher.BXLNetwork;
import com.bixolon.commonlib.listener.BgateAlarmEvent;
import com.bixolon.commonlib.listener.BgateAlarmListener;
import com.bixolon.commonlib.listener.BgatePnPEvent;
import com.bixolon.commonlib.listener.BgatePnPListener;
import com.bixolon.commonlib.listener.PortReadEvent;
import com.bixolon.commonlib.listener.PortReadListener;
import com.bixolon.commonlib.listener.PowerStateEvent;
import com.bixolon.commonlib.listener.PowerStateListener;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.parser.BXLParser;
import com.bixolon.commonlib.queue.BXLQueue;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class ConnectivityManager {

    //constructor context
    protected Context mContext;
    //read queue
    protected BXLQueue bxlQueue;
    //for Bluetooth connection
    protected BluetoothAdapter bluetoothAdapter = null;
    //for Bluetooth connection
    protected BluetoothDevice bluetoothDevice = null;

    /**
     * Compared against the searched addresses in getInactivityTime to find this printer's entry;
     * initializeResource resets it to an empty string.
     */
    protected String mAddress = "";

    protected int mPort;

    /**
     * Stored and returned here only; initializeResource does not reset it or the three delay and
     * line fields below.
     */
    protected int maxPacketSize = 2048;

    protected int delayTime = 0;

    protected int maxPacketPerLine = 0;

    protected int delayLine = 0;

    /**
     * The keep-alive thread and disableInactivityTime act only while this is 2; initializeResource
     * sets it back to 0.
     */
    protected int state = 0;

    private static final String TAG = "ConnectivityManager";

    /**
     * Created on demand by initializeResource as a single-thread executor, and set to null again
     * by shutdownExecutor.
     */
    protected ExecutorService executorService;

    protected boolean threadException = false;

    //Listener interface object
    private PowerStateListener powerStateListener = null;

    private PortReadListener portReadListener = null;

    private BgateAlarmListener bgateAlarmListener = null;

    private BgatePnPListener bgatePnPListener = null;

    private PortReadThread portReadThread = null;

    private InactivityTimeThread inactivityTimeThread = null;

    /**
     * Marks the current inactivity lookup; a lookup that finishes after this has been cleared or
     * replaced sees the mismatch and does nothing.
     */
    private Thread inactivityLookupThread = null;

    /**
     * Feeds queued bytes to the parser and turns its callbacks into events: ASB data uses type 0,
     * printer data and power status use type 1, and smart card data uses type 2.
     */
    private class PortReadThread extends Thread {

        //Constructor bxlparser
        private BXLParser bxlParser;

        //Constructor input_Parser
        public PortReadThread(BXLParser input_Parser) {
            bxlParser = input_Parser;

            // The callbacks read the outer listener fields at the moment they fire, so listeners
            // added or cleared after the thread starts take effect without restarting it.
            bxlParser.RegisterCallback(new BXLParser.CallBackFunc() {

                @Override
                public void onPrinterAsbCB(int deviceId, byte[] pVaildData, int Len) {
                    firePortReadEvent(deviceId, 0, pVaildData);
                }

                @Override
                public void onPrinterDataCB(int deviceId, byte[] pVaildData, int Len) {
                    firePortReadEvent(deviceId, 1, pVaildData);
                }

                @Override
                public void onPrinterPowerStatusCB(int deviceId, byte[] pVaildData, int Len) {
                    firePortReadEvent(deviceId, 1, pVaildData);
                }

                @Override
                public void onSmartCardDataCB(int deviceId, byte[] pVaildData, int Len) {
                    firePortReadEvent(deviceId, 2, pVaildData);
                }

                @Override
                public void onReceiveBgateAlarmCB(int inType, int inParam1, int inParam2, int inParam3) {
                    fireBgateAlarmEvent(inType, inParam1, inParam2, inParam3);
                }

                @Override
                public void onReceiveBgatePnPCB(int inHostKey, int inAlarm, byte[] inReturnData) {
                    fireBgatePnpEvent(inHostKey, inAlarm, inReturnData);
                }
            });
        }
        /**
         * Each fire method checks its listener for null on every call; the event source is this
         * thread object, not the manager.
         */
        private void fireBgateAlarmEvent(int inType, int inParam1, int inParam2, int inParam3) {
            if (bgateAlarmListener != null) {

                BgateAlarmEvent event = new BgateAlarmEvent(this, inType, inParam1, inParam2, inParam3);

                bgateAlarmListener.bgateAlarmOccurred(event);
            }
        }

        private void fireBgatePnpEvent(int inHostKey, int inAlarm, byte[] inReturnData) {
            if (bgatePnPListener != null) {

                BgatePnPEvent event = new BgatePnPEvent(this, inHostKey, inAlarm, inReturnData);

                bgatePnPListener.bgatePnPOccurred(event);
            }
        }

        private void firePortReadEvent(int deviceId, int nType, byte[] readData) {
            if (portReadListener != null) {

                PortReadEvent event = new PortReadEvent(this, deviceId, nType, readData);

                portReadListener.portReadOccurred(event);
            }
        }

        @Override
        public void run() {
            int writeDataLen = 0;

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // With an empty queue the loop sleeps 100 ms; otherwise popBuffer takes
                    // everything queued so far, so one parse call covers all bytes received since
                    // the last pass.
                    if (getBufferSize() > 0) {
                        byte[] writeData = popBuffer();

                        if (writeData != null) {
                            writeDataLen = writeData.length;
                            if (writeDataLen > 0) {
                                bxlParser.DataParser(writeData, writeDataLen, bxlParser.deviceId);
                            }
                        }

                        // The popped array is overwritten with zeros after parsing; null from a
                        // concurrent empty pop is ignored.
                        bufferClear(writeData);
                    } else {
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    LogService.LogE(2, TAG, "Stop PortReadThread : " + e.toString());
                    break;
                }
            }
        }
    }

    //Connection Monitoring
    private class InactivityTimeThread extends Thread {

        private final int inactivityTime;

        public InactivityTimeThread(int inParam) {
            // The stored period is one second shorter than the printer's reported inactivity time,
            // but never less than one second, so the keep-alive byte arrives before the printer's
            // timer runs out. For example, a value of 3 sleeps 2 × 1000 = 2000 ms between writes.
            inactivityTime = Math.max(inParam - 1, 1);
        }

        @Override
        public void run() {
            try {
                // The keep-alive payload is a single 0x00 byte.
                byte[] writeData = new byte[1];
                writeData[0] = 0x00;

                while (!Thread.currentThread().isInterrupted()) {
                    // Leaving state 2 ends the thread; its field is not cleared, but
                    // disableInactivityTime checks isAlive, so a new one can be started later.
                    if(getConnectionState() == 2) {
                        write(writeData);
                        Thread.sleep(inactivityTime * 1000);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                LogService.LogE(2, TAG, "Stop InactivityTimeThread : " + e.toString());
            }
        }
    }

    //Constructor ConnectivityManager
    public ConnectivityManager(Context context) {
        mContext = context;
        // read() logs an error and returns null if this queue is missing.
        bxlQueue = new BXLQueue();
    }

    public abstract int getConnectionType();

    public abstract int connect(String inParam_1, int inParam_2, int inParam_3, boolean inParam_4);

    public abstract int disconnect();

    public abstract int write(String inParam_1);

    public abstract int write(byte[] inParam_1);

    /**
     * Uses a default timeout of 100000 ms.
     */
    public byte[] read() {
        return read(100000);
    }

    /**
     * Blocks the caller and works only when no PortReadListener is set, because otherwise the data
     * is meant for listeners. The queue is polled every 50 ms and the time is checked after each
     * sleep, so a timeout of 120 gives up at about 150 ms and returns null.
     */
    public byte[] read(int timeout) {
        byte[] responseData = null;

        long StartTime = System.currentTimeMillis();
        long EndTime = 0;

        if (portReadListener != null) {
            //Check ifListener is registered, reponse data not processed
            LogService.LogE(1, TAG, "Not support read mode");
        } else if (bxlQueue == null) {
            // queue object is invalid
            LogService.LogE(1, TAG, "Invalid read queue object");
        } else {
            while (true) {
                try {
                    if (getBufferSize() <= 0) {
                        Thread.sleep(50);
                    } else {
                        responseData = popBuffer();
                        break;
                    }

                    EndTime = System.currentTimeMillis();
                    if (EndTime - StartTime >= timeout) {
                        break;
                    }
                } catch (Exception e) {
                    LogService.LogE(1, TAG, "No response data");
                    break;
                }
            }
        }

        return responseData;
    }

    /**
     * Event Listener Functions
     **/
    //Reigstration to PowerStateListener interface
    public void addPowerStateListener(PowerStateListener listener) {
        // Only one listener is kept; a new call replaces the previous one.
        powerStateListener = listener;
    }

    //Notifies the registered PowerStateListener
    protected void firePowerStateEvent(int power, boolean networkStatus) {
        if (powerStateListener != null) {

            PowerStateEvent event = new PowerStateEvent(this, power, networkStatus);

            powerStateListener.powerStateOccurred(event);
        }
    }

    //Reigstration to PortReadListener interface
    public void addPortReadListener(PortReadListener listener) {
        portReadListener = listener;
    }

    /**
     * A non-null parser interrupts any existing reader thread without waiting for it to end and
     * starts a new one. A null parser calls initializePortReadListener, which also stops the
     * keep-alive thread and clears the three read-side listeners.
     */
    public void setBxlParserEnable(BXLParser bxlParser) {
        if (bxlParser != null) {

            if (portReadThread != null) {
                portReadThread.interrupt();
                portReadThread = null;
            }

            portReadThread = new PortReadThread(bxlParser);

            portReadThread.start();
        } else {
            initializePortReadListener();
        }
    }

    public void addBgateAlarmListener(BgateAlarmListener listener) {
        bgateAlarmListener = listener;
    }

    public void addBgatePnpListener(BgatePnPListener listener) {
        bgatePnPListener = listener;
    }

    public int getConnectionState() {
        return state;
    }

    protected void setConnectionState(int connectionState) {

        LogService.LogD(1, TAG, "ConnectionState : " + this.state + " -> " + connectionState);
        this.state = connectionState;
    }

    /**
     * Subclasses add received bytes here; these are the bytes that read() and the parser thread
     * consume.
     */
    protected void addBuffer(byte[] writeData) {
        synchronized (bxlQueue) {
            bxlQueue.pushBack(writeData);
        }
    }

    /**
     * The emptiness check and popAll happen under one lock, so no other thread can empty the queue
     * between them; an empty queue yields null.
     */
    protected byte[] popBuffer() {
        byte[] writeData = null;

        synchronized (bxlQueue) {
            if (bxlQueue.size() <= 0) {
                return null;
            }

            writeData = bxlQueue.popAll();
        }

        return writeData;
    }

    /**
     * Same empty check as popBuffer, but calls the queue's getBuffer instead of popAll.
     */
    protected byte[] getBuffer() {
        byte[] writeData = null;

        synchronized (bxlQueue) {
            if (bxlQueue.size() <= 0) {
                return null;
            }

            writeData = bxlQueue.getBuffer();
        }
        return writeData;
    }

    //getReadQueue size
    protected int getBufferSize() {
        int size = 0;

        synchronized (bxlQueue) {
            size = bxlQueue.size();
        }
        return size;
    }

    /**
     * Fills the array with 0xFF and then 0x00, so it always ends all zero; null is ignored.
     */
    public void bufferClear(byte[] buf) {
        if (buf != null) {
            Arrays.fill(buf, (byte) 0xFF);
            Arrays.fill(buf, (byte) 0x00);
        }
    }

    public void bufferClear() {
        synchronized (bxlQueue) {
            bxlQueue.clearQueue();
        }
    }

    /**
     * Both threads are asked to stop, waiting up to 5000 ms each, before their references are
     * dropped; the power state listener is left in place.
     */
    public void initializePortReadListener() {
        shutdownThread(portReadThread, 5000);
        shutdownThread(inactivityTimeThread, 5000);

        portReadListener = null;
        bgateAlarmListener = null;
        bgatePnPListener = null;

        portReadThread = null;
        inactivityTimeThread = null;
    }

    //for Executor Service
    public void initializeResource() {
        // Stops threads and clears read listeners first, then makes sure an executor exists,
        // empties the queue and resets the connection fields.
        initializePortReadListener();

        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }

        bufferClear();
        powerStateListener = null;

        state = 0;
        mAddress = "";
        mPort = 0;
    }

    /**
     * executorService must be non-null here. Orderly shutdown gets 1000 ms, then shutdownNow is
     * polled every 100 ms for up to 5000 ms; the field is set to null in every case.
     */
    protected void shutdownExecutor() {
        try {
            executorService.shutdown();
            executorService.awaitTermination(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LogService.LogE(1, TAG, "shutdownExecutor : " + e.toString());
        } finally {
            if (executorService.isTerminated() == false) {
                executorService.shutdownNow();

                long startTimeout = System.currentTimeMillis();

                while (true) {
                    if (executorService.isTerminated()) {
                        break;
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if ((System.currentTimeMillis() - startTimeout) > 5000) {
                            LogService.LogE(3, TAG, "Failed to terminate thread pool");
                            break;
                        }
                    }
                }

            }

            executorService = null;
        }
    }

    /**
     * Interrupts a live thread and polls every 100 ms until it dies or waitMilliSec passes; after
     * a timeout it returns with the thread possibly still running. With 5000 this is about 50
     * checks.
     */
    protected void shutdownThread(Thread thread, int waitMilliSec) {
        if (thread != null && thread.isAlive() == true) {
            thread.interrupt();

            long startTimeout = System.currentTimeMillis();

            while (true) {
                if (thread.isAlive() == true) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }

                if ((System.currentTimeMillis() - startTimeout) > waitMilliSec) {
                    LogService.LogE(2, TAG, "Fail to ShutdownThread(timeout)");
                    break;
                }
            }
        }
    }

    public int getDelayTime() {
        return delayTime;
    }

    /**
     * None of these setters check their value; each logs it and stores it.
     */
    public void setDelayTime(final int inParam_value) {
        LogService.LogD(1, TAG, "++ setDelayTime : " + inParam_value);
        delayTime = inParam_value;
    }

    public void setMaxPacketPerLine(final int inParam_value) {
        LogService.LogD(1, TAG, "++ setMaxPacketPerLine : " + inParam_value);
        maxPacketPerLine = inParam_value;
    }

    public void setDelayLine(final int inParam_value) {
        LogService.LogD(1, TAG, "++ setDelayLine : " + inParam_value);
        delayLine = inParam_value;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public void setMaxPacketSize(final int inParam_packetSize) {
        LogService.LogD(1, TAG, "++ setMaxPacketSize : " + inParam_packetSize);
        maxPacketSize = inParam_packetSize;
    }

    //for Connection Monitoring
    protected int getInactivityTime() {
        int inactivityTime = -1;

        if (this instanceof NetworkService) {
            Set<CharSequence> addressArray = BXLNetwork.getSearchedAddress();
            int[] inactivityTimeArray = BXLNetwork.getSearchedInactivityTime();

            if (addressArray == null || addressArray.size() == 0) {
                BXLNetwork.setWifiSearchOption(3, 1.0F, (byte) 3);

                BXLNetwork.getNetworkPrinters(2);

                addressArray = BXLNetwork.getSearchedAddress();
                inactivityTimeArray = BXLNetwork.getSearchedInactivityTime();
            }

            if (addressArray != null && addressArray.size() > 0) {
                int index = 0;

                // index counts positions in the set's iteration order and is used to read the time
                // array, so both must list printers in the same order.
                for (CharSequence c : addressArray) {
                    if (mAddress.equals((String) c)) {
                        inactivityTime = inactivityTimeArray[index];

                        LogService.LogD(2, TAG, "Inactivity time is " + inactivityTime);
                        break;
                    }

                    index++;
                }
            }
        } else {
            LogService.LogE(2, TAG, "Not supported inactivity time.");
        }

        return inactivityTime;
    }

    /**
     * Synchronized on the manager. true starts the keep-alive only when neither a lookup nor a
     * keep-alive thread is alive, so repeated calls do not stack threads. false stops it. Nothing
     * happens unless this is a NetworkService in state 2.
     */
    public synchronized void disableInactivityTime(final boolean enableParam) {
        if (this instanceof NetworkService) {
            if (getConnectionState() == 2) {
                if (enableParam == true) {
                    if ((inactivityTimeThread == null || inactivityTimeThread.isAlive() != true)
                            && (inactivityLookupThread == null || inactivityLookupThread.isAlive() != true)) {
                        // The lookup runs on its own thread because getInactivityTime may perform
                        // a network search, which should not hold the manager's lock.
                        inactivityLookupThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int inActivityTime = getInactivityTime();

                                synchronized (ConnectivityManager.this) {
                                    // Re-checked under the lock, so a lookup that was cancelled or
                                    // replaced while searching cannot start a keep-alive thread.
                                    if (inactivityLookupThread != Thread.currentThread()) {
                                        return;
                                    }
                                    inactivityLookupThread = null;

                                    // An inactivity time of 0 starts no keep-alive thread.
                                    if( inActivityTime == 0 ) {
                                        return;
                                    }

                                    // Falls back to 3 when the inactivity time could not be determined
                                    inactivityTimeThread = new InactivityTimeThread( (inActivityTime < 0)? 3: inActivityTime );
                                    inactivityTimeThread.start();
                                }
                            }
                        });
                        inactivityLookupThread.start();
                    }
                } else {
                    // Clearing the lookup first makes any pending lookup return without starting a
                    // thread; shutdownThread then waits up to 3000 ms while this lock is held.
                    inactivityLookupThread = null;
                    shutdownThread(inactivityTimeThread, 3000);
                    inactivityTimeThread = null;
                }
            } else {
                LogService.LogE(2, TAG, "Not connected device.");
            }
        } else {
            LogService.LogE(2, TAG, "Not supported inactivity time.");
        }
    }

    public abstract String getBluetoothDeviceName();
}
