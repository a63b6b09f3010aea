/*
 * Loader that deletes the given entries in the background, then re-reads the entries of one folder
 * and delivers that fresh list. The reload uses the caller's map of folder passwords and the
 * requested sort order. A folder with no entry in the map is queried with an empty password. Both
 * the deletes and the reload go through a single RegistrationRepository.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.regist.RegistrationRepository;

import java.util.List;
import java.util.Map;

/**
 * 定型文の削除を非同期で行うローダークラスです。
 */
public class RegistDeleteLoader extends AsyncTaskLoader<List<PasswordEntry>> {

    // フォルダのパスワード
    private Map<Long, String> folderPasswords;

    // フォルダのID
    private long folderId;

    // 定型文データ
    private PasswordEntry[] items;

    // 並び順
    private int order;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param folderPasswords フォルダのパスワード
     * @param items   定型文の配列
     * @param folderId フォルダのID
     * @param order   並び順
     */
    public RegistDeleteLoader(Context context, Map<Long, String> folderPasswords, PasswordEntry[] items, long folderId, int order) {
        super(context);
        this.items = items;
        this.folderPasswords = folderPasswords;
        this.folderId = folderId;
        this.order = order;
    }

    @Override
    public List<PasswordEntry> loadInBackground() {
        RegistrationRepository registStore = new RegistrationRepository(getContext());

        int size = items.length;
        // Deletes run in array order before the reload, so the returned list already lacks the
        // removed items. An empty array only reloads.
        for (int i = 0; i < size; i++) {
            // 削除
            registStore.deleteItem(items[i]);
        }

        // データの再取得を行う
        String password = "";
        // A missing key falls back to the empty string rather than to null.
        if (folderPasswords.containsKey(folderId)) {
            password = folderPasswords.get(folderId);
        }
        return registStore.listEntries(folderId, password, order);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // Each start runs the whole load again, including the deletes.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
