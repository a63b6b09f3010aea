/*
 * Service that relays replacement text from started intents to every bound search client. Clients
 * register callbacks through the binder. "SearchBind Replace Text" sends the replace_key extra,
 * "SearchBind Copy Close" sends an empty string, and "SearchBind Stop Service" stops the service.
 * Each broadcast runs synchronously on the thread handling the intent.
 */
package com.mivitra.android.andclipfree.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

public class SearchBindService extends Service
{
    final RemoteCallbackList<ISearchBindServiceCallback> callbacks =
            new RemoteCallbackList<ISearchBindServiceCallback>();

    private ISearchBindService.SearchBindServiceStub binder = new SearchBindBinder(this);

    @Override
    public IBinder onBind(Intent intent)
    {
        // Only the ISearchBindService action gets the binder; any other bind returns null and is
        // refused.
        if(ISearchBindService.class.getName().equals(intent.getAction()))
            return binder;

        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        if(intent == null)
            return START_STICKY;

        // テキスト置換要求
        if("SearchBind Replace Text".equals(intent.getAction()))
        {
            // A missing extra yields null, which is passed to clients as null.
            String replaceText = intent.getStringExtra("replace_key");

            SearchTextBroadcaster broadcaster = new SearchTextBroadcaster(replaceText);
            broadcaster.run();
        }
        // クリップボードコピー後、検索画面を閉じる要求
        else if("SearchBind Copy Close".equals(intent.getAction()))
        {
            SearchTextBroadcaster broadcaster = new SearchTextBroadcaster("");
            broadcaster.run();
        }
        else if("SearchBind Stop Service".equals(intent.getAction()))
            stopSelf();

        return START_STICKY;
    }

    class SearchTextBroadcaster implements Runnable
    {
        private String text;

        public SearchTextBroadcaster(String text)
        {
            this.text = text;
        }

        @Override
        public void run()
        {
            // beginBroadcast must be paired with finishBroadcast; a RemoteException from a client
            // is swallowed so the remaining clients still receive the text.
            int count = callbacks.beginBroadcast();
            for(int i = 0; i < count; i++)
            {
                try{
                    callbacks.getBroadcastItem(i).onSearchTextReplaced(text);
                }
                catch(RemoteException ex){ }
            }

            callbacks.finishBroadcast();
        }
    }
}
