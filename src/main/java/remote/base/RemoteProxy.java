/*
 * Base for binder client proxies: subclasses build a request with createRequestParcel, fill it,
 * then pass it to transactForResult, which sends it and returns the reply. The caller owns and
 * must recycle the returned reply, while the request is recycled here.
 */
package remote.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String interfaceDescriptor;

    protected RemoteProxy(IBinder binder, String interfaceDescriptor)
    {
        this.binder = binder;
        this.interfaceDescriptor = interfaceDescriptor;
    }

    protected final Parcel createRequestParcel()
    {
        Parcel data = Parcel.obtain();
        // The token lets the receiving stub's enforceInterface check that the request targets this
        // descriptor.
        data.writeInterfaceToken(this.interfaceDescriptor);
        return data;
    }

    protected final Parcel transactForResult(int code, Parcel data)
            throws RemoteException
    {
        Parcel reply = Parcel.obtain();
        try
        {
            // Flags 0 makes a blocking two-way call, so the reply is filled before transact
            // returns.
            this.binder.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply, so callers never read
            // result data from a failed call.
            reply.readException();
            return reply;
        }
        catch (RuntimeException e)
        {
            // On a runtime failure the caller never receives the reply, so it is recycled here
            // before rethrowing.
            reply.recycle();
            throw e;
        }
        finally
        {
            // Runs on every path, so the request parcel is always given back and must not be used
            // after this call.
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder()
    {
        return this.binder;
    }
}
