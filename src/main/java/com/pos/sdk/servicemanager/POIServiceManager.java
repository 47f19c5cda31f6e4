/*
 * Gives app code one shared, eagerly created entry point for asking a system binder service,
 * registered under "com.pos.service.servicemanager", for its sp count and which device features it
 * supports. Each public query looks the service up again through getService and forwards the call.
 * A missing service or a RemoteException becomes a neutral answer: 0 for the count and false for
 * every feature check. No connection is cached, so a service that registers later is found on the
 * next call.
 */
package com.pos.sdk.servicemanager;

import android.os.RemoteException;
import android.os.ServiceManager;

import com.pos.sdk.PosConstants;
import com.pos.sdk.utils.PosUtils;

public class POIServiceManager {

    private static final String TAG = "PosServiceManager";
    private static final boolean DEBUG = PosConstants.DEBUG;
    /**
     * Built when the class loads, so the version check in the constructor runs once, before the
     * first getDefault returns.
     */
    private static POIServiceManager mInstance = new POIServiceManager();

    private POIServiceManager() {
        PosUtils.checkVersion(TAG);
    }

    public static POIServiceManager getDefault() {
        return mInstance;
    }

    /**
     * Looks the binder up by name on every call; asInterface yields null when nothing is
     * registered under that name, and every caller tests for that.
     */
    private IPosServiceManager getService() {
        return IPosServiceManager.Stub.asInterface(ServiceManager
                .getService("com.pos.service.servicemanager"));
    }

    /**
     * Returns 0 both when the service is absent and when the call fails, so callers cannot tell
     * these cases from a real count of zero.
     */
    public int getNumberOfSp() {
        try {
            IPosServiceManager service = getService();
            if (service == null) {
                return 0;
            }
            return service.getNumberOfSp();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean isSupportBluetoothDockPrinter() {
        try {
            IPosServiceManager service = getService();
            if (service == null) {
                return false;
            }
            return service.isSupportBluetoothDockPrinter();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSupportCardHotSwapNewKeyEvent() {
        try {
            IPosServiceManager service = getService();
            if (service == null) {
                return false;
            }
            return service.isSupportCardHotSwapNewKeyEvent();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The feature string is passed on unchanged, so the remote side decides what it means; any
     * failure reads as unsupported.
     */
    public boolean isSupportFeature(String feature) {
        try {
            IPosServiceManager service = getService();
            if (service == null) {
                return false;
            }
            return service.isSupportFeature(feature);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSupportHwKeypad() {
        try {
            IPosServiceManager service = getService();
            if (service == null) {
                return false;
            }
            return service.isSupportHwKeypad();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSupportMultiUsersCallback() {
        try {
            IPosServiceManager service = getService();
            if (service == null) {
                return false;
            }
            return service.isSupportMultiUsersCallback();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSupportSetPrtParamByBatteryLevel() {
        try {
            IPosServiceManager service = getService();
            if (service == null) {
                return false;
            }
            return service.isSupportSetPrtParamByBatteryLevel();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSupportSetPrtParamByBatteryVoltage() {
        try {
            IPosServiceManager service = getService();
            if (service == null) {
                return false;
            }
            return service.isSupportSetPrtParamByBatteryVoltage();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

}
