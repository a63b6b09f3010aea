/*
 * Builds lists of launchable applications from the package manager: either every one, or only
 * those that match a keyword. Both methods ask for activities with the main action in the launcher
 * category and sort them by display name. Unless system apps are included, they skip packages
 * under the com.android. prefix. Each remaining app is wrapped in an entry that holds its package
 * name, its label, its activity info or icon, and a subtitle made of the application_market_url
 * string followed by the entry's body.
 */
package com.mivitra.android.andcliplib.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import app.resources.DrawableIds;
import app.resources.StringIds;

import com.mivitra.android.andcliplib.data.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationListLoader {

    private Context context;
    private Drawable defaultIcon;
    private boolean includeSystemApps;

    /**
     * Matched with startsWith, so only packages in this namespace count as system apps; other
     * preinstalled packages are kept.
     */
    private final String systemPackagePrefix = "com.android.";

    public ApplicationListLoader(Context context, boolean includeSystemApps) {
        this.context = context;
        // Loaded once in the constructor, and the same drawable is given to every entry from
        // loadApplications.
        this.defaultIcon = context.getResources().getDrawable(DrawableIds.default_icon);
        this.includeSystemApps = includeSystemApps;
    }

    public ArrayList<AppEntry> loadApplications() {
        final PackageManager pm;

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        pm = context.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        // Sorting happens before filtering, so i indexes the full sorted list and ids keep gaps
        // where apps were skipped; skipping index 1 gives ids 0, 2, 3.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

        StringBuilder builder = new StringBuilder();
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo info = apps.get(i);
            ActivityInfo app = info.activityInfo;
            String packageName = app.packageName;

            if (!includeSystemApps && packageName.startsWith(systemPackagePrefix)) {
                continue;
            }

            AppEntry entry = new AppEntry();
            entry.setId(i);

            entry.setContent(packageName);
            entry.setTitle(app.loadLabel(pm).toString());
            entry.setIcon(defaultIcon);

            // One builder is reused for every entry, so it is emptied before each subtitle is
            // built.
            builder.setLength(0);
            builder.append(context.getString(StringIds.application_market_url));
            builder.append(entry.getBody());
            entry.setSubtitle(builder.toString());

            entry.setActivityInfo(app);

            list.add(entry);
        }

        return list;
    }

    /**
     * keyword must not be null. An empty keyword matches every package, because indexOf with an
     * empty string returns 0.
     */
    public ArrayList<AppEntry> searchApplications(String keyword) {
        final PackageManager pm;

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        pm = context.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

        ArrayList<AppEntry> list = new ArrayList<AppEntry>();

        StringBuilder buf = new StringBuilder(255);

        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo info = apps.get(i);
            ActivityInfo app = info.activityInfo;

            String packageName = app.packageName;
            String appName = app.loadLabel(pm).toString();

            if (!includeSystemApps && packageName.startsWith(systemPackagePrefix)) {
                continue;
            }

            // Case-insensitive match on package name or label
            if (packageName.toUpperCase().indexOf(keyword.toUpperCase()) >= 0
                    || appName.toUpperCase().indexOf(keyword.toUpperCase()) >= 0) {

                AppEntry entry = new AppEntry();
                entry.setId(i);

                entry.setContent(packageName);
                entry.setTitle(appName);

                buf.setLength(0);
                buf.append(context.getString(StringIds.application_market_url));
                buf.append(entry.getBody());
                entry.setSubtitle(buf.toString());
                // Search results get a null icon and no activity info, while loadApplications sets
                // the default icon and the activity info.
                entry.setIcon(null);

                list.add(entry);
            }
        }

        return list;
    }
}
