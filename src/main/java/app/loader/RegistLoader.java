package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.regist.RegistrationStore2;

import java.util.List;
import java.util.Map;

/**
 * 定型文のデータを取得するローダークラスです。
 */
public class RegistLoader extends AsyncTaskLoader<List<PasswordEntry>> {

    // IDのリスト
    private Map<Long, String> names;

    // ID
    private long id;

    // モード
    private int mode;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param names   IDのリスト
     * @param id      ID
     * @param mode    表示モード
     */
    public RegistLoader(Context context, Map<Long, String> names, long id, int mode) {
        super(context);
        this.names = names;
        this.id = id;
        this.mode = mode;
    }


    @Override
    public List<PasswordEntry> loadInBackground() {
        RegistrationStore2 registStore = new RegistrationStore2(getContext());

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
