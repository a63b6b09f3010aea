package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.data.ClipEntry;
import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.data.PasswordRecord;
import com.mivitra.android.andcliplib.regist.RegistrationStore2;

import java.util.List;
import java.util.Map;

/**
 * 定型文の更新を非同期で行うローダークラスです。
 */
public class RegistItemLoader extends AsyncTaskLoader<List<PasswordEntry>> {

    // IDのリスト
    private Map<Long, String> names;

    // ID
    private long id;

    // 定型文データ
    private PasswordEntry item;

    // モード
    private int mode;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param names   IDのリスト
     * @param item    定型文
     * @param id      ID
     * @param mode    表示モード
     */
    public RegistItemLoader(Context context, Map<Long, String> names, PasswordEntry item, long id, int mode) {
        super(context);
        this.names = names;
        this.item = item;
        this.id = id;
        this.mode = mode;
    }

    @Override
    public List<PasswordEntry> loadInBackground() {
        RegistrationStore2 registStore = new RegistrationStore2(getContext());

        // タイトルを取得
        String title = "";
        if (names.containsKey(id)) {
            title = names.get(id);
        }

        if (item.getType() == 0) {
            // 更新
            registStore.updateRegistration((ClipEntry) item, title);
        } else {
            // 更新
            registStore.updateFolder((PasswordRecord) item);
        }

        // データの再取得を行う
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
