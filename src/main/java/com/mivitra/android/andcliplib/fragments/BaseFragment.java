/*
 * Base for the tab fragments: it reads the font size preference, finds a host for progress and
 * list-load notices, and offers copy helpers built on ItemActions. The host is the target fragment
 * if it implements FragmentHost, otherwise the activity; if neither does, the notices are dropped.
 * Subclasses override prepareView and markViewReady and call super, so viewReady tracks the view
 * setup.
 */
package com.mivitra.android.andcliplib.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivitra.android.andcliplib.common.FuncMenuItem;
import com.mivitra.android.andcliplib.common.ItemActions;
import com.mivitra.android.andcliplib.common.SharedPrefs;

import app.callback.StatusListener;
import app.util.AppUtil;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {
	
	/**
	 * Callbacks a host implements to show progress for each tab and to follow list loading; each
	 * call passes the fragment that makes it.
	 */
	public interface FragmentHost {
		
		// タブ上のプログレスバー有効化をリクエストする
		// @param target 対象タブクラス
		public void onProgressShown(BaseFragment target);
		
		// タブ上のプログレスバー無効化リクエストをする
		// @param target 対象タブクラス
		public void onProgressHidden(BaseFragment target);
		
		// リストが読み込み完了したことを呼び出し元に通知する
		// @param target 対象のFragment
		public void onListLoaded(BaseFragment target);
		
		// リストの読み込みを開始したことを呼び出し元に通知する
		// @param target 対象のFragment
		public void onListLoading(BaseFragment target);
		
	}
	
	private SharedPrefs preferences;
	protected SharedPrefs getPreferences() {
		return preferences;
	}
	
	private float fontSize;
	
	private boolean viewReady;
	
	public BaseFragment() {
		super();
		this.preferences = SharedPrefs.getInstance();
		this.fontSize = 20f;
		this.viewReady = false;
	}
	
	/**
	 * The target fragment is checked before the activity, so a fragment targeted at another
	 * fragment reports to that fragment.
	 */
	private FragmentHost findCallbackHost() {
		if (getTargetFragment() instanceof FragmentHost)
			return (FragmentHost) getTargetFragment();
		else if (getActivity() instanceof FragmentHost)
			return (FragmentHost) getActivity();
		else
			return null;
	}
	
	public final void startForResult(Intent intent, int requestCode) {
		this.startActivityForResult(intent, requestCode);
	}
	
	public abstract int getTabType();
	
	public final float getFontSize() {
		return fontSize;
	}
	
	/**
	 * Reads the PRO_VER argument; false when no arguments were set.
	 */
	public final boolean isProVersion() {
		if(getArguments() != null) return getArguments().getBoolean("PRO_VER", false);
		else return false;
	}
	
	protected void prepareView() {
		this.viewReady = false;
	}

	protected void markViewReady() {
		this.viewReady = true;
	}
	
	public final void hideProgress() {
		FragmentHost host = findCallbackHost();
		if (host != null)
			host.onProgressHidden(this);
	}
	
	public final void showProgress() {
		FragmentHost host = findCallbackHost();
		if (host != null)
			host.onProgressShown(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);

		fontSize = 20f;
		// A non-numeric stored value is replaced with "20" so later reads parse: "abc" leaves
		// fontSize at 20 and stores "20".
		String strFontSize =
				this.preferences.getString("key_fontsize", "20");
		if (AppUtil.isNumeric(strFontSize))
			this.fontSize = Float.parseFloat(strFontSize);
		else
			this.preferences.putString("key_fontsize", "20");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.preferences = null;
	}
	
	public final void notifyListLoaded() {
		FragmentHost host = this.findCallbackHost();
		if (host != null)
			host.onListLoaded(this);
	}
	
	public final void notifyListLoading() {
		FragmentHost host = this.findCallbackHost();
		if (host != null) {
			host.onListLoading(this);
		}
	}
	
	/**
	 * Keeps the titles of the FuncMenuItems marked selected, in the order getFuncItems returns
	 * them.
	 */
	protected final CharSequence[] getEnabledLabels(String key) {
		ArrayList<FuncMenuItem> menuItems = ItemActions.getFuncItems(getContext(), key);
		ArrayList<String> enabledItems = new ArrayList<String>();
		for (int i = 0; i < menuItems.size(); i++) {
			if (menuItems.get(i).isSelected())
				enabledItems.add(menuItems.get(i).getTitle());
		}
		return ItemActions.toArray(enabledItems);
	}
	
	public final void copyText(String label){
		// In isMushMode the label goes to the activity through replaceText instead of the
		// clipboard; otherwise it is copied, and the activity finishes if key_copyandclose is
		// true.
		StatusListener listener=(StatusListener)getActivity();
		if(listener != null && listener.isMushMode()){
			listener.replaceText(label);
		}else{
			ItemActions.copyToClipboard(getContext(), label);
			
			if(preferences.getBoolean("key_copyandclose", false)){
				getActivity().finish();
			}
		}
	}
	
	/**
	 * Unlike copyText, this finishes the activity whatever the mode or the preference.
	 */
	public final void copyAndClose(String label){
		copyToClipboard(label);
		getActivity().finish();
	}

	public final void copyToClipboard(String text){
		ItemActions.copyToClipboard(getContext(), text);
	}

	/**
	 * The context is the attached activity, so it is null while the fragment is not attached.
	 */
	@Override
	public Context getContext(){
		return getActivity();
	}
}
