/*
 * Shows a contact list filtered by a group chosen in a spinner and lets the user copy, share or
 * reserve entries. prepareView binds the list and spinner and starts the group loader with ID 1;
 * its callback fills the spinner, and the spinner's selection listener stores the group ID and
 * restarts the contact loader with ID 0, whose callback builds the list adapter. Both callbacks
 * hold the fragment weakly, read its package-visible fields and destroy their loader once the
 * result is shown. Long-press choices return through onChoiceResult with request code 1.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import app.resources.Id;
import app.resources.Layout;
import app.loader.ContactGroupLoader;
import app.loader.ContactListLoader;

import com.mivitra.android.andcliplib.common.ItemActions;
import com.mivitra.android.andcliplib.contacts.ContactsDataAdapter;
import com.mivitra.android.andcliplib.data.DefaultListEntry;
import com.mivitra.android.andcliplib.data.SortableItem;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseFragment implements ListDialogFragment.ListDialogListener {
	/**
	 * Package-visible so GroupSelectedListener can create it; onCreateLoader reads contactType and
	 * groupId when the loader is made, which is why callers use restartLoader after changing them.
	 */
	static class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<SortableItem>> {
		
		private WeakReference<ContactsFragment> fragmentRef;
		public ContactLoaderCallbacks(final ContactsFragment fragment) {
			this.fragmentRef = new WeakReference<ContactsFragment>(fragment);
		}
		
		@Override
		public void onLoadFinished(final Loader<List<SortableItem>> loader, final List<SortableItem> data) {
			ArrayList<SortableItem> list = new ArrayList<SortableItem>();
			ContactsDataAdapter adapter = new ContactsDataAdapter(fragmentRef.get().getContext(), Layout.item_contacts, list);
			adapter.setTextSize(fragmentRef.get().getFontSize());
			
			for (int i = 0; i < data.size(); i++) {
				adapter.add(data.get(i));
			}
			
			ListView listView = fragmentRef.get().getListView();
			listView.setAdapter(adapter);
			
			// notifyListLoading in onCreateLoader and notifyListLoaded here bracket each contact
			// load for the base fragment.
			fragmentRef.get().getLoaderManager().destroyLoader(loader.getId());
			fragmentRef.get().notifyListLoaded();
		}
		
		@Override
		public Loader<List<SortableItem>> onCreateLoader(final int id, final Bundle args) {
			fragmentRef.get().notifyListLoading();
			return new ContactListLoader(fragmentRef.get().getContext(), fragmentRef.get().contactType, fragmentRef.get().groupId);
		}
		
		@Override
		public void onLoaderReset(final Loader<List<SortableItem>> loader) {
			// 特に処理なし
		}

	}
	
	private static class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<DefaultListEntry>> {
		
		private WeakReference<ContactsFragment> fragmentRef;
		public GroupLoaderCallbacks(final ContactsFragment fragment) {
			this.fragmentRef = new WeakReference<ContactsFragment>(fragment);
		}

		@Override
		public void onLoadFinished(final Loader<List<DefaultListEntry>> loader, final List<DefaultListEntry> data) {
			ArrayAdapter<DefaultListEntry> adapter;
			int res;
			// The multiline flag picks the app's multiline spinner layouts; otherwise the platform
			// simple spinner layouts are used and each entry's text is set to its name.
			if (fragmentRef.get().useMultilineLayout) {
				adapter = new ArrayAdapter<DefaultListEntry>(fragmentRef.get().getContext(), Layout.multiline_spinner_item);
				res = Layout.multiline_spinner_dropdown_item;
			} else {
				adapter = new ArrayAdapter<DefaultListEntry>(fragmentRef.get().getContext(), android.R.layout.simple_spinner_item);
				res = android.R.layout.simple_spinner_dropdown_item;
			}
			adapter.setDropDownViewResource(res);

			for (int i = 0; i < data.size(); i++) {
				DefaultListEntry entry = data.get(i);
				// Hidden entries are skipped, so spinner positions count visible entries only and
				// the saved groupPosition refers to this filtered order.
				if (entry.isVisible()) {
					if (!fragmentRef.get().useMultilineLayout) {
						entry.setText(entry.getName());
					}
					adapter.add(entry);
				}
			}
			fragmentRef.get().groupSpinner.setAdapter(adapter);
			
			// 復元
			if (fragmentRef.get().groupPosition > 0 && adapter.getCount() > fragmentRef.get().groupPosition) {
				fragmentRef.get().groupSpinner.setSelection(fragmentRef.get().groupPosition);				
			}
			
			// Destroying the group loader lets the initLoader call in a later prepareView create a
			// new loader and reload the groups.
			fragmentRef.get().getLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public Loader<List<DefaultListEntry>> onCreateLoader(final int id, final Bundle args) {
			return new ContactGroupLoader(fragmentRef.get().getContext(), fragmentRef.get().getPreferences().getString("key_contacts_group", ""));
		}

		@Override
		public void onLoaderReset(final Loader<List<DefaultListEntry>> loader) {
			// 特に処理なし
		}

	}

	private boolean useMultilineLayout = false;
	
	// 状態管理項目
	private int contactType;
	long groupId;
	private int groupPosition;
	ListView listView;
	Spinner groupSpinner;
	ContactLoaderCallbacks contactsLoaderCallbacks;
	private GroupLoaderCallbacks groupLoaderCallbacks;
	

	/**
	 * Records the type before restarting loader 0 so the new ContactListLoader picks it up; the
	 * callbacks are created lazily because onDestroy clears them.
	 */
	private void loadContacts(final int type) {
		this.contactType = type;
		if (contactsLoaderCallbacks == null) {
			contactsLoaderCallbacks = new ContactLoaderCallbacks(this);
		}
		
		getLoaderManager().restartLoader(0, null, contactsLoaderCallbacks);
	}
	
	private ListView getListView() {
		return listView;
	}
	
	private void loadMailContacts() {
		loadContacts(0);
	}
	
	private void loadPhoneContacts() {
		loadContacts(1);
	}
	
	@Override
	public void onChoiceResult(Dialog dialog, int requestCode, Bundle params, int which) {
		switch (requestCode) {
		case 1: // 連絡先の長押しメニュー
			// Labels are rebuilt from the same preference key the long-press handler used, so
			// which indexes the list the dialog showed only while those settings are unchanged.
			String title = null;
			Serializable serializable = params.getSerializable("data");
			if (serializable instanceof SortableItem) {
				SortableItem item = (SortableItem)serializable;
				CharSequence[] items = this.getEnabledLabels("key_func_contacts");
				
				// COPY and COPY_TAG pick a text and fall through to copyToClipboard; every other
				// case handles itself or does nothing and returns.
				switch (ItemActions.findAction(getContext(), items[which])){
				case COPY:
					title = item.getDisplayTitle();
					break;
				case COPY_CLOSE: 
					this.copyAndClose(item.getDisplayTitle());
					return;
				case COPY_TAG:
					title = item.getText();
					break;
				case RESERVE:
					ItemActions.reserve(getContext(), item.getDisplayTitle(), isProVersion());
					return;
				case SHARE:
					ItemActions.share(getContext(), item.getDisplayTitle());
					return;
				default:
					return;
				}
				
				this.copyToClipboard(title);
			}
			break;
		}
	}

	/* (非 Javadoc)
	 * @see com.mivitra.android.andcliplib.fragments.BaseFragment#getTabType()
	 */
	@Override
	public int getTabType() {
		return 2;
	}

	/* (非 Javadoc)
	 * @see com.mivitra.android.andcliplib.fragments.BaseFragment#prepareView()
	 */
	@Override
	protected void prepareView() {
		super.prepareView();
		
		listView = (ListView)getView().findViewById(Id.lvwContacts);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new ContactClickListener(this));
		listView.setOnItemLongClickListener(new ContactLongClickListener(this));

		groupSpinner = (Spinner)getView().findViewById(Id.spnGroup);
		if (groupLoaderCallbacks == null) {
			groupLoaderCallbacks = new GroupLoaderCallbacks(this);
		}
		
		// initLoader reuses a loader with ID 1 if one exists and otherwise creates it; selection
		// events from the spinner then start the contact load through GroupSelectedListener.
		getLoaderManager().initLoader(1, null, groupLoaderCallbacks);
		groupSpinner.setOnItemSelectedListener(new GroupSelectedListener(this));
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view is prepared here rather than in onCreateView because prepareView calls
		// getView(), which is set only after onCreateView returns.
		prepareView();
	}
	
	/* (非 Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			this.contactType = 0;
			this.groupPosition = 0;
		} else {
			this.contactType = savedInstanceState.getInt("PARAM_CONTACT_TYPE", 0);
			this.groupPosition = savedInstanceState.getInt("PARAM_CONTACT_GROUP", 0);
		}		
	}
	
	/* (非 Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(Layout.tab_contacts, container, false);
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing these lets prepareView and loadContacts recreate the callbacks on next use
		// instead of holding on to this instance's views.
		contactsLoaderCallbacks = null;
		groupLoaderCallbacks = null;
		groupSpinner = null;
		listView = null;
	}


	
	/* (非 Javadoc)
	 * @see android.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// メニューハンドラ
		if (item.getItemId() == Id.menu_main_contacts_mail) {
			this.loadMailContacts();
			return true;
		} else if (item.getItemId() == Id.menu_main_contacts_phone) {
			this.loadPhoneContacts();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("PARAM_CONTACT_TYPE", this.contactType);
		// The spinner's current position, not the groupPosition field, is saved, so the group
		// selected at save time is what GroupLoaderCallbacks restores.
		outState.putInt("PARAM_CONTACT_GROUP", groupSpinner.getSelectedItemPosition());
	}
	


}
