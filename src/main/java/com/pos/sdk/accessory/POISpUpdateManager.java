/*
 * Forwards firmware update commands to the SP update service and delivers that service's update
 * events back to app listeners. The command methods each look up the binder by name and forward
 * their argument directly. Events flow the other way through one shared PosSPUpdateListener stub,
 * which posts each service callback as a Message to EventHandler. EventHandler then calls every
 * registered EventListener on its looper thread. The stub is attached to the service when the
 * first listener is added and detached when the list becomes empty.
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

import java.util.ArrayList;
import java.util.Iterator;

public class POISpUpdateManager {
    private static final String TAG = "POISpUpdateManager";
    private static final boolean DEBUG = PosConstants.DEBUG;
	
    /**
     * Register, unregister and every dispatch lock on this list itself, so all access to it is
     * serialized.
     */
    private ArrayList<EventListener> mListeners = null;
    private EventHandler mEventHandler = null;
    private PosSPUpdateListener mSPUpdateListener = null;
    
    private static final int UPDATE_MSG_ONSUCCESS = 1;
	private static final int UPDATE_MSG_ONERROR = 2;
	private static final int UPDATE_MSG_ONPROGRESS_UPDATE = 3;
    
    /**
     * Created when the class loads, so the handler binds to the looper of whichever thread first
     * touches this class.
     */
    private static POISpUpdateManager mInstance = new POISpUpdateManager();

    public interface EventListener {
        public void onSuccess(POISpUpdateManager manager, int errCode, int arg0);
        public void onError(POISpUpdateManager manager, int errCode, int arg0);
        public void onProgressUpdate(POISpUpdateManager manager, String arg0);
    }

    private POISpUpdateManager() {
        mListeners = new ArrayList<POISpUpdateManager.EventListener>();
        // Using the current thread's looper first means events arrive on the loading thread. The
        // main looper is the fallback, and events are dropped only when neither looper exists.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                mEventHandler = new EventHandler(this, looper);
            } else {
                mEventHandler = null;
            }
        }
        mSPUpdateListener = new PosSPUpdateListener();
    }

    public static POISpUpdateManager getDefault() {
        return mInstance;
    }

    private IPosSPUpdate getService() {
		// The binder is looked up again on every call rather than cached, so each call reaches
		// whatever is currently registered under this name.
		return IPosSPUpdate.Stub.asInterface(ServiceManager.getService("com.pos.service.spupdate"));
    }

    public void registerListener(EventListener listener) {
        synchronized (mListeners) {
            if (DEBUG) {
                PosLog.d(TAG, "registerListener listener= " + listener);
            }
            // Null listeners and listeners already in the list are ignored.
            if ((listener != null) && (!mListeners.contains(listener))) {
            	// Without multi-user callback support, only the newest listener is kept. After the
            	// clear the list holds one entry, so the service registration below runs again.
            	if(!POIServiceManager.getDefault().isSupportMultiUsersCallback()) {
            		mListeners.clear();
            	}
                mListeners.add(listener);

                // A size of 1 means the list just went from empty to non-empty, so the single
                // shared stub is attached once for all listeners.
                if (mListeners.size() == 1) {
                    try {
                        // A RemoteException is only printed, and the listener stays in the list
                        // either way.
                        getService().registerListener(mSPUpdateListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
		
	public void setNeedToVerify(int mode) {
		try {
			getService().setNeedToVerify(mode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void setReboot(int mode) {
		try {
			getService().setReboot(mode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	public void setUpdateMode(int mode) {
		try {
			getService().setUpdateMode(mode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void unregisterListener(EventListener listener) {
        if (DEBUG) {
            PosLog.d(TAG, "unregisterListener listener= " + listener);
        }
        synchronized (mListeners) {
            mListeners.remove(listener);

            // The stub is detached only when the list empties. Removing a listener that was never
            // added also reaches this check.
            if (mListeners.size() == 0) {
                try {
                    getService().unregisterListener(mSPUpdateListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
	public void updateSpFirmware(String filePath) {
		try {
			getService().updateSpFirmware(filePath);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Called on binder threads. It never touches the listener list directly; it only posts to
	 * EventHandler, so listeners run on the handler's looper. With no handler, events are
	 * discarded.
	 */
	private class PosSPUpdateListener extends IPosSPUpdateListener.Stub {
		public PosSPUpdateListener() {
		}

		@Override
		public void onError(int errCode, int arg0) throws RemoteException {
			if (mEventHandler != null) {
				// errCode and arg0 travel in the message's arg1 and arg2, and handleMessage passes
				// them back out in the same order.
				mEventHandler.sendMessage(mEventHandler.obtainMessage(UPDATE_MSG_ONERROR, errCode, arg0));
			}
		}
		
		@Override
		public void onProgressUpdate(String arg0) throws RemoteException {
			if (mEventHandler != null) {
        		// The progress text goes in obj because a Message's arg fields hold only ints.
        		Message msg = new Message();
        		msg.what = UPDATE_MSG_ONPROGRESS_UPDATE;
        		msg.obj = arg0;
                mEventHandler.sendMessage(msg);
        	}
		}

		@Override
		public void onSuccess(int errCode, int arg0) throws RemoteException {
			if (mEventHandler != null) {
				mEventHandler.sendMessage(mEventHandler.obtainMessage(UPDATE_MSG_ONSUCCESS, errCode, arg0));
			}
		}
    }

    /**
     * Every dispatch runs under the mListeners lock, so listeners must not block for long. Each
     * dispatch iterates over a copy of the list, so a listener may register or unregister from
     * inside a callback.
     */
    private class EventHandler extends Handler {
        /**
         * Passed as the first argument of every listener callback.
         */
        private POISpUpdateManager mAccessoryManager;
        
        public EventHandler(POISpUpdateManager manager, Looper looper) {
            super(looper);
            this.mAccessoryManager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case UPDATE_MSG_ONSUCCESS:
				synchronized (mListeners) {
					Iterator<EventListener> localIterator = new ArrayList<EventListener>(mListeners).iterator();
					while (localIterator.hasNext()) {
						EventListener listener = localIterator.next();
						try {
							if (DEBUG) {
	                            PosLog.d(TAG, "onInfo listener= " + listener + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
	                        }
							// Each listener call has its own try block, so an exception from one
							// listener is logged and the remaining listeners still receive the
							// event.
							listener.onSuccess(mAccessoryManager, msg.arg1, msg.arg2);
						} catch (Exception e) {
							PosLog.e(TAG, "Listener for onInfo failed", e);
						}
					}
				}
				break;
			case UPDATE_MSG_ONERROR:
				synchronized (mListeners) {
					Iterator<EventListener> localIterator = new ArrayList<EventListener>(mListeners).iterator();
					while (localIterator.hasNext()) {
						EventListener listener = localIterator.next();
						try {
							if (DEBUG) {
	                            PosLog.d(TAG, "onError listener= " + listener + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
	                        }
							listener.onError(mAccessoryManager, msg.arg1, msg.arg2);
						} catch (Exception e) {
							PosLog.e(TAG, "Listener for onError failed", e);
						}
					}
				}
				break;
			case UPDATE_MSG_ONPROGRESS_UPDATE:
				synchronized (mListeners) {
					Iterator<EventListener> localIterator = new ArrayList<EventListener>(mListeners).iterator();
					while (localIterator.hasNext()) {
						EventListener listener = localIterator.next();
						try {
							if (DEBUG) {
	                            PosLog.d(TAG, "onTransmitRawCmdRet listener= " + listener);
	                        }
							// obj is a String here because onProgressUpdate is the only code shown
							// that posts this message code.
							listener.onProgressUpdate(mAccessoryManager, (String) msg.obj);
						} catch (Exception e) {
							PosLog.e(TAG, "Listener for onTransmitRawCmdRet failed", e);
						}
					}
				}
				break;
			// Unknown message codes are ignored.
			default:
				break;
        	}
        }
    }
}
