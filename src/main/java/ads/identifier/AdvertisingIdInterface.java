/*
 * Declares the three advertising-identifier calls; each may throw RemoteException because
 * implementations can forward it across a binder.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;

    boolean setLimitAdTracking(boolean enable) throws RemoteException;
}
