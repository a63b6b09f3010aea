/*
 * Share entry point that adds no behavior to TextSearchActivity.
 */
package com.mivitra.android.andclipfree;

import com.mivitra.android.andcliplib.activity.TextSearchActivity;

public class ShareActivity extends TextSearchActivity {
}
