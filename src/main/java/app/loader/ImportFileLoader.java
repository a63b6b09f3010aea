/*
 * Loader that reads registration data from the given path on a background thread and delivers the
 * store's success flag. Each load creates its own RegistrationFileStore from the loader's context.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.regist.RegistrationFileStore;

/**
 * 指定のパスから登録データを取り込むクラスです。
 */
public class ImportFileLoader extends AsyncTaskLoader<Boolean> {

    // 取込元
    private String path;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param path    取込元
     */
    public ImportFileLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    public Boolean loadInBackground() {
        return new RegistrationFileStore(getContext()).loadFromFile(path);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // Every start triggers a fresh import because no earlier result is kept.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // A stopped loader cancels its load so the outcome is not delivered as a normal result.
        cancelLoad();
    }
}
