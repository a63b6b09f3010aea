/*
 * Application entry point for the clipboard app: onCreate runs the AppUtil checks against the hash
 * arrays below, sets up SharedPrefs, applies any saved language, creates or upgrades the database,
 * and then hands the remaining startup work to a StartupTask on a new thread. SharedPrefs.init
 * must run before any SharedPrefs.getInstance call, and both onCreate and onConfigurationChanged
 * read the saved locale from it. getServiceClass tells ClipboardHost users which service class to
 * work with.
 */
package com.mivitra.android.andclipfree;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import app.util.AppUtil;

import com.mivitra.android.andclipfree.service.ClipWatchService;
import com.mivitra.android.andcliplib.common.ClipboardHost;
import com.mivitra.android.andcliplib.common.DatabaseHelper;
import com.mivitra.android.andcliplib.common.DatabaseLock;
import com.mivitra.android.andcliplib.common.LocaleHelper;
import com.mivitra.android.andcliplib.common.SharedPrefs;

public class Main extends Application implements ClipboardHost {
    /**
     * Hash strings handed to AppUtil.checkPermissions together with checksumsSecondary; the arrays
     * are public and static, so other code can read them.
     */
    public static final String checksumsPrimary[] = new String[] {
            "03b7f45ec66357465bad5c51c29c4105",
            "6c3721bd969b73ce7e804efdd66ceb79",
            "6efe49afe705b49149e974b603975d26",
            "b9fb2134dd320a0159fa12019c21e87a",
            "77cb95959a660ea6ddd2305b24a09614",
        };
    public static final String checksumsSecondary[] = new String[] {
            "45c659e1da0c5fb12781cfa59f7a81e9",
        };
    public static final String checksumsTertiary[] = new String[] {
            "c9c8cf7ce789339ca2652a13beab5906",
        };

    @Override
    public Class<?> getServiceClass() {
        // Supplies ClipWatchService as the service class for code that reaches the app through
        // ClipboardHost.
        return ClipWatchService.class;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can bring back the system locale, so the saved choice is applied
        // again; "0" means no language was chosen, and the system one is kept.
        String lang = SharedPrefs.getInstance().getString("key_locale", "0");
        if (!"0".equals(lang))
            LocaleHelper.applyLanguage(getBaseContext(), lang);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context outlives any activity, so it is the one passed to prefs,
        // database and the startup thread.
        Context context = getApplicationContext();

        //security checks
        AppUtil.isSignatureAllowed(context, checksumsTertiary);

        AppUtil.checkPermissions(context, Main.checksumsPrimary, checksumsSecondary);

        //SharedPreferences init
        SharedPrefs.init(context);

        //language set up
        String lang = SharedPrefs.getInstance().getString("key_locale", "0");
        if (!"0".equals(lang))
            LocaleHelper.applyLanguage(context, lang);

        //open and close the database once so it is created or upgraded
        synchronized (DatabaseLock.getLock()) {
            // Opening the database makes the helper create or upgrade the schema, and holding the
            // shared lock stops this from racing other code that uses the same lock.
            new DatabaseHelper(context).getReadableDatabase().close();
        }

        //on API 18, write the history polling option back with its current value
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Defaults to true when the key is missing, so on this API level the stored value is
            // always present afterwards.
            boolean history = SharedPrefs.getInstance().getBoolean("key_history_polling", true);
            SharedPrefs.getInstance().putBoolean("key_history_polling", history);
        }

        //run the remaining startup work off the main thread
        Thread thread = new Thread(new StartupTask(this, context));
        // StartupTask gets both the Application and its context; onCreate returns without waiting
        // for the thread to finish.
        thread.start();
    }
}
