package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.regist.RegistrationStore2;

import java.util.List;
import java.util.Map;

/**
 * 定型文の更新を非同期で行うローダークラスです。
 */
public class RegistUpdateLoader extends AsyncTaskLoader<List<PasswordEntry>> {

    // IDのリスト
    private Map<Long, String> names;

    // ID
    private long id;

    // 定型文データ
    private PasswordEntry[] items;

    // モード
    private int mode;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param names   IDのリスト
     * @param items   定型文の配列
     * @param id      ID
     * @param mode    表示モード
     */
    public RegistUpdateLoader(Context context, Map<Long, String> names, PasswordEntry[] items, long id, int mode) {
        super(context);
        this.items = items;
        this.names = names;
        this.id = id;
        this.mode = mode;
    }

    @Override
    public List<PasswordEntry> loadInBackground() {
        RegistrationStore2 registStore = new RegistrationStore2(getContext());

        int size = items.length;
        for (int i = 0; i < size; i++) {
            // 削除
            registStore.deleteItem(items[i]);
        }

        // データの再取得を行う
        String title = "";
        if (names.containsKey(id)) {
            title = names.get(id);
        }
        return registStore.listEntries(id, title, mode);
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
