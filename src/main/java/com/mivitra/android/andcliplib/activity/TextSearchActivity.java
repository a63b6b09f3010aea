/*
 * Invisible activity that takes text handed over in EXTRA_TEXT, saves it through
 * ItemActions.saveText when it is not blank, and then closes itself.
 */
package com.mivitra.android.andcliplib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.util.AppUtil;
import com.mivitra.android.andcliplib.common.ItemActions;

public class TextSearchActivity
        extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getCharSequenceExtra also accepts styled text, which toString reduces to plain text; a
        // missing extra becomes an empty string.
        CharSequence extra = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
        String text = extra != null ? extra.toString() : "";
        if (!AppUtil.isBlank(text)) {
            ItemActions.saveText(this, text);
        }
        // finish runs whether or not anything was saved, so the translucent activity does not stay
        // on screen.
        finish();
    }
}
