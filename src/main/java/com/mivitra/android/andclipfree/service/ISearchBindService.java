/*
 * Binder interface that lets search clients register and unregister a callback with the search
 * bind service. Its stub, running in the service process, decodes transactions into the two calls.
 * asInterface gives a caller in the same process the stub itself and a caller in another process a
 * proxy that writes each call into a Parcel. The proxy and the stub rely on the same descriptor
 * string and transaction codes, so these must change together.
 */
package com.mivitra.android.andclipfree.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISearchBindService extends IInterface
{
    public void registerCallback(ISearchBindServiceCallback cb) throws RemoteException;
    public void unregisterCallback(ISearchBindServiceCallback cb) throws RemoteException;

    public static abstract class SearchBindServiceStub extends Binder implements ISearchBindService
    {
        public SearchBindServiceStub()
        {
            this.attachInterface(this, "com.mivitra.android.andclipfree.service.ISearchBindService");
        }

        /**
         * A null binder gives null; a local object under the descriptor is used as is, so no
         * Parcel round trip happens within one process.
         */
        public static ISearchBindService asInterface(IBinder binder)
        {
            if(binder == null)
                return null;

            IInterface iInterface = binder.queryLocalInterface("com.mivitra.android.andclipfree.service.ISearchBindService");
            if(iInterface != null && iInterface instanceof ISearchBindService)
                return (ISearchBindService)iInterface;

            // 既存のインターフェースが返されない場合は代理クラスを生成
            return new SearchBindServiceProxy(binder);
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
            // INTERFACE_TRANSACTION returns the descriptor; other unknown codes go to Binder's
            // default handling. The two calls write no reply because the proxy sends them one-way.
            switch (code)
            {
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.mivitra.android.andclipfree.service.ISearchBindService");
                return true;

            case TRANSACTION_registerCallback:
                // Fails when the Parcel does not start with this descriptor, the token the proxy
                // writes with writeInterfaceToken.
                data.enforceInterface("com.mivitra.android.andclipfree.service.ISearchBindService");
                // The callback proxy built here differs on each call, but RemoteCallbackList keys
                // entries by the underlying binder, so register and unregister still pair up.
                registerCallback(ISearchBindServiceCallback.SearchBindCallbackStub.asInterface(data.readStrongBinder()));
                return true;

            case TRANSACTION_unregisterCallback:
                data.enforceInterface("com.mivitra.android.andclipfree.service.ISearchBindService");
                unregisterCallback(ISearchBindServiceCallback.SearchBindCallbackStub.asInterface(data.readStrongBinder()));
                return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class SearchBindServiceProxy implements ISearchBindService
        {
            private IBinder remote;

            SearchBindServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void registerCallback(ISearchBindServiceCallback cb)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.mivitra.android.andclipfree.service.ISearchBindService");
                    // A null callback is sent as a null binder and arrives as null.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);

                    // FLAG_ONEWAY does not wait for the service, so there is no reply Parcel and
                    // errors on the service side are not reported to the caller.
                    this.remote.transact(SearchBindServiceStub.TRANSACTION_registerCallback, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    // Recycled in finally so the pooled Parcel is returned even if transact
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
            public void unregisterCallback(ISearchBindServiceCallback cb) throws RemoteException
            {
                Parcel data = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.mivitra.android.andclipfree.service.ISearchBindService");
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);

                    this.remote.transact(SearchBindServiceStub.TRANSACTION_unregisterCallback, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }
        }

        /**
         * These codes must match the stub's switch; they start at FIRST_CALL_TRANSACTION.
         */
        public static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
    }
}
