/*
 * Resolves image names found in HTML text to drawable resources of the app's package, and gives
 * each one its intrinsic size as bounds so Html can lay it out.
 */
package com.mivitra.android.andcliplib.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

class PrefAboutImageGetter implements Html.ImageGetter {

	final PrefAbout about;
	final Context context;

	PrefAboutImageGetter(PrefAbout about, Context context) {
		this.about = about;
		this.context = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		int id = about.getResources().getIdentifier(source, "drawable", context.getPackageName());
		Drawable drawable = about.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
}
