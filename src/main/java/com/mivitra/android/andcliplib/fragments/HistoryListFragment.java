/*
 * Shows the clipboard history as a list and runs every change to it (view, edit, delete, clear,
 * save to a folder, share, reserve, copy, import, export) through dialogs, activities and loaders.
 * List loads and changes use loader ids 1 to 4 and come back through this class's onCreateLoader
 * and onLoadFinished, which refill the adapter each time. File import and export use ids 5 and 6
 * through FileLoaderCallback. Dialogs report back by request code: 2 single delete, 3 clear, 4
 * multi delete, 5 save form, 6 import confirm, 7 import path, 8 export path. Every loader is
 * destroyed once it finishes, so a later initLoader with the same id starts a new load.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import app.callback.ActionListener;
import app.clipboard.ClipUtils;
import app.loader.HistoryClearLoader;
import app.loader.HistoryDeleteLoader;
import app.loader.HistoryExportLoader;
import app.loader.HistoryImportLoader;
import app.loader.HistoryListLoader;
import app.loader.HistoryUpdateLoader;
import app.resources.Id;
import app.resources.Layout;
import app.resources.MenuIds;
import app.resources.Plurals;
import app.resources.StringIds;
import app.util.AppUtil;
import app.util.ToastUtil;

import com.mivitra.android.andcliplib.activity.EditHistoryDialog;
import com.mivitra.android.andcliplib.activity.ViewHistoryActivity;
import com.mivitra.android.andcliplib.common.ItemActions;
import com.mivitra.android.andcliplib.common.ListValueEntry;
import com.mivitra.android.andcliplib.common.NotificationHelper;
import com.mivitra.android.andcliplib.common.ValueHolder;
import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.data.HistoryDataParcelable;
import com.mivitra.android.andcliplib.data.PasswordRecord;
import com.mivitra.android.andcliplib.history.HistoryDataAdapter;
import com.mivitra.android.andcliplib.regist.RegistrationRepository;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the callback target for its own list loaders and for each dialog type it opens, telling
 * results apart by loader id or request code.
 */
public class HistoryListFragment extends BaseFragment implements
	LoaderManager.LoaderCallbacks<List<HistoryData>>, ListDialogFragment.ListDialogListener,
	CustomDialogFragment.DialogCustomizer, InputDialogFragment.InputDialogListener,
	ConfirmDialogFragment.ConfirmDialogListener
{
	
	/**
	 * Assigned in prepareView and set to null in onDestroy, so list access is only valid between
	 * those two calls.
	 */
	ListView listView;
	/**
	 * Created lazily on the first import or export and shared by loader ids 5 and 6.
	 */
	private FileLoaderCallback fileLoaderCallback;
	/**
	 * Created on the first onLoadFinished and reused afterwards; it is cleared and refilled on
	 * each load.
	 */
	private HistoryDataAdapter historyAdapter = null;
	/**
	 * Built in prepareView and handed to startActionMode each time multi-select starts.
	 */
	private AbsListView.MultiChoiceModeListener multiChoiceListener;
	/**
	 * Supplied from outside through setFolderPasswords and used only to pick which folders the
	 * save dialog offers.
	 */
	private Map<Long, String> folderPasswords;
	/**
	 * Set when multi-select starts and cleared in onDestroyActionMode, so a non-null value means
	 * multi-select is active.
	 */
	private ActionMode actionMode;
	
	private ListView getListView()
	{
		return this.listView;
	}
	
	private void setActionMode(ActionMode mode)
	{
		this.actionMode = mode;
	}
	
	/**
	 * Request code 8 has no branch in onActivityResult, so the viewer's result goes to the
	 * superclass handler.
	 */
	private void openViewActivity(HistoryData value)
	{
		Intent viewIntent = new Intent(getContext(), ViewHistoryActivity.class);
		viewIntent.putExtra("INTENT_HISTORY_DATA", value);
		startForResult(viewIntent, 8);
	}
	
	/**
	 * With the key_delete_confirm preference on (default true), deletion waits for confirm request
	 * code 2 in onDialogResult. Otherwise it deletes at once through loader 3.
	 */
	private void confirmDelete(HistoryData value, boolean isFirst)
	{
		// 確認ダイアログを使う場合
		if (getPreferences().getBoolean("key_delete_confirm", true))
		{
			Bundle params = new Bundle();
			params.putSerializable("data", value);
			// Carries the top-of-list flag so the confirm handler can decide whether to empty the
			// clipboard.
			params.putBoolean("isfirst", isFirst);
			
			ConfirmDialogFragment.ConfirmDialogBuilder confirmBuilder
				= new ConfirmDialogFragment.ConfirmDialogBuilder(this, 2);
			confirmBuilder.setTitleResource(StringIds.title_confirm);
			confirmBuilder.setMessageResource(StringIds.msg_delete_confirm);
			confirmBuilder.setParams(params);
			confirmBuilder.setPositiveButtonResource(android.R.string.yes);
			confirmBuilder.setNegativeButtonResource(android.R.string.cancel);
			
			ConfirmDialogFragment dialog = confirmBuilder.build();
			dialog.show(getFragmentManager(), "delete_confirm");
		}
		// そうでない場合はいきなり実行
		else
		{
			if (isFirst)
			{
				// isFirst is true only for index 0 of the loaded list (see onLoadFinished), and
				// the clipboard gets an empty clip before that entry is deleted.
				ClipboardManager clipboard
					= (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipUtils.createClip(""));
			}
			Bundle params = new Bundle();
			// Only the single key "data" is set here; onCreateLoader for id 3 falls back to it
			// when "datas" is absent.
			params.putParcelable("data", new HistoryDataParcelable(value));
			
			getLoaderManager().initLoader(3, params, this);
		}
	}
	
	/**
	 * Wraps each item in a parcelable so the list survives in the dialog's Bundle, then opens
	 * custom dialog request code 5, whose content createDialog builds.
	 */
	private void registHistories(HistoryData... values)
	{
		ArrayList<HistoryDataParcelable> datas = new ArrayList<>();
		for (int i = 0; i < values.length; i++)
		{
			datas.add(new HistoryDataParcelable(values[i]));
		}
		
		Bundle params = new Bundle();
		params.putParcelableArrayList("datas", datas);
		
		CustomDialogFragment.CustomDialogBuilder customBuilder
			= new CustomDialogFragment.CustomDialogBuilder(this, 5);
		customBuilder.setParams(params);
		
		CustomDialogFragment customDialog = customBuilder.build();
		customDialog.show(getFragmentManager(), "regist_history");
	}
	
	/**
	 * Activity request code 5 returns through onActivityResult to onEditResult. This is separate
	 * from custom dialog code 5, which goes through createDialog.
	 */
	private void openEditDialog(HistoryData value, boolean isFirst)
	{
		Intent editIntent = new Intent(getContext(), EditHistoryDialog.class);
		editIntent.putExtra("INTENT_HISTORY_DATA", new HistoryDataParcelable(value));
		editIntent.putExtra("INTENT_IS_FIRST", isFirst);
		// The quotation prefix defaults to "> " when the preference is unset.
		editIntent.putExtra("INTENT_QUOTATION_MARKS", getPreferences().getString("key_quotation", "> "));
		
		startForResult(editIntent, 5);
	}
	
	/**
	 * The chosen path is stored first so getDefaultImexportPath offers it next time, even if the
	 * export then fails.
	 */
	private void exportHistory(String filePath)
	{
		getPreferences().putString("key_history_imexport_file", filePath);
		
		Bundle params = new Bundle();
		params.putString("filepath", filePath);
		if (fileLoaderCallback == null)
		{
			fileLoaderCallback = new FileLoaderCallback(this);
		}
		getLoaderManager().initLoader(6, params, fileLoaderCallback);
	}
	
	/**
	 * Input dialog request code 8; onInput exports to the typed path on OK, or to the fixed
	 * default file on the neutral button.
	 */
	private void showExportDialog()
	{
		String defaultPath = getDefaultImexportPath();
		
		InputDialogFragment.InputDialogBuilder historyExportBuilder
			= new InputDialogFragment.InputDialogBuilder(this, 8);
		historyExportBuilder.setTitleResource(StringIds.title_history_export);
		historyExportBuilder.setDefaultText(defaultPath);
		historyExportBuilder.setSingleLine(true);
		historyExportBuilder.setPositiveButtonResource(android.R.string.ok);
		historyExportBuilder.setNeutralButtonResource(StringIds.msg_imexport_default_path);
		historyExportBuilder.setNegativeButtonResource(android.R.string.cancel);
		
		InputDialogFragment historyExportDialog = historyExportBuilder.build();
		historyExportDialog.show(getFragmentManager(), "export_select");
	}
	
	/**
	 * Same layout as the export dialog but with request code 7, which onInput sends to
	 * importHistory.
	 */
	private void showImportDialog()
	{
		String defaultPath = getDefaultImexportPath();
		
		InputDialogFragment.InputDialogBuilder builder
			= new InputDialogFragment.InputDialogBuilder(this, 7);
		builder.setTitleResource(StringIds.title_history_import);
		builder.setDefaultText(defaultPath);
		builder.setSingleLine(true);
		builder.setPositiveButtonResource(android.R.string.ok);
		builder.setNeutralButtonResource(StringIds.msg_imexport_default_path);
		builder.setNegativeButtonResource(android.R.string.cancel);
		
		InputDialogFragment dialog = builder.build();
		dialog.show(getFragmentManager(), "import_select");
	}
	
	/**
	 * Empties the clipboard, then starts loader 4 with no arguments, since the clear loader needs
	 * only a Context.
	 */
	private void clearHistoryData()
	{
		ClipboardManager clipboard
			= (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipUtils.createClip(""));
		
		getLoaderManager().initLoader(4, null, this);
	}

	/**
	 * Uses the same key_delete_confirm preference as single delete; the dialog answers on request
	 * code 3.
	 */
	private void confirmClearHistory()
	{
		// 確認ダイアログを使う場合
		if (getPreferences().getBoolean("key_delete_confirm", true))
		{
			ConfirmDialogFragment.ConfirmDialogBuilder confirmBuilder
				= new ConfirmDialogFragment.ConfirmDialogBuilder(this, 3);
			confirmBuilder.setTitleResource(StringIds.title_confirm);
			confirmBuilder.setMessageResource(StringIds.msg_clear_confirm);
			confirmBuilder.setPositiveButtonResource(android.R.string.yes);
			confirmBuilder.setNegativeButtonResource(android.R.string.cancel);
			
			ConfirmDialogFragment dialog = confirmBuilder.build();
			dialog.show(getFragmentManager(), "clear_confirm");
		}
		// そうでない場合はいきなり実行
		else
		{
			clearHistoryData();
		}
	}

	final ActionMode getActionMode()
	{
		return this.actionMode;
	}
	
	/**
	 * SparseBooleanArray can keep false entries for rows that were unchecked, so each key is
	 * tested again. For example, entries {0:true, 2:false, 3:true} give the items at rows 0 and 3,
	 * in ascending position order.
	 */
	private ArrayList<HistoryData> getCheckedHistory()
	{
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		ArrayList<HistoryData> result = new ArrayList<>();
		for (int i = 0; i < checked.size(); i++)
		{
			int pos = checked.keyAt(i);
			if (checked.get(pos))
			{
				result.add((HistoryData)getListView().getItemAtPosition(pos));
			}
		}
		return result;
	}
	
	/**
	 * Handles only the boolean import (5) and export (6) loaders. It holds the fragment through a
	 * WeakReference, so the callback does not keep the fragment alive.
	 */
	private static class FileLoaderCallback implements LoaderManager.LoaderCallbacks<Boolean>
	{
		private WeakReference<HistoryListFragment> fragmentRef;
		
		public FileLoaderCallback(HistoryListFragment fragment)
		{
			this.fragmentRef = new WeakReference<>(fragment);
		}
		
		@Override
		public void onLoadFinished(Loader<Boolean> loader, Boolean data)
		{
			// On a successful import the history list is reloaded with loader 1 so the new entries
			// appear.
			if (loader.getId() == 5)
			{
				if (data)
				{
					ToastUtil.showToast(fragmentRef.get().getContext(), StringIds.msg_import_success, Toast.LENGTH_LONG);
					
					fragmentRef.get().getLoaderManager().initLoader(
						1, null, fragmentRef.get());
				}
				else
				{
					ToastUtil.showToast(fragmentRef.get().getContext(), StringIds.msg_import_failed, Toast.LENGTH_LONG);
				}
			}
			else if (loader.getId() == 6)
			{
				if (data)
				{
					ToastUtil.showToast(
						fragmentRef.get().getContext(),
						fragmentRef.get().getString(StringIds.msg_export_success), Toast.LENGTH_LONG);
				}
				else
				{
					ToastUtil.showToast(
						fragmentRef.get().getContext(),
						fragmentRef.get().getString(StringIds.msg_export_failed), Toast.LENGTH_LONG);
				}
			}
			
			// Hides the progress shown in onCreateLoader, then destroys the loader so the next
			// import or export with the same id runs again instead of returning the cached result.
			fragmentRef.get().hideProgress();
			
			fragmentRef.get().getLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public Loader<Boolean> onCreateLoader(int loaderId, Bundle params)
		{
			// Progress is shown before the loader is built and hidden only in onLoadFinished.
			fragmentRef.get().showProgress();
			
			AsyncTaskLoader<Boolean> loader = null;
			
			// Both ids read the "filepath" key; an id other than 5 or 6 yields a null loader.
			String filepath = params.getString("filepath");
			if (loaderId == 5)
			{
				loader = new HistoryImportLoader(fragmentRef.get().getContext(), filepath);
			}
			else if (loaderId == 6)
			{
				loader = new HistoryExportLoader(fragmentRef.get().getContext(), filepath);
			}
			
			return loader;
		}

		@Override
		public void onLoaderReset(Loader<Boolean> loader)
		{
		}
	}
	
	/**
	 * Prefers the last path used for import or export; otherwise it builds "<external files
	 * dir>/history.base64" from the app's external files directory.
	 */
	private String getDefaultImexportPath()
	{
		return getPreferences().getString("key_history_imexport_file",
			getActivity().getExternalFilesDir(null) + File.separator + "history.base64");
	}
	
	/**
	 * Only request code 5 (the save-to-folder form) is customized; any other dialog is returned
	 * unchanged.
	 */
	@Override
	public Dialog createDialog(int requestCode, Dialog target, Bundle params)
	{
		if (requestCode == 5)
		{
			target.setContentView(Layout.dialog_regist);
	        target.setTitle(StringIds.func_regist);
	        
	        // summaryテキストボックス
	        EditText txtSummary = (EditText)target.findViewById(Id.txtSummary);
	        // getInputExtras(true) creates the extras Bundle if it is missing; the emoji flag is
	        // passed to the input method through it.
	        Bundle option = txtSummary.getInputExtras(true);
	        if (null != option)
	        {
	            option.putBoolean("allowEmoji", true);
	        }
	        txtSummary.setText("");
	        
	        // フォルダ名選択リスト
	        final Spinner spinner = (Spinner)target.findViewById(Id.spnFolder);
	        ArrayAdapter<ValueHolder> adapter
	            = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        RegistrationRepository store = new RegistrationRepository(getContext());
	        // Only folders that getUnlockedFolderPaths returns for the current folderPasswords are
	        // listed in the spinner.
	        ArrayList<PasswordRecord> folders = store.getUnlockedFolderPaths(folderPasswords);
	        for (int j = 0; j < folders.size(); j++)
	        {
	        	ValueHolder entry = new ListValueEntry();
	        	entry.setValue(folders.get(j));
	        	adapter.add(entry);
	        }
	        spinner.setAdapter(adapter);
	        
	        // 保存
	        ArrayList<HistoryDataParcelable> parcelables
		        = NotificationHelper.getParcelableList(params, "datas");
	        HistoryData[] datas = new HistoryData[parcelables.size()];
	        for (int i = 0; i < parcelables.size(); i++)
	        {
	        	datas[i] = parcelables.get(i).toHistoryData();
	        }
	        Button btnOK = (Button)target.findViewById(Id.btnOK);
	        btnOK.setOnClickListener(new SaveClickListener(
	            this, spinner, target, txtSummary, datas));
	        
	        // キャンセル
	        Button btnNG = (Button)target.findViewById(Id.btnCancel);
	        btnNG.setOnClickListener(new RegistHistoryCancelClickListener(this, target));
		}
		return target;
	}
	
	@Override
	public void onChoiceResult(Dialog target, int requestCode, Bundle params, int which)
	{	
		// which indexes this array of enabled labels, so the list dialog must have been built from
		// the same key_func_history labels in the same order.
		CharSequence[] funcs = getEnabledLabels("key_func_history");
		
		Serializable value = params.getSerializable("data");
		// Params without a HistoryData under "data" are ignored, so no action runs.
		if (value instanceof HistoryData)
		{
			HistoryData hdata = (HistoryData)value;
			boolean isFirst = params.getBoolean("isfirst");

			// Maps the chosen label text back to an action; each case below then uses the same
			// item and top-of-list flag.
			ItemActions.ClipAction action = ItemActions.findAction(getContext(), funcs[which]);
			switch (action)
			{
				case VIEW:	// 表示
					openViewActivity(hdata);
				break;
				
				case EDIT:	// 編集
					openEditDialog(hdata, isFirst);
				break;
				
				case DELETE:	// 削除
					confirmDelete(hdata, isFirst);
				 break;
				 
				case REGIST: // 保存
					registHistories(hdata);
				break;
				
				case SHARE:	// 共有
					ItemActions.share(getContext(), hdata.getContentText());
				break;
				
				case RESERVE:	// 予約
					ItemActions.reserve(getContext(), hdata.getContentText(), isProVersion());
				break;
				
				case COPY:	// コピー
					copyToClipboard(hdata.getContentText());
				break;
				
				case COPY_CLOSE:	// コピーして閉じる
					copyAndClose(hdata.getContentText());
				break;
			}
		}
	}

	@Override
	public void onInput(
		Dialog target, int requestCode, Bundle params, int which, String value)
	{
		// OK uses the typed path, and the neutral button uses the fixed default file while
		// ignoring both the typed text and the saved path. Cancel does nothing.
		if (requestCode == 7)
		{
			if (which == Dialog.BUTTON_POSITIVE)
			{
				importHistory(value);
			}
			else if (which == Dialog.BUTTON_NEUTRAL)
			{
				importHistory(
					getActivity().getExternalFilesDir(null) + File.separator + "history.base64");
			}
		}
		else if (requestCode == 8)
		{
			if (which == Dialog.BUTTON_POSITIVE)
			{
				exportHistory(value);
			}
			else if (which == Dialog.BUTTON_NEUTRAL)
			{
				exportHistory(
					getActivity().getExternalFilesDir(null) + File.separator + "history.base64");
			}
		}
	}
	
	/**
	 * An edited top entry is only copied to the clipboard. Any other entry is written back through
	 * update loader 2, after which onLoadFinished refreshes the list.
	 */
	public void onEditResult(Intent data)
	{
		HistoryDataParcelable hdata
			= data.getParcelableExtra("INTENT_HISTORY_DATA");
		HistoryData value = hdata.toHistoryData();
		boolean first = data.getBooleanExtra("INTENT_IS_FIRST", false);
		if (first)
		{
			copyToClipboard(value.getContentText());
		}
		else
		{
			Bundle params = new Bundle();
			params.putParcelable("data", hdata);
			
			getLoaderManager().initLoader(2, params, this);
		}
	}
	
	/**
	 * Returns 0 as this fragment's tab type.
	 */
	@Override
	public int getTabType()
	{
		return 0;
	}
	
	@Override
	public void onLoadFinished(Loader<List<HistoryData>> loader, List<HistoryData> values)
	{
		// The adapter is created and attached on the first result only, with the font size read at
		// that moment.
		if (historyAdapter == null)
		{
			ArrayList<HistoryData> data = new ArrayList<>();
			historyAdapter = new HistoryDataAdapter(getContext(), Layout.item_history, data);
			historyAdapter.setTextSize(this.getFontSize());
			getListView().setAdapter(historyAdapter);
		}
 
		// Replaces the whole list on each result. Index 0 is flagged first and every later index
		// is unflagged, so a flag never stays on an entry that moved down.
		historyAdapter.clear();
		for (int i = 0; i < values.size(); i++)
		{
			HistoryData value = values.get(i);
			value.setFirst(i == 0);
			historyAdapter.add(value);
		}
		
		// Destroying the loader lets refreshHistory and the change paths rerun the same id;
		// notifyListLoaded pairs with notifyListLoading in onCreateLoader.
		getLoaderManager().destroyLoader(loader.getId());
		
		notifyListLoaded();
	}

	@Override
	public void onLoaderReset(Loader<List<HistoryData>> loader)
	{
	}
	
	public void sendHistory(String tag, PasswordRecord folder, HistoryData... datas)
	{
		// The host activity must implement ActionListener; when the fragment is detached
		// getActivity() is null and the send is skipped.
		ActionListener listener = (ActionListener)getActivity();
		if (null != listener)
		{
			listener.saveHistoryToFolder(tag, folder, datas);
		}
	}

	public void setFolderPasswords(Map<Long, String> folderPasswords)
	{
		this.folderPasswords = folderPasswords;
	}

	@Override
	public void onDialogResult(Dialog target, int requestCode, Bundle params, int which)
	{
		// Code 2 is the single-delete confirm. It repeats the no-confirm path of confirmDelete
		// once the user agrees.
		if (requestCode == 2)
		{
			if (which == Dialog.BUTTON_POSITIVE)
			{
				Serializable value = params.getSerializable("data");
				if (value instanceof HistoryData)
				{
					HistoryData hdata = (HistoryData)value;
					boolean isFirst = params.getBoolean("isfirst");
					if (isFirst)
					{
						ClipboardManager clipboard
							= (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setPrimaryClip(ClipUtils.createClip(""));
					}
					Bundle args = new Bundle();
					args.putParcelable("data", new HistoryDataParcelable(hdata));
					
					getLoaderManager().initLoader(3, args, this);
				}
			}
		}
		else if (requestCode == 3)
		{
			if (which == Dialog.BUTTON_POSITIVE)
			{
				clearHistoryData();
			}
		}
		else if (requestCode == 4)
		{
			if (which == Dialog.BUTTON_POSITIVE)
			{
				ArrayList<HistoryData> values = getCheckedHistory();
				HistoryData[] datas = values.toArray(new HistoryData[0]);
				for (int i = 0; i < datas.length; i++)
				{
					if (datas[i].isFirst())
					{
						ClipboardManager clipboard
							= (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setPrimaryClip(ClipUtils.createClip(""));
						break;
					}
				}
				
				Bundle args = new Bundle();
				ArrayList<HistoryDataParcelable> list = new ArrayList<>();
				for (int i = 0; i < datas.length; i++)
				{
					list.add(new HistoryDataParcelable(datas[i]));
				}
				args.putParcelableArrayList("datas", list);
				
				getLoaderManager().initLoader(3, args, this);
				
				// Multi-select is ended on both OK and cancel, because MultiChoiceCallback leaves
				// the mode open while this dialog is showing.
				if (null != this.getActionMode()) {
					this.getActionMode().finish();
				}
			}
			else if (which == Dialog.BUTTON_NEGATIVE)
			{
				if (this.getActionMode() != null)
				{
					this.getActionMode().finish();
				}
			}
		}
		else if (requestCode == 6)
		{
			if (which == Dialog.BUTTON_POSITIVE)
			{
				String filepath = params.getString("file_path");
				
				Bundle args = new Bundle();
				args.putString("filepath", filepath);
				if (fileLoaderCallback == null)
				{
					fileLoaderCallback = new FileLoaderCallback(this);
				}
				getLoaderManager().initLoader(5, args, fileLoaderCallback);
			}
		}
	}
	
	/**
	 * A missing file only shows a toast. An existing path is saved as the new default before the
	 * user confirms, and the confirmation arrives as request code 6.
	 */
	public void importHistory(String filepath)
	{
		if (!AppUtil.fileExists(filepath))
		{
			ToastUtil.showToast(getContext(), StringIds.msg_import_file_not_found, Toast.LENGTH_LONG);
		}
		else
		{
			getPreferences().putString("key_history_imexport_file", filepath);
			
			Bundle params = new Bundle();
			params.putString("file_path", filepath);
			
			ConfirmDialogFragment.ConfirmDialogBuilder builder
				= new ConfirmDialogFragment.ConfirmDialogBuilder(this, 6);
			builder.setTitleResource(StringIds.title_confirm);
			builder.setMessageResource(StringIds.msg_import_confirm);
			builder.setParams(params);
			builder.setPositiveButtonResource(android.R.string.yes);
			builder.setNegativeButtonResource(android.R.string.cancel);
			
			ConfirmDialogFragment dialog = builder.build();
			dialog.show(getFragmentManager(), "import_confirm");
		}
	}
	
	/**
	 * Drives the multi-select action bar. It keeps the fragment through a WeakReference and uses
	 * the fragment's list, preferences and loaders for every action.
	 */
	private static class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener
	{
		private WeakReference<HistoryListFragment> fragmentRef;
		
		public MultiChoiceCallback(HistoryListFragment fragment)
		{
			this.fragmentRef = new WeakReference<>(fragment);
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			// The checked count is read before any branch, so the select-all toggle and the
			// empty-selection check both see the state from before this click.
			AbsListView listView = fragmentRef.get().getListView();
			int count = listView.getCheckedItemCount();

			if (item.getItemId() == Id.menu_history_multi_select_all)
			{
				boolean ischecked = false;
				int itemCount = listView.getCount();
				// Toggles all rows. If every row is already checked, all are unchecked and the
				// subtitle cleared; otherwise all are checked. For example, with 5 rows and 3
				// checked, all 5 become checked and the subtitle shows 5.
				if (count == itemCount)
				{
					ischecked = false;
					mode.setSubtitle(null);
				}
				else
				{
					ischecked = true;
					String format = fragmentRef.get().getResources().getQuantityString(
						Plurals.title_action_multiselect, itemCount);
					mode.setSubtitle(String.format(format, itemCount));
				}
				for (int i = 0; i < itemCount; i++)
				{
					fragmentRef.get().getListView().setItemChecked(i, ischecked);
				}
				return true;
			}
			
			// With nothing checked, any action only shows a toast naming it and leaves the mode
			// open.
			if (count == 0)
			{
				String title = "";
				
				if (item.getItemId() == Id.menu_history_multi_delete)
				{
					title = fragmentRef.get().getString(StringIds.func_delete);
				}
				else if (item.getItemId() == Id.menu_history_multi_regist_history)
				{
					title = fragmentRef.get().getString(StringIds.func_regist);
				}
				else if (item.getItemId() == Id.menu_history_multi_copy_reserve)
				{
					title = fragmentRef.get().getString(StringIds.func_reserve);
				}
				else if (item.getItemId() == Id.menu_history_multi_combine)
				{
					title = fragmentRef.get().getString(StringIds.func_combine);
				}
				
				String msg = String.format(
					fragmentRef.get().getString(StringIds.msg_err_no_choice), title);
				ToastUtil.showToast(fragmentRef.get().getContext(), msg, Toast.LENGTH_LONG);
				
				return true;
			}
			else if (item.getItemId() == Id.menu_history_multi_delete)
			{
				// 確認ダイアログを使う場合
				if (fragmentRef.get().getPreferences()
					.getBoolean("key_delete_confirm", true))
				{
					ConfirmDialogFragment.ConfirmDialogBuilder confirmBuilder
						= new ConfirmDialogFragment.ConfirmDialogBuilder(
							fragmentRef.get(), 4);
					confirmBuilder.setTitleResource(StringIds.title_confirm);
					confirmBuilder.setMessageResource(StringIds.msg_delete_confirm);
					confirmBuilder.setPositiveButtonResource(android.R.string.yes);
					confirmBuilder.setNegativeButtonResource(android.R.string.cancel);
					
					ConfirmDialogFragment dialog = confirmBuilder.build();
					dialog.show(fragmentRef.get().getFragmentManager(), "multi_delete_confirm");
					
					return true;
				}
				// そうでない場合はいきなり実行
				else
				{
					// The no-confirm delete follows the same steps as onDialogResult code 4 and
					// then reaches mode.finish() below.
					ArrayList<HistoryData> values = fragmentRef.get().getCheckedHistory();
					HistoryData[] datas = values.toArray(new HistoryData[0]);
					for (int i = 0; i < datas.length; i++)
					{
						if (datas[i].isFirst())
						{
							ClipboardManager clipboard
								= (ClipboardManager)fragmentRef.get().getContext()
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setPrimaryClip(ClipUtils.createClip(""));
							break;
						}
					}
					
					Bundle args = new Bundle();
					ArrayList<HistoryDataParcelable> list = new ArrayList<>();
					for (int i = 0; i < datas.length; i++)
					{
						list.add(new HistoryDataParcelable(datas[i]));
					}
					args.putParcelableArrayList("datas", list);
					
					fragmentRef.get().getLoaderManager().initLoader(
						3, args, fragmentRef.get());
				}
			}
			else if (item.getItemId() == Id.menu_history_multi_regist_history)
			{
				// Returns without finishing, so the selection stays visible while the save dialog
				// is open.
				fragmentRef.get().registHistories(
					fragmentRef.get().getCheckedHistory().toArray(new HistoryData[0]));
				
				return true;
			}
			else if (item.getItemId() == Id.menu_history_multi_copy_reserve)
			{
				ArrayList<HistoryData> datas = fragmentRef.get().getCheckedHistory();
				String[] input = new String[datas.size()];
				for (int i = 0; i < datas.size(); i++)
				{
					input[i] = datas.get(i).getContentText();
				}
				// Reserve and combine fall through to mode.finish(); unknown items return true and
				// leave the mode open.
				ItemActions.reserve(fragmentRef.get().getContext(), input, fragmentRef.get().isProVersion());
			}
			else if (item.getItemId() == Id.menu_history_multi_combine)
			{
				ArrayList<HistoryData> datas = fragmentRef.get().getCheckedHistory();
				String[] input = new String[datas.size()];
				for (int i = 0; i < datas.size(); i++)
				{
					input[i] = datas.get(i).getContentText();
				}
				// Checked texts are passed in list order to ItemActions.join with the separator
				// from key_combine_separator, which defaults to a newline.
				String separator = fragmentRef.get().getPreferences()
					.getString("key_combine_separator", "\n");
				String all = ItemActions.join(input, separator);
				ItemActions.copyToClipboard(fragmentRef.get().getContext(), all);
			}
			else
			{
				return true;
			}
			
			mode.finish();
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			((Activity)fragmentRef.get().getContext()).getMenuInflater()
				.inflate(MenuIds.multiselect_history, menu);
			mode.setTitle(StringIds.menu_multi_select);
			return true;
		}

		/**
		 * Reverses startMultiSelect: hides the checkboxes, goes back to single choice, drops the
		 * checks and redraws the rows, then clears the stored mode.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			((HistoryDataAdapter)fragmentRef.get().getListView().getAdapter()).setCheckboxVisibility(View.GONE);
			fragmentRef.get().getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			fragmentRef.get().getListView().clearChoices();
			fragmentRef.get().getListView().invalidateViews();
			fragmentRef.get().setActionMode(null);
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
		{
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			return true;
		}
	}
	
	/**
	 * Must run before the first list load finishes, because onLoadFinished attaches the adapter to
	 * this list view.
	 */
	@Override
	protected void prepareView()
	{
		super.prepareView();
		
		this.listView = (ListView)getView().findViewById(Id.lvwHistory);
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        this.listView.setFastScrollEnabled(true);
        this.listView.setOnItemClickListener(new HistoryItemClickListener(this));
        this.listView.setOnItemLongClickListener(new HistoryItemLongClickListener(this));

        this.multiChoiceListener = new MultiChoiceCallback(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(Layout.tab_history, container, false);
	}
	
	/**
	 * Loading the list here means it starts only after prepareView has set up the list view.
	 */
	@Override
	public void markViewReady()
	{
		super.markViewReady();
		
		// 一覧はここで読み込む
		getLoaderManager().initLoader(1, null, this);
	}
	
	/**
	 * Because loader 1 is destroyed after each result, this starts a fresh load; if a load with id
	 * 1 is still running, initLoader reuses it instead.
	 */
	public void refreshHistory()
	{
		getLoaderManager().initLoader(1, null, this);
	}
	
	/**
	 * prepareView must come before markViewReady because the load started there writes into the
	 * list view.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		prepareView();
		
		markViewReady();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Drops the held references so later callbacks find null fields rather than a stale view or
	 * adapter.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (historyAdapter != null)
		{
			historyAdapter.clear();
			historyAdapter = null;
		}
		if (fileLoaderCallback != null)
		{
			fileLoaderCallback = null;
		}
		if (folderPasswords != null)
		{
			folderPasswords = null;
		}
		listView = null;
		multiChoiceListener = null;
		actionMode = null;
	}
	
	@Override
	public Loader<List<HistoryData>> onCreateLoader(int id, Bundle params)
	{
		// Pairs with notifyListLoaded in onLoadFinished, which every id here reaches because each
		// loader returns a history list.
		notifyListLoading();
		
		AsyncTaskLoader<List<HistoryData>> result = null;
		
		if (id == 1)
		{
			result = new HistoryListLoader(getContext());
		}
		else if (id == 2)
		{
			HistoryDataParcelable value = params.getParcelable("data");
			HistoryData hdata = value.toHistoryData();
			result = new HistoryUpdateLoader(getContext(), hdata);
		}
		else if (id == 3)
		{
			HistoryData[] datas = null;
			ArrayList<HistoryDataParcelable> values = NotificationHelper.getParcelableList(params, "datas");
			if (null == values || values.size() == 0)
			{
				HistoryDataParcelable value = params.getParcelable("data");
				datas = new HistoryData[] {value.toHistoryData()};
			}
			else
			{
				datas = new HistoryData[values.size()];
				for (int i = 0; i < values.size(); i++)
				{
					datas[i] = values.get(i).toHistoryData();
				}
			}
			result = new HistoryDeleteLoader(getContext(), datas);
		}
		else if (id == 4)
		{
			result = new HistoryClearLoader(getContext());
		}
		
		// Returns null for any id other than 1 to 4.
		return result;
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		
		// Hiding the fragment ends multi-select so the checkboxes and action bar do not remain.
		if (hidden && getActionMode() != null)
		{
			getActionMode().finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == Id.menu_main_clear)
		{
			clearHistory();
			return true;
		}
		else if (item.getItemId() == Id.menu_main_multi_select_history)
		{
			startMultiSelect();
			return true;
		}
		else if (item.getItemId() == Id.menu_main_history_import)
		{
			showImportDialog();
			return true;
		}
		else if (item.getItemId() == Id.menu_main_history_export)
		{
			showExportDialog();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public void clearHistory()
	{
		confirmClearHistory();
	}
	
	/**
	 * Relies on the adapter set by the first onLoadFinished, since it casts the list's adapter to
	 * show checkboxes. The returned mode is stored so dialogs and onHiddenChanged can finish it.
	 */
	public void startMultiSelect()
	{
		((HistoryDataAdapter)getListView().getAdapter()).setCheckboxVisibility(View.VISIBLE);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getListView().clearChoices();
		getListView().invalidateViews();
		
		ActionMode actionMode = getListView().startActionMode(multiChoiceListener);
		setActionMode(actionMode);
		actionMode.setSubtitle(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 5 is the edit activity started by openEditDialog. Only RESULT_OK is acted on, so a
		// cancelled edit changes nothing.
		if (requestCode == 5)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				onEditResult(data);
			}
		}
		else if (requestCode == 9)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				importHistory(Uri.parse(data.getDataString()).getPath());
			}
		}
		else if (requestCode == 10)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				exportHistory(Uri.parse(data.getDataString()).getPath());
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
