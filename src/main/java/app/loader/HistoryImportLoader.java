/*
 * Loader that imports history from the given path on a background thread and delivers whether the
 * repository reported success. A new HistoryRepository is built from the loader's context for each
 * load.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.history.HistoryRepository;

/**
 * 指定のパスから履歴を取り込むクラスです。
 */
public class HistoryImportLoader extends AsyncTaskLoader<Boolean> {

    // 取込元
    private String path;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param path    取込元
     */
    public HistoryImportLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    public Boolean loadInBackground() {
        return new HistoryRepository(getContext()).importFromFile(path);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // Nothing is cached between runs, so each start repeats the import.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Cancelling on stop keeps a stopped loader from delivering a stale import result.
        cancelLoad();
    }
}
