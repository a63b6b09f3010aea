package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends IdentifierProxyBase implements AdvertisingIdInterface {
    AdvertisingIdProxy(IBinder paramIBinder)
    {
        super(paramIBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    // the argument is not sent; the request always carries true
    @Override
    public final boolean setLimitAdTracking(boolean enable) throws RemoteException {
        Parcel localParcel = obtainRequest();
        ParcelCodec.writeBoolean(localParcel, true);
        localParcel = sendRequest(2, localParcel);
        boolean bool = ParcelCodec.readBoolean(localParcel);
        localParcel.recycle();
        return bool;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel localParcel1 = obtainRequest();
        Parcel localParcel2 = sendRequest(1, localParcel1);
        String str = localParcel2.readString();
        localParcel2.recycle();
        return str;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel localParcel = obtainRequest();
        localParcel = sendRequest(6, localParcel);
        boolean bool = ParcelCodec.readBoolean(localParcel);
        localParcel.recycle();
        return bool;
    }
}
