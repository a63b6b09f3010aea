package remote.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStubBase extends Binder implements IInterface {
    protected RemoteStubBase(String paramString)
    {
        attachInterface(this, paramString);
    }

    protected boolean dispatchTransaction(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException {
        return false;
    }

    @Override
    public IBinder asBinder() {  return this; }

    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
            throws RemoteException
    {
        boolean bool = false;
        // codes above the user range go to the framework handler
        if (paramInt1 > 16777215) {
            bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        } else {
            paramParcel1.enforceInterface(getInterfaceDescriptor());
        }
        if (bool) {
            return bool;
        }
        return dispatchTransaction(paramInt1, paramParcel1, paramParcel2, paramInt2);
    }
}
