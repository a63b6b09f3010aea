/*
 * Client-side proxy that turns each AdvertisingIdInterface call into one binder transaction on the
 * given IBinder, tagged with the descriptor passed to the base class. Each method gets a request
 * parcel, sends it with a fixed code and reads one value from the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends IdentifierProxyBase implements AdvertisingIdInterface {
    AdvertisingIdProxy(IBinder binder)
    {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    // the argument is not sent; the request always carries true
    @Override
    public final boolean setLimitAdTracking(boolean enable) throws RemoteException {
        Parcel parcel = obtainRequest();
        ParcelCodec.writeBoolean(parcel, true);
        // Transaction code 2 selects this call on the remote side; the reply carries the boolean
        // result.
        parcel = sendRequest(2, parcel);
        boolean result = ParcelCodec.readBoolean(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel request = obtainRequest();
        // Code 1 takes no arguments, so only the interface token written by obtainRequest is sent.
        Parcel reply = sendRequest(1, request);
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel parcel = obtainRequest();
        // Code 6 also sends no arguments; the reply parcel is recycled once its boolean has been
        // read.
        parcel = sendRequest(6, parcel);
        boolean result = ParcelCodec.readBoolean(parcel);
        parcel.recycle();
        return result;
    }
}
