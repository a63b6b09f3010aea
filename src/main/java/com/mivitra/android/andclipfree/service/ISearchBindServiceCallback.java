/*
 * Binder interface through which the search bind service hands replacement text to a search
 * client. The client subclasses the stub to receive the call. asInterface returns the stub itself
 * in the same process, or a proxy for a client in another process. The proxy sends
 * onSearchTextReplaced one-way, so the service's broadcast loop does not wait for each client.
 */
package com.mivitra.android.andclipfree.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISearchBindServiceCallback extends IInterface
{
    public void onSearchTextReplaced(String text) throws RemoteException;

    public static abstract class SearchBindCallbackStub extends Binder implements ISearchBindServiceCallback
    {
        public SearchBindCallbackStub()
        {
            this.attachInterface(this, "com.mivitra.android.andclipfree.service.ISearchBindServiceCallback");
        }

        /**
         * A null binder gives null; a local stub is returned directly, and a binder from another
         * process is wrapped in a proxy.
         */
        public static ISearchBindServiceCallback asInterface(IBinder binder)
        {
            if(binder == null)
                return null;

            IInterface iInterface = binder.queryLocalInterface("com.mivitra.android.andclipfree.service.ISearchBindServiceCallback");
            if(iInterface != null && iInterface instanceof ISearchBindServiceCallback)
                return (ISearchBindServiceCallback)iInterface;

            // 既存のインターフェースが返されない場合は代理クラスを生成
            return new SearchBindCallbackProxy(binder);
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
            switch (code)
            {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.mivitra.android.andclipfree.service.ISearchBindServiceCallback");
                    return true;

                case TRANSACTION_onSearchTextReplaced:
                    // The token is checked before the string is read; the handler then runs on a
                    // binder thread of the client process.
                    data.enforceInterface("com.mivitra.android.andclipfree.service.ISearchBindServiceCallback");
                    this.onSearchTextReplaced(data.readString());
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class SearchBindCallbackProxy implements ISearchBindServiceCallback
        {
            private IBinder remote;

            SearchBindCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return this.remote;
            }

            @Override
            public void onSearchTextReplaced(String text) throws RemoteException
            {
                Parcel data = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.mivitra.android.andclipfree.service.ISearchBindServiceCallback");
                    // A null text is carried through and read back as null.
                    data.writeString(text);

                    // One-way: this returns once the transaction is queued, and the client's
                    // handling is not awaited.
                    this.remote.transact(SearchBindCallbackStub.TRANSACTION_onSearchTextReplaced, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }
        }

        /**
         * The single code must match between the stub and the proxy.
         */
        private static final int TRANSACTION_onSearchTextReplaced = IBinder.FIRST_CALL_TRANSACTION;
    }
}
