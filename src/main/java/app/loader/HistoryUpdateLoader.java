/*
 * Saves one changed history entry on a worker thread and then returns the recent list read again,
 * so the caller can redraw from it.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.history.HistoryRepository;

import java.util.List;

/**
 * 履歴の更新を非同期で行うローダークラスです。
 */
public class HistoryUpdateLoader extends AsyncTaskLoader<List<HistoryData>> {

    // 履歴のデータ
    private HistoryData item;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param item    履歴のデータ
     */
    public HistoryUpdateLoader(Context context, HistoryData item) {
        super(context);
        this.item = item;
    }

    @Override
    public List<HistoryData> loadInBackground() {
        HistoryRepository historyRepo = new HistoryRepository(getContext());

        // The update runs before the reread, so the returned list already includes the change.
        historyRepo.updateItem(item);
        // データの再取得を行う
        return historyRepo.getRecentItems();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // A restart writes the same item again before reloading the list.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
