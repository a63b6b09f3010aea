/*
 * Shows the entries and folders of one folder in a list, and runs create, edit, delete, move,
 * password, import/export, copy and reserve actions on them. Every list change goes through this
 * fragment's own loader callbacks: id 1 reloads, id 2 writes back one edited item and id 3 deletes
 * items, and each finished load rebuilds the adapter and destroys its loader. Ids 4 and 5 run file
 * import and export through a separate callback object. The state these paths share is
 * currentFolderId and folderPasswords, which map unlocked folder ids to salted passwords; both
 * survive recreation through the saved instance state. Dialogs and started activities report back
 * by request code into onDialogResult, onInput, onChoiceResult, createDialog and onActivityResult,
 * while multi-select runs in an action mode whose callback holds the fragment weakly.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.Id;
import app.resources.Layout;
import app.resources.MenuIds;
import app.resources.Plurals;
import app.resources.StringIds;
import app.callback.ActionListener;
import app.callback.StatusListener;
import app.loader.ExportFileLoader;
import app.loader.ImportFileLoader;
import app.loader.RegistDeleteLoader;
import app.loader.RegistLoader;
import app.loader.RegistUpdateLoader;
import app.util.AppUtil;
import app.util.ToastUtil;

import com.mivitra.android.andcliplib.activity.CreateRegistItemDialog;
import com.mivitra.android.andcliplib.activity.EditRegistDialog;
import com.mivitra.android.andcliplib.activity.PasswordActivity;
import com.mivitra.android.andcliplib.activity.ViewRegistActivity;
import com.mivitra.android.andcliplib.common.ClipboardHost;
import com.mivitra.android.andcliplib.common.FuncMenuItem;
import com.mivitra.android.andcliplib.common.ItemActions;
import com.mivitra.android.andcliplib.common.ListValueEntry;
import com.mivitra.android.andcliplib.common.NotificationHelper;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.common.ValueHolder;
import com.mivitra.android.andcliplib.data.ClipEntry;
import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.data.HistoryDataParcelable;
import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.data.PasswordRecord;
import com.mivitra.android.andcliplib.data.RegistAuthDataParcelable;
import com.mivitra.android.andcliplib.data.RegistDataforCreateParcelable;
import com.mivitra.android.andcliplib.data.RegistrationItemParcelable;
import com.mivitra.android.andcliplib.fragments.ConfirmDialogFragment.ConfirmDialogBuilder;
import com.mivitra.android.andcliplib.fragments.ConfirmDialogFragment.ConfirmDialogListener;
import com.mivitra.android.andcliplib.fragments.CustomDialogFragment.CustomDialogBuilder;
import com.mivitra.android.andcliplib.fragments.CustomDialogFragment.DialogCustomizer;
import com.mivitra.android.andcliplib.fragments.InputDialogFragment.InputDialogBuilder;
import com.mivitra.android.andcliplib.fragments.InputDialogFragment.InputDialogListener;
import com.mivitra.android.andcliplib.fragments.ListDialogFragment.ListDialogListener;
import com.mivitra.android.andcliplib.regist.RegistrationDataAdapter;
import com.mivitra.android.andcliplib.regist.RegistrationRepository;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RegistrationFragment extends BaseFragment 
implements LoaderManager.LoaderCallbacks<List<PasswordEntry>>, 
ListDialogListener, InputDialogListener, DialogCustomizer, ConfirmDialogListener {

	/**
	 * Created the first time import or export runs and then reused; onDestroy drops it.
	 */
	private ImportExportLoaderCallbacks loaderCallback;
	/**
	 * Id of the folder whose contents are listed. 0 is the starting value set in onCreate and
	 * after an import, and moveToParentFolder treats 0 as having no parent.
	 */
	long currentFolderId;
	/**
	 * Salted passwords of the folders unlocked in this session, keyed by folder id. The map is
	 * passed to every list loader and adapter and decides whether copies are hidden. It is created
	 * in onCreate, refilled from saved state and emptied after a successful import.
	 */
	Map<Long, String> folderPasswords;
	/**
	 * Built in prepareView and handed to startActionMode only when multi-select begins.
	 */
	private AbsListView.MultiChoiceModeListener multiChoiceListener;
	/**
	 * Holds a mode only while multi-select is active; onDestroyActionMode sets it back to null.
	 */
	private ActionMode actionMode;
	ListView listView;

	/**
	 * Returns the last path stored under key_imexport_file, or else aNdClip.bin in the app's
	 * external files directory. Both import and export store the path they use, so the input
	 * dialog offers the most recent one.
	 */
	private String getImportExportFilePath() {
		SharedPrefs prefs = getPreferences();
		return prefs.getString(
				"key_imexport_file", 
				getActivity().getExternalFilesDir(null) + File.separator + "aNdClip.bin");
	}

	private ListView getListView() {
		return listView;
	}

	public Map<Long, String> getFolderPasswords() {
		return folderPasswords;
	}

	@Override
	protected void prepareView() {
		super.prepareView();

		listView = (ListView)getView().findViewById(Id.lvwRegist);
		// Single choice is the normal state; startMultiSelect switches to multiple choice and
		// onDestroyActionMode switches back.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new ListItemClickListener(this));
		listView.setOnItemLongClickListener(new ListItemLongClickListener(this));
		// Only the listener is created here; the action mode itself starts later, on demand.
		multiChoiceListener = new MultiSelectCallback(this);
	}

	@Override
	protected void markViewReady() {
		super.markViewReady();

		// Id 1 is the plain reload of the current folder. initLoader reuses a live loader with the
		// same id, which is why onLoadFinished destroys every finished loader: the next call then
		// builds a fresh one with the current folder and sort order.
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == Id.menu_main_create_folder) {
			showCreateFolderDialog();
			return true;
		} else if (item.getItemId() == Id.menu_main_create_item) {
			startCreateItem();
			return true;
		} else if (item.getItemId() == Id.menu_main_import) {
			startImport();
			return true;
		} else if (item.getItemId() == Id.menu_main_export) {
			startExport();
			return true;
		} else if (item.getItemId() == Id.menu_main_sort_default) {
			// Each sort entry stores an order code in key_regist_order and reloads: 1 default, 4
			// and 5 creation ascending and descending, 2 and 3 tag ascending and descending.
			// onCreateLoader and buildContextMenuItems read the code back.
			SharedPrefs prefs = getPreferences();
			prefs.putInt("key_regist_order", 1);
			markViewReady();
		} else if (item.getItemId() == Id.menu_main_sort_create_asc) {
			SharedPrefs prefs = getPreferences();
			prefs.putInt("key_regist_order", 4);
			markViewReady();
		} else if (item.getItemId() == Id.menu_main_sort_create_desc) {
			SharedPrefs prefs = getPreferences();
			prefs.putInt("key_regist_order", 5);
			markViewReady();
		} else if (item.getItemId() == Id.menu_main_sort_tag_asc) {
			SharedPrefs prefs = getPreferences();
			prefs.putInt("key_regist_order", 2);
			markViewReady();
		} else if (item.getItemId() == Id.menu_main_sort_tag_desc) {
			SharedPrefs prefs = getPreferences();
			prefs.putInt("key_regist_order", 3);
			markViewReady();
			return true;
		} else if (item.getItemId() == Id.menu_main_multi_select_regist) {
			startMultiSelect();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<List<PasswordEntry>> onCreateLoader(int loaderId, Bundle args) {
		// Announced before the loader is built; onLoadFinished answers it with notifyListLoaded
		// once the adapter is set.
		notifyListLoading();
		AsyncTaskLoader<List<PasswordEntry>> loader = null;
		SharedPrefs prefs = getPreferences();
		// Order code from the sort menu, 1 when unset, passed to whichever list loader is built.
		int order = prefs.getInt("key_regist_order", 1);

		if (loaderId == 1) {
			loader = new RegistLoader(
					getContext(), 
					folderPasswords, 
					currentFolderId, 
					order);
		} else if (loaderId == 2) {
			// Id 2 carries one edited item under "data", put there by loadEditedItem; the loader
			// writes it back and returns the refreshed list.
			RegistrationItemParcelable itemParcelable = args.getParcelable("data");
			PasswordEntry item = itemParcelable.toEntry();
			loader = new RegistUpdateLoader(
					getContext(), 
					folderPasswords,
					item, 
					currentFolderId, 
					order);
		} else {
			// Any other id is treated as a delete. The items come either as a list under "datas"
			// from multi-select or as a single parcel under "data" from deleteItem.
			ArrayList<RegistrationItemParcelable> itemParcelables = 
					NotificationHelper.getParcelableList(args, "datas");
			PasswordEntry[] items = null;
			// When "datas" is missing or empty, a one-element array is built from "data". For
			// example, deleteItem passes only "data", so items ends up with length 1.
			if (itemParcelables == null || itemParcelables.size() == 0) {
				// fall back to the single item passed as "data"
				itemParcelables = new ArrayList<RegistrationItemParcelable>();
				itemParcelables.add(args.getParcelable("data"));
				items = new PasswordEntry[1];
			} else {
				items = new PasswordEntry[itemParcelables.size()];
			}

			for (int iLoop = 0; iLoop < itemParcelables.size(); iLoop++) {
				items[iLoop] = itemParcelables.get(iLoop).toEntry();
			}

			loader = new RegistDeleteLoader(
					getContext(), 
					folderPasswords,
					items, 
					currentFolderId, 
					order);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<PasswordEntry>> loader,
			List<PasswordEntry> data) {

		((TextView)getView().findViewById(Id.lblCurrentPathValue)).setText(
				new RegistrationRepository(getContext()).getFolder(currentFolderId).getPath());

		// A new adapter is built on every finished load instead of updating the old one. It takes
		// the current font size, the key_regist_secret_hidden preference and the live
		// folderPasswords map, and the header path above it is reread from the repository each
		// time.
		ArrayList<PasswordEntry> list = new ArrayList<PasswordEntry>();
		RegistrationDataAdapter adapter = 
				new RegistrationDataAdapter(getContext(), Layout.item_regist, list, folderPasswords);
		adapter.setTextSize(getFontSize());
		SharedPrefs prefs = getPreferences();
		adapter.setHideSecrets(prefs.getBoolean("key_regist_secret_hidden", false));

		for (int iLoop = 0; iLoop < data.size(); iLoop++) {
			adapter.add(data.get(iLoop));
		}
		getListView().setAdapter(adapter);

		// Destroying the finished loader lets a later initLoader with the same id create a new
		// loader instead of redelivering this result.
		getLoaderManager().destroyLoader(loader.getId());

		notifyListLoaded();
	}

	@Override
	public void onLoaderReset(Loader<List<PasswordEntry>> loader) {
	}

	/**
	 * Fills the Dialog of a CustomDialogFragment by id: 8 is set-password, 9 is create-folder and
	 * 10 is move. Any other id returns the dialog untouched. The arguments come from the Bundle
	 * that the matching show method attached.
	 */
	@Override
	public Dialog createDialog(int dialogId, Dialog dialog, Bundle args) {

		if (dialogId == 8) {
			RegistrationItemParcelable itemParcelable = args.getParcelable("data");
			PasswordEntry item = itemParcelable.toEntry();
			// The old salt password travels with the item to the OK listener; the context menu
			// passes an empty string here.
			String saltPassword = args.getString("old_salt_password");

			dialog.setContentView(Layout.dialog_set_password);
			dialog.setTitle(getContext().getString(StringIds.func_set_password));

			Button btnOK = (Button)dialog.findViewById(Id.btnOK);
			btnOK.setOnClickListener(new SetPasswordClickListener(this, dialog, item, saltPassword));

			Button btnCancel = (Button)dialog.findViewById(Id.btnCancel);
			btnCancel.setOnClickListener(new CancelClickListener(this, dialog));
		} else if (dialogId == 9) {
			dialog.setContentView(Layout.dialog_regist_folder_create);
			dialog.setTitle(getContext().getString(StringIds.func_create_folder));

			final EditText txtValue = (EditText)dialog.findViewById(Id.txtValue);
			txtValue.setText("");

			final EditText txtSummary = (EditText)dialog.findViewById(Id.txtSummary);
			txtSummary.setText("");

			final EditText txtPassword = (EditText)dialog.findViewById(Id.txtPassword);
			txtPassword.setText("");

			final EditText txtRetype = (EditText)dialog.findViewById(Id.txtRetype);
			txtRetype.setText("");

			// One repository instance is shared with the OK listener, which also receives all four
			// text fields and the dialog so it can read them and close it.
			final RegistrationRepository store = new RegistrationRepository(getContext());

			Button btnOK = (Button)dialog.findViewById(Id.btnOK);
			btnOK.setOnClickListener(new CreateFolderClickListener(this, txtValue, txtPassword, 
					txtRetype, store, txtSummary, dialog));

			Button btnCancel = (Button)dialog.findViewById(Id.btnCancel);
			btnCancel.setOnClickListener(new CreateFolderCancelClickListener(this, dialog));
		} else if (dialogId == 10) {
			// The items arrive parceled under "datas" from showMoveDialog and are rebuilt into
			// entries before the target folders are computed.
			ArrayList<Parcelable> list = NotificationHelper.getParcelableList(args, "datas");
			PasswordEntry[] items = new PasswordEntry[list.size()];
			for (int iLoop = 0; iLoop < list.size(); iLoop++) {
				items[iLoop] = ((RegistrationItemParcelable) list.get(iLoop)).toEntry();
			}

			RegistrationRepository store = new RegistrationRepository(getContext());

			ArrayAdapter<ValueHolder> adapter = new ArrayAdapter<ValueHolder>(
					getContext(), android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// The target list is recomputed here rather than passed in, so it reflects
			// folderPasswords at the moment the dialog is built.
			List<ValueHolder> entries = getMoveTargets(items);
			for (int iLoop = 0; iLoop < entries.size(); iLoop++) {
				adapter.add(entries.get(iLoop));
			}

			dialog.setContentView(Layout.dialog_regist_move);
			dialog.setTitle(getContext().getString(StringIds.func_move));

			final Spinner spnFolder = (Spinner)dialog.findViewById(Id.spnFolder);
			spnFolder.setAdapter(adapter);

			final Button btnOK = (Button)dialog.findViewById(Id.btnOK);
			btnOK.setOnClickListener(new MoveClickListener(this, dialog, spnFolder, items, store));

			Button btnCancel = (Button)dialog.findViewById(Id.btnCancel);
			btnCancel.setOnClickListener(new DismissClickListener(this, dialog));
		}

		return dialog;
	}

	/**
	 * Dialog id 8 is built later in createDialog; the item travels parceled under "data" so it can
	 * be rebuilt there.
	 */
	private void showSetPasswordDialog(PasswordEntry item, String saltPassword) {
		Bundle args = new Bundle();
		args.putParcelable("data", new RegistrationItemParcelable(item));
		args.putString("old_salt_password", saltPassword);
		CustomDialogBuilder builder = new CustomDialogBuilder(this, 8);
		builder.setParams(args);
		builder.build().show(getFragmentManager(), "password_set");
	}

	public void showCreateFolderDialog() {
		CustomDialogBuilder builder = new CustomDialogBuilder(this, 9);
		builder.build().show(getFragmentManager(), "create_folder");
	}

	public void startCreateItem() {
		Intent intent = new Intent(getContext(), CreateRegistItemDialog.class);
		// Request code 6: a RESULT_OK reply reaches saveRegistData through onActivityResult.
		startForResult(intent, 6);
	}

	public void startImport() {
		String importExportPath = getImportExportFilePath();

		// Input dialog id 2 answers in onInput. OK imports the typed path and the neutral button
		// imports the default path, ignoring the typed text.
		InputDialogBuilder builder = new InputDialogBuilder(this, 2);
		builder.setTitleResource(StringIds.title_regist_import);
		builder.setDefaultText(importExportPath);
		builder.setSingleLine(true);
		builder.setPositiveButtonResource(android.R.string.ok);
		builder.setNeutralButtonResource(StringIds.msg_imexport_default_path);
		builder.setNegativeButtonResource(android.R.string.cancel);
		builder.build().show(getFragmentManager(), "import_select");
	}

	public void startExport() {
		String importExportPath = getImportExportFilePath();

		// Id 3 uses the same button handling in onInput as import, but exports.
		InputDialogBuilder builder = new InputDialogBuilder(this, 3);
		builder.setTitleResource(StringIds.title_regist_export);
		builder.setDefaultText(importExportPath);
		builder.setSingleLine(true);
		builder.setPositiveButtonResource(android.R.string.ok);
		builder.setNeutralButtonResource(StringIds.msg_imexport_default_path);
		builder.setNegativeButtonResource(android.R.string.cancel);
		builder.build().show(getFragmentManager(), "export_select");
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// References are released after the superclass runs; the password map is emptied before
		// the field is cleared, so other holders of the same map see it empty too.
		loaderCallback = null;

		if (folderPasswords != null) {
			folderPasswords.clear();
			folderPasswords = null;
		}
		listView = null;
		multiChoiceListener = null;
		actionMode = null;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The view must be wired before the first load, because onLoadFinished sets its adapter on
		// listView.
		prepareView();

		markViewReady();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				Layout.tab_regist, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh start is the top-level folder with nothing unlocked; when a saved state exists
		// it overrides both values.
		folderPasswords = new HashMap<Long, String>();
		currentFolderId = 0;
		if (savedInstanceState != null) {
			// The auth table is saved as a list of id/token parcels and restored into
			// folderPasswords one entry per element, with later duplicates overwriting earlier
			// ones.
			ArrayList<RegistAuthDataParcelable> list = NotificationHelper.getParcelableList(
					savedInstanceState, "PARAM_AUTH_TABLE");
			for (int iLoop = 0; iLoop < list.size(); iLoop++) {
				folderPasswords.put(
						list.get(iLoop).getId(), 
						list.get(iLoop).getToken());
			}
			currentFolderId = savedInstanceState.getLong("PARAM_CURRENT_ID");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("PARAM_CURRENT_ID", currentFolderId);
		ArrayList<RegistAuthDataParcelable> list = new ArrayList<RegistAuthDataParcelable>();
		// Each unlocked folder becomes one RegistAuthDataParcelable. For example, a map holding
		// only folder 3 saves a one-element list.
		for (Long folderId : folderPasswords.keySet()) {
			long id = folderId;
			list.add(new RegistAuthDataParcelable(id, folderPasswords.get(id)));
		}
		outState.putParcelableArrayList("PARAM_AUTH_TABLE", list);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding the tab ends multi-select, which through onDestroyActionMode returns the list to
		// single choice.
		if (hidden) {
			if (getActionMode() != null) {
				getActionMode().finish();
			}
		}
	}

	@Override
	public int getTabType() {
		return 1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code leads to one handler: 1 applyFolderPassword, 2 pasteRegistItems, 3
		// pasteHistoryItems, 4 clearFolderPassword, 6 saveRegistData and 7 loadEditedItem, while 9
		// and 10 carry a picked file for import or export. Codes without a case go to the
		// superclass. Each handler runs only on RESULT_OK.
		switch(requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				applyFolderPassword(data);
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				pasteRegistItems(data);
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				pasteHistoryItems(data);
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				clearFolderPassword(data);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		case 6:
			if (resultCode == Activity.RESULT_OK) {
				saveRegistData(data);
			}
			break;
		case 7:
			if (resultCode == Activity.RESULT_OK) {
				loadEditedItem(data);
			}
			break;
		case 9:
			if (resultCode == Activity.RESULT_OK) {
				// The data string of the returned intent is parsed as a URI and only its path part
				// is used as the file path.
				importDataFromFile(Uri.parse(data.getDataString()).getPath());
			}
			break;
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				exportDataToFile(Uri.parse(data.getDataString()).getPath());
			}
			break;
		}
	}
	/**
	 * Request 4 is the item context menu: the chosen label is mapped back to an action through
	 * ItemActions.findAction. Request 5 reserves every value entry of the folder whose id is in
	 * the params.
	 */
	@Override
	public void onChoiceResult(Dialog sourceDialog, int requestCode,
			Bundle params, int index) {
		if (requestCode == 4) {
			Parcelable itemParcelable = params.getParcelable("data");
			if (!(itemParcelable instanceof RegistrationItemParcelable)) {
				return;
			}
			PasswordEntry item = ((RegistrationItemParcelable)itemParcelable).toEntry();
			// The options are rebuilt from the same item with the same rules used to show the
			// menu, so index picks the same label as long as the preferences and item are
			// unchanged.
			CharSequence[] options = buildContextMenuItems(item);

			switch(ItemActions.findAction(getContext(), options[index])) {
			case VIEW:
				viewItem(item);
				break;
			case RESERVE:
				// Type 0 entries reserve their own value; for type 1, a folder, every value entry
				// directly inside it is reserved.
				if (item.getType() == 0) {
					reserveValue(item.getValue());
				} else if (item.getType() == 1) {
					reserveFolderEntries(item.getId());
				}
				break;
			case UP:
				moveItemUp(item);
				break;
			case DOWN:
				moveItemDown(item);
				break;
			case SET_PASSWORD:
				// The old salt password is empty, since buildContextMenuItems offers SET_PASSWORD
				// only for folders that have no password.
				showSetPasswordDialog(item, "");
				break;
			case REMOVE_PASSWORD:
				removeItemPassword(item);
				break;
			case EDIT:
				editItem(item);
				break;
			case DELETE:
				confirmDelete(item);
				break;
			case MOVE:
				moveItems(item);
				break;
			case SHARE:
				ItemActions.share(getContext(), item.getValue());
				break;
			case COPY:
				copyValueSilently(item.getValue());
				break;
			case COPY_CLOSE:
				copyValueAndFinish(item.getValue());
				break;
			case COPY_TAG:
				copyToClipboard(item.getTag());
				break;
			}
		} else if (requestCode == 5) {
			long folderId = params.getLong("id");

			reserveFolderEntries(folderId);
		}

	}

	/**
	 * When key_delete_confirm is on (the default), confirm dialog 6 asks first, and onDialogResult
	 * calls deleteItem on yes. When it is off, the item is deleted at once.
	 */
	private void confirmDelete(PasswordEntry item) {
		SharedPrefs prefs = getPreferences();
		if (prefs.getBoolean("key_delete_confirm", true)) {
			Bundle args = new Bundle();
			args.putParcelable("data", new RegistrationItemParcelable(item));
			ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this, 6);
			builder.setTitleResource(StringIds.title_confirm);
			builder.setMessageResource(StringIds.msg_delete_confirm);
			builder.setParams(args);
			builder.setPositiveButtonResource(android.R.string.yes);
			builder.setNegativeButtonResource(android.R.string.cancel);
			builder.build().show(getFragmentManager(), "delete_confirm");
		} else {
			deleteItem(item);
		}
	}

	private void moveItemUp(PasswordEntry item) {
		// The store changes first, then loader 1 reloads so the new order shows.
		RegistrationRepository store = new RegistrationRepository(getContext());
		// 0 moves the item up, 1 moves it down
		store.moveItem(item, 0);
		getLoaderManager().
		initLoader(1, null, this);
	}

	private void moveItemDown(PasswordEntry item) {
		RegistrationRepository store = new RegistrationRepository(getContext());
		store.moveItem(item, 1);
		getLoaderManager().
		initLoader(1, null, this);
	}

	private void viewItem(PasswordEntry item) {
		// Only type 0 entries open the viewer; for any other type this does nothing.
		if (item.getType() == 0) {
			Intent intent = new Intent(getContext(), ViewRegistActivity.class);
			intent.putExtra("INTENT_REGIST_ITEM", (ClipEntry)item);
			startForResult(intent, 8);
		}
	}

	private void removeItemPassword(PasswordEntry item) {
		// If the folder is already unlocked, its stored salted password is used to clear the
		// password directly. Otherwise PasswordActivity starts with the hash, salt and folder id,
		// and request 4 returns to clearFolderPassword.
		if (folderPasswords.containsKey(item.getId())) {
			RegistrationRepository store = new RegistrationRepository(getContext());
			String oldSaltPassword = folderPasswords.get(item.getId());
			store.changePassword(item.getId(), oldSaltPassword, "");
			folderPasswords.remove(item.getId());
			getLoaderManager().
			initLoader(1, null, this);
		} else {
			Intent intent = new Intent(getContext(), PasswordActivity.class);
			intent.putExtra("INTENT_HASHED_PASSWORD", item.getPassword());
			intent.putExtra("INTENT_SALT", item.getSalt());
			intent.putExtra("INTENT_RETURN_FOLDER_ID", item.getId());
			startForResult(intent, 4);
		}
	}

	private void editItem(PasswordEntry item) {
		Intent intent = new Intent(getContext(), EditRegistDialog.class);
		intent.putExtra("INTENT_IREGISTRATION_ITEM", new RegistrationItemParcelable(item));
		SharedPrefs prefs = getPreferences();
		// The quotation preference, "> " by default, is handed to the edit screen along with the
		// item.
		intent.putExtra("INTENT_QUOTATION_MARKS", 
				prefs.getString("key_quotation", "> "));
		startForResult(intent, 7);
	}

	private void moveItems(PasswordEntry... items) {
		List<ValueHolder> entries = getMoveTargets(items);
		// The move dialog opens only when at least one target folder remains; otherwise a toast is
		// shown.
		if (entries.size() > 0) {
			showMoveDialog(items);
		} else {
			ToastUtil.showToast(getContext(), StringIds.msg_no_move_folder, 
					Toast.LENGTH_LONG);
		}
	}

	/**
	 * Starts from the unlocked folder paths and drops every folder that is invalid for any given
	 * item. For a value entry that is its current parent; for a folder it is its parent, itself
	 * and any of its subfolders. For example, moving folder 5 with parent 2 and subfolder 7
	 * removes 2, 5 and 7.
	 */
	private List<ValueHolder> getMoveTargets(PasswordEntry... items) {
		RegistrationRepository store = new RegistrationRepository(getContext());
		List<PasswordRecord> folders = store.getUnlockedFolderPaths(folderPasswords);

		// 指定データを除去
		Iterator<PasswordRecord> folderIt = folders.iterator();
		for (; folderIt.hasNext(); ) {
			PasswordRecord folder = folderIt.next();
			boolean isRemove = false;
			for (PasswordEntry targetItem : items) {
				if (targetItem.getType() == 0) {
					if (folder.getId() == targetItem.getParent()) {
						isRemove = true;
						break;
					}
				} else if (targetItem.getType() == 1) {
					Map<Long, String> pathNames = store.getSubfolderPaths(targetItem.getId());
					if (folder.getId() == targetItem.getParent() || 
							folder.getId() == targetItem.getId() || 
							pathNames.get(folder.getId()) != null) {
						isRemove = true;
						break;
					}
				}
			}
			// Folders that none of the items excluded stay in the list.
			if (!isRemove) continue;
			folderIt.remove();
		}

		List<ValueHolder> entries = new ArrayList<ValueHolder>();
		for (int iLoop = 0; iLoop < folders.size(); iLoop++) {
			// Each remaining folder is wrapped in a ListValueEntry for the spinner adapter.
			ListValueEntry entry = new ListValueEntry();
			entry.setValue(folders.get(iLoop));
			entries.add(entry);
		}

		return entries;
	}

	private void showMoveDialog(PasswordEntry... items) {

		ArrayList<RegistrationItemParcelable> list = new ArrayList<RegistrationItemParcelable>();
		for (int iLoop = 0; iLoop < items.length; iLoop++) {
			list.add(new RegistrationItemParcelable(items[iLoop]));
		}

		Bundle args = new Bundle();
		args.putParcelableArrayList("datas", list);
		CustomDialogBuilder builder = 
				new CustomDialogBuilder(this, 10);
		builder.setParams(args);
		builder.build().show(getFragmentManager(), "move_regist");
	}

	private void deleteItem(PasswordEntry item) {
		// A deleted folder's salted password is dropped from the map before the delete loader
		// runs.
		if (item.getType() == 1 && folderPasswords.containsKey(item.getId())) {
			folderPasswords.remove(item.getId());
		}
		Bundle args = new Bundle();
		args.putParcelable("data", new RegistrationItemParcelable(item));
		// Loader id 3 with only "data" set; onCreateLoader falls back to a one-item delete.
		getLoaderManager().
		initLoader(3, args, this);
	}

	/**
	 * When hiding is requested, the copy goes through ItemActions.copyHidden with the service
	 * class of an Application that implements ClipboardHost; otherwise no copy is made.
	 */
	public void copyToClipboardSilently(String value, boolean mustHide) {
		if (!mustHide) {
			copyToClipboard(value);
		} else {
			Application application = getActivity().getApplication();
			if (application instanceof ClipboardHost) {
				ItemActions.copyHidden(getContext(), ((ClipboardHost)application).getServiceClass(), value);
			}
		}
	}

	private void copyValueSilently(String value) {
		SharedPrefs prefs = getPreferences();
		boolean mustHide = prefs.getBoolean("key_hidden_copy", false);
		// A copy is hidden only when the preference is on and the current folder is in
		// folderPasswords. For example, with the preference on at folder 0 and folder 0 never
		// unlocked, mustHide is false.
		mustHide = mustHide && folderPasswords.containsKey(currentFolderId);
		copyToClipboardSilently(value, mustHide);
	}

	/**
	 * Hidden copies finish the activity here; plain copies go through copyAndClose.
	 */
	public void copyToClipboardAndFinish(String value, boolean mustHide) {
		if (mustHide) {
			Application application = getActivity().getApplication();
			if (application instanceof ClipboardHost) {
				ItemActions.copyHidden(getContext(), ((ClipboardHost)application).getServiceClass(), value);

			}
			getActivity().finish();
		} else {
			copyAndClose(value);
		}
	}

	/**
	 * Plain copies use the base copyText. For hidden copies the activity is cast to
	 * StatusListener: when isMushMode reports true the value goes to replaceText; otherwise it is
	 * copied hidden and, with key_copyandclose set, the activity finishes.
	 */
	public void copyWithListener(String value, boolean mustHide) {
		if (!mustHide) {
			super.copyText(value);
		} else {
			StatusListener listener = (StatusListener)getActivity();
			if (listener == null || !listener.isMushMode()) {
				Application application = getActivity().getApplication();
				if (application instanceof ClipboardHost) {
					ItemActions.copyHidden(getContext(), ((ClipboardHost)application).getServiceClass(), value);
					SharedPrefs prefs = getPreferences();
					if (prefs.getBoolean("key_copyandclose", false)) {
						getActivity().finish();

					}
				}
			} else {
				listener.replaceText(value);
			}
		}
	}

	/**
	 * Applies the same hidden-copy rule as copyValueSilently, then delegates to copyWithListener.
	 */
	void copyValue(String value) {
		SharedPrefs prefs = getPreferences();
		boolean mustHide = prefs.getBoolean("key_hidden_copy", false);
		mustHide = mustHide && folderPasswords.containsKey(currentFolderId);
		copyWithListener(value, mustHide);
	}

	private void copyValueAndFinish(String value) {
		SharedPrefs prefs = getPreferences();
		boolean mustHide = prefs.getBoolean("key_hidden_copy", false);
		mustHide = mustHide && folderPasswords.containsKey(currentFolderId);
		copyToClipboardAndFinish(value, mustHide);
	}

	/**
	 * Walks the function items configured under key_func_regist in their configured order and
	 * skips unselected ones. Per-action checks follow, where continue drops the option and break
	 * keeps it; actions with no case are always kept. The kept titles form the menu.
	 */
	CharSequence[] buildContextMenuItems(PasswordEntry item) {
		ArrayList<FuncMenuItem> funcMenuItems = 
				ItemActions.getFuncItems(getContext(), "key_func_regist");

		ArrayList<String> options = new ArrayList<String>();
		for (int iLoop = 0; iLoop < funcMenuItems.size(); iLoop++) {
			if (!funcMenuItems.get(iLoop).isSelected()) continue;
			switch(funcMenuItems.get(iLoop).getId()) {
			case REMOVE_PASSWORD:
				// REMOVE_PASSWORD appears only for folders whose password is non-empty;
				// SET_PASSWORD, below, only for folders whose password is null or empty.
				if (item.getType() == 1) {
					if (item.getPassword() == null || "".equals(item.getPassword())) {
						continue;
					}
				} else {
					continue;
				}
				break;
			case SET_PASSWORD:
				if (item.getType() == 1) {
					if (item.getPassword() != null && !"".equals(item.getPassword())) {
						continue;
					}
				} else {
					continue;
				}
				break;
			case VIEW:
				if (item.getType() == 0) {
					break;
				}
				continue;
			case UP:
				// UP needs disp other than 1 and the default order code 1. For example, an item
				// with disp 3 under tag sorting (order 2) gets no UP.
				if (item.getDisp() != 1) {
					SharedPrefs prefs = getPreferences();
					int order = prefs.getInt("key_regist_order", 1);
					if (order != 1) continue;
				} else {
					continue;
				}
				break;
			case DOWN:
				// DOWN compares disp with the largest disp among siblings of the same kind under
				// the same parent. Equal means the item is already last, so DOWN is dropped; it
				// also needs the default order.
				int lastIndex = item.getDisp();
				RegistrationRepository store = new RegistrationRepository(getContext());
				if (item.getType() == 0) {
					lastIndex = store.maxRegistrationDisp(item.getParent());
				} else if (item.getType() == 1) {
					lastIndex = store.maxFolderDisp(item.getParent());
				}
				if (lastIndex != item.getDisp()) {
					SharedPrefs prefs = getPreferences();
					int order = prefs.getInt("key_regist_order", 1);
					if (order != 1) continue;
				} else {
					continue;
				}
				break;
			case SHARE:
				if (item.getType() == 0) {
					break;
				}
				continue;
			case RESERVE:
				// Since && binds tighter than ||, any value entry qualifies on its own. A folder
				// qualifies only when isProVersion holds and its password is empty or it is
				// already unlocked.
				if (item.getType() == 0 || item.getType() == 1 && isProVersion() && 
						(item.getPassword() == null || "".equals(item.getPassword()) || 
						folderPasswords.containsKey(item.getId()))) {
					break;
				}
				continue;
			}
			options.add(funcMenuItems.get(iLoop).getTitle());
		}

		return ItemActions.toArray(options);
	}

	private void reserveValue(String value) {
		SharedPrefs prefs = getPreferences();
		boolean mustHide = prefs.getBoolean("key_hidden_copy", false);
		mustHide = mustHide && folderPasswords.containsKey(currentFolderId);
		// Hidden reserves go through addReserve with the hide flag set; plain ones go through
		// reserve.
		if (mustHide) {
			ItemActions.addReserve(getContext(), value, true, isProVersion());
		} else {
			ItemActions.reserve(getContext(), value, isProVersion());
		}
	}

	/**
	 * Opens the folder returned by the password screen and records its salted password, so the
	 * reload can list its contents.
	 */
	public void applyFolderPassword(Intent data) {
		currentFolderId = data.getLongExtra("INTENT_RETURN_FOLDER_ID", 0);
		String saltedPassword = data.getStringExtra("INTENT_SALTED_PASSWORD");
		folderPasswords.put(currentFolderId, saltedPassword);
		getLoaderManager().
		initLoader(1, null, this);
	}

	/**
	 * The new entry is stored in the current folder with that folder's salted password, or with an
	 * empty string when the folder is not in folderPasswords.
	 */
	public void saveRegistData(Intent data) {
		RegistDataforCreateParcelable dataParcelable = 
				data.getParcelableExtra(
						"INTENT_REGIST_DATA");
		RegistrationRepository store = new RegistrationRepository(getContext());
		String saltedPassword = "";
		if (folderPasswords.containsKey(currentFolderId)) {
			saltedPassword = folderPasswords.get(currentFolderId);
		}
		store.addRegistration(
				currentFolderId, saltedPassword, dataParcelable.getValue(), dataParcelable.getTag());
		getLoaderManager().
		initLoader(1, null, this);
	}

	/**
	 * Request 6 confirms a single delete, 1 confirms an import and 7 confirms a multi-select
	 * delete. Other buttons or requests do nothing.
	 */
	@Override
	public void onDialogResult(Dialog sourceDialog, int requestCode, Bundle params,
			int buttonId) {
		if (requestCode == 6) {
			if (buttonId == DialogInterface.BUTTON_POSITIVE) {
				Parcelable itemParcelable = params.getParcelable("data");
				if (itemParcelable instanceof RegistrationItemParcelable) {
					deleteItem(((RegistrationItemParcelable)itemParcelable).toEntry());
				}
			}
		} else if (requestCode == 1) {
			if (buttonId == DialogInterface.BUTTON_POSITIVE) {
				String filePath = params.getString("file_path");
				Bundle args = new Bundle();
				args.putString("filepath", filePath);
				// The import loader only starts from this confirmation, with the path
				// importDataFromFile put in the params.
				if (loaderCallback == null) {
					loaderCallback = new ImportExportLoaderCallbacks(this);
				}
				getLoaderManager().
				initLoader(4, args, loaderCallback);
			}
		} else if (requestCode == 7) {
			if (buttonId == DialogInterface.BUTTON_POSITIVE) {
				Bundle args = new Bundle();
				// Checked rows are read when the user confirms, not when the dialog was shown.
				ArrayList<PasswordEntry> entries = getCheckedEntries();
				PasswordEntry[] items = entries.toArray(new PasswordEntry[0]);
				ArrayList<RegistrationItemParcelable> list = new ArrayList<RegistrationItemParcelable>();
				for (int iLoop = 0; iLoop < items.length; iLoop++) {
					list.add(new RegistrationItemParcelable(items[iLoop]));
				}
				args.putParcelableArrayList("datas", list);
	
				getLoaderManager().
				initLoader(3, args, this);
				// After a confirmed delete the action mode, if still active, is finished below. A
				// negative answer also finishes it, and any other button leaves it running.
				if (getActionMode() == null) return;
			} else if (buttonId != DialogInterface.BUTTON_NEGATIVE || getActionMode() == null) {
				return;
			}

			getActionMode().finish();
		}
	}

	@Override
	public void onInput(Dialog sourceDialog, int requestCode, Bundle params,
			int buttonId, String input) {
		if (requestCode == 2) {
			if (buttonId == DialogInterface.BUTTON_POSITIVE) {
				importDataFromFile(input);
			} else if (buttonId == DialogInterface.BUTTON_NEUTRAL) {
				importDataFromFile(getActivity().getExternalFilesDir(null) + File.separator + "aNdClip.bin");
			}
		} else if (requestCode == 3) {
			if (buttonId == DialogInterface.BUTTON_POSITIVE) {
				exportDataToFile(input);
			} else if (buttonId == DialogInterface.BUTTON_NEUTRAL) {
				exportDataToFile(getActivity().getExternalFilesDir(null) + File.separator + "aNdClip.bin");
			}
		}
	}

	public void importDataFromFile(String filePath) {
		// Import checks that the file exists, stores the path and asks for confirmation first.
		// Export, below, skips both checks and starts loader 5 at once.
		if (!AppUtil.fileExists(filePath)) {
			ToastUtil.showToast(getContext(), StringIds.msg_import_file_not_found, Toast.LENGTH_LONG);
			return;
		}
		SharedPrefs prefs = getPreferences();
		prefs.putString("key_imexport_file", filePath);
		Bundle args = new Bundle();
		args.putString("file_path", filePath);
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this, 1);
		builder.setTitleResource(StringIds.title_confirm);
		builder.setMessageResource(StringIds.msg_import_confirm);
		builder.setParams(args);
		builder.setPositiveButtonResource(android.R.string.yes);
		builder.setNegativeButtonResource(android.R.string.cancel);
		builder.build().show(getFragmentManager(), "import_confirm");
	}

	public void exportDataToFile(String filePath) {
		SharedPrefs prefs = getPreferences();
		prefs.putString("key_imexport_file", filePath);
		Bundle args = new Bundle();
		args.putString("filepath", filePath);
		if (loaderCallback == null) {
			loaderCallback = new ImportExportLoaderCallbacks(this);
		}
		getLoaderManager().
		initLoader(5, args, loaderCallback);			
	}

	private void setActionMode(ActionMode mode) {
		actionMode = mode;
	}

	final ActionMode getActionMode() {
		return actionMode;
	}

	private ArrayList<PasswordEntry> getCheckedEntries() {
		// A SparseBooleanArray can keep positions that were unchecked with the value false, so
		// each key's value is tested. Type 2 rows are skipped. For example, {0:false, 3:true}
		// yields only the row at 3.
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		ArrayList<PasswordEntry> list = new ArrayList<PasswordEntry>();
		for (int iLoop = 0; iLoop < checked.size(); iLoop++) {
			int pos = checked.keyAt(iLoop);
			if (checked.get(pos)) {
				PasswordEntry entry = (PasswordEntry)getListView().getItemAtPosition(pos);
				if (entry.getType() == 2) continue;
				list.add(entry);
			}
		}
		return list;
	}

	public boolean moveToParentFolder() {
		// Away from folder 0, the id of the entry in the first list row becomes the current folder
		// and the list reloads, returning true. At folder 0 nothing changes and the result is
		// false.
		if (currentFolderId != 0) {
			currentFolderId = ((PasswordEntry)getListView().getItemAtPosition(0)).getId();
			getLoaderManager().
			initLoader(1, null, this);
			return true;
		}
		return false;
	}

	/**
	 * Lists the folder with its salted password when it is unlocked, which also turns on hiding,
	 * or with an empty string otherwise. Only type 0 entries directly inside are reserved, and a
	 * listing failure is shown as a toast with the exception message.
	 */
	private void reserveFolderEntries(long folderId) {
		RegistrationRepository store = new RegistrationRepository(getContext());
		String saltedPassword = "";
		boolean hide = false;
		if (folderPasswords.containsKey(folderId)) {
			saltedPassword = folderPasswords.get(folderId);
			hide = true;
		}
		try {
			List<PasswordEntry> entries = store.listRegistrations(folderId, saltedPassword);
			for (int iLoop = 0; iLoop < entries.size(); iLoop++) {
				PasswordEntry entry = entries.get(iLoop);
				if (entry.getType() == 0) {
					ItemActions.addReserve(getContext(), entry.getValue(), hide, isProVersion());
				}
			}
		} catch(Exception ex) {
			ToastUtil.showToast(getContext(), ex.getMessage(), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Callbacks for the Boolean-result loaders 4 (import) and 5 (export), holding the fragment
	 * weakly. Creating a loader shows progress; finishing shows a result toast, hides progress and
	 * destroys the loader.
	 */
	private static class ImportExportLoaderCallbacks 
	implements LoaderManager.LoaderCallbacks<Boolean> {

		private WeakReference<RegistrationFragment> fragmentRef;

		public ImportExportLoaderCallbacks(RegistrationFragment fragment) {
			fragmentRef = new WeakReference<RegistrationFragment>(fragment);
		}

		@Override
		public Loader<Boolean> onCreateLoader(int loaderId, Bundle args) {
			fragmentRef.get().showProgress();
			Loader<Boolean> loader = null;
			String filePath = args.getString("filepath");
			// The file path comes under "filepath"; any id other than 4 or 5 returns a null
			// loader.
			if (loaderId == 4) {
				loader = new ImportFileLoader(
						fragmentRef.get().getContext(), 
						filePath);
			} else if (loaderId == 5) {
				loader = new ExportFileLoader(
						fragmentRef.get().getContext(), 
						filePath);
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
			if (loader.getId() == 4) {
				if (data) {
					ToastUtil.showToast(fragmentRef.get().getContext(), StringIds.msg_import_success, Toast.LENGTH_LONG);
					// After a successful import the view returns to folder 0 and all unlock state
					// is dropped before reloading.
					fragmentRef.get().currentFolderId = 0;
					fragmentRef.get().folderPasswords.clear();
					fragmentRef.get().getLoaderManager().
					initLoader(1, null, fragmentRef.get());
				} else {
					ToastUtil.showToast(fragmentRef.get().getContext(), StringIds.msg_import_failed, Toast.LENGTH_LONG);
				}
			} else if (loader.getId() == 5) {
				if (data) {
					ToastUtil.showToast(fragmentRef.get().getContext(), StringIds.msg_export_success, Toast.LENGTH_LONG);
				} else {
					ToastUtil.showToast(fragmentRef.get().getContext(), StringIds.msg_export_failed, Toast.LENGTH_LONG);
				}
			}

			fragmentRef.get().hideProgress();

			// Destroyed so the next import or export with the same id builds a new loader.
			fragmentRef.get().getLoaderManager().
			destroyLoader(loader.getId());

		}

		@Override
		public void onLoaderReset(Loader<Boolean> loader) {
		}

	}

	/**
	 * Handles the reply to saveHistoryToFolder's password request. The items and tag come back
	 * inside INTENT_USER_PARAMS, the unlocked folder becomes current and its password is stored,
	 * and each item is added before tab 1 is shown when the activity is an ActionListener.
	 */
	public void pasteHistoryItems(Intent data) {
		Bundle params = data.getBundleExtra("INTENT_USER_PARAMS");
		ArrayList<Parcelable> list = NotificationHelper.getParcelableList(
				params, "datas");
		HistoryData[] items = new HistoryData[list.size()];
		for (int iLoop = 0; iLoop < list.size(); iLoop++) {
			items[iLoop] = ((HistoryDataParcelable)list.get(iLoop)).toHistoryData();
		}
		currentFolderId = data.getLongExtra("INTENT_RETURN_FOLDER_ID", 0);
		String saltedPassword = data.getStringExtra("INTENT_SALTED_PASSWORD");
		folderPasswords.put(currentFolderId, saltedPassword);

		RegistrationRepository store = new RegistrationRepository(getContext());
		for (int iLoop = 0; iLoop < items.length; iLoop++) {
			store.addRegistration(currentFolderId, saltedPassword, 
					items[iLoop].getContentText(), params.getString("tag"));
		}

		if (getActivity() instanceof ActionListener) {
			ActionListener listener = (ActionListener)getActivity();
			if (listener != null) {
				listener.showTab(1);
			}
		}
		getLoaderManager().
		initLoader(1, null, this);
	}

	/**
	 * Adds directly when the folder has no password, or with the stored salted password when it is
	 * unlocked, then opens it and returns true. A locked folder instead starts PasswordActivity
	 * with the items bundled and returns false, and pasteHistoryItems finishes the work.
	 */
	public boolean saveHistoryToFolder(String tag, PasswordRecord folder, HistoryData[] items) {
		long folderId = folder.getId();
		if (AppUtil.isBlank(folder.getPassword())) {
			RegistrationRepository store = new RegistrationRepository(getContext());
			for (int iLoop = 0; iLoop < items.length; iLoop++) {
				store.addRegistration(
						folderId, "", 
						items[iLoop].getContentText(), tag);
			}
		} else if (folderPasswords.containsKey(folderId)) {
			RegistrationRepository store = new RegistrationRepository(getContext());
			for (int iLoop = 0; iLoop < items.length; iLoop++) {
				store.addRegistration(
						folderId, folderPasswords.get(folderId), 
						items[iLoop].getContentText(), tag);
			}
		} else {
			Intent intent = new Intent(getContext(), PasswordActivity.class);
			intent.putExtra("INTENT_HASHED_PASSWORD", folder.getPassword());
			intent.putExtra("INTENT_SALT", folder.getSalt());
			intent.putExtra("INTENT_RETURN_FOLDER_ID", folderId);
			Bundle params = new Bundle();
			params.putString("tag", tag);
			ArrayList<HistoryDataParcelable> list = new ArrayList<HistoryDataParcelable>();
			for (int iLoop = 0; iLoop < items.length; iLoop++) {
				list.add(new HistoryDataParcelable(items[iLoop]));
			}
			params.putParcelableArrayList("datas", list);
			intent.putExtra("INTENT_USER_PARAMS", params);
			startForResult(intent, 3);
			return false;
		}

		currentFolderId = folderId;
		getLoaderManager().
		initLoader(1, null, this);
		return true;
	}

	/**
	 * The salted password is stored, used to change the password to empty and then removed, so the
	 * folder is absent from the map afterwards.
	 */
	public void clearFolderPassword(Intent data) {
		long folderId = data.getLongExtra("INTENT_RETURN_FOLDER_ID", 0);
		String saltedPassword = data.getStringExtra("INTENT_SALTED_PASSWORD");
		folderPasswords.put(folderId, saltedPassword);

		RegistrationRepository store = new RegistrationRepository(getContext());
		store.changePassword(folderId, saltedPassword, "");
		folderPasswords.remove(folderId);
		getLoaderManager().
		initLoader(1, null, this);
	}

	/**
	 * Moves the parceled items into the folder returned by the password screen: value entries
	 * through moveRegistration with the target's salted password, folders through moveFolder.
	 */
	public void pasteRegistItems(Intent data) {
		Bundle params = data.getBundleExtra("INTENT_USER_PARAMS");
		ArrayList<Parcelable> list = NotificationHelper.getParcelableList(
				params, "datas");
		PasswordEntry[] items = new PasswordEntry[list.size()];
		for (int iLoop = 0; iLoop < list.size(); iLoop++) {
			items[iLoop] = ((RegistrationItemParcelable)list.get(iLoop)).toEntry();
		}
		currentFolderId = data.getLongExtra("INTENT_RETURN_FOLDER_ID", 0);
		String saltedPassword = data.getStringExtra("INTENT_SALTED_PASSWORD");
		folderPasswords.put(currentFolderId, saltedPassword);

		RegistrationRepository store = new RegistrationRepository(getContext());
		for (int iLoop = 0; iLoop < items.length; iLoop++) {
			PasswordEntry item = items[iLoop];
			if (item.getType() == 0) {
				store.moveRegistration((ClipEntry)item, currentFolderId, saltedPassword);
			} else if (item.getType() == 1) {
				store.moveFolder((PasswordRecord)item, currentFolderId);
			}
		}

		getLoaderManager().
		initLoader(1, null, this);
	}

	/**
	 * The edited item goes to loader 2 unchanged under "data".
	 */
	public void loadEditedItem(Intent data) {
		RegistrationItemParcelable itemParcelable = 
				data.getParcelableExtra(
						"INTENT_IREGISTRATION_ITEM");
		Bundle args = new Bundle();
		args.putParcelable("data", itemParcelable);
		getLoaderManager().
		initLoader(2, args, this);
	}

	/**
	 * Drives multi-select actions on the checked rows: select all, delete, move, reserve and
	 * combine. The fragment is reached through a weak reference.
	 */
	private static class MultiSelectCallback 
	implements AbsListView.MultiChoiceModeListener {
		private WeakReference<RegistrationFragment> fragmentRef;

		public MultiSelectCallback(RegistrationFragment fragment) {
			fragmentRef = new WeakReference<RegistrationFragment>(fragment);
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Context context = fragmentRef.get().getContext();
			int checkedCount = fragmentRef.get().getListView().getCheckedItemCount();
			if (item.getItemId() == Id.menu_regist_multi_select_all) {
				int count = fragmentRef.get().getListView().getCount();
				boolean select = true;
				// Select all toggles. If not every row is checked, all get checked and the
				// subtitle shows the count; if all are checked, all are cleared. For example, 3 of
				// 5 checked leads to all 5 checked.
				if (checkedCount != count) {
					mode.setSubtitle(String.format(
							context.getResources().getQuantityString(
									Plurals.title_action_multiselect, count), count));
				} else {
					mode.setSubtitle(null);
					select = false;
				}
				for (int iLoop = 0; iLoop < count; iLoop++) {
					fragmentRef.get().getListView().setItemChecked(iLoop, select);
				}
				return true;
			} else {
				// With nothing checked, a toast names the attempted action and the mode stays
				// open.
				if (checkedCount == 0) {
					String itemName = "";
					if (item.getItemId() == Id.menu_regist_multi_delete) {
						itemName = context.getString(StringIds.func_delete);
					} else if (item.getItemId() == Id.menu_regist_multi_move) {
						itemName = context.getString(StringIds.func_move);
					} else if (item.getItemId() == Id.menu_regist_multi_copy_reserve) {
						itemName = context.getString(StringIds.func_reserve);
					} else if (item.getItemId() == Id.menu_regist_multi_combine) {
						itemName = context.getString(StringIds.func_combine);
					}

					ToastUtil.showToast(context, String.format(
							context.getString(StringIds.msg_err_no_choice), itemName), 
							Toast.LENGTH_LONG);
					return true;
				} else {
					if (item.getItemId() == Id.menu_regist_multi_delete) {
						SharedPrefs prefs = fragmentRef.get().getPreferences();
						// With confirmation on, the mode stays open until onDialogResult handles
						// request 7. Without it, the delete loader starts and the mode finishes
						// below.
						if (prefs.getBoolean("key_delete_confirm", true)) {
							ConfirmDialogBuilder builder = new ConfirmDialogBuilder(
									fragmentRef.get(), 7);
							builder.setTitleResource(StringIds.title_confirm);
							builder.setMessageResource(StringIds.msg_delete_confirm);
							builder.setPositiveButtonResource(android.R.string.yes);
							builder.setNegativeButtonResource(android.R.string.cancel);
							builder.build().show(
									fragmentRef.get().getFragmentManager(), "multi_delete_confirm");
							return true;
						} else {
							Bundle args = new Bundle();
							ArrayList<PasswordEntry> entries = fragmentRef.get().getCheckedEntries();
							PasswordEntry[] items = entries.toArray(new PasswordEntry[0]);
							ArrayList<RegistrationItemParcelable> list = new ArrayList<RegistrationItemParcelable>();
							for (int iLoop = 0; iLoop < items.length; iLoop++) {
								list.add(new RegistrationItemParcelable(items[iLoop]));
							}
							args.putParcelableArrayList("datas", list);
							fragmentRef.get().getLoaderManager().
							initLoader(3, args, fragmentRef.get());
						}
					} else if (item.getItemId() == Id.menu_regist_multi_move) {
						// Move returns without finishing the mode.
						fragmentRef.get().moveItems(fragmentRef.get().getCheckedEntries().toArray(new PasswordEntry[0]));
						return true;
					} else if (item.getItemId() == Id.menu_regist_multi_copy_reserve) {
						ArrayList<PasswordEntry> list = fragmentRef.get().getCheckedEntries();
						String[] values = new String[list.size()]; 
						for (int iLoop = 0; iLoop < list.size(); iLoop++) {
							values[iLoop] = list.get(iLoop).getValue();
						}	
						SharedPrefs prefs = fragmentRef.get().getPreferences();
						boolean mustHide = prefs.getBoolean("key_hidden_copy", false);
						// Uses the same hidden-copy rule as the single-item paths, based on the
						// current folder.
						mustHide = mustHide && fragmentRef.get().folderPasswords.containsKey(fragmentRef.get().currentFolderId);
						if (mustHide) {
							for (String value : values)
								ItemActions.addReserve(context, value, true, fragmentRef.get().isProVersion());
						} else {
							ItemActions.reserve(context, values, fragmentRef.get().isProVersion());
						}
					} else if (item.getItemId() == Id.menu_regist_multi_combine){
						ArrayList<PasswordEntry> list = fragmentRef.get().getCheckedEntries();
						String[] values = new String[list.size()];
						for (int iLoop = 0; iLoop < list.size(); iLoop++) {
							values[iLoop] = list.get(iLoop).getValue();
						}
						SharedPrefs prefs = fragmentRef.get().getPreferences();	
						// The checked values are joined with key_combine_separator, a newline by
						// default, and copied as one string.
						String value = ItemActions.join(values, prefs.getString(
								"key_combine_separator", "\n"));
						ItemActions.copyToClipboard(fragmentRef.get().getContext(), value);
					} else {
						return true;
					}
				}
			}

			// Delete without confirmation, reserve and combine reach here and end the mode.
			mode.finish();

			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			Context context = fragmentRef.get().getContext();
			MenuInflater inflater = ((Activity)context).getMenuInflater();
			inflater.inflate(MenuIds.multiselect_regist, menu);
			mode.setTitle(StringIds.menu_multi_select);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			((RegistrationDataAdapter)(fragmentRef.get().getListView().getAdapter())).
			setCheckVisibility(View.GONE);
			// Restores single choice, clears the checks and redraws, undoing what startMultiSelect
			// set up, then forgets the mode.
			fragmentRef.get().getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			fragmentRef.get().getListView().clearChoices();
			fragmentRef.get().getListView().invalidateViews();
			fragmentRef.get().setActionMode(null);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

	}

	public void startMultiSelect() {
		((RegistrationDataAdapter)(getListView().getAdapter())).
		setCheckVisibility(View.VISIBLE);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getListView().clearChoices();
		getListView().invalidateViews();
		ActionMode mode = getListView().
				startActionMode(multiChoiceListener);
		setActionMode(mode);
		mode.setSubtitle(null);
	}

}
