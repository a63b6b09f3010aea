/*
 * Shows application entries in a tab and lets the user copy their fields, pick an action from a
 * long-press list, or export the list after a confirmation. Loading runs through the
 * LoaderManager. markViewReady starts loader 0, whose callbacks build an ApplicationDataAdapter,
 * set listLoaded and notify the host. Export starts loader 1 only after the confirm dialog returns
 * the positive button, and its callbacks read the adapter already on the list view. Both callback
 * classes hold the fragment through a WeakReference and destroy their loader when it finishes, so
 * a later initLoader with the same id starts a new load.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Dialog;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringIds;
import app.loader.AppsLoader;
import app.loader.ExportAppsLoader;
import app.util.ToastUtil;

import com.mivitra.android.andcliplib.application.ApplicationDataAdapter;
import com.mivitra.android.andcliplib.common.ItemActions;
import com.mivitra.android.andcliplib.common.ItemActions.ClipAction;
import com.mivitra.android.andcliplib.data.AppEntry;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ApplicationsTabFragment extends BaseFragment
		implements OnItemClickListener, OnItemLongClickListener,
		ListDialogFragment.ListDialogListener, ConfirmDialogFragment.ConfirmDialogListener{
	
	/**
	 * Set in prepareView and cleared in onDestroy; the export loader reads its adapter, so it must
	 * hold the loaded adapter before an export starts.
	 */
	private ListView listView;
	private ListView getListView(){
		return listView;
	}
	
	/**
	 * Created lazily and kept, so repeated initLoader calls reuse one callbacks object; both
	 * fields are cleared in onDestroy.
	 */
	private ApplicationListLoaderCallbacks listCallbacks;
	private ExportLoaderCallbacks exportCallbacks;
	
	/**
	 * Guards exportApplications: false until the list loader delivers, and reset to false each
	 * time prepareView binds the view again.
	 */
	private boolean listLoaded;
	
	public ApplicationsTabFragment(){
		super();
		listLoaded = false;
	}
	
	/**
	 * Drives the export loader: it asks the host to show progress when the loader is created,
	 * hides it when the load is done, and reports success or failure in toasts.
	 */
	private static class ExportLoaderCallbacks
			implements LoaderCallbacks<Boolean>{
		
		private WeakReference<ApplicationsTabFragment> fragmentRef;
		
		public ExportLoaderCallbacks(ApplicationsTabFragment fragment){
			this.fragmentRef = new WeakReference<ApplicationsTabFragment>(fragment);
		}
		
		@Override
		public void onLoadFinished(Loader<Boolean> loader, Boolean data){
			fragmentRef.get().hideProgress();
			
			if(data.booleanValue()){
				ToastUtil.showToast(
						fragmentRef.get().getContext(),
						fragmentRef.get().getString(StringIds.msg_export_success),
						Toast.LENGTH_LONG);
				
				// On success a second toast names the location, formatting the external storage
				// directory into the msg_export_applications string.
				String msg = String.format(
						fragmentRef.get().getString(StringIds.msg_export_applications),
						Environment.getExternalStorageDirectory());
				
				ToastUtil.showToast(fragmentRef.get().getContext(), msg, Toast.LENGTH_LONG);
			}else{
				ToastUtil.showToast(
						fragmentRef.get().getContext(),
						fragmentRef.get().getString(StringIds.msg_export_failed),
						Toast.LENGTH_LONG);
			}
			
			// Destroying the finished loader lets the next confirmed export create a new
			// ExportAppsLoader instead of getting this Boolean delivered again.
			fragmentRef.get().getLoaderManager().destroyLoader(loader.getId());
		}
		
		@Override
		public void onLoaderReset(Loader<Boolean> loader){}
		
		@Override
		public Loader<Boolean> onCreateLoader(int id, Bundle args){
			fragmentRef.get().showProgress();
			
			// The adapter now on the list view is passed to the loader, so the export works on the
			// entries the list shows.
			return new ExportAppsLoader(
					fragmentRef.get().getContext(),
					(ApplicationDataAdapter) fragmentRef.get().getListView().getAdapter());
		}
		
	}
	
	/**
	 * Loads the application entries, puts them on the list view and tells the host when loading
	 * starts and when it ends.
	 */
	private static class ApplicationListLoaderCallbacks
			implements LoaderCallbacks<List<AppEntry>>{

		private WeakReference<ApplicationsTabFragment> fragmentRef;
		
		public ApplicationListLoaderCallbacks(ApplicationsTabFragment fragment){
			this.fragmentRef = new WeakReference<ApplicationsTabFragment>(fragment);
		}
		
		@Override
		public void onLoadFinished(Loader<List<AppEntry>> loader, List<AppEntry> result){
			// A new adapter starts empty and gets each result entry in order; its text size is the
			// font size BaseFragment read in onCreate.
			ArrayList<AppEntry> emptyList = new ArrayList<AppEntry>();
			ApplicationDataAdapter adapter =
					new ApplicationDataAdapter(fragmentRef.get().getContext(), Layout.item_application, emptyList);
			adapter.setTextSize(fragmentRef.get().getFontSize());
			for(int i = 0; i < result.size(); i++)
				adapter.add(result.get(i));
			
			fragmentRef.get().getListView().setAdapter(adapter);
			// Set before the host is notified, so a host reacting to onListLoaded finds export
			// already allowed.
			fragmentRef.get().listLoaded = true;
			// With the loader destroyed, the next markViewReady runs a fresh AppsLoader instead of
			// reusing this result.
			fragmentRef.get().getLoaderManager().destroyLoader(loader.getId());
			
			fragmentRef.get().notifyListLoaded();
		}
		
		@Override
		public void onLoaderReset(Loader<List<AppEntry>> loader){}
		
		@Override
		public Loader<List<AppEntry>> onCreateLoader(int id, Bundle args){
			
			//データを読み込み開始
			fragmentRef.get().notifyListLoading();
			
			// The key_system_application_visible preference, default false, is passed to
			// AppsLoader as its flag.
			boolean isVisible = fragmentRef.get().getPreferences().getBoolean(
					"key_system_application_visible", false);
			
			return new AppsLoader(fragmentRef.get().getContext(), isVisible);
		}
	}
	
	@Override
	public void onDialogResult(Dialog dlg, int dialogId, Bundle params, int result){
		// Only the positive button acts; dialog id 2 is the one exportApplications opens, and it
		// starts loader 1 with the export callbacks.
		if(result == DialogInterface.BUTTON_POSITIVE){
			
			switch(dialogId){
				case 2:
					if(exportCallbacks == null)
						exportCallbacks = new ExportLoaderCallbacks(this);
					
					getLoaderManager().initLoader(1, null, exportCallbacks);
				
			}
		}
	}
	
	@Override
	public int getTabType(){
		return 4;
	}
	
	@Override
	protected void prepareView(){
		super.prepareView();
		
		// Binds the list view and resets listLoaded, so export stays blocked until the next list
		// load finishes.
		this.listView = (ListView) getView().findViewById(Id.lvwApplications);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.listView.setFastScrollEnabled(true);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnItemLongClickListener(this);
		this.listLoaded = false;
	}
	
	@Override
	protected void markViewReady(){
		super.markViewReady();
		
		if(this.listCallbacks == null)
			this.listCallbacks = new ApplicationListLoaderCallbacks(this);
		getLoaderManager().initLoader(0, null, listCallbacks);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// The view is bound before the loader starts, because the list callbacks put the adapter
		// on listView.
		prepareView();
		markViewReady();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState){

		return inflater.inflate(Layout.tab_applications, container, false);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		this.listView = null;
		this.listCallbacks = null;
		this.exportCallbacks = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// A tap copies the entry's heading through copyText, which may replace text or close the
		// activity, depending on host mode and preference.
		AppEntry app = (AppEntry) getListView().getItemAtPosition(position);
		copyText(app.getHeading());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
		
		AppEntry app = (AppEntry) getListView().getItemAtPosition(position);
		// The long-press list shows only the labels enabled under key_func_application; the entry
		// travels in the dialog params under "data", so onChoiceResult can recover it.
		CharSequence[] items = getEnabledLabels("key_func_application");
		
		Bundle params = new Bundle();
		params.putSerializable("data", app);
		
		// Request code 1 is the value onChoiceResult checks for.
		ListDialogFragment.ListDialogBuilder builder = new ListDialogFragment.ListDialogBuilder(this, 1);
		builder.setParams(params);
		builder.setItems(items);
		builder.build().show(getFragmentManager(), "long_press");
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		//アプリケーションのエクスポート
		if(item.getItemId() == Id.menu_main_applications_export){
			exportApplications();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public void exportApplications(){
		
		//アプリケーションのロードが終了していることを確認
		if(!listLoaded){
			ToastUtil.showToast(
					getContext(),
					getContext().getString(StringIds.msg_loading_please_wait),
					Toast.LENGTH_LONG);
			return;
		}
		
		//マウントされてるか確認
		String state = Environment.getExternalStorageState();
		if(!Environment.MEDIA_MOUNTED.equals(state)){
			ToastUtil.showToast(getContext(), getContext().getString(StringIds.msg_no_sd), Toast.LENGTH_LONG);
			return;
		}
		
		//確認ダイアログ
		ConfirmDialogFragment.ConfirmDialogBuilder builder = new ConfirmDialogFragment.ConfirmDialogBuilder(this, 2);
		builder.setTitleResource(StringIds.title_confirm);
		builder.setMessageResource(StringIds.msg_export_confirm);
		builder.setPositiveButtonResource(android.R.string.yes);
		builder.setNegativeButtonResource(android.R.string.cancel);
		builder.build().show(getFragmentManager(), "dialog_export");
	}

	@Override
	public void onChoiceResult(Dialog dlg, int requestCode, Bundle params, int which){
		// which indexes the labels rebuilt from the same key as in onItemLongClick, so it points
		// to the same label while the enabled set is unchanged; ItemActions then turns that label
		// into a ClipAction.
		if(requestCode == 1){
			Serializable data = params.getSerializable("data");
			if(data instanceof AppEntry){
				AppEntry app = (AppEntry) data;
				
				CharSequence[] items =
						getEnabledLabels("key_func_application");
				ClipAction act = ItemActions.findAction(getContext(), items[which]);
				
				String toCopy = null;
				// The three copy actions choose the heading, the body or the subtitle text and go
				// on to copyToClipboard; every other action does its work and returns.
				switch(act){
					case COPY:
						toCopy = app.getHeading();
						break;
					
					case COPY_TAG:
						toCopy = app.getBody();
						break;
					
					case COPY_TAG2:
						toCopy = app.getSubtitleText();
						break;
					
					case COPY_CLOSE:
						copyAndClose(app.getHeading());
						return;
					
					//キープ
					case RESERVE:
						ItemActions.reserve(getContext(), app.getHeading(), isProVersion());
						return;
					
					case SHARE:
						ItemActions.share(getContext(), app.getHeading());
						return;
						
					default:
						return;
				}
				
				copyToClipboard(toCopy);
			}
		}
	}
}
