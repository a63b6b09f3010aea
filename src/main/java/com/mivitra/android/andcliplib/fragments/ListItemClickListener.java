/*
 * Handles taps on the fragment's list. Outside action mode, the tapped PasswordEntry's type picks
 * the action: type 0 copies its value, and type 2 opens the folder. Type 1 also opens the folder,
 * unless it has a password not yet unlocked in fragment.folderPasswords, in which case
 * PasswordActivity is started first. Any other type is ignored. In action mode a tap only changes
 * the selection, so the subtitle count and the row views are refreshed.
 */
package com.mivitra.android.andcliplib.fragments;

import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;

import app.resources.Plurals;

import com.mivitra.android.andcliplib.activity.PasswordActivity;
import com.mivitra.android.andcliplib.data.PasswordEntry;

/**
 * リストアイテムクリックリスナ：クリック
 *
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
    final RegistrationFragment fragment;

    ListItemClickListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActionMode actionMode = fragment.getActionMode();
        if (actionMode == null) {
            // The adapter is expected to hold PasswordEntry objects, since the item is cast
            // without a check.
            final PasswordEntry item = (PasswordEntry) fragment.listView.getItemAtPosition(position);

            if (item.getType() == 0) {
                // テキストタイプの場合：値をコピーして終了
                String value = item.getValue();
                fragment.copyValue(value);

            } else {
                if (item.getType() == 1) {
                    // パスワード付きフォルダの場合：未解除ならパスワード入力画面を表示
                    if (!"".equals(item.getPassword()) && !fragment.folderPasswords.containsKey(item.getId())) {

                        final Intent intent = new Intent(fragment.getContext(), PasswordActivity.class);
                        intent.putExtra("INTENT_HASHED_PASSWORD", item.getPassword());
                        intent.putExtra("INTENT_SALT", item.getSalt());
                        intent.putExtra("INTENT_RETURN_FOLDER_ID", item.getId());
                        // The stored hash, salt and folder id go to PasswordActivity, and its
                        // result comes back to the fragment under request code 1.
                        fragment.startForResult(intent, 1);

                        return;
                    }
                } else if (item.getType() != 2) {
                    return;
                }

                // フォルダを開く
                fragment.currentFolderId = item.getId();
                // Type 1 folders that are unlocked or have no password, and all type 2 folders,
                // reach this point; restartLoader reloads loader 1 for the new folder id.
                fragment.getLoaderManager().restartLoader(1, null, fragment);
            }

        } else {
            // 選択状態の表示を更新
            actionMode = fragment.getActionMode();
            int checkedCount = fragment.listView.getCheckedItemCount();
            // With 0 rows checked the subtitle is cleared; with 3 checked, the plural string for 3
            // is formatted with the number 3.
            actionMode.setSubtitle(checkedCount == 0 ? null :
                    String.format(fragment.getContext().getResources()
                            .getQuantityString(Plurals.title_action_multiselect, checkedCount), checkedCount));
            // Redraws the rows so their check state matches the selection.
            fragment.listView.invalidateViews();
        }
    }
}
