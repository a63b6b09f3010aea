/*
 * Fetches the contacts of one type within one group on a worker thread, passing both values
 * unchanged to ContactsRepository.getContacts.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.contacts.ContactsRepository;
import com.mivitra.android.andcliplib.data.SortableItem;

import java.util.List;

/**
 * 連絡先一覧（指定のタイプとグループに応じたもの）を取得するLoaderクラスです。
 */
public class ContactListLoader extends AsyncTaskLoader<List<SortableItem>> {

    // タイプ (0ならメールアドレス、それ以外は電話番号)
    private int contactType;
    // グループID
    private long groupId;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param contactType タイプ
     * @param groupId グループID
     */
    public ContactListLoader(Context context, int contactType, long groupId) {
        super(context);
        this.contactType = contactType;
        this.groupId = groupId;
    }

    @Override
    public List<SortableItem> loadInBackground() {
        // 連絡先を取得します。
        ContactsRepository contactsRepo = new ContactsRepository(getContext(),
                null);
        // Unlike the group loader, the repository here is built with null hidden group IDs, and
        // the type and group ID go straight to getContacts.
        return contactsRepo.getContacts(contactType, groupId);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // The loader keeps no result, so every start runs the query again.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels a query that is already running.
        cancelLoad();
    }
}
