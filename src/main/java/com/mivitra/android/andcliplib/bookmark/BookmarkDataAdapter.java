/*
 * Shows bookmark items in a list, one row per item with a favicon, a name and a summary. A new row
 * view is inflated only when no recycled view is passed in, and its child views are kept in a
 * holder stored as the view's tag. Favicon bytes are decoded into a bitmap once and cached under
 * the item's name, and items with no favicon share one default icon. The text size must be set
 * before rows are inflated, because it is applied only at inflation.
 */
package com.mivitra.android.andcliplib.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.android.andcliplib.AppResources;
import com.mivitra.android.andcliplib.common.ImageCache;
import com.mivitra.android.andcliplib.data.BookmarkItem;

import java.util.List;

public class BookmarkDataAdapter extends ArrayAdapter<BookmarkItem> {
	private LayoutInflater inflater;
	private Drawable defaultIcon;
	private float textSize;
	private int layoutRes;

	/**
	 * Kept as the row's tag so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView favicon;
		TextView nameView;
		TextView summaryView;
	}

	public BookmarkDataAdapter(Context context, int resource,
			List<BookmarkItem> objects) {
		super(context, resource, objects);
		layoutRes = resource;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		textSize = 20f;
		defaultIcon = getContext().getResources().getDrawable(
				AppResources.AppDrawables.app_web_browser_sm);
		defaultIcon.setCallback(null);
	}

	/**
	 * Affects only rows inflated after this call; rows that already exist keep their size.
	 */
	public void setTextSize(float size) {
		textSize = size;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, null);
			holder = new ViewHolder();
			holder.favicon = (ImageView) convertView
					.findViewById(AppResources.AppIds.img_favicon);
			holder.nameView = (TextView) convertView
					.findViewById(AppResources.AppIds.item_name);
			holder.summaryView = (TextView) convertView
					.findViewById(AppResources.AppIds.item_summary);
			holder.nameView.setTextSize(textSize);
			// The summary is 5 smaller than the name, so the default 20 gives a summary of 15.
			holder.summaryView.setTextSize(textSize - 5.0f);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BookmarkItem item = getItem(position);

		// With a null item, a recycled row keeps showing the previous item's contents.
		if (item != null) {
			Bitmap icon;
			Drawable drawable = null;
			if (item.getFavicon() != null) {
				// The cache is keyed by name, not by the favicon bytes, so two items with the same
				// name show whichever icon was decoded first.
				icon = ImageCache.getBitmap(item.getName());
				if (icon == null) {
					icon = BitmapFactory.decodeByteArray(item.getFavicon(), 0,
							item.getFavicon().length);
					ImageCache.putBitmap(item.getName(), icon);
				}
				drawable = new BitmapDrawable(getContext().getResources(), icon);
			} else {
				drawable = defaultIcon;
			}

			// setImageDrawable makes the ImageView the drawable's callback, so clearing it again
			// afterwards keeps the shared default icon from holding a row view.
			drawable.setCallback(null);
			holder.favicon.setImageDrawable(drawable);
			drawable.setCallback(null);
			holder.nameView.setText(item.getName());
			holder.summaryView.setText(item.getSummary());
		}

		return convertView;
	}

}
