/*
 * Binds application entries to list rows that show an icon, a name and a summary, and reuses rows
 * through a holder stored as the view's tag. Icons come from the shared DrawableCache and are
 * loaded from the package manager only on a cache miss. A missing name is loaded from the activity
 * label the first time its row is bound.
 */
package com.mivitra.android.andcliplib.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.Id;

import com.mivitra.android.andcliplib.common.DrawableCache;
import com.mivitra.android.andcliplib.data.AppEntry;

import java.util.List;

public class ApplicationDataAdapter extends ArrayAdapter<AppEntry> {

    private LayoutInflater inflater;
    /**
     * Applied only when a row is inflated; the summary uses five less, so the default 20 gives a
     * summary size of 15.
     */
    private float textSize;
    private int layoutResId;
    private PackageManager packageManager;

    public ApplicationDataAdapter(Context context, int layoutResId,
            List<AppEntry> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        textSize = 20f;

        packageManager = context.getPackageManager();
    }

    /**
     * Affects only rows inflated after this call; rows already created keep their old sizes when
     * recycled.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(layoutResId, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view
                    .findViewById(Id.img_icon);
            holder.name = (TextView) view
                    .findViewById(Id.item_name);
            holder.summary = (TextView) view
                    .findViewById(Id.item_summary);
            holder.name.setTextSize(textSize);
            holder.summary.setTextSize(textSize - 5);

            view.setTag(holder);
        } else {
            // A recycled row already holds its looked-up views, so no findViewById calls are
            // repeated.
            holder = (ViewHolder) view.getTag();
        }

        AppEntry item = getItem(position);

        if (item != null) {
            // Icons are cached by package name
            Drawable icon = DrawableCache.getDrawable(item.getBody());

            if (icon == null) {
                icon = item.getActivityInfo().loadIcon(packageManager);

                // The callback of a freshly loaded drawable is cleared before the drawable is
                // shared through the cache.
                icon.setCallback(null);
                DrawableCache.cacheDrawable(item.getBody(), icon);
            }

            holder.icon.setImageDrawable(icon);

            // setImageDrawable makes the image view the drawable's callback. Clearing it after
            // binding keeps the shared cached drawable from holding on to this row's view.
            icon.setCallback(null);

            // The label is loaded only when no heading is set, and is stored on the entry with
            // setTitle; the next statement reads it back through getHeading, so later binds skip
            // the lookup.
            if (item.getHeading() == null) {
                item.setTitle(item.getActivityInfo().loadLabel(packageManager)
                        .toString());
            }

            holder.name.setText(item.getHeading());
            holder.summary.setText(item.getBody());
        }

        return view;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView summary;
    }

}
