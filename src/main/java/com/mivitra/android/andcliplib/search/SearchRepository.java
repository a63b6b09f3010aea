/*
 * Runs one query against several sources and returns all their matches as a single list of
 * ClipItem. The order is fixed: registrations, then contacts, then applications, then history only
 * when enabled at construction. Results are appended as each source returns them, so matches from
 * different sources are never merged.
 */
package com.mivitra.android.andcliplib.search;

import android.content.Context;

import com.mivitra.android.andcliplib.application.ApplicationListLoader;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.contacts.ContactsRepository;
import com.mivitra.android.andcliplib.data.ClipItem;
import com.mivitra.android.andcliplib.history.HistoryRepository;
import com.mivitra.android.andcliplib.regist.RegistrationRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 登録クリップ・連絡先・アプリ (と履歴) をまとめて検索します。
 */
public class SearchRepository {

    private Context context;

    // 履歴を含めるかどうか
    private boolean includeHistory;

    public SearchRepository(Context context, boolean includeHistory) {
        this.context = context;
        this.includeHistory = includeHistory;
    }

    /**
     * Creates fresh repositories on each call; whether system applications are searched is read
     * from shared preferences every time, defaulting to false.
     */
    public List<ClipItem> search(String query) {
        List<ClipItem> items = new ArrayList<ClipItem>();
        items.addAll(new RegistrationRepository(context).searchRegistrations(query));
        items.addAll(new ContactsRepository(context, null).searchContacts(query));
        items.addAll(new ApplicationListLoader(context,
                SharedPrefs.getInstance().getBoolean("key_system_application_visible", false)).searchApplications(query));
        if (includeHistory) {
            items.addAll(new HistoryRepository(context).searchByValue(query));
        }
        return items;
    }
}
