package com.mivitra.android.andcliplib.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Spinner;

import com.mivitra.android.andcliplib.activity.PasswordActivity;
import com.mivitra.android.andcliplib.common.ValueHolder;
import com.mivitra.android.andcliplib.data.ClipEntry;
import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.data.PasswordRecord;
import com.mivitra.android.andcliplib.data.RegistrationItemParcelable;
import com.mivitra.android.andcliplib.regist.RegistrationRepository;

import app.util.AppUtil;

import java.util.ArrayList;

/**
 * Moves the selected entries into the folder picked in the spinner. There are three paths:
 * unprotected target, target already unlocked, or ask for the password first.
 */
class MoveClickListener implements OnClickListener {

	final RegistrationFragment fragment;
	
	final Dialog dialog;
	final Spinner spinner;
	
	final PasswordEntry[] items;
	
	final RegistrationRepository registry;
	
	MoveClickListener(RegistrationFragment fragment, Dialog dialog, Spinner spinner,
			PasswordEntry[] items, RegistrationRepository registry) {
		this.fragment = fragment;
		this.dialog = dialog;
		this.spinner = spinner;
		this.items = items;
		this.registry = registry;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Ends the selection mode before the list is reloaded.
		if (this.fragment.getActionMode() != null)
			this.fragment.getActionMode().finish();
		
		ValueHolder selected = (ValueHolder) spinner.getSelectedItem();
		
		// Spinner items are ValueHolders wrapping PasswordRecord folders.
		PasswordRecord folder = (PasswordRecord) selected.getValue();
		long id = folder.getId();

		// Unprotected target: registrations are stored as plaintext.
		if (AppUtil.isBlank(folder.getPassword())) {
			for (int i = 0; i < items.length; i++) {
				PasswordEntry item = items[i];
				// Type 0 is a registration, type 1 a folder; other types are skipped.
				if (item.getType() == 0)
					registry.moveRegistration((ClipEntry)item, id, "");
				else if (item.getType() == 1)
					registry.moveFolder((PasswordRecord)item, id);
			}
			
			this.fragment.currentFolderId = id;
			this.fragment.getLoaderManager().initLoader(1, null, this.fragment);
			return;
		}
		
		// folderPasswords holds the key info of folders unlocked in this session, so entries are
		// re-encrypted with it.
		if (this.fragment.folderPasswords.containsKey(id)) {
			for (int i = 0; i < items.length; i++) {
				PasswordEntry item = items[i];
				if (item.getType() == 0)
					registry.moveRegistration((ClipEntry)item, id,
							this.fragment.folderPasswords.get(id));
				else if (item.getType() == 1)
					registry.moveFolder((PasswordRecord)item, id);
			}
			
			this.fragment.currentFolderId = id;
			this.fragment.getLoaderManager().initLoader(1, null, this.fragment);
			return;
		}
		
		// Locked target: PasswordActivity checks the password and returns with request code 2,
		// carrying the target id and the parcelled entries so the move can resume.
		Intent intent = new Intent(this.fragment.getContext(), PasswordActivity.class);
		intent.putExtra("INTENT_HASHED_PASSWORD", folder.getPassword());
		intent.putExtra("INTENT_SALT", folder.getSalt());
		intent.putExtra("INTENT_RETURN_FOLDER_ID", id);
		
		Bundle params = new Bundle();
		ArrayList<RegistrationItemParcelable> itemList = new ArrayList<RegistrationItemParcelable>();
		for (int k = 0; k < items.length; k++)
			itemList.add(new RegistrationItemParcelable(items[k]));
		
		params.putParcelableArrayList("datas", itemList);
		intent.putExtra("INTENT_USER_PARAMS", params);
		this.fragment.startForResult(intent, 2);
	}

}
