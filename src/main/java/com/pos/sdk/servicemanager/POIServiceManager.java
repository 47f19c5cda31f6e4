package com.pos.sdk.servicemanager;

import android.os.RemoteException;
import android.os.ServiceManager;

import com.pos.sdk.PosConstants;
import com.pos.sdk.utils.PosUtils;

public class POIServiceManager {

    private static final String TAG = "PosServiceManager";
    private static final boolean DEBUG = PosConstants.DEBUG;
    /**
     * Eager singleton: the constructor, and with it PosUtils.checkVersion, runs once when the
     * class is loaded.
     */
    private static POIServiceManager mInstance = new POIServiceManager();

    private POIServiceManager() {
        PosUtils.checkVersion(TAG);
    }

    public static POIServiceManager getDefault() {
        return mInstance;
    }

    /**
     * The binder is looked up on every call rather than cached, so each call reaches whatever the
     * service manager holds under this name at that moment.
     */
    private IPosServiceManager getService() {
        return IPosServiceManager.Stub.asInterface(ServiceManager
                .getService("com.pos.service.servicemanager"));
    }

    /**
     * On a RemoteException the count falls back to 0 and each isSupport* query below falls back to
     * false. A failed call therefore reads as "not supported" instead of throwing.
     */
    public int getNumberOfSp() {
        try {
            return getService().getNumberOfSp();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean isSupportBluetoothDockPrinter() {
        try {
            return getService().isSupportBluetoothDockPrinter();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSupportCardHotSwapNewKeyEvent() {
        try {
            return getService().isSupportCardHotSwapNewKeyEvent();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSupportFeature(String feature) {
        try {
            return getService().isSupportFeature(feature);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSupportHwKeypad() {
        try {
            return getService().isSupportHwKeypad();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSupportMultiUsersCallback() {
        try {
            return getService().isSupportMultiUsersCallback();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSupportSetPrtParamByBatteryLevel() {
        try {
            return getService().isSupportSetPrtParamByBatteryLevel();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSupportSetPrtParamByBatteryVoltage() {
        try {
            return getService().isSupportSetPrtParamByBatteryVoltage();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

}
