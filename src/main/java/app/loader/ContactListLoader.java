package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.contacts.ContactsRepository;
import com.mivitra.android.andcliplib.data.SortableItem;

import java.util.List;

/**
 * 連絡先グループ一覧（指定のタイプに応じたもの）を取得するLoaderクラスです。
 */
public class ContactListLoader extends AsyncTaskLoader<List<SortableItem>> {

    // タイプ
    private int type;
    // ID
    private long id;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param type    タイプ
     * @param id      ID
     */
    public ContactListLoader(Context context, int type, long id) {
        super(context);
        this.type = type;
        this.id = id;
    }

    @Override
    public List<SortableItem> loadInBackground() {
        // 連絡先を取得します。
        ContactsRepository contactsRepo = new ContactsRepository(getContext(),
                null);
        return contactsRepo.getContacts(type, id);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
