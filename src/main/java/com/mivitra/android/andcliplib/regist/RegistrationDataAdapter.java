/*
 * Binds password entries to list rows, choosing the icon and name colour by entry type and by
 * whether a folder id appears in the supplied folderPasswords map. Theme colours are read once,
 * when the adapter is built. Text size, checkbox visibility and secret masking are plain fields
 * that getView reads on every bind, so changes to them show on the next redraw. Rows reuse a
 * tagged ViewHolder, and each bind resets colour, text and icon.
 */
package com.mivitra.android.andcliplib.regist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.Attr;
import app.resources.DrawableIds;
import app.resources.Id;

import com.mivitra.android.andcliplib.data.PasswordEntry;

import java.util.List;
import java.util.Map;

/**
 * Adapter for password list and folder list.
 */
public class RegistrationDataAdapter extends ArrayAdapter<PasswordEntry> {

	private int layoutRes;
	private LayoutInflater inflater;
	/**
	 * Keyed by folder id; a key being present is what marks a folder as unlocked and its values as
	 * encrypted.
	 */
	private Map<Long, String> folderPasswords;
	private int checkVisibility;
	private int normalTextColor;
	private int lockedTextColor;
	private int unlockedTextColor;
	private float textSize;
	private boolean hideSecrets;

	/**
	 * create list from password(folder) container.
	 * 
	 * @param context     context of the calling activity 
	 * @param layoutResource r identifier
	 * @param objects     source containing folders and passwords
	 * @param folderPasswords  passwords for decryption
	 */
	public RegistrationDataAdapter(Context context, int layoutResource, List<PasswordEntry> objects, Map<Long, String> folderPasswords) {
		super(context, layoutResource, objects);
		this.layoutRes = layoutResource;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.folderPasswords = folderPasswords;

		// get theme colors
		TypedArray ta = context.getTheme().obtainStyledAttributes(new int [] {
			android.R.attr.textColorPrimary,
			Attr.textColorFolderLock,
			Attr.textColorFolderOpen
		});
		// Indexes follow the attribute array order; if the theme lacks a folder colour, red or
		// light cyan is used instead.
		this.normalTextColor = ta.getColor(0, 0);
		this.lockedTextColor = ta.getColor(1, Color.rgb(255, 0, 0));
		this.unlockedTextColor = ta.getColor(2, Color.rgb(128, 255, 255));
		ta.recycle();

		this.textSize = 20f;
		this.hideSecrets = false;
		this.checkVisibility = View.GONE;
	}

	/**
	 * set list item text size
	 * @param textSize new text size
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/**
	 * show / hide check boxes.
	 * 
	 * @param visibility visibility flag
	 */
	public void setCheckVisibility(int visibility) {
		this.checkVisibility = visibility;
	}

	/**
	 * change secret (passwords and encrypted value) look.
	 * 
	 * @param hide true to hide secrets
	 */
	public void setHideSecrets(boolean hide) {
		this.hideSecrets = hide;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, null);
			
			holder = new ViewHolder();
			holder.checkBox = (CheckBox)convertView.findViewById(Id.item_check);
			holder.nameView = (TextView)convertView.findViewById(Id.item_name);
			holder.icon = (ImageView)convertView.findViewById(Id.imgIcon);
			holder.summaryView = (TextView)convertView.findViewById(Id.item_summary);
			holder.dateView = (TextView)convertView.findViewById(Id.item_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PasswordEntry pe = getItem(position);
		if (pe != null) {
			holder.checkBox.setVisibility(this.checkVisibility);
			// The parent is cast to ListView, so this adapter must back a ListView; the row's
			// check mirrors that list's checked state.
			holder.checkBox.setChecked(((ListView) parent).isItemChecked(position));

			// name and summary
			int icon = DrawableIds.item;
			// Reset on each bind, since a recycled row may still hold a folder's locked or
			// unlocked colour.
			holder.nameView.setTextColor(this.normalTextColor);
			holder.nameView.setTextSize(this.textSize);

			// Type 0 is a value, 1 a folder, and anything else a system row drawn with the up
			// icon. A value gets the encrypted icon when its parent folder's id is in
			// folderPasswords.
			if (pe.getType() == 0) {
				// value item
				if (!this.folderPasswords.containsKey(pe.getParent())) {
					icon = DrawableIds.item;
				} else {
					icon = DrawableIds.item_crypt;
				}

			} else if (pe.getType() == 1) {
				// folder item
				if (pe.getPassword() != null && !"".equals(pe.getPassword())) {
					// A folder with a non-empty password is drawn decrypted in the unlocked colour
					// when its id is in the map; otherwise it is drawn locked.
					if (this.folderPasswords.containsKey(pe.getId())) {
						icon = DrawableIds.folder_decrypted;
						holder.nameView.setTextColor(this.unlockedTextColor);
					} else {
						icon = DrawableIds.folder_crypt;
						holder.nameView.setTextColor(this.lockedTextColor);
					}
				} else {
					icon = DrawableIds.folder;
				}
			} else {
				// system item such as <UP>
				icon = DrawableIds.folder_up;
			}

			holder.icon.setImageResource(icon);
			String value = pe.getValue();
			String tag = pe.getTag();
			// Value and tag are cut to their first 256 characters; for example, a 1000-character
			// value shows only characters 0 to 255.
			if (value != null && value.length() > 256) {
				value = value.substring(0, 256);
			}
			if (tag != null && tag.length() > 256) {
				tag = tag.substring(0, 256);
			}
			// Masking keys off the chosen icon, so only values inside folders present in
			// folderPasswords are hidden.
			if (this.hideSecrets && icon == DrawableIds.item_crypt) {
				value = "****************";
			}

			// date
			String dateString = pe.getUpdateDate();
			// A null or empty date shows a fixed placeholder.
			if (dateString == null || dateString.length() == 0) {
				dateString = "--/--/-- --:--:--";
			}

			holder.nameView.setText(value);
			holder.summaryView.setText(tag);
			// The summary is five units smaller than the name, for example 15 for the default 20.
			holder.summaryView.setTextSize(this.textSize - 5);
			holder.dateView.setText(dateString);
			// getTextSize returns pixels, so the icon is capped at the two text sizes plus 5; with
			// 30 and 22 pixels the cap is 57.
			holder.icon.setMaxHeight((int)(holder.nameView.getTextSize() + holder.summaryView.getTextSize()) + 5);
			holder.icon.setMaxWidth((int)(holder.nameView.getTextSize() + holder.summaryView.getTextSize()) + 5);
		}

		return convertView;
	}

	private static class ViewHolder {
		CheckBox checkBox;
		ImageView icon;
		TextView nameView;
		TextView summaryView;
		TextView dateView;
	}
}
