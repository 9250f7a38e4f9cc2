// Stand-in for the Sunmi built-in printer's AIDL service interface (the device can't be had here): only what SunmiPrinter.kt calls; the start binds a service to it (stubs/devices/TillDevices.kt), the tests don't, so there the app takes its "no built-in printer" path.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {
    /** Sends raw ESC/POS bytes to the printer; the result comes back on the callback. */
    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder when it lives in this process; null otherwise (no remote proxy here). */
        public static IWoyouService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWoyouService ? (IWoyouService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
