/*
 * Base for local binder objects: the constructor attaches the instance under its descriptor, and
 * onTransact routes each incoming call. Framework-reserved codes go to Binder's own handler, user
 * codes first have their interface token checked, and anything still unhandled is passed to
 * dispatchTransaction for subclasses to override.
 */
package remote.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStubBase extends Binder implements IInterface {
    protected RemoteStubBase(String descriptor)
    {
        // After this, queryLocalInterface with the same descriptor returns this object, which is
        // what ObjectWrapperStub.asInterface relies on.
        attachInterface(this, descriptor);
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Default handles nothing; returning false tells the binder framework the code was not
        // recognised.
        return false;
    }

    @Override
    public IBinder asBinder() {  return this; }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
        boolean handled = false;
        // codes above the user range go to the framework handler
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // Throws SecurityException when the request's token does not match this stub's
            // descriptor, so mismatched calls never reach dispatchTransaction.
            data.enforceInterface(getInterfaceDescriptor());
        }
        if (handled) {
            return handled;
        }
        // Reached both for user codes and for framework codes that Binder did not handle, so
        // subclasses may see either.
        return dispatchTransaction(code, data, reply, flags);
    }
}
