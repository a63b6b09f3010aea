/*
 * Loader that writes the registration data to the given path on a background thread and delivers
 * the store's success flag as its result. Each load opens a new RegistrationFileStore from the
 * loader's context, so no store state is kept between runs.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.regist.RegistrationFileStore;

/**
 * 登録データを指定のパスに出力するクラスです。
 */
public class ExportFileLoader extends AsyncTaskLoader<Boolean> {

    // 出力先
    private String path;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param path    出力先
     */
    public ExportFileLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    public Boolean loadInBackground() {
        return new RegistrationFileStore(getContext()).saveToFile(path);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // No result is cached, so every start runs the export again.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels the pending or running load, so its result is not delivered as a normal
        // result.
        cancelLoad();
    }
}
