/*
 * Shows a menu dialog when a list row is long-pressed, but in action mode the press is only
 * consumed. Rows of type 2 get a one-item reserve menu as dialog 5, and only in the pro version;
 * that dialog carries the current folder id. Every other row gets menu items built by the fragment
 * for that entry, as dialog 4, with the entry passed in as a parcel. True is returned in every
 * case, so the long press is always consumed.
 */
package com.mivitra.android.andcliplib.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.resources.StringIds;

import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.data.RegistrationItemParcelable;
import com.mivitra.android.andcliplib.fragments.ListDialogFragment.ListDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * リストアイテムクリックリスナ：ロングクリック
 *
 */
class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final RegistrationFragment fragment;

    ListItemLongClickListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.getActionMode() != null) {
            return true;
        }

        final PasswordEntry item = (PasswordEntry) fragment.listView.getItemAtPosition(position);

        if (item.getType() == 2) {
            if (fragment.isProVersion()) {
                List<CharSequence> menuItems = new ArrayList<>();
                menuItems.add(fragment.getContext().getString(StringIds.func_reserve));
                CharSequence[] items = menuItems.toArray(new CharSequence[menuItems.size()]);

                Bundle params = new Bundle();
                // The params hold the id of the folder being shown, not the pressed row's id.
                params.putLong("id", fragment.currentFolderId);

                ListDialogBuilder builder = new ListDialogBuilder(fragment, 5);
                builder.setParams(params);
                builder.setItems(items);
                ListDialogFragment dialog = builder.build();

                dialog.show(fragment.getFragmentManager(), "folder_reserve");
            }
            // Users without the pro version get no dialog, but the press is still consumed.
            return true;
        }

        Bundle params = new Bundle();
        // The entry is wrapped as a parcelable so it can travel in the dialog's Bundle.
        params.putParcelable("data", new RegistrationItemParcelable(item));

        CharSequence[] items = fragment.buildContextMenuItems(item);
        ListDialogBuilder builder = new ListDialogBuilder(fragment, 4);
        builder.setParams(params);
        builder.setItems(items);
        ListDialogFragment dialog = builder.build();

        dialog.show(fragment.getFragmentManager(), "long_press");
        return true;
    }
}
