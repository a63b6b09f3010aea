package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.contacts.ContactsRepository;
import com.mivitra.android.andcliplib.data.DefaultListEntry;

import java.util.List;

/**
 * 連絡先グループ一覧を指定の検索キーワードによって取得するLoaderクラスです。
 */
public class ContactSearchLoader extends AsyncTaskLoader<List<DefaultListEntry>> {

    // 検索キーワード
    private String query;

    /**
     * コンストラクタです。
     * 検索キーワードを指定して生成します。
     *
     * @param context コンテキスト
     * @param query   キーワード
     */
    public ContactSearchLoader(Context context, String query) {
        super(context);
        this.query = query;
    }

    @Override
    public List<DefaultListEntry> loadInBackground() {
        // 連絡先を取得します。
        ContactsRepository contactsRepo = new ContactsRepository(getContext(),
                query);
        return contactsRepo.getGroups(true);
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
