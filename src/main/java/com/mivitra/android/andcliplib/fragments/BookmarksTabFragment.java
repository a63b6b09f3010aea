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
	public void onDialogResult(Dialog dialog, int notifyId, Bundle data,
			int positiveButton) {
		if(notifyId == 1){
			//データ取り出し
			Serializable serializablData = data.getSerializable("data");
			if(serializablData instanceof BookmarkItem){
				BookmarkItem data_select = (BookmarkItem)serializablData;
				//選択された機能名から処理を特定
				CharSequence[] reslist = getFunctionItems("key_func_bookmark");
				CharSequence key = reslist[positiveButton];
				ActionResolver.Action action = ActionResolver.getAction(getAppContext(), key);
				switch(action){
				case COPY:
					copyText(data_select.getName());
					break;
				case COPY_CLOSE:
					copyTextAndClose(data_select.getName());
					break;
				case COPY_TAG:
					copyText(data_select.getSummary());
					break;
				case RESERVE:
					ActionResolver.reserve(getAppContext(), data_select.getName(), getReserveSetting());
					break;
				case SHARE:
					ActionResolver.share(getAppContext(), data_select.getName());
					break;
				default:
					//何もしない
					break;
				}
			}
		}
	}


	@SuppressWarnings("deprecation")
	public void showBookmarks(Loader<List<BookmarkItem>> arg0, List<BookmarkItem> arg1)
	{
		//リストに一覧をセットする
		ArrayList<BookmarkItem> dummy = new ArrayList<BookmarkItem>();
		BookmarkDataAdapter adapter = new BookmarkDataAdapter(getAppContext(), AppResources.AppLayouts.item_bookmark, dummy);
		//フォントサイズをセット
		adapter.setTextSize(getListFontSize());
		for(int i=0; i<arg1.size(); i++){
			adapter.add(arg1.get(i));
		}
		listView.setAdapter(adapter);
		//データ読み込み後はローダーを破棄する
		getLoaderManager().destroyLoader(arg0.getId());
		//ProgressBarを非表示にする
		hideProgressBar();
	}


	@Override
	protected void setupListView()
	{
		super.setupListView();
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
		getLoaderManager().initLoader(0, null, this);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		BookmarkItem data = (BookmarkItem)listView.getItemAtPosition(arg2);
		executeDefaultAction(data.getName());
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		BookmarkItem data = (BookmarkItem)listView.getItemAtPosition(arg2);
		Bundle params=new Bundle();
		params.putSerializable("data", data);
		CharSequence[] list = getFunctionItems("key_func_bookmark");
		DialogHelper helper = new DialogHelper.DialogBuilder(this, 1)
				.setItems(list)
				.setParams(params)
				.create();
		helper.show(getFragmentManager(), "longpress");
		return true;
	}


	@Override
	public void onLoaderReset(Loader<List<BookmarkItem>> arg0)
	{
	}


	@Override
	public void onLoadFinished(Loader<List<BookmarkItem>> arg0, List<BookmarkItem> arg1)
	{
		showBookmarks(arg0, arg1);
	}
}
