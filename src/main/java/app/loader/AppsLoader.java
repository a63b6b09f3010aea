/*
 * Loads the installed application list on a worker thread, passing the system-app choice given at
 * construction to ApplicationListLoader.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.application.ApplicationListLoader;
import com.mivitra.android.andcliplib.data.AppEntry;

import java.util.List;

/**
 * アプリ一覧を取得するLoaderクラスです。
 */
public class AppsLoader extends AsyncTaskLoader<List<AppEntry>> {

    // システムアプリを含むかどうかを格納するフラグ
    private boolean includeSystem;

    /**
     * コンストラクタです。
     * システムアプリを含むかどうかを指定して生成します。
     *
     * @param context       コンテキスト
     * @param includeSystem システムアプリを含めるかどうか
     */
    public AppsLoader(Context context, boolean includeSystem) {
        super(context);
        this.includeSystem = includeSystem;
    }

    @Override
    public List<AppEntry> loadInBackground() {
        ApplicationListLoader loader = new ApplicationListLoader(getContext(), includeSystem);
        // Runs off the main thread, and a new ApplicationListLoader is made for each run, so
        // nothing carries over from one load to the next.
        return loader.loadApplications();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // No result is cached here, so every start, including one after onStopLoading, does a full
        // new load.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Cancels a load that is still running when the loader stops.
        cancelLoad();
    }
}
