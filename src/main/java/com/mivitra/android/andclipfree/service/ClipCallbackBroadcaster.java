/*
 * Runnable that calls onTextChanged on every client registered with the clipboard service, always
 * passing an empty string as the message.
 */
package com.mivitra.android.andclipfree.service;

import android.os.RemoteException;

class ClipCallbackBroadcaster implements Runnable
{
    final ClipWatchService service;

    ClipCallbackBroadcaster(ClipWatchService service) {
        this.service = service;
    }

    @Override
    public void run()
    {
        // beginBroadcast must be paired with finishBroadcast below; a RemoteException from one
        // client is swallowed so the loop still reaches the rest.
        int count = service.callbacks.beginBroadcast();
        for (int i = 0; i < count; i++)
        {
            try
            {
                service.callbacks.getBroadcastItem(i).onTextChanged("");
            }
            catch (RemoteException ex)
            {
            }
        }

        service.callbacks.finishBroadcast();
    }
}
