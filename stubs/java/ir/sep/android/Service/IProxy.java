// Stand-in for the SEP smartpos AIDL interface ir.sep.android.Service.IProxy (not public).
// Only the local form: asInterface returns the service's own IProxy; there is no remote proxy.
package ir.sep.android.Service;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IProxy extends IInterface {
    int PrintByString(String text) throws RemoteException;

    int PrintByBitmap(Bitmap bitmap) throws RemoteException;

    abstract class Stub extends Binder implements IProxy {
        private static final String DESCRIPTOR = "ir.sep.android.Service.IProxy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IProxy asInterface(IBinder binder) {
            return binder == null ? null : (IProxy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
