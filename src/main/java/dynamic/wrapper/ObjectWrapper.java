/*
 * Binder plumbing for the dynamic IObjectWrapper interface. The stub is the local binder object,
 * and asInterface turns an IBinder into an ObjectWrapper, returning the in-process object directly
 * or wrapping a remote binder in ObjectWrapperProxy. Neither side declares calls, so the interface
 * only supplies asBinder.
 */
package dynamic.wrapper;

import android.os.IBinder;
import android.os.IInterface;

import remote.base.RemoteProxy;
import remote.base.RemoteStubBase;

public interface ObjectWrapper extends IInterface {
    public static class ObjectWrapperStub extends RemoteStubBase implements ObjectWrapper {
        public ObjectWrapperStub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }
        
        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns the local object only when the binder lives in this process and was attached
            // with this exact descriptor, which skips IPC.
            IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (iInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) iInterface;
            }
            // Any other binder is treated as remote; the proxy adds no methods beyond what
            // RemoteProxy provides.
            return new ObjectWrapperProxy(binder);
        }
        
        
        public static final class ObjectWrapperProxy extends RemoteProxy implements ObjectWrapper {
            ObjectWrapperProxy(IBinder binder) {
                super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
            }
        }
    }
}
