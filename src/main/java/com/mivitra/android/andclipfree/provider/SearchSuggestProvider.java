/*
 * Content provider that stores past search queries and offers them as suggestions for the
 * narrowing search.
 */
package com.mivitra.android.andclipfree.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * 絞り込み機能のサジェストリスト表示用コンテントプロバイダー
 */
public class SearchSuggestProvider extends SearchRecentSuggestionsProvider
{
    public SearchSuggestProvider()
    {
        setupSuggestions("com.mivitra.android.andclipfree", DATABASE_MODE_QUERIES);
    }
}
