/*
 * Checks a typed password against a stored salted hash. On a match, it returns the folder id, the
 * salted password and the caller's parameter bundle to the activity that started the password
 * screen. Empty input or a wrong password keeps the screen open, shakes the field and shows a long
 * toast.
 */
package com.mivitra.android.andcliplib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import app.resources.Anim;
import app.resources.StringIds;
import app.util.AppUtil;
import app.util.ToastUtil;

class PasswordConfirmClickListener implements View.OnClickListener {

    final PasswordActivity activity;
    final EditText passwordInput;
    final String salt;
    final String hashedPassword;
    final long folderId;
    final Bundle userParams;

    PasswordConfirmClickListener(PasswordActivity activity,
            EditText passwordInput, String salt, String hashedPassword,
            long folderId, Bundle userParams) {

        this.activity = activity;
        this.passwordInput = passwordInput;
        this.salt = salt;
        this.hashedPassword = hashedPassword;
        this.folderId = folderId;
        this.userParams = userParams;
    }

    @Override
    public void onClick(View v) {
        String password = passwordInput.getText().toString();
        // Blank input is rejected before any hashing, and the field keeps what was typed.
        if (AppUtil.isBlank(password)) {
            Animation animation = AnimationUtils.loadAnimation(activity, Anim.shake);
            passwordInput.startAnimation(animation);
            ToastUtil.showToast(activity, StringIds.msg_err_input_empty,
                    Toast.LENGTH_LONG);
            return;
        }

        // The password is first combined with the salt, and MD5 is then applied to that result.
        // hashedPassword must have been made by the same two steps in the same order, or no input
        // will match.
        String saltedPassword = AppUtil.hashWithSalt(password, salt);
        String md5Password = AppUtil.md5(saltedPassword);

        if (!md5Password.equals(hashedPassword)) {
            Animation animation = AnimationUtils.loadAnimation(activity, Anim.shake);
            passwordInput.startAnimation(animation);
            ToastUtil.showToast(activity,
                    StringIds.msg_err_input_password_illegal,
                    Toast.LENGTH_LONG);
            // A wrong password clears the field, so the next attempt starts empty.
            passwordInput.setText("");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("INTENT_RETURN_FOLDER_ID", folderId);
        // The salted value, not the raw password, is handed back, along with the bundle given at
        // construction.
        intent.putExtra("INTENT_SALTED_PASSWORD", saltedPassword);
        intent.putExtra("INTENT_USER_PARAMS", userParams);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

}
