/*
 * Gives a client-side view of an accessory service that is looked up by name through the Android
 * ServiceManager. Most public methods forward straight to that service and turn a RemoteException
 * into -1, null or nothing. The single shared instance owns one binder callback object. That
 * object posts each callback as a Message to a Handler, which hands it to every registered
 * EventListener. The service registration is made when the list gains its first listener and is
 * dropped when the list becomes empty. A few methods build or parse TLV buffers themselves:
 * temporary RF register values, a single system-info tag, and a two-step cashbox command.
 */
package com.pos.sdk.accessory;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.pos.sdk.PosConstants;
import com.pos.sdk.PosLog;
import com.pos.sdk.servicemanager.POIServiceManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;
import com.pos.sdk.utils.PosUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class POIGeneralAPI {
    
    public static final int VERSION_TYPE_SP = 1;
    public static final int VERSION_TYPE_MP = 2;
    public static final int VERSION_TYPE_AP = 3;
    public static final int VERSION_TYPE_HW = 4;
    public static final int VERSION_TYPE_SDK = 5;
    public static final int VERSION_TYPE_PSN = 6;
    public static final int VERSION_TYPE_DSN = 7;
    public static final int VERSION_TYPE_DSN2 = 8;
    public static final int VERSION_TYPE_KERNEL = 9;
    public static final int VERSION_TYPE_FLASHID = 10;
    public static final int VERSION_TYPE_CUSTOMER_NAME = 11;
    public static final int VERSION_TYPE_CUSTOMER_SUBNAME = 12;
    public static final int VERSION_TYPE_EXTERNAL_BASE = 0xff00;
    
    public static final int PAYMENT_APPLICATION_SCENE_UNENCRYPTED = 0;
    public static final int PAYMENT_APPLICATION_SCENE_MAG_ENCRYPTED = 1;
    public static final int PAYMENT_APPLICATION_SCENE_ENCRYPTED = 2;
    
    public static final int LED_RED = 128;
    /**
     * Each LED constant is a different single bit (0x80, 0x40, 0x20, 0x10), so no two values
     * overlap.
     */
    public static final int LED_YELLOW = 64;
    public static final int LED_GREEN = 32;
    public static final int LED_BLUE = 16;
    
    public static final int RF_REGISTER_DIGITAL_TEST = 0x50;
    public static final int RF_REGISTER_CARRIER_ON = 0x51;
    public static final int RF_REGISTER_CARRIER_OFF = 0x52;
    public static final int RF_REGISTER_CARRIER_RESET = 0x53;
    public static final int RF_REGISTER_WUPA = 0x54;
    public static final int RF_REGISTER_WUPB = 0x55;
    public static final int RF_REGISTER_POLLING = 0x56;
    public static final int RF_REGISTER_ACTIVE = 0x57;
    public static final int RF_REGISTER_TRANSAC_A = 0x58;
    public static final int RF_REGISTER_TRANSAC_B = 0x59;

    /**
     * The trailing comments give the decimal value of each hexadecimal register id.
     */
    public static final int RF_REGISTER_ADDR = 0x27;
    public static final int RF_REGISTER_CACHE_BUF_SIZE = 0x36; // 54
    public static final int RF_REGISTER_TYPE_A_SENSITIVITY = 0x37; // 55
    public static final int RF_REGISTER_TYPE_B_SENSITIVITY = 0x38; // 56
    public static final int RF_REGISTER_TYPE_F_SENSITIVITY = 0x39; // 57
    public static final int RF_REGISTER_TYPE_A_ANTENNA_GAIN = 0x3a; // 58
    public static final int RF_REGISTER_TYPE_B_ANTENNA_GAIN = 0x3b; // 59
    public static final int RF_REGISTER_TYPE_F_ANTENNA_GAIN = 0x3c; // 60
    /**
     * The id range 0x31 to 0x3C, except 0x36, is written by setRFTempRegister as a one-byte value,
     * so these registers take values from 0 to 255.
     */
    public static final int RF_REGISTER_TYPE_A_MICV = 0x33; // 51
    public static final int RF_REGISTER_TYPE_B_MICV = 0x34; // 52
    public static final int RF_REGISTER_TYPE_F_MICV = 0x35; // 53
    public static final int RF_REGISTER_TYPE_A_OCCV = 0x31; // 49
    public static final int RF_REGISTER_TYPE_M1_OCCV = 0x32; // 50
    public static final int RF_REGISTER_TYPE_A_MODULATION_SOURCE = 0x4a; // 74
    public static final int RF_REGISTER_TYPE_B_MODULATION_SOURCE = 0x4b; // 75
    public static final int RF_REGISTER_TYPE_F_MODULATION_SOURCE = 0x4c; // 76
    public static final int RF_REGISTER_TYPE_A_MODULATION_TABLE = 0x4d; // 77
    public static final int RF_REGISTER_TYPE_B_MODULATION_TABLE = 0x4e; // 78
    public static final int RF_REGISTER_TYPE_F_MODULATION_TABLE = 0x4f; // 79
    /**
     * TYPE_A and TYPE_B are the only per-channel registers here: both the reading and the writing
     * temp-register methods handle them as channel/value byte pairs.
     */
    public static final int RF_REGISTER_TYPE_A = 0x3d; // 61
    public static final int RF_REGISTER_TYPE_B = 0x3e; // 62
    public static final int RF_REGISTER_PERMIT_TYPE_FOR_DETECT = 0x3f; // 63
    public static final int RF_REGISTER_TYPE_F = 0x40; // 64
    public static final int RF_REGISTER_TYPE_ISO15693 = 0x41; // 65
     
    /**
     * getSystemInfo(int, PosByteArray) searches the full TLV list for a tag such as this one.
     */
    public static final int SYSTEM_INFO_TAG_BATTERY_VOLTAGE = 0xa1;

    
    /**
     * Event Listener for POIGeneralAPI
     */
    public static interface EventListener {
        void onInfo(POIGeneralAPI accessoryManager, int msgId, int data);
        
        void onError(POIGeneralAPI accessoryManager, int errMsgId, int data);
        
        void onTransmitRawCmdRet(POIGeneralAPI accessoryManager, byte[] readBuffer);
    }
    
    /**
     * Receives callbacks from the remote service and passes each one to mEventHandler as a
     * Message, so listeners run on the handler's looper thread and not on the binder thread. If no
     * handler exists, the callback is dropped.
     */
    private class AccessoryListener extends IPosAccessoryListener.Stub {
    
        @Override
        public void onError(int errMsgId, int data) throws RemoteException {
            if (mEventHandler != null) {
                mEventHandler.sendMessage(mEventHandler.obtainMessage(ACCESSORY_MSG_ONERROR, errMsgId, data));
            }
        }
    
        @Override
        public void onInfo(int msgId, int data) throws RemoteException {
            if (mEventHandler != null) {
                mEventHandler.sendMessage(mEventHandler.obtainMessage(ACCESSORY_MSG_ONINFO, msgId, data));
            }
        }
    
        @Override
        public void onTransmitRawCmdRet(byte[] readBuffer) throws RemoteException {
            if (mEventHandler != null) {
                // The byte array is sent in msg.obj as the same reference; the handler passes that
                // same array to every listener.
                mEventHandler.sendMessage(mEventHandler.obtainMessage(ACCESSORY_MSG_ONTRANSMIT_RAW_CMD_RET, readBuffer));
            }
        }
    }
    
    /**
     * Turns the three message types back into EventListener calls. mAccessoryManager is the
     * singleton, and it is passed as the first argument of every callback.
     */
    private class EventHandler extends Handler {
        private POIGeneralAPI mAccessoryManager;
        
        public EventHandler(POIGeneralAPI mgr, Looper looper)
        {
            super(looper);
            mAccessoryManager = mgr;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
            case ACCESSORY_MSG_ONERROR:
                synchronized (mListeners) {
                    // Looping over a copy means a listener that registers or unregisters during
                    // its callback changes the real list without breaking this loop. Java monitors
                    // are reentrant, so the lock does not block that listener.
                    for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
                        // Each listener call has its own try block, so an exception in one
                        // listener is logged and the remaining listeners are still called.
                        try {
                            if (DEBUG) PosLog.d(TAG, "onError listener= " + listener + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
                            listener.onError(mAccessoryManager, msg.arg1, msg.arg2);
                        } catch (Exception e) {
                            PosLog.e(TAG, "Listener for onError failed" ,e);
                        }
                    }
                }
                break;
    
            case ACCESSORY_MSG_ONINFO:
                synchronized (mListeners) {
                    for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
                        try {
                            if (DEBUG) PosLog.d(TAG, "onInfo listener= " + listener + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
                            listener.onInfo(mAccessoryManager, msg.arg1, msg.arg2);
                        } catch (Exception e) {
                            PosLog.e(TAG, "Listener for onInfo failed" ,e);
                        }
                    }
                }
                break;
    
            case ACCESSORY_MSG_ONTRANSMIT_RAW_CMD_RET:
                synchronized (mListeners) {
                    for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
                        try {
                            if (DEBUG) PosLog.d(TAG, "onTransmitRawCmdRet listener= " + listener);
                            listener.onTransmitRawCmdRet(mAccessoryManager, (byte[])msg.obj);
                        } catch (Exception e) {
                            PosLog.e(TAG, "Listener for onTransmitRawCmdRet failed" ,e);
                        }
                    }
                }
                break;
    
            default:
                break;
            }
        }
    }

    private static final String TAG = "POIGeneralAPI";
    private static final boolean DEBUG = PosConstants.DEBUG;
    private static final int ACCESSORY_MSG_ONINFO = 1;
    private static final int ACCESSORY_MSG_ONERROR = 2;
    private static final int ACCESSORY_MSG_ONTRANSMIT_RAW_CMD_RET = 3;
    /**
     * Created eagerly when the class initialises, so the Handler is bound to the looper of
     * whichever thread first touches this class.
     */
    private static POIGeneralAPI mInstance = new POIGeneralAPI();
    private EventHandler mEventHandler;
    private AccessoryListener mAccessoryListener;
    /**
     * Every read and write of this list is done while holding the list's own monitor, in the
     * register, unregister and dispatch paths.
     */
    private ArrayList<EventListener> mListeners = new ArrayList<EventListener>();

    /**
     * The binder is looked up again on every call and never cached, so each method reaches
     * whatever service is registered under that name at that moment.
     */
    private IPosAccessory getService() {
        return IPosAccessory.Stub
                .asInterface(ServiceManager.getService("com.pos.service.accessory"));
    }

    /**
     * Picks the calling thread's looper first and falls back to the main looper. Because the
     * instance is a static singleton, this choice is made once for the life of the class.
     */
    private POIGeneralAPI() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        }
        else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        }
        else {
            mEventHandler = null;
        }
        
        mAccessoryListener = new AccessoryListener();
    }

    public static POIGeneralAPI getDefault() {
        return mInstance;
    }
    
    /**
     * A null listener or a duplicate is ignored. If the service manager reports no support for
     * multi-user callbacks, the list is cleared first, so it holds at most one listener.
     */
    public void registerListener(EventListener listener)
    {
        synchronized (mListeners) {
            if (DEBUG) PosLog.d(TAG, "registerListener listener= " + listener);
            if (listener != null && !mListeners.contains(listener)) {
                if (!POIServiceManager.getDefault().isSupportMultiUsersCallback()) {
                    mListeners.clear();
                }
                mListeners.add(listener);
                // The size is 1 both for a first listener and after a listener is replaced in
                // single-listener mode, so either case registers mAccessoryListener with the
                // service. A second listener in multi-user mode does not register again.
                if (mListeners.size() == 1) {
                    try {
                        getService().registerListener(mAccessoryListener);
                    }catch(RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * The service registration is dropped whenever the list is empty after the removal. This also
     * happens when the listener passed in was never registered.
     */
    public void unregisterListener(EventListener listener)
    {
        if (DEBUG) PosLog.d(TAG, "unregisterListener listener= " + listener);
        synchronized (mListeners) {
            mListeners.remove(listener);
            if (mListeners.size() == 0) {
                try {
                    getService().unregisterListener(mAccessoryListener);
                }catch(RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Like the other int-returning wrappers below, this returns -1 only for a RemoteException. Any
     * other value is the service's own return code, passed through unchanged.
     */
    public int clearFactoryFlag(int mask) {
        try {
            return getService().clearFactoryFlag(mask);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    /**
     * The service writes its output into the caller's PosByteArray. On a remote failure that
     * object is left untouched.
     */
    public int getAntennaPerformance(PosByteArray result) {
        try {
            return getService().getAntennaPerformance(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }

    /**
     * The String and byte[] wrappers return null when the remote call fails.
     */
    public String getApVersion() {
        try {
            return getService().getApVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public int getAttackedLogs(byte[] data, PosByteArray result) {
        try {
            return getService().getAttackedLogs(data, result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }

    public int getCurrentApplicationScene() {
        try {
            return getService().getCurrentApplicationScene();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    public byte[] getDateTime() {
        try {
            return getService().getDateTime();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public int getFactoryFlag(int mask) {
        try {
            return getService().getFactoryFlag(mask);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    public int getRFRegister(byte[] data, PosByteArray result) {
        try {
            return getService().getRFRegister(data, result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    public int getRFRegisterValue(int regId, int channel) {
        try {
            return getService().getRFRegisterValue(regId, channel);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    /**
     * Reads the whole temporary register set with one raw call and scans its TLV objects for
     * regId. For TYPE_A and TYPE_B, the data holds channel/value pairs. For example, data {0x01,
     * 0x20, 0x02, 0x30} with channel 2 returns 0x30, which is 48. For other ids, a 1-, 2- or
     * 4-byte value is converted to an int.
     */
    public int getRFTempRegisterValue(int regId, int channel) { 
        int ret = -1;

        PosByteArray result = new PosByteArray();
        try {
            // A null request is sent, and the matching is done here on the returned list.
            ret = getService().getRFTempRegisterValueRaw(null, result);
            // If the raw call succeeds but no object matches, ret still holds the call's 0, and
            // that 0 is returned.
            if (ret == 0) {

                PosTlv tlv = new PosTlv(result.buffer);

                while (tlv.isValidObject()) {
                    if (tlv.getTag() == regId) {
                        if ((regId == RF_REGISTER_TYPE_A) || (regId == RF_REGISTER_TYPE_B)) {
                            // data holds (channel, value) byte pairs
                            for (int i = 0; i < tlv.getData().length; i+=2) {
                                // Each channel byte is masked with 0xff, so channels from 128 to
                                // 255 compare correctly against the int argument.
                                if ((tlv.getData()[i]&0xff) == channel) {
                                    ret = tlv.getData()[i+1] & 0xff;
                                    return ret;
                                }
                            }
                        } else {
                            byte[] bytes = tlv.getData();
                            int length = bytes.length;
                            if (length == 1) {
                                ret = (bytes[0] & 0xff);
                                return ret;
                            } else if (length == 2) {
                                // A two-byte value is converted by the PosUtils helper. A one-byte
                                // value is masked to the range 0 to 255.
                                ret = PosUtils.bytesToShortBe(bytes);
                                return ret;
                            } else if (length == 4) {
                                ret = PosUtils.bytesToIntBe(bytes);
                                return ret;
                            } else {
                                // For any other length, the error is logged and the scan moves on
                                // to the next TLV object instead of returning.
                                PosLog.e(TAG, "getRFTempRegisterValue:: Parse value length error, len= " + tlv.getData().length);
                            }
                        }
                    }
                    
                    // Without this advance the while loop would never end, because isValidObject
                    // would keep checking the same object.
                    tlv.nextObject();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    public int getRFTempRegisterValueRaw(byte[] request, PosByteArray result) {
        try {
            return getService().getRFTempRegisterValueRaw(request, result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    public String getSdkVersion() {
        try {
            return getService().getSdkVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public String getSpVersion() {
        try {
            PosUtils.checkVersion(TAG);

            return getService().getSpVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * spIndex picks one of several SPs; the service checks the index.
     */
    public String getSpVersionEx(int spIndex) {
        try {
            return getService().getSpVersionEx(spIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns -1 for a null result. Otherwise it returns the code from the all-tags call. A return
     * of 0 does not mean the tag was found: if the tag is missing, result is left unchanged.
     */
    public int getSystemInfo(int tag, PosByteArray result) {
        int ret = -1;

        if (result == null) {
            PosLog.e(TAG, "getSystemInfo:: invalid parameters!");
            return ret;
        }

        // An empty tag list is sent, and the full TLV list that comes back is searched here.
        byte[] tags = {};
        PosByteArray systemAll = new PosByteArray();
        ret = getSystemInfo(tags, systemAll);
        if (ret == 0) {
            if (systemAll.buffer != null) {
                PosTlv tlv = new PosTlv(systemAll.buffer);
                while (tlv.isValidObject()) {
                    if (tlv.getTag() == tag) {
                        // The data is copied into a new array, so result does not share storage
                        // with the temporary systemAll buffer. The search stops at the first
                        // matching tag.
                        result.buffer = Arrays.copyOf(tlv.getData(), tlv.getData().length);
                        result.len = result.buffer.length;
                        break;
                    }
                    
                    tlv.nextObject();
                }
            }
        }

        return ret;
    }

    public String getVersion(int versionType) {
        try {
            return getService().getVersion(versionType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int openCashbox() {
        try {
            return getService().openCashbox();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }

    /**
     * On a remote failure this returns -1 and the service state is left as it was.
     */
    public int setApplicationScene(int scene) {
        try {
            return getService().setApplicationScene(scene);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }

    /**
     * The void wrappers below give no sign of failure: a RemoteException is only printed.
     */
    public void setBeep(boolean bOn, int ms, int count) {
        try {
            getService().setBeep(bOn, ms, count);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public void setDateTime(byte[] datetime) {
        try {
            getService().setDateTime(datetime);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public int setFactoryFlag(int mask) {
        try {
            return getService().setFactoryFlag(mask);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    public void setLed(int LedValue, boolean ledOn) {
        try {
            getService().setLed(LedValue, ledOn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public void setLedFlash(int LedValue, int count, int ms) {
        try {
            getService().setLedFlash(LedValue, count, ms);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public int setParameters(byte[] inputBuffer, PosByteArray outputBuffer) { 
        try {
            return getService().setParameters(inputBuffer, outputBuffer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }

    /**
     * This is the spIndex form of setParameters. openCashbox(int) and setScannerLed(int, boolean)
     * build their TLV requests on top of it.
     */
    public int setParametersEx(int spIndex, byte[] inputBuffer, PosByteArray outputBuffer) {
        try {
            return getService().setParametersEx(spIndex, inputBuffer, outputBuffer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }

    public int setProperty(String key, String value) {
        try {
            return getService().setProperty(key, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    public void setRFRegister(int regId, int channel, int value) {
        try {
            getService().setRFRegister(regId, channel, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int setRFRegisterRaw(byte[] data) {
        try {
            return getService().setRFRegisterRaw(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }

    /**
     * Encodes value as a TLV object for regId and writes it through the raw call. TYPE_A and
     * TYPE_B pack the channel into the high byte and the value into the low byte of a short. For
     * example, channel 2 and value 0x30 become 0x0230, so value must fit in 0 to 255.
     */
    public int setRFTempRegister(int regId, int channel, int value) { 
        int ret = -1;

        try {
            byte[] buffer = null;
            if ((regId == RF_REGISTER_TYPE_A) || (regId == RF_REGISTER_TYPE_B)) {
                buffer = PosTlv.constructTlvObject(regId, (short) ((channel << 8) | value));
            } else if ((regId != RF_REGISTER_CACHE_BUF_SIZE)
                    && ((regId >= RF_REGISTER_TYPE_A_OCCV) && (regId <= RF_REGISTER_TYPE_F_ANTENNA_GAIN))) {
                buffer = PosTlv.constructTlvObject(regId, (byte) value);
            } else {
                buffer = PosTlv.constructTlvObject(regId, value);
            }

            // A non-zero result is logged. The catch covers any exception, including one thrown
            // while building the TLV, and in that case -1 is returned.
            ret = setRFTempRegisterRaw(buffer);
            if (ret != 0) {
                PosLog.e(TAG, "setRFRegister:: failed!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    public int setRFTempRegisterRaw(byte[] data) {
        try {
            return getService().setRFTempRegisterRaw(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public int setScannerLed(boolean turnOn) {
        try {
            return getService().setScannerLed(turnOn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }
    
    /**
     * Targets the last SP by default: with two SPs the index is 1. If the manager reports zero
     * SPs, the index passed on is -1.
     */
    public int setSpCmdTimeout(long timeoutMs) {
        return setSpCmdTimeout(POIServiceManager.getDefault().getNumberOfSp() - 1, timeoutMs);
    }
    
    public int setSpCmdTimeout(int spIndex, long timeoutMs) {
        try {
            return getService().setSpCmdTimeout(spIndex, timeoutMs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public int switchI2CInteractive(byte[] data, PosByteArray result) {
        try {
            return getService().switchI2CInteractive(data, result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }

    /**
     * The sync flag and the buffers are passed unchanged; the service decides how to fill
     * response.
     */
    public int transmitRawCmd(boolean sync, byte[] request, PosByteArray response) {
        try {
            return getService().transmitRawCmd(sync, request, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    /**
     * This is the per-SP form of transmitRawCmd; the two methods have the same -1 rule.
     */
    public int transmitRawCmdEx(int spIndex, boolean sync, byte[] request, PosByteArray response) {
        try {
            return getService().transmitRawCmdEx(spIndex, sync, request, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }
    
    /**
     * Sends command 0x8f twice to the chosen SP, first with data {0x00, 0x00} and then with {0x00,
     * 0x01}. The second write happens only if the first returns 0, 500 ms later. The calling
     * thread is blocked for that delay, so do not call this on the main thread.
     */
    public int openCashbox(int index) {
        int ret = -1;
        int cmdId = 0x8f;
        byte[] bytesOne = new byte[]{0x00, 0x00};
        byte[] bytesTwo = new byte[]{0x00, 0x01};
        
        byte[] buffer = PosTlv.constructTlvObject(cmdId, bytesOne);
        ret = setParametersEx(index, buffer, null);
        if (ret == 0) {
            PosUtils.delayms(500);
            buffer = PosTlv.constructTlvObject(cmdId, bytesTwo);
            ret = setParametersEx(index, buffer, null);
        }

        return ret;
    }

    public int setScannerLed(int index, boolean turnOn) {
        int ret = -1;
        int cmdId = 0x8f;
        
        // The TLV carries command 0x8f with empty data and goes to the SP given by index.
        byte[] buffer = PosTlv.constructTlvObject(cmdId, new byte[]{});

        ret = setParametersEx(index, buffer, null);

        return ret;
    }

    /**
     * Forwards the caller's tag list unchanged. getSystemInfo(int, PosByteArray) calls this with
     * an empty list and filters the result itself.
     */
    public int getSystemInfo(byte[] tags, PosByteArray result) {
        try {
            return getService().getSystemInfo(tags, result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

}
