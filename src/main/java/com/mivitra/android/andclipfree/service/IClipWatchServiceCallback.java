/*
 * Binder interface through which the clipboard service pushes a text-changed message to a client.
 * The client subclasses the stub to receive the call. The service holds whatever asInterface
 * returns, which is a proxy when the client lives in another process. The proxy sends
 * onTextChanged one-way, so the service does not wait for the client to finish handling it.
 */
package com.mivitra.android.andclipfree.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * バインドサービスを通してクリップボードの状態を受け取るためのインターフェース.
 */
public interface IClipWatchServiceCallback extends IInterface
{
    public void onTextChanged(String message) throws RemoteException; 

    public static abstract class ClipWatchCallbackStub extends Binder implements IClipWatchServiceCallback
    {
        public ClipWatchCallbackStub()
        {
            this.attachInterface(this, "com.mivitra.android.andclipfree.service.IClipWatchServiceCallback");
        }
        
        /**
         * A null binder gives null; the local stub is returned directly, and only a binder from
         * another process is wrapped in a proxy.
         */
        public static IClipWatchServiceCallback asInterface(IBinder binder)
        {
            if(binder == null)
                return null;
            
            IInterface iInterface = binder.queryLocalInterface("com.mivitra.android.andclipfree.service.IClipWatchServiceCallback");
            if(iInterface != null && iInterface instanceof IClipWatchServiceCallback)
                return (IClipWatchServiceCallback)iInterface;

            // 既存のインターフェースが返されない場合は代理クラスを生成
            return new ClipWatchCallbackProxy(binder);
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
                    reply.writeString("com.mivitra.android.andclipfree.service.IClipWatchServiceCallback");
                    return true;
                
                // The token is checked first, then the string is read in the order the proxy wrote
                // it; onTextChanged runs on a binder thread, not the client's main thread.
                case TRANSACTION_onTextChanged:
                    data.enforceInterface("com.mivitra.android.andclipfree.service.IClipWatchServiceCallback");
                    this.onTextChanged(data.readString());
                    return true;
            }
            
            return super.onTransact(code, data, reply, flags);
        }

        private static class ClipWatchCallbackProxy implements IClipWatchServiceCallback
        {
            private IBinder remote;
            
            ClipWatchCallbackProxy(IBinder remote) {
                this.remote = remote;
            }
            
            @Override
            public IBinder asBinder()
            {
                return this.remote;
            }

            @Override
            public void onTextChanged(String message) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                
                try{
                    data.writeInterfaceToken("com.mivitra.android.andclipfree.service.IClipWatchServiceCallback");
                    // A null message is carried through and read back as null by the stub.
                    data.writeString(message);
                    
                    // One-way: the call returns as soon as the transaction is queued, and failures
                    // in the client's handler are not reported back.
                    this.remote.transact(ClipWatchCallbackStub.TRANSACTION_onTextChanged, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }
        }
        
        /**
         * A single method, so a single code, which must match in the stub and the proxy.
         */
        private static final int TRANSACTION_onTextChanged = IBinder.FIRST_CALL_TRANSACTION;
    }
}
