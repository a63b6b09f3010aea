/*
 * Binder stub handed to clients of the clipboard service; it adds or removes their callbacks in
 * the service's RemoteCallbackList, which ClipCallbackBroadcaster iterates.
 */
package com.mivitra.android.andclipfree.service;

class ClipWatchServiceBinder extends IClipWatchService.ClipWatchServiceStub
{
    final ClipWatchService service;

    ClipWatchServiceBinder(ClipWatchService service) {
        this.service = service;
    }

    @Override
    public void registerCallback(IClipWatchServiceCallback cb)
    {
        service.callbacks.register(cb);
    }

    @Override
    public void unregisterCallback(IClipWatchServiceCallback cb)
    {
        service.callbacks.unregister(cb);
    }
}
