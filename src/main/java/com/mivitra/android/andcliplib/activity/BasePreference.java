/*
 * Base settings screen that applies the user's stored theme before the activity is created, loads
 * its header list from the pref_header XML resource, and limits which fragments may be opened.
 * Subclasses supply two classes through getServiceClass and getShareActivityClass, and
 * isValidFragment accepts the fragment names of those classes alongside the shared preference
 * package.
 */
package com.mivitra.android.andcliplib.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import app.resources.Xml;
import com.mivitra.android.andcliplib.common.SharedPrefs;
import com.mivitra.android.andcliplib.common.ThemeResolver;

import java.util.List;

@SuppressWarnings("deprecation")
public abstract class BasePreference
        extends PreferenceActivity {
    public abstract Class<?> getServiceClass();

    public abstract Class<?> getShareActivityClass();

    // このアクティビティのフラグメントのみ許可します。
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Android asks this before creating a fragment named by a header or the launching intent,
        // and false rejects it. A name passes if it equals either subclass-supplied class name
        // exactly or starts with the preference package prefix, so
        // com.mivitra.android.andcliplib.preference.X is accepted.
        return isFragmentOf(getServiceClass(), fragmentName)
                || isFragmentOf(getShareActivityClass(), fragmentName)
                || fragmentName.startsWith("com.mivitra.android.andcliplib.preference.");
    }

    private static boolean isFragmentOf(Class<?> fragmentClass, String fragmentName) {
        // A null class from a subclass makes this check return false instead of throwing.
        return fragmentClass != null && fragmentName != null
                && fragmentClass.getName().equals(fragmentName);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        super.onBuildHeaders(target);
        loadHeadersFromResource(Xml.pref_header, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate so every view built afterwards uses it;
        // key_theme falls back to "0" when unset.
        int themeid = ThemeResolver
                .getThemeStyle(
                        SharedPrefs.getInstance()
                                .getString("key_theme", "0"));
        setTheme(themeid);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
