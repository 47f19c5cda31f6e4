/*
 * Defines a binder interface for polling, reading and writing a byte channel across processes,
 * with Stub as the receiving side and Proxy as the calling side. asInterface returns the local
 * object when the binder is in the same process and otherwise wraps it in a Proxy. The Proxy packs
 * each call into a Parcel under the "IBtChannelService" token and sends it as a numbered
 * transaction. Stub.onTransact checks the token, unpacks the arguments, calls the implementation
 * and writes the reply, so both sides must agree on codes 1 to 3 and on each layout.
 */
package com.pos.sdk.spchannel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBtChannelService extends IInterface {
    boolean isBtChannelReady() throws RemoteException;

    int readBtChannel(byte[] buff) throws RemoteException;

    int writeBtChannel(byte[] buff) throws RemoteException;

    static abstract class Stub extends Binder implements IBtChannelService {
        private static final String DESCRIPTOR = "IBtChannelService";
        /**
         * onTransact and Proxy use the literal numbers, not these constants, so renumbering needs
         * every place changed together.
         */
        static final int TRANSACTION_isBtChannelReady = 1;
        static final int TRANSACTION_readBtChannel = 2;
        static final int TRANSACTION_writeBtChannel = 3;

        public Stub() {
            this.attachInterface(this, "IBtChannelService");
        }

        public static IBtChannelService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("IBtChannelService");
                return iin != null && iin instanceof IBtChannelService?(IBtChannelService)iin:new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int _result;
            switch (code) {
            case 1:
                data.enforceInterface("IBtChannelService");
                // Booleans travel as an int, 1 or 0; the proxy reads any value other than 1 as
                // false.
                _result = this.isBtChannelReady()?1:0;
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 2:
                data.enforceInterface("IBtChannelService");
                // The caller sends only its buffer capacity, not its contents, and a fresh array
                // of that size is made here for the implementation to fill.
                byte[] _arg0 = new byte[data.readInt()];
                _result = this.readBtChannel(_arg0);
                reply.writeNoException();
                // Only the first _result bytes go back. A zero or negative count is sent as a bare
                // 0, which the proxy reads as an empty array, so it then returns 0 and never a
                // negative value.
                if(_result > 0) {
                    reply.writeByteArray(_arg0, 0, _result);
                } else {
                    reply.writeInt(0);
                }

                return true;
            case 3:
                data.enforceInterface("IBtChannelService");
                _result = this.writeBtChannel(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            // Answers a descriptor query with the interface token and does nothing else.
            case 1598968902:
                reply.writeString("IBtChannelService");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBtChannelService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "IBtChannelService";
            }

            public boolean isBtChannelReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean result;
                try {
                    _data.writeInterfaceToken("IBtChannelService");
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    boolean ready = 1 == _reply.readInt();
                    result = ready;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            public int readBtChannel(byte[] buf) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    _data.writeInterfaceToken("IBtChannelService");
                    _data.writeInt(buf.length);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    byte[] bfs = _reply.createByteArray();
                    // For example, a 16-byte buf with a 20-byte reply throws here instead of
                    // copying past the end of buf.
                    if(bfs.length > buf.length) {
                        throw new RuntimeException("bad array lengths: buf.length " + buf.length + " < " + bfs.length);
                    }

                    System.arraycopy(bfs, 0, buf, 0, bfs.length);
                    result = bfs.length;
                } finally {
                    // Recycled in finally so the pooled Parcels go back even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            public int writeBtChannel(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    _data.writeInterfaceToken("IBtChannelService");
                    _data.writeByteArray(data);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }
        }
    }
}
