/*
 * Runs the app's main tabbed screen. It builds a row of tab buttons from preferences and shows one
 * fragment per tab, hiding the others in a single fragment transaction. A per-tab loading bitmask
 * drives a shared progress bar. On create it binds to the clipboard-watch and search-bind services
 * and registers binder callbacks; those callbacks pass work to two main-thread handlers, which
 * refresh the history tab or return replaced text as the activity result. Holding back or choosing
 * the finish menu item stops both services, and onDestroy then kills the process.
 */
package com.mivitra.android.andclipfree;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivitra.android.andclipfree.service.ClipWatchService;
import com.mivitra.android.andclipfree.service.IClipWatchService;
import com.mivitra.android.andclipfree.service.IClipWatchServiceCallback;
import com.mivitra.android.andclipfree.service.ISearchBindService;
import com.mivitra.android.andclipfree.service.ISearchBindServiceCallback;
import com.mivitra.android.andclipfree.service.SearchBindService;
import app.lib.base.ads.AdController;
import app.callback.ActionListener;
import app.callback.StatusListener;
import app.util.AppUtil;
import app.util.ViewRecycler;
import com.mivitra.android.andcliplib.common.ReflectMethod;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.common.ThemeResolver;
import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.data.PasswordRecord;
import com.mivitra.android.andcliplib.fragments.ApplicationsTabFragment;
import com.mivitra.android.andcliplib.fragments.BaseFragment;
import com.mivitra.android.andcliplib.fragments.ContactsFragment;
import com.mivitra.android.andcliplib.fragments.ExtraTabFragment;
import com.mivitra.android.andcliplib.fragments.HistoryListFragment;
import com.mivitra.android.andcliplib.fragments.ProgressDialogFragment;
import com.mivitra.android.andcliplib.fragments.RegistrationFragment;

import java.lang.ref.WeakReference;

public class MainActivity extends Activity implements View.OnClickListener, BaseFragment.FragmentHost, ActionListener, StatusListener {

	/**
	 * Runs on the looper of the thread that built it, which is the main thread in onCreate, so a
	 * clipboard change reported on a binder thread can touch fragments from the main thread. The
	 * weak reference lets a destroyed activity be collected while messages are still pending, and
	 * such messages are then dropped.
	 */
	private static class HistoryRefreshHandler extends Handler {
		private final WeakReference<MainActivity> activityRef;

		public HistoryRefreshHandler(MainActivity activity) {
			this.activityRef = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() == null) {
				return;
			}
			// Only the history tab is refreshed, and only if its fragment exists; the message
			// contents are ignored.
			HistoryListFragment fragment = (HistoryListFragment)activityRef.get().getFragmentManager().findFragmentByTag("HistoryTabFragment");
			if (fragment != null) {
				fragment.refreshHistory();
			}
		}
	}

	/**
	 * Receives search-replace text posted from the binder callback and acts on it on the main
	 * thread.
	 */
	private static class ResultHandler extends Handler {
		private final WeakReference<MainActivity> activityRef;

		public ResultHandler(MainActivity activity) {
			this.activityRef = new WeakReference<MainActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() == null) {
				return;
			}
			// Non-blank text is returned to the caller through replaceText; blank or null text
			// closes the screen with no result set.
			if(!AppUtil.isBlank((String)msg.obj)) {
				activityRef.get().replaceText((String)msg.obj);
			}else {
				activityRef.get().finish();
			}
		}
	}

	HistoryRefreshHandler historyHandler;
	ResultHandler resultHandler;
	
	/**
	 * Is true only after MushActivity's onResume; it is exposed through isMushMode and passed to
	 * search as INTENT_MUSHROOM.
	 */
	private boolean mushMode;

	private ImageButton historyTabButton;
	private ImageButton registTabButton;
	private ImageButton contactsTabButton;
	private ImageButton bookmarksTabButton;
	private ImageButton applicationsTabButton;
	private ImageButton extraTabButton;
	private ProgressBar progressBar;
	private ProgressDialogFragment progressDialog;
	
	// one bit per tab whose list is currently loading
	private int loadingMask;
	
	/**
	 * Binder proxies: each is set when its connection comes up and set back to null on disconnect,
	 * and is null until the first connect.
	 */
	ISearchBindService searchBindService;
	IClipWatchService clipWatchService;

	/**
	 * Inflates one tab_button layout, gives it the icon for the tab index and the label at that
	 * index in tab_labels, and tags the button with the index as an Integer so onClick can read it
	 * back. An index outside 0 to 5 keeps the layout's default icon.
	 */
	private ImageButton addTabButton(int tab, ViewGroup parent) {
		ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.tab_button, parent, false);
		ImageButton button = (ImageButton) v.findViewById(R.id.imgTabbutton);
		switch(tab) {
		case 0:
			button.setImageResource(R.drawable.tab_history);
			break;
		case 1:
			button.setImageResource(R.drawable.tab_regist);
			break;
		case 2:
			button.setImageResource(R.drawable.tab_contacts);
			break;
		case 3:
			button.setImageResource(R.drawable.tab_bookmarks);
			break;
		case 4:
			button.setImageResource(R.drawable.tab_applications);
			break;
		case 5:
			button.setImageResource(R.drawable.tab_extra);
			break;
		}
		((TextView) v.findViewById(R.id.txtTabbutton)).setText(getResources().getStringArray(R.array.tab_labels)[tab]);
		button.setTag(tab);
		button.setOnClickListener(this);
		parent.addView(v);
		return button;
	}

	/**
	 * Returns null for an index outside 0 to 5, and for a tab whose button onCreate never created
	 * because that tab was disabled.
	 */
	private ImageButton getTabButton(int tab) {
		ImageButton v;
		switch(tab) {
		case 0:
			v = historyTabButton;
			break;
		case 1:
			v = registTabButton;
			break;
		case 2:
			v = contactsTabButton;
			break;
		case 3:
			v = bookmarksTabButton;
			break;
		case 4:
			v = applicationsTabButton;
			break;
		case 5:
			v = extraTabButton;
			break;
		default:
			v = null;
			break;
		}
		return v;
	}

	/**
	 * Tabs 0 and 1 are always on; 2, 4 and 5 follow their preference, which defaults to on. Any
	 * other index, including 3, counts as off, so onCreate adds no button for tab 3.
	 */
	private boolean isTabEnabled(int tab) {
		return (tab == 0 || tab == 1 || (tab == 2 && preferences.getBoolean("key_contacts_tab", true))
				|| (tab == 4 && preferences.getBoolean("key_application_tab", true)) || (tab == 5 && preferences.getBoolean("key_extra_tab", true)));
	}

	/**
	 * invalidateOptionsMenu makes onPrepareOptionsMenu run again, and that method reads currentTab
	 * rather than this argument, so this call must come after currentTab is updated.
	 */
	private void refreshOptionsMenu(int tab) {
		invalidateOptionsMenu();
	}

	private final int PERMISSION_REQUEST_CODE = 101;
	/**
	 * -1 means no tab is selected yet, so the first selectTab has no previous button to clear.
	 */
	private int currentTab = -1;
	/**
	 * Set only by stopServicesAndExit; onDestroy kills the process when it is true.
	 */
	private boolean exiting = false;
	long timestamp = 0L;
	private AdController adController;
	private SharedPrefs preferences = SharedPrefs.getInstance();
	@Override
	public void showTab(int tab) {
		selectTab(tab);
	}

	/**
	 * Each service is told to stop through an explicit startService that carries its stop action.
	 * The flag is set before finish so that the later onDestroy ends the process.
	 */
	private void stopServicesAndExit() {
		Intent intent = new Intent(this.getApplicationContext(), ClipWatchService.class);
		intent.setAction("ClipWatch Stop Service");
		startService(intent);
		intent = new Intent(this.getApplicationContext(), SearchBindService.class);
		intent.setAction("SearchBind Stop Service");
		startService(intent);
		this.exiting = true;
		finish();
	}

	/**
	 * For each permission found not granted, the whole list is requested under
	 * PERMISSION_REQUEST_CODE.
	 */
	private void requestStoragePermissions() {
	    String[] permList = {
	    	Manifest.permission.WRITE_EXTERNAL_STORAGE
	    	,Manifest.permission.READ_EXTERNAL_STORAGE
	    	,Manifest.permission.READ_CONTACTS
	    };
	    for(String permission: permList) {
		    int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
		    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
		        ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
		    	ActivityCompat.requestPermissions(this, permList, PERMISSION_REQUEST_CODE);
		    }
	    }
	}

	/**
	 * Adds the history and registration fragments, hidden, unless the fragment manager already
	 * restored them by tag after a recreation, so neither is added twice.
	 * executePendingTransactions runs the commit at once, so onCreate can look both up right
	 * afterwards.
	 */
	private void addTabFragments() {
		Bundle extras = new Bundle();
		extras.putBoolean("PRO_VER", false);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		
		Fragment f = getFragmentManager().findFragmentByTag("HistoryTabFragment");
		if (f == null) {
			f = new HistoryListFragment();
			f.setArguments(extras);
			ft.add(R.id.layout_main_contents, f, "HistoryTabFragment");
			ft.hide(f);
		}
		f = getFragmentManager().findFragmentByTag("RegistTabFragment");
		if (f == null) {
			f = new RegistrationFragment();
			f.setArguments(extras);
			ft.add(R.id.layout_main_contents, f, "RegistTabFragment");
			ft.hide(f);
		}
		ft.commit();
		getFragmentManager().executePendingTransactions();
	}
	protected void setMushMode(boolean mode) {
		this.mushMode = mode;
	}

	/**
	 * Does nothing when the tab is already current. Otherwise it moves the selected state between
	 * buttons, hides every visible tab fragment, and then shows the target's existing fragment or
	 * adds a new one with PRO_VER false. All of this happens in one transaction, so only the
	 * target tab is visible once it runs. commit schedules the transaction rather than running it
	 * immediately.
	 */
	protected synchronized void selectTab(int tab) {
		if (currentTab != tab) {
			if (currentTab != -1) {
				getTabButton(currentTab).setSelected(false);
			}
			getTabButton(tab).setSelected(true);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment f = null;
			String tag = "";
			// hide all displaying fragments 
			String[] tabTags = new String[] {
					"HistoryTabFragment", "RegistTabFragment"
					, "ContactsTabFragment", "ApplicationsTabFragment", "ExtraTabFragment"} ;
			for(String s: tabTags) {
				f = getFragmentManager().findFragmentByTag(s);
				if (f != null) {
					if (!f.isHidden()) {
						ft.hide(f);
					}
				}
			}
			boolean newFragment = false;
			f=null;
			switch(tab) {
			case 0:
				tag = "HistoryTabFragment";
				f = getFragmentManager().findFragmentByTag(tag);
				if (f == null) {
					newFragment = true;
					f = new HistoryListFragment();
				}
				break;
			case 1:
				tag = "RegistTabFragment";
				f = getFragmentManager().findFragmentByTag(tag);
				if (f == null) {
					newFragment = true;
					f = new RegistrationFragment();
				}
				break;
			case 2:
				tag = "ContactsTabFragment";
				f = getFragmentManager().findFragmentByTag(tag);
				if (f == null) {
					newFragment = true;
					f = new ContactsFragment();
				}
				break;
			case 3:
				break;
			case 4:
				tag = "ApplicationsTabFragment";
				f = getFragmentManager().findFragmentByTag(tag);
				if (f == null) {
					newFragment = true;
					f = new ApplicationsTabFragment();
				}
				break;
			case 5:
				tag = "ExtraTabFragment";
				f = getFragmentManager().findFragmentByTag(tag);
				if (f == null) {
					newFragment = true;
					f = new ExtraTabFragment();
				}
				break;
			}
			// A new fragment gets fresh arguments; a reused one has PRO_VER reset in the Bundle it
			// already holds.
			if (newFragment) {
				Bundle extras = new Bundle();
				extras.putBoolean("PRO_VER", false);
				f.setArguments(extras);
				ft.add(R.id.layout_main_contents, f, tag);
			}else {
				f.getArguments().putBoolean("PRO_VER", false);
				ft.show(f);
			}
			ft.commit();
			// Updated after the commit and before the menu refresh, which reads it.
			currentTab = tab;
			refreshOptionsMenu(tab);
		}
	}

	@Override
	public void onProgressShown(BaseFragment source) {
		// The dialog fragment is built once and reused on later shows.
		if (progressDialog == null) {
			ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder();
			builder.setTitleResource(R.string.msg_progress);
			progressDialog = builder.build();
		}
		progressDialog.show(getFragmentManager(), "progress_dialog");
	}

	@Override
	public void onProgressHidden(BaseFragment source) {
		// Looked up by the tag used in onProgressShown, so nothing happens if the dialog is not
		// currently attached.
		ProgressDialogFragment dialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("progress_dialog");
		if (dialog != null) {
			dialog.onDismiss(dialog.getDialog());
		}
	}

	@Override
	public void saveHistoryToFolder(String tag, PasswordRecord folder, HistoryData... items) {
		// Saving is delegated to the registration fragment, and the screen switches to that tab
		// (1) only when the fragment reports success.
		RegistrationFragment fragment = (RegistrationFragment)getFragmentManager().findFragmentByTag("RegistTabFragment");
		if (fragment != null) {
			if (fragment.saveHistoryToFolder(tag, folder, items)) {
				selectTab(1);
			}
		}
	}

	@Override
	public void replaceText(String text) {
		Intent intent = new Intent();
		intent.putExtra("replace_key", text);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onListLoaded(BaseFragment source) {
		// Clears this tab's bit. For tab type 2, 1 << 2 is 4 and 0xff ^ 4 is 0xfb, so the AND
		// drops only that bit. The bar is hidden only once no bit is left.
		loadingMask &= (0xff ^ (1 << source.getTabType()));
		if (loadingMask == 0) {
			if (progressBar!=null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onListLoading(BaseFragment source) {
		// Sets this tab's bit and shows the bar only when this tab is the only one loading. For
		// example, for tab type 2 a mask of 0 becomes 4, which equals value, so the bar is shown.
		// If tab 0 was already loading, the mask becomes 5 and the bar, already visible, is left
		// alone.
		int value = 1<<source.getTabType();
		loadingMask|=value;
		if (loadingMask == value) {
			if (progressBar!=null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean isMushMode() {
		return mushMode;
	}

	@Override
	public void onClick(View view) {
		// Views whose tag is missing or not numeric are ignored; tab buttons carry the Integer
		// index set by addTabButton.
		if (view.getTag() == null) {
			return;
		}else if (!AppUtil.isNumeric(view.getTag().toString())) {
			return;
		}
		selectTab(Integer.parseInt(view.getTag().toString()));
	}

	private boolean isBottomTabLayout() {
		// Holds only when the tab-position preference is "1" and the screen is in portrait; any
		// other orientation gives false.
		return "1".equals(preferences.getString("key_tab_position", "0")) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is applied before super.onCreate so every view inflated afterwards uses it.
		setTheme(ThemeResolver.getThemeStyle(SharedPrefs.getInstance().getString("key_theme", "0")));
		super.onCreate(savedInstanceState);
		
		ViewGroup contentView;
		ViewGroup tabContainer;
		
		historyHandler = new HistoryRefreshHandler(this);
		resultHandler = new ResultHandler(this);
		// A non-numeric stored action bar type is reset to "0" in preferences before parsing, so
		// parseInt cannot throw here.
		String typeString = SharedPrefs.getInstance().getString("key_action_bar", "0");
		if(!AppUtil.isNumeric(typeString)) {
			preferences.putString("key_action_bar", "0");
			typeString = "0";
		}
		int type = Integer.parseInt(typeString);
		ReflectMethod.applyActionBarType(getWindow(), type);

		loadingMask = 0;

		setContentView(R.layout.main);
		// contents2 is used when isBottomTabLayout holds and contents otherwise. Either layout is
		// inflated into layout_contents and supplies the progress bar and the tab container.
		int layout = isBottomTabLayout() ? R.layout.contents2 : R.layout.contents;
		contentView = (ViewGroup) findViewById(R.id.layout_contents);
		contentView =(ViewGroup) getLayoutInflater().inflate(layout, contentView);
		progressBar = (ProgressBar)contentView.findViewById(R.id.progress);
		tabContainer = (ViewGroup) contentView.findViewById(R.id.layout_tab);
		
		historyTabButton = addTabButton(0, tabContainer);
		registTabButton = addTabButton(1, tabContainer);
		if (isTabEnabled(2)) {
			contactsTabButton = addTabButton(2, tabContainer);
		}
		if (isTabEnabled(3)) {
			bookmarksTabButton = addTabButton(3, tabContainer);
		}
		if (isTabEnabled(4)) {
			applicationsTabButton = addTabButton(4, tabContainer);
		}
		if (isTabEnabled(5)) {
			extraTabButton = addTabButton(5, tabContainer);
		}
		// Must run before the next statement, which casts both fragments found by tag and would
		// fail if they had not been added yet.
		addTabFragments();
		// initialize
		((HistoryListFragment)getFragmentManager().findFragmentByTag("HistoryTabFragment")).setFolderPasswords(
			((RegistrationFragment)getFragmentManager().findFragmentByTag("RegistTabFragment")).getFolderPasswords()
		);

		// The restored tab takes precedence over the preferred initial tab, and either falls back
		// to 0 when that tab is disabled. A non-numeric or disabled preference is also rewritten
		// to "0".
		int tab = 0;
		if (savedInstanceState != null) {
			tab = savedInstanceState.getInt("CurrentTab");
			
			if(!isTabEnabled(tab)) {
				tab = 0;
			}
		}else {
			String tabString = preferences.getString("key_inittab", "0");
			if(!AppUtil.isNumeric(tabString)) {
				preferences.putString("key_inittab", "0");
				tabString = "0";
			}
			tab = Integer.parseInt(tabString);
			if(!isTabEnabled(tab)) {
				tab = 0;
				preferences.putString("key_inittab", "0");
			}
		}
		selectTab(tab);
		
		// Both services are bound using their interface names as actions, limited to this app's
		// package. BIND_AUTO_CREATE makes binding create the service if it is not running.
		Intent intent = new Intent(IClipWatchService.class.getName());
		intent.setPackage(this.getPackageName());
		bindService(intent, clipConnection, Context.BIND_AUTO_CREATE);
		intent = new Intent(ISearchBindService.class.getName());
		intent.setPackage(this.getPackageName());
		bindService(intent, searchConnection, Context.BIND_AUTO_CREATE);
		// アプリを開いたらクリップボード監視を開始する (端末起動時は BootReceiver が始める)
		intent = new Intent(this.getApplicationContext(), ClipWatchService.class);
		intent.setAction("ClipWatch StartService");
		startService(intent);
		
		// Runtime permission requests apply only from API level M on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestStoragePermissions();
		}
		setupAdBanner();
	}
	private void setupAdBanner() {
		// Uses adframe_top when isBottomTabLayout holds and adframe_bottom otherwise, so the ad
		// sits opposite the tab row.
		ViewGroup adFrame = (ViewGroup) findViewById(isBottomTabLayout() ? R.id.adframe_top : R.id.adframe_bottom);
		adController = new AdController(this, adFrame);
		adController.setConfig(AdConfig.get());
		adController.load();
	}
	
	/**
	 * Main-thread handler used only to time a long press on back.
	 */
	private Handler handler = new Handler();
	// a long press on back stops the services and exits
	private Runnable longPressRunnable = new Runnable() {
		public void run() {
			stopServicesAndExit();
		}
	};

	private ServiceConnection searchConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// asInterface turns the raw binder into the service interface. Registering
			// searchCallback is what lets the service report replaced text here; a RemoteException
			// leaves it unregistered without notice.
			searchBindService = ISearchBindService.SearchBindServiceStub.asInterface(service);
			try {
				searchBindService.registerCallback(searchCallback);
			} catch (RemoteException e) {}
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			try {
				searchBindService.unregisterCallback(searchCallback);
			}catch(Exception e) {}
			try {
				searchBindService = null;
			}catch(Exception e) {}
		}
	};
	private ServiceConnection clipConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Same pattern as the search connection: once the callback is registered, clipboard
			// changes reach clipWatchCallback.
			clipWatchService = IClipWatchService.ClipWatchServiceStub.asInterface(service);
			try {
				clipWatchService.registerCallback(clipWatchCallback);
			} catch (RemoteException e) {}
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			try {
				clipWatchService.unregisterCallback(clipWatchCallback);
			}catch(Exception e) {}
			try {
				clipWatchService = null;
			}catch(Exception e) {}
		}
	};
	IClipWatchServiceCallback clipWatchCallback = new IClipWatchServiceCallback.ClipWatchCallbackStub() {
		@Override
		public void onTextChanged(String message) throws RemoteException {
			// Called on a binder thread, so it only posts an empty message; HistoryRefreshHandler
			// does the fragment work on the main thread.
			historyHandler.sendEmptyMessage(0);
		}
	};
	ISearchBindServiceCallback searchCallback = new ISearchBindServiceCallback.SearchBindCallbackStub() {
		@Override
		public void onSearchTextReplaced(String text) throws RemoteException {
			// The text travels in msg.obj to ResultHandler, which handles it on the main thread.
			Message message = new Message();
			message.obj = text;
			resultHandler.sendMessage(message);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		historyTabButton = null;
		registTabButton = null;
		contactsTabButton = null;
		bookmarksTabButton = null;
		applicationsTabButton = null;
		extraTabButton = null;
		
		try {
			// Callbacks are unregistered before unbinding, while the proxies may still be live;
			// any failure is ignored because the activity is going away.
			if (clipWatchService != null) clipWatchService.unregisterCallback(clipWatchCallback);
			if (searchBindService != null) searchBindService.unregisterCallback(searchCallback);
		}catch (Exception e) {}
		unbindService(clipConnection);
		unbindService(searchConnection);
		try {
			if(adController != null) adController.destroy();
			ViewRecycler.releaseView(findViewById(R.id.layout_root));
			AppUtil.clearCache(this);
		}catch(Exception e) {
			
		}
		progressBar = null;
		progressDialog = null;
		historyHandler = null;
		resultHandler = null;
		adController = null;
		preferences = null;
		// Only an exit through stopServicesAndExit ends the whole process; a normal destroy leaves
		// the process running.
		if(exiting) {
			Process.killProcess(Process.myPid());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the registration tab, back first moves up one folder; if that happened, the key
			// is consumed and no long-press timer starts.
			if (currentTab == 1) {
				if (((RegistrationFragment)getFragmentManager().findFragmentByTag("RegistTabFragment")).moveToParentFolder()) {
					return true;
				}
			}
			// Starts the long-press timer, which onKeyUp cancels, so only holding back past the
			// system long-press timeout reaches stopServicesAndExit.
			handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
		}else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key opens the search UI with the mush flag in appData, the same as the
			// search menu item.
			Bundle appData = new Bundle();
			appData.putBoolean(
					"INTENT_MUSHROOM", isMushMode());
			startSearch(null, false, appData, false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.removeCallbacks(longPressRunnable);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_search:
			Bundle appData = new Bundle();
			appData.putBoolean(
					"INTENT_MUSHROOM", isMushMode());
			startSearch(null, false, appData, false);
			return true;
		case R.id.menu_main_preference:
			startActivity(new Intent(getApplicationContext(), MainPreference.class));
			return true;
		case R.id.menu_main_finish:
			stopServicesAndExit();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adController!=null) {
			adController.pause();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Each tab has its own menu group, shown only while that tab is current.
		menu.setGroupVisible(R.id.menu_tab_history, currentTab == 0);
		menu.setGroupVisible(R.id.menu_tab_regist, currentTab == 1);
		menu.setGroupVisible(R.id.menu_tab_contacts, currentTab == 2);
		menu.setGroupVisible(R.id.menu_tab_bookmarks, currentTab == 3);
		menu.setGroupVisible(R.id.menu_tab_applications, currentTab == 4);
		menu.setGroupVisible(R.id.menu_tab_extra, currentTab == 5);
		
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adController != null) {
			adController.resume();
		}
		// Reset on every resume; MushActivity sets it back to true after calling this.
		setMushMode(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore the same tab after recreation.
		outState.putInt("CurrentTab", currentTab);
	}
}
