package remote.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String interfaceDescriptor;

    protected RemoteProxy(IBinder paramIBinder, String paramString)
    {
        this.binder = paramIBinder;
        this.interfaceDescriptor = paramString;
    }

    protected final Parcel createRequestParcel()
    {
        Parcel localParcel = Parcel.obtain();
        localParcel.writeInterfaceToken(this.interfaceDescriptor);
        return localParcel;
    }

    protected final Parcel transactForResult(int paramInt, Parcel paramParcel)
            throws RemoteException
    {
        Parcel localParcel = Parcel.obtain();
        try
        {
            this.binder.transact(paramInt, paramParcel, localParcel, 0);
            localParcel.readException();
            return localParcel;
        }
        catch (RuntimeException localRuntimeException)
        {
            localParcel.recycle();
            throw localRuntimeException;
        }
        finally
        {
            paramParcel.recycle();
        }
    }

    @Override
    public IBinder asBinder()
    {
        return this.binder;
    }
}
