/*
 * Deletes the given history entries one by one on a worker thread and returns the recent list read
 * again afterwards.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.history.HistoryRepository;

import java.util.List;

/**
 * 履歴の削除を非同期で行うローダークラスです。
 */
public class HistoryDeleteLoader extends AsyncTaskLoader<List<HistoryData>> {

    // 履歴のデータ
    private HistoryData[] items;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param items   履歴の配列
     */
    public HistoryDeleteLoader(Context context, HistoryData[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public List<HistoryData> loadInBackground() {
        HistoryRepository historyRepo = new HistoryRepository(getContext());

        // Each item is deleted with its own call. An empty array deletes nothing and only rereads
        // the list. If one delete throws, the later items stay and no list is returned.
        int size = items.length;
        for (int i = 0; i < size; i++) {
            historyRepo.deleteItem(items[i]);
        }

        // データの再取得を行う
        return historyRepo.getRecentItems();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // A restart repeats the deletes for the same array before reading the list again.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
