/*
 * Exposes a memory-card reader as an Android Binder interface, so one process can drive card
 * operations served by another. A caller gets an implementation from Stub.asInterface: the object
 * itself when it lives in the same process, or a Proxy that writes each call's arguments into a
 * Parcel and sends them with a fixed transaction code. On the serving side, Stub.onTransact reads
 * those arguments back in the same order, calls the concrete method, and writes a reply. The Proxy
 * then rebuilds the int or boolean result and any PosByteArray output from that reply. A
 * process-wide fallback implementation can be installed once, and the proxy uses it when a
 * transaction is not handled.
 */
package com.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pos.sdk.utils.PosByteArray;

/**
 * Every operation returns an int status, except isSupportCardType, which returns a boolean.
 * Outputs come back through a caller-supplied PosByteArray, which the proxy fills in place from
 * the reply.
 */
public interface IPosMemoryCardReaderImpl extends IInterface {
   int close(IBinder token) throws RemoteException;

   int getSupportCardType() throws RemoteException;

   boolean isSupportCardType(int cardType) throws RemoteException;

   /**
    * Sent as code 3. The token travels as a strong binder, and response is filled only after the
    * remote call returns.
    */
   int open(int cardType, PosByteArray response, IBinder token) throws RemoteException;

   /**
    * Sent as code 9. Four ints go in and response is filled from the reply, in the same way as
    * open and read.
    */
   int pac(int mode, int zone, int address, int length, PosByteArray response) throws RemoteException;

   /**
    * Sent as code 5, with all six ints written in declaration order, followed by the response
    * returned in the reply.
    */
   int read(int mode, int zone, int area, int address, int length, int option, PosByteArray response) throws RemoteException;

   int status() throws RemoteException;

   /**
    * Sent as code 11. The raw command bytes go across as a length-prefixed byte array, and the
    * reply bytes land in response.
    */
   int transmitRawCmd(byte[] cmd, PosByteArray response) throws RemoteException;

   /**
    * update, verify and write send their ints and then the data array; only an int status comes
    * back.
    */
   int update(int mode, int zone, int address, int length, byte[] data) throws RemoteException;

   int verify(int mode, int zone, int address, int length, byte[] data) throws RemoteException;

   int write(int mode, int zone, int area, int address, int length, byte[] data) throws RemoteException;

   /**
    * Server-side base class: a concrete reader extends it, implements the interface methods, and
    * is published as an IBinder whose incoming calls are dispatched by onTransact.
    */
   public abstract static class Stub extends Binder implements IPosMemoryCardReaderImpl {
      /**
       * The same string is written as the interface token by every proxy call and checked by
       * enforceInterface on each dispatched call, so both sides must agree on it exactly.
       */
      private static final String DESCRIPTOR = "com.pos.sdk.cardreader.IPosMemoryCardReaderImpl";
      /**
       * These codes match the literal case labels in onTransact and the literal codes passed to
       * transact in Proxy; changing one side without the others would route calls to the wrong
       * method.
       */
      static final int TRANSACTION_close = 4;
      static final int TRANSACTION_getSupportCardType = 1;
      static final int TRANSACTION_isSupportCardType = 2;
      static final int TRANSACTION_open = 3;
      static final int TRANSACTION_pac = 9;
      static final int TRANSACTION_read = 5;
      static final int TRANSACTION_status = 10;
      static final int TRANSACTION_transmitRawCmd = 11;
      static final int TRANSACTION_update = 8;
      static final int TRANSACTION_verify = 7;
      static final int TRANSACTION_write = 6;

      public Stub() {
         // Registering this object under the descriptor is what lets queryLocalInterface in
         // asInterface find it and skip the proxy for callers in the same process.
         this.attachInterface(this, "com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
      }

      /**
       * Returns null for a null binder, the local object for an in-process binder, and otherwise a
       * new Proxy each time it is called.
       */
      public static IPosMemoryCardReaderImpl asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         }
         // queryLocalInterface returns non-null only when the binder was created in this process
         // with a matching attachInterface call, so calls then go straight to the object without
         // parceling.
         IInterface local = binder.queryLocalInterface("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
         if (local != null && local instanceof IPosMemoryCardReaderImpl) {
            return (IPosMemoryCardReaderImpl) local;
         }
         return new Proxy(binder);
      }

      public static IPosMemoryCardReaderImpl getDefaultImpl() {
         return Stub.Proxy.sDefaultImpl;
      }

      /**
       * One-shot setter for the shared fallback. A null argument returns false and leaves it
       * unset, the first non-null argument installs it and returns true, and any call after one
       * has been installed throws.
       */
      public static boolean setDefaultImpl(IPosMemoryCardReaderImpl impl) {
         if (Stub.Proxy.sDefaultImpl == null) {
            if (impl != null) {
               Stub.Proxy.sDefaultImpl = impl;
               return true;
            }
         } else {
            throw new IllegalStateException("setDefaultImpl() called twice");
         }

         return false;
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Each case checks the interface token, reads arguments in exactly the order Proxy wrote
       * them, calls the implementation, and then writes writeNoException followed by the result.
       * The proxy reads the reply back in that same sequence.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         PosByteArray response;
         int result;
         // 1598968902 is INTERFACE_TRANSACTION
         if (code != 1598968902) {
            switch (code) {
               case 1:
                  data.enforceInterface("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
                  result = this.getSupportCardType();
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               case 2:
                  data.enforceInterface("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
                  // The boolean result crosses the wire as an int, 1 for true and 0 for false, and
                  // the proxy treats any nonzero value as true.
                  boolean supported = this.isSupportCardType(data.readInt());
                  reply.writeNoException();
                  if (supported) {
                     result = 1;
                  } else {
                     result = 0;
                  }

                  reply.writeInt(result);
                  return true;
               case 3:
                  data.enforceInterface("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
                  int cardType = data.readInt();
                  // A fresh PosByteArray is created for each call because the caller's object
                  // cannot be passed across processes. The implementation fills it, and it is
                  // serialized into the reply.
                  response = new PosByteArray();
                  result = this.open(cardType, response, data.readStrongBinder());
                  reply.writeNoException();
                  reply.writeInt(result);
                  // A non-null marker of 1 precedes the parcelable; the proxy reads this int and
                  // calls readFromParcel only when it is nonzero, so the two writes must stay
                  // paired and ordered.
                  reply.writeInt(1);
                  // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object as a
                  // return value rather than an input argument.
                  response.writeToParcel(reply, 1);
                  return true;
               case 4:
                  data.enforceInterface("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
                  result = this.close(data.readStrongBinder());
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               case 5:
                  data.enforceInterface("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
                  int mode = data.readInt();
                  int zone = data.readInt();
                  int area = data.readInt();
                  int address = data.readInt();
                  int length = data.readInt();
                  int option = data.readInt();
                  response = new PosByteArray();
                  result = this.read(mode, zone, area, address, length, option, response);
                  reply.writeNoException();
                  reply.writeInt(result);
                  reply.writeInt(1);
                  response.writeToParcel(reply, 1);
                  return true;
               case 6:
                  data.enforceInterface("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
                  // Java evaluates arguments left to right, so these inline reads consume mode,
                  // zone, area, address, length and then the byte array in the proxy's write
                  // order. Reordering the parameters would scramble the fields.
                  result = this.write(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.createByteArray());
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               case 7:
                  data.enforceInterface("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
                  // verify and update take four ints and an array, with no area field, matching
                  // what their proxy methods write.
                  result = this.verify(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.createByteArray());
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               case 8:
                  data.enforceInterface("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
                  result = this.update(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.createByteArray());
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               case 9:
                  data.enforceInterface("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
                  // The pac proxy writes mode, zone, address and length. These four reads take
                  // them in that order and pass them positionally, so the values reach pac in the
                  // same slots whatever the local variable names say.
                  mode = data.readInt();
                  zone = data.readInt();
                  area = data.readInt();
                  address = data.readInt();
                  response = new PosByteArray();
                  result = this.pac(mode, zone, area, address, response);
                  reply.writeNoException();
                  reply.writeInt(result);
                  reply.writeInt(1);
                  response.writeToParcel(reply, 1);
                  return true;
               case 10:
                  data.enforceInterface("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
                  result = this.status();
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               case 11:
                  data.enforceInterface("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
                  // createByteArray returns null when the sender wrote a null array, so the
                  // implementation can receive a null command.
                  byte[] cmd = data.createByteArray();
                  response = new PosByteArray();
                  result = this.transmitRawCmd(cmd, response);
                  reply.writeNoException();
                  reply.writeInt(result);
                  reply.writeInt(1);
                  response.writeToParcel(reply, 1);
                  return true;
               default:
                  // Codes outside 1 through 11 go to Binder's base handling instead of being
                  // rejected here.
                  return super.onTransact(code, data, reply, flags);
            }
         } else {
            // Answers the framework's interface query with the descriptor, without checking a
            // token or calling the implementation.
            reply.writeString("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
            return true;
         }
      }

      private static class Proxy implements IPosMemoryCardReaderImpl {
         /**
          * Static and shared by all proxies in the process; it is set only through
          * Stub.setDefaultImpl and read through Stub.getDefaultImpl.
          */
         public static IPosMemoryCardReaderImpl sDefaultImpl;
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public int close(IBinder token) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
               data.writeStrongBinder(token);
               // When transact reports the call as unhandled and a fallback is installed, the call
               // is repeated on the fallback with the original arguments and its result is
               // returned. The finally block still recycles both parcels on that early return.
               if (!this.mRemote.transact(4, data, reply, 0) && IPosMemoryCardReaderImpl.Stub.getDefaultImpl() != null) {
                  result = IPosMemoryCardReaderImpl.Stub.getDefaultImpl().close(token);
                  return result;
               }

               // readException rethrows any exception the server wrote in place of
               // writeNoException, so it must be read before the result int.
               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public String getInterfaceDescriptor() {
            return "com.pos.sdk.cardreader.IPosMemoryCardReaderImpl";
         }

         public int getSupportCardType() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
               if (!this.mRemote.transact(1, data, reply, 0) && IPosMemoryCardReaderImpl.Stub.getDefaultImpl() != null) {
                  result = IPosMemoryCardReaderImpl.Stub.getDefaultImpl().getSupportCardType();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public boolean isSupportCardType(int cardType) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
               data.writeInt(cardType);
               // handled is false when the transaction was not processed; only then, and only with
               // a fallback installed, does the call go to getDefaultImpl.
               boolean handled = this.mRemote.transact(2, data, reply, 0);
               if (!handled && IPosMemoryCardReaderImpl.Stub.getDefaultImpl() != null) {
                  result = IPosMemoryCardReaderImpl.Stub.getDefaultImpl().isSupportCardType(cardType);
                  return result;
               }

               reply.readException();
               // Nonzero means true, mirroring the 1 or 0 the stub writes; the early return still
               // passes through finally.
               if (reply.readInt() != 0) {
                  result = true;
                  return result;
               }

               result = false;
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public int open(int cardType, PosByteArray response, IBinder token) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
               data.writeInt(cardType);
               data.writeStrongBinder(token);
               if (!this.mRemote.transact(3, data, reply, 0) && IPosMemoryCardReaderImpl.Stub.getDefaultImpl() != null) {
                  result = IPosMemoryCardReaderImpl.Stub.getDefaultImpl().open(cardType, response, token);
                  return result;
               }

               reply.readException();
               result = reply.readInt();
               // Mirrors the stub's marker int. When it is nonzero, the caller's response object
               // is overwritten from the reply, so response must be non-null for this path.
               if (reply.readInt() != 0) {
                  response.readFromParcel(reply);
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public int pac(int mode, int zone, int address, int length, PosByteArray response) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
               data.writeInt(mode);
               data.writeInt(zone);
               data.writeInt(address);
               data.writeInt(length);
               if (!this.mRemote.transact(9, data, reply, 0) && IPosMemoryCardReaderImpl.Stub.getDefaultImpl() != null) {
                  result = IPosMemoryCardReaderImpl.Stub.getDefaultImpl().pac(mode, zone, address, length, response);
                  return result;
               }

               reply.readException();
               // The reply layout for pac, read and transmitRawCmd matches open: status int, then
               // marker, then the PosByteArray contents.
               result = reply.readInt();
               if (reply.readInt() != 0) {
                  response.readFromParcel(reply);
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public int read(int mode, int zone, int area, int address, int length, int option, PosByteArray response) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
               data.writeInt(mode);
               data.writeInt(zone);
               data.writeInt(area);
               data.writeInt(address);
               data.writeInt(length);
               data.writeInt(option);
               if (!this.mRemote.transact(5, data, reply, 0) && IPosMemoryCardReaderImpl.Stub.getDefaultImpl() != null) {
                  result = IPosMemoryCardReaderImpl.Stub.getDefaultImpl().read(mode, zone, area, address, length, option, response);
                  return result;
               }

               reply.readException();
               result = reply.readInt();
               if (reply.readInt() != 0) {
                  response.readFromParcel(reply);
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public int status() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
               if (!this.mRemote.transact(10, data, reply, 0) && IPosMemoryCardReaderImpl.Stub.getDefaultImpl() != null) {
                  result = IPosMemoryCardReaderImpl.Stub.getDefaultImpl().status();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public int transmitRawCmd(byte[] cmd, PosByteArray response) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
               // writeByteArray writes a length prefix, or a null marker for a null array, which
               // createByteArray on the stub side decodes.
               data.writeByteArray(cmd);
               if (!this.mRemote.transact(11, data, reply, 0) && IPosMemoryCardReaderImpl.Stub.getDefaultImpl() != null) {
                  result = IPosMemoryCardReaderImpl.Stub.getDefaultImpl().transmitRawCmd(cmd, response);
                  return result;
               }

               reply.readException();
               result = reply.readInt();
               if (reply.readInt() != 0) {
                  response.readFromParcel(reply);
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public int update(int mode, int zone, int address, int length, byte[] bytes) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
               data.writeInt(mode);
               data.writeInt(zone);
               data.writeInt(address);
               data.writeInt(length);
               // The data array is written after the four ints, matching the stub's final
               // createByteArray read for code 8.
               data.writeByteArray(bytes);
               if (!this.mRemote.transact(8, data, reply, 0) && IPosMemoryCardReaderImpl.Stub.getDefaultImpl() != null) {
                  result = IPosMemoryCardReaderImpl.Stub.getDefaultImpl().update(mode, zone, address, length, bytes);
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public int verify(int mode, int zone, int address, int length, byte[] bytes) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
               data.writeInt(mode);
               data.writeInt(zone);
               data.writeInt(address);
               data.writeInt(length);
               data.writeByteArray(bytes);
               if (!this.mRemote.transact(7, data, reply, 0) && IPosMemoryCardReaderImpl.Stub.getDefaultImpl() != null) {
                  result = IPosMemoryCardReaderImpl.Stub.getDefaultImpl().verify(mode, zone, address, length, bytes);
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public int write(int mode, int zone, int area, int address, int length, byte[] bytes) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.pos.sdk.cardreader.IPosMemoryCardReaderImpl");
               data.writeInt(mode);
               data.writeInt(zone);
               data.writeInt(area);
               data.writeInt(address);
               data.writeInt(length);
               data.writeByteArray(bytes);
               // Six values go out for write, including area, unlike update and verify, which send
               // five.
               if (!this.mRemote.transact(6, data, reply, 0) && IPosMemoryCardReaderImpl.Stub.getDefaultImpl() != null) {
                  result = IPosMemoryCardReaderImpl.Stub.getDefaultImpl().write(mode, zone, area, address, length, bytes);
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }
      }
   }

   /**
    * No-op implementation: every method returns 0 or false, and asBinder returns null. It leaves
    * PosByteArray outputs untouched, so it can be installed through setDefaultImpl as an inert
    * fallback.
    */
   public static class Default implements IPosMemoryCardReaderImpl {
      public IBinder asBinder() {
         return null;
      }

      public int close(IBinder token) {
         return 0;
      }

      public int getSupportCardType() {
         return 0;
      }

      public boolean isSupportCardType(int cardType) {
         return false;
      }

      public int open(int cardType, PosByteArray response, IBinder token) {
         return 0;
      }

      public int pac(int mode, int zone, int address, int length, PosByteArray response) {
         return 0;
      }

      public int read(int mode, int zone, int area, int address, int length, int option, PosByteArray response) {
         return 0;
      }

      public int status() {
         return 0;
      }

      public int transmitRawCmd(byte[] cmd, PosByteArray response) {
         return 0;
      }

      public int update(int mode, int zone, int address, int length, byte[] data) {
         return 0;
      }

      public int verify(int mode, int zone, int address, int length, byte[] data) {
         return 0;
      }

      public int write(int mode, int zone, int area, int address, int length, byte[] data) {
         return 0;
      }
   }
}
