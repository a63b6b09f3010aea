/*
 * Binder stub for the search bind service; it adds or removes client callbacks in the service's
 * RemoteCallbackList, which SearchTextBroadcaster iterates.
 */
package com.mivitra.android.andclipfree.service;

class SearchBindBinder extends ISearchBindService.SearchBindServiceStub
{
    final SearchBindService service;

    SearchBindBinder(SearchBindService service) {
        this.service = service;
    }

    @Override
    public void unregisterCallback(ISearchBindServiceCallback cb)
    {
        service.callbacks.unregister(cb);
    }

    @Override
    public void registerCallback(ISearchBindServiceCallback cb)
    {
        service.callbacks.register(cb);
    }
}
