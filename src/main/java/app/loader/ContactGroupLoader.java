/*
 * Fetches contact groups on a worker thread through ContactsRepository, which is given the
 * comma-separated hidden group IDs. The loader only passes those IDs through and runs the query
 * again on each start.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.contacts.ContactsRepository;
import com.mivitra.android.andcliplib.data.DefaultListEntry;

import java.util.List;

/**
 * 連絡先グループ一覧を、非表示のグループIDを指定して取得するLoaderクラスです。
 */
public class ContactGroupLoader extends AsyncTaskLoader<List<DefaultListEntry>> {

    // 非表示のグループID (カンマ区切り)
    private String hiddenGroupIds;

    /**
     * コンストラクタです。
     * 非表示のグループIDを指定して生成します。
     *
     * @param context コンテキスト
     * @param hiddenGroupIds 非表示のグループID
     */
    public ContactGroupLoader(Context context, String hiddenGroupIds) {
        super(context);
        this.hiddenGroupIds = hiddenGroupIds;
    }

    @Override
    public List<DefaultListEntry> loadInBackground() {
        // 連絡先を取得します。
        ContactsRepository contactsRepo = new ContactsRepository(getContext(),
                hiddenGroupIds);
        // The repository is rebuilt on every load, so a new ID list needs a new loader, not a
        // restart.
        return contactsRepo.getGroups(true);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // forceLoad ignores any earlier result, so each start queries the contacts again.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
