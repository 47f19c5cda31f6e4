/*
 * Defines a Binder interface for a card reader service with two calls: getSupportTypes returns an
 * int, and getCardReaderByType returns another binder chosen by a type code. A caller wraps a raw
 * IBinder with Stub.asInterface and gets either the in-process object or a Proxy that marshals
 * each call into a Parcel transaction. On the service side, onTransact decodes the same codes,
 * calls the implementation and writes the result back. Default answers 0 or null without any IPC.
 */
package com.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPosCardReaderService extends IInterface {
	public abstract int getSupportTypes() throws RemoteException;
	public abstract IBinder getCardReaderByType(int type) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IPosCardReaderService {

        /**
         * Proxy and onTransact must use the same code for each method. These offsets from
         * FIRST_CALL_TRANSACTION are the wire protocol.
         */
        static final int TRANSACTION_getSupportTypes = (FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_getCardReaderByType = (FIRST_CALL_TRANSACTION + 1);
        
        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both sides must use exactly the same value.
         */
        private static final String DESCRIPTOR = "com.pos.sdk.cardreader.IPosCardReaderService";
        
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }
        
        public static IPosCardReaderService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the stub itself when the binder lives in this process,
            // so same-process callers skip Parcel marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && ((iin instanceof IPosCardReaderService))) {
                return ((IPosCardReaderService) iin);
            }
            return new Proxy(obj);
        }

        public static IPosCardReaderService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null impl is accepted. A later call throws, even with null, while a
         * null first call returns false and leaves the slot empty.
         */
        public static boolean setDefaultImpl(IPosCardReaderService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers descriptor queries without running any service method.
            case INTERFACE_TRANSACTION: {
            	reply.writeString(DESCRIPTOR);
                return true;
            }
            
            case TRANSACTION_getSupportTypes: {
                data.enforceInterface(DESCRIPTOR);
                int result = this.getSupportTypes();
                // writeNoException must come before the result because Proxy calls readException
                // before it reads the value.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            
            case TRANSACTION_getCardReaderByType: {
            	data.enforceInterface(DESCRIPTOR);
            	int paramInt = data.readInt();
            	IBinder result = this.getCardReaderByType(paramInt);
            	reply.writeNoException();
            	reply.writeStrongBinder(result);
            	return true;
            }
            default: {
            	// Unknown codes fall through to Binder's own handling.
            	return super.onTransact(code, data, reply, flags);
            }
            }
        }

        private static class Proxy implements IPosCardReaderService {

        	/**
        	 * Fallback used by Proxy when transact reports that the remote did not handle a code.
        	 */
        	public static IPosCardReaderService sDefaultImpl;
        	
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

			@Override
			public int getSupportTypes() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A false result means the remote did not handle the code. In that case the
					// default impl is used if one is set; otherwise the reply is read as usual.
					boolean result = mRemote.transact(TRANSACTION_getSupportTypes, data, reply, 0);
					if ((!result) && (getDefaultImpl() != null)) {
	                     return getDefaultImpl().getSupportTypes();
	                }
	                reply.readException();
	                return reply.readInt();
				} finally {
					// Both parcels are recycled on every path, including exceptions and the
					// fallback return.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public IBinder getCardReaderByType(int type) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(type);
					boolean result = mRemote.transact(TRANSACTION_getCardReaderByType, data, reply, 0);
					if ((!result) && (getDefaultImpl() != null)) {
	                     return getDefaultImpl().getCardReaderByType(type);
	                }
	                reply.readException();
	                return reply.readStrongBinder();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
        }
    }
	

	/**
	 * A no-op implementation that returns 0 and null without any binder, suitable as an argument
	 * to setDefaultImpl.
	 */
	static class Default implements IPosCardReaderService {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public int getSupportTypes() {
			return 0;
		}

		@Override
		public IBinder getCardReaderByType(int type) {
			return null;
		}
	}
}
