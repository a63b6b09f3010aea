/*
 * Displays bookmarks in a tab and runs actions on them. onActivityCreated wires up the list and
 * then starts loader 0. The loader's creation shows a progress bar, and its result is handed to
 * showBookmarks, which builds a fresh adapter, destroys the loader and hides the progress bar. A
 * tap runs the default action on the item's name. A long press opens a dialog with request code 1
 * that carries the item, and onDialogResult turns the chosen entry into an action.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivitra.android.andcliplib.AppResources;
import com.mivitra.android.andcliplib.bookmark.BookmarkDataAdapter;
import com.mivitra.android.andcliplib.common.ActionResolver;
import com.mivitra.android.andcliplib.data.BookmarkItem;
import com.mivitra.android.andcliplib.loader.BookmarkLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookmarksTabFragment extends BaseTabFragment implements LoaderManager.LoaderCallbacks<List<BookmarkItem>>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogHelper.DialogCallback
{
	//コンポーネント
	private ListView listView;


	@Override
	public int getPageType()
	{
		return 3;
	}


	@Override
	public void onDialogResult(Dialog dialog, int requestCode, Bundle data,
			int which) {
		// Matches the request code given to DialogBuilder in onItemLongClick.
		if(requestCode == 1){
			//データ取り出し
			Serializable serializableData = data.getSerializable("data");
			if(serializableData instanceof BookmarkItem){
				BookmarkItem item = (BookmarkItem)serializableData;
				//選択された機能名から処理を特定
				CharSequence[] reslist = getFunctionItems("key_func_bookmark");
				CharSequence key = reslist[which];
				ActionResolver.Action action = ActionResolver.getAction(getAppContext(), key);
				switch(action){
				case COPY:
					copyText(item.getName());
					break;
				case COPY_CLOSE:
					copyTextAndClose(item.getName());
					break;
				// The tag action copies the summary, while the other text actions use the name.
				case COPY_TAG:
					copyText(item.getSummary());
					break;
				case RESERVE:
					ActionResolver.reserve(getAppContext(), item.getName(), getReserveSetting());
					break;
				case SHARE:
					ActionResolver.share(getAppContext(), item.getName());
					break;
				default:
					//何もしない
					break;
				}
			}
		}
	}


	@SuppressWarnings("deprecation")
	public void showBookmarks(Loader<List<BookmarkItem>> loader, List<BookmarkItem> data)
	{
		//リストに一覧をセットする
		ArrayList<BookmarkItem> dummy = new ArrayList<BookmarkItem>();
		// A new adapter is built for each load, starting empty and filled with add. The font size
		// is set before setAdapter because the adapter applies it only when it inflates rows.
		BookmarkDataAdapter adapter = new BookmarkDataAdapter(getAppContext(), AppResources.AppLayouts.item_bookmark, dummy);
		//フォントサイズをセット
		adapter.setTextSize(getListFontSize());
		for(int i=0; i<data.size(); i++){
			adapter.add(data.get(i));
		}
		listView.setAdapter(adapter);
		//データ読み込み後はローダーを破棄する
		getLoaderManager().destroyLoader(loader.getId());
		//ProgressBarを非表示にする
		hideProgressBar();
	}


	@Override
	protected void setupListView()
	{
		super.setupListView();
		// Needs getView() to be non-null, so it runs from onActivityCreated, which comes after
		// onCreateView.
		listView = (ListView)getView().findViewById(AppResources.AppIds.lvwBookmarks);
		//シングルチョイスモードに変更する
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}


	@Override
	protected void startLoader()
	{
		super.startLoader();
		// onCreateLoader runs here only when no loader with id 0 exists.
		getLoaderManager().initLoader(0, null, this);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The list must be set up before the loader can deliver data to showBookmarks, which
		// writes to listView.
		setupListView();
		startLoader();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}


	@Override
	public Loader<List<BookmarkItem>> onCreateLoader(int id, Bundle args)
	{
		//ProgressBarを表示する
		showProgressBar();
		return new BookmarkLoader(getAppContext());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(AppResources.AppLayouts.tab_bookmarks, container, false);
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		listView = null;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		BookmarkItem data = (BookmarkItem)listView.getItemAtPosition(position);
		executeDefaultAction(data.getName());
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		BookmarkItem data = (BookmarkItem)listView.getItemAtPosition(position);
		Bundle params=new Bundle();
		// Stored under "data" so onDialogResult can read the item back from the dialog's bundle.
		params.putSerializable("data", data);
		CharSequence[] list = getFunctionItems("key_func_bookmark");
		DialogHelper helper = new DialogHelper.DialogBuilder(this, 1)
				.setItems(list)
				.setParams(params)
				.create();
		helper.show(getFragmentManager(), "longpress");
		// Returning true consumes the long press, so the tap handler does not also run.
		return true;
	}


	@Override
	public void onLoaderReset(Loader<List<BookmarkItem>> loader)
	{
	}


	@Override
	public void onLoadFinished(Loader<List<BookmarkItem>> loader, List<BookmarkItem> data)
	{
		showBookmarks(loader, data);
	}
}
