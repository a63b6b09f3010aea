/*
 * Records the search term in the app's recent-search suggestions and then runs the search through
 * SearchRepository on a worker thread, covering history entries too when asked.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

import com.mivitra.android.andcliplib.data.ClipItem;
import com.mivitra.android.andcliplib.search.SearchRepository;

import java.util.List;

/**
 * 検索を非同期で行うローダークラスです。
 */
public class SearchLoader extends AsyncTaskLoader<List<ClipItem>> {

    // キーワード
    private String query;

    // 履歴を含めるかどうか
    private boolean includeHistory;

    /**
     * コンストラクタです。
     *
     * @param context        コンテキスト
     * @param query          キーワード
     * @param includeHistory 履歴を含めるかどうか
     */
    public SearchLoader(Context context, String query, boolean includeHistory) {
        super(context);
        this.query = query;
        this.includeHistory = includeHistory;
    }

    @Override
    public List<ClipItem> loadInBackground() {
        // ヒストリーに登録
        SearchRecentSuggestions suggestion = new SearchRecentSuggestions(getContext(),
                getContext().getPackageName(),
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
        // The suggestions use the package name as authority in query-only mode, so the term goes
        // to the provider registered under that authority. The second line is null because that
        // mode takes only one line. Saving before the search keeps the term even when nothing
        // matches.
        suggestion.saveRecentQuery(query, null);

        SearchRepository searchRepo = new SearchRepository(getContext(), includeHistory);
        // A new repository is made for each load with the includeHistory flag from construction.
        return searchRepo.search(query);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // A restart saves the query again and repeats the search.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
