/*
 * Deletes all history on a worker thread and then returns the list read back from the same
 * repository, so the caller gets the state after the clear in one step.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.history.HistoryRepository;

import java.util.List;

/**
 * 履歴を全て削除し (履歴のクリア)、空になった一覧を取得するローダークラスです。
 */
public class HistoryClearLoader extends AsyncTaskLoader<List<HistoryData>> {

    /**
     * コンストラクタです。
     * コンテキストを指定して生成します。
     *
     * @param context コンテキスト
     */
    public HistoryClearLoader(Context context) {
        super(context);
    }

    @Override
    public List<HistoryData> loadInBackground() {
        HistoryRepository repo = new HistoryRepository(getContext());
        // clearAll has to run before getRecentItems so the returned list shows the deletion
        // instead of the old rows.
        repo.clearAll();

        return repo.getRecentItems();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // Each start runs the clear again, since forceLoad ignores any earlier result.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
