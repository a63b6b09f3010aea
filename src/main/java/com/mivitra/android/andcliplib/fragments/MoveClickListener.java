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
		if (this.fragment.getActionMode() != null)
			this.fragment.getActionMode().finish();
		
		ValueHolder v_pwd = (ValueHolder) spinner.getSelectedItem();
		
		PasswordRecord pwd = (PasswordRecord) v_pwd.getValue();
		long id = pwd.getId();

		if (AppUtil.isBlank(pwd.getPassword())) {
			for (int i = 0; i < items.length; i++) {
				PasswordEntry p = items[i];
				if (p.getType() == 0)
					registry.moveRegistration((ClipEntry)p, id, "");
				else if (p.getType() == 1)
					registry.moveFolder((PasswordRecord)p, id);
			}
			
			this.fragment.currentFolderId = id;
			this.fragment.getLoaderManager().initLoader(1, null, this.fragment);
			return;
		}
		
		if (this.fragment.folderPasswords.containsKey(id)) {
			for (int i = 0; i < items.length; i++) {
				PasswordEntry p = items[i];
				if (p.getType() == 0)
					registry.moveRegistration((ClipEntry)p, id,
							(String) this.fragment.folderPasswords.get(id));
				else if (p.getType() == 1)
					registry.moveFolder((PasswordRecord)p, id);
			}
			
			this.fragment.currentFolderId = id;
			this.fragment.getLoaderManager().initLoader(1, null, this.fragment);
			return;
		}
		
		Intent i = new Intent(this.fragment.getContext(), PasswordActivity.class);
		i.putExtra("INTENT_HASHED_PASSWORD", pwd.getPassword());
		i.putExtra("INTENT_SALT", pwd.getSalt());
		i.putExtra("INTENT_RETURN_FOLDER_ID", id);
		
		Bundle data = new Bundle();
		ArrayList<RegistrationItemParcelable> itemList = new ArrayList<RegistrationItemParcelable>();
		for (int k = 0; k < items.length; k++)
			itemList.add(new RegistrationItemParcelable(items[k]));
		
		data.putParcelableArrayList("datas", itemList);
		i.putExtra("INTENT_USER_PARAMS", data);
		this.fragment.startForResult(i, 2);
	}

}
