/*
 * Saves one changed entry or folder on a worker thread and returns the folder's listing read
 * again. The folder password comes from the given map, defaults to an empty string, and is used
 * both to save an entry and to reread the list. The item's type decides which repository update
 * runs.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.data.ClipEntry;
import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.data.PasswordRecord;
import com.mivitra.android.andcliplib.regist.RegistrationRepository;

import java.util.List;
import java.util.Map;

/**
 * 定型文の更新を非同期で行うローダークラスです。
 */
public class RegistUpdateLoader extends AsyncTaskLoader<List<PasswordEntry>> {

    // フォルダのパスワード
    private Map<Long, String> folderPasswords;

    // フォルダのID
    private long folderId;

    // 定型文データ
    private PasswordEntry item;

    // 並び順
    private int order;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param folderPasswords フォルダのパスワード
     * @param item    定型文
     * @param folderId フォルダのID
     * @param order   並び順
     */
    public RegistUpdateLoader(Context context, Map<Long, String> folderPasswords, PasswordEntry item, long folderId, int order) {
        super(context);
        this.folderPasswords = folderPasswords;
        this.item = item;
        this.folderId = folderId;
        this.order = order;
    }

    @Override
    public List<PasswordEntry> loadInBackground() {
        RegistrationRepository registStore = new RegistrationRepository(getContext());

        // フォルダのパスワードを取得
        String password = "";
        // Same lookup as the listing loader: a missing key leaves the empty string, and a key
        // mapped to null gives null.
        if (folderPasswords.containsKey(folderId)) {
            password = folderPasswords.get(folderId);
        }

        // Type 0 must be a ClipEntry and is saved with the password; any other type must be a
        // PasswordRecord and is saved through updateFolder without it. If the type and the class
        // do not match, the cast throws ClassCastException.
        if (item.getType() == 0) {
            // 更新
            registStore.updateRegistration((ClipEntry) item, password);
        } else {
            // 更新
            registStore.updateFolder((PasswordRecord) item);
        }

        // データの再取得を行う
        return registStore.listEntries(folderId, password, order);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // A restart writes the same item again before listing the folder.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
