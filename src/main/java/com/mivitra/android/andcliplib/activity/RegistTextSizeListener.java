/*
 * Resizes the registration text view while its seek bar moves, using the bar's progress value
 * directly as the text size.
 */
package com.mivitra.android.andcliplib.activity;

import android.widget.SeekBar;
import android.widget.TextView;

class RegistTextSizeListener implements SeekBar.OnSeekBarChangeListener {

    final ViewRegistActivity activity;
    final TextView textView;

    RegistTextSizeListener(ViewRegistActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {

        // The value is read in scaled pixels, so progress 18 gives 18sp. fromUser is ignored, so a
        // progress change made in code resizes the text too.
        textView.setTextSize(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
