/*
 * Binder interface that lets clients register and unregister a callback with the clipboard
 * service. The abstract stub lives in the service process and turns incoming transactions into
 * method calls. asInterface gives a caller in the same process the stub itself, and a caller in
 * another process a proxy that packs each call into a Parcel. Both sides rely on the same
 * descriptor string and the same two transaction codes, so these must change together.
 */
package com.mivitra.android.andclipfree.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IClipWatchService extends IInterface
{
    public void registerCallback(IClipWatchServiceCallback cb) throws RemoteException;
    public void unregisterCallback(IClipWatchServiceCallback cb) throws RemoteException;

    public static abstract class ClipWatchServiceStub extends Binder implements IClipWatchService
    {
        public ClipWatchServiceStub()
        {
            this.attachInterface(this, "com.mivitra.android.andclipfree.service.IClipWatchService");
        }

        /**
         * A null binder gives null; a local object registered under the descriptor is returned as
         * is, so calls in the same process skip Parcel marshalling.
         */
        public static IClipWatchService asInterface(IBinder binder)
        {
            if(binder == null)
                return null;

            IInterface iInterface = binder.queryLocalInterface("com.mivitra.android.andclipfree.service.IClipWatchService");
            if(iInterface != null && iInterface instanceof IClipWatchService)
                return (IClipWatchService)iInterface;

            // 既存のインターフェースが返されない場合は代理クラスを生成
            return new ClipWatchServiceProxy(binder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // INTERFACE_TRANSACTION is answered with the descriptor; unknown codes go to Binder's
            // default handling. No reply is written for the two calls because the proxy sends them
            // one-way.
            switch (code)
            {
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.mivitra.android.andclipfree.service.IClipWatchService");
                return true;

            case TRANSACTION_registerCallback:
                // enforceInterface rejects a Parcel whose leading token is not this descriptor,
                // which the proxy writes first with writeInterfaceToken.
                data.enforceInterface("com.mivitra.android.andclipfree.service.IClipWatchService");
                // A new callback proxy is built for each call; RemoteCallbackList matches entries
                // by their underlying binder, so a later unregister still finds the registered
                // callback.
                registerCallback(IClipWatchServiceCallback.ClipWatchCallbackStub.asInterface(data.readStrongBinder()));
                return true;

            case TRANSACTION_unregisterCallback:
                data.enforceInterface("com.mivitra.android.andclipfree.service.IClipWatchService");
                unregisterCallback(IClipWatchServiceCallback.ClipWatchCallbackStub.asInterface(data.readStrongBinder()));
                return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class ClipWatchServiceProxy implements IClipWatchService
        {
            private IBinder remote;

            ClipWatchServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void registerCallback(IClipWatchServiceCallback cb)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.mivitra.android.andclipfree.service.IClipWatchService");
                    // A null callback is written as a null binder, which the stub's asInterface
                    // turns back into null.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);

                    // FLAG_ONEWAY returns without waiting for the service to handle the call, so
                    // no reply Parcel is passed and exceptions thrown on the service side do not
                    // reach the caller.
                    this.remote.transact(ClipWatchServiceStub.TRANSACTION_registerCallback, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder()
            {
                return this.remote;
            }

            @Override
            public void unregisterCallback(IClipWatchServiceCallback cb) throws RemoteException
            {
                Parcel data = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.mivitra.android.andclipfree.service.IClipWatchService");
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);

                    this.remote.transact(ClipWatchServiceStub.TRANSACTION_unregisterCallback, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION; the stub's switch and both proxy methods must use
         * these same values.
         */
        public static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
    }
}
