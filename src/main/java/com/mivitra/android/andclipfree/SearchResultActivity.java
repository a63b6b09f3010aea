/*
 * Search result screen. On creation it reads the query and a mush mode flag from the search
 * intent, runs a SearchLoader through the LoaderManager, and lists the results with an icon for
 * each item kind. Tapping a result sends its title to SearchBindService and closes the screen. In
 * mush mode the service replaces text; otherwise the title is first copied to the clipboard. The
 * options menu either clears recent search suggestions or opens a dialog. The dialog's choice is
 * saved and restarts the loader, so the list reflects the new setting.
 */
package com.mivitra.android.andclipfree;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Intent;
import android.content.Loader;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.android.andclipfree.service.SearchBindService;
import app.loader.SearchLoader;
import com.mivitra.android.andcliplib.common.ItemActions;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.common.ThemeResolver;
import com.mivitra.android.andcliplib.data.ClipItem;
import com.mivitra.android.andcliplib.fragments.ChoiceDialogFragment;

import java.util.List;

/**
 * 検索結果画面: 検索ボックスの ACTION_SEARCH を受けて結果を並べ、タップした項目をコピー (マッシュルームなら置換) して閉じる
 */
public class SearchResultActivity extends ListActivity implements LoaderManager.LoaderCallbacks<List<ClipItem>>, ChoiceDialogFragment.ChoiceListener {

	// ClipItem.getKind() ごとのアイコン
	private static final int[] KIND_ICONS = {
			R.drawable.tab_history, R.drawable.tab_regist, R.drawable.tab_contacts, R.drawable.tab_bookmarks, R.drawable.tab_applications};

	/**
	 * Read by onCreateLoader, so it must be set before initLoader runs.
	 */
	private String query;
	/**
	 * True only when the caller's app data bundle had INTENT_MUSHROOM set to true.
	 */
	private boolean mushMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the window's views
		// use it.
		setTheme(ThemeResolver.getThemeStyle(SharedPrefs.getInstance().getString("key_theme", "0")));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);

		query = getIntent().getStringExtra(SearchManager.QUERY);
		Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
		// A missing app data bundle means normal copy mode.
		mushMode = appData != null && appData.getBoolean("INTENT_MUSHROOM");
		// Loader id 0 is the same id restartLoader uses after a setting change.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<List<ClipItem>> onCreateLoader(int id, Bundle args) {
		// The history flag is read when the loader is created, so a restarted loader picks up a
		// changed setting.
		return new SearchLoader(this, query, SharedPrefs.getInstance().getBoolean("key_search_history", true));
	}

	@Override
	public void onLoadFinished(Loader<List<ClipItem>> loader, List<ClipItem> items) {
		((TextView) getListView().getEmptyView()).setText(R.string.msg_search_empty);
		// Each result replaces the adapter. The empty-list message is set here, so it only appears
		// once a search has finished with no hits.
		setListAdapter(new ArrayAdapter<ClipItem>(this, R.layout.item_search, items) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Recycled rows are reused; only a missing row is inflated. The icon is picked by
				// indexing KIND_ICONS with getKind(), so kinds must be 0 to 4 in that array's
				// order.
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.item_search, parent, false);
				}
				ClipItem item = getItem(position);
				((ImageView) view.findViewById(R.id.icon)).setImageResource(KIND_ICONS[item.getKind()]);
				((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
				((TextView) view.findViewById(R.id.text)).setText(item.getContent());
				return view;
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<List<ClipItem>> loader) {
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The title, not the content, is what gets copied or inserted.
		String text = ((ClipItem) l.getItemAtPosition(position)).getTitle();
		Intent intent = new Intent(this, SearchBindService.class);
		if (mushMode) {
			// In mush mode the clipboard is left alone and the text goes to the service as
			// replace_key.
			intent.setAction("SearchBind Replace Text");
			intent.putExtra("replace_key", text);
		} else {
			// The copy happens here, before the service is asked to close.
			ItemActions.copyToClipboard(this, text);
			intent.setAction("SearchBind Copy Close");
		}
		startService(intent);
		// The activity finishes right after starting the service, without waiting for it.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_result, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_suggest_clear:
			// Clears the recent query suggestions stored under this package's name as the
			// authority.
			new SearchRecentSuggestions(this, getPackageName(), SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES).clearHistory();
			return true;
		case R.id.menu_search_setting:
			// Preselects 0 when history search is on and 1 when it is off. onDialogChoice maps the
			// answer back the same way.
			new ChoiceDialogFragment.ChoiceDialogBuilder(null, 0)
					.setTitleResource(R.string.title_search_target)
					.setItems(getResources().getTextArray(R.array.items_search_setting))
					.setCheckedItem(SharedPrefs.getInstance().getBoolean("key_search_history", true) ? 0 : 1)
					.build().show(getFragmentManager(), "search_setting");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDialogChoice(Dialog dlg, int requestCode, Bundle params, int result) {
		// Any result other than 0 turns history search off.
		SharedPrefs.getInstance().putBoolean("key_search_history", result == 0);
		// The restart rebuilds the list with the updated setting and the same query.
		getLoaderManager().restartLoader(0, null, this);
	}
}
