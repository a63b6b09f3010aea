/*
 * Lists the entries of one folder in the given order on a worker thread, using the folder's
 * password from the supplied map. The map is only read, never changed, and all three values are
 * fixed at construction.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.regist.RegistrationRepository;

import java.util.List;
import java.util.Map;

/**
 * 定型文のデータを取得するローダークラスです。
 */
public class RegistLoader extends AsyncTaskLoader<List<PasswordEntry>> {

    // フォルダのパスワード
    private Map<Long, String> folderPasswords;

    // フォルダのID
    private long folderId;

    // 並び順
    private int order;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param folderPasswords フォルダのパスワード
     * @param folderId フォルダのID
     * @param order   並び順
     */
    public RegistLoader(Context context, Map<Long, String> folderPasswords, long folderId, int order) {
        super(context);
        this.folderPasswords = folderPasswords;
        this.folderId = folderId;
        this.order = order;
    }


    @Override
    public List<PasswordEntry> loadInBackground() {
        RegistrationRepository registStore = new RegistrationRepository(getContext());

        String password = "";
        // A folder missing from the map is listed with an empty password: with {5: "abc"}, folder
        // 5 uses "abc" and folder 7 uses "". A key mapped to null passes null.
        if (folderPasswords.containsKey(folderId)) {
            password = folderPasswords.get(folderId);
        }
        return registStore.listEntries(folderId, password, order);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // Every start runs listEntries again, so a different folder or order needs a new loader.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
