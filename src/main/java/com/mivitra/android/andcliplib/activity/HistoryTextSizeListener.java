/*
 * Resizes the history text view while its seek bar moves, using the bar's progress value directly
 * as the text size.
 */
package com.mivitra.android.andcliplib.activity;

import android.widget.SeekBar;
import android.widget.TextView;

class HistoryTextSizeListener implements SeekBar.OnSeekBarChangeListener {

    final ViewHistoryActivity activity;
    final TextView textView;

    HistoryTextSizeListener(ViewHistoryActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {

        // TextView.setTextSize(float) reads the value in scaled pixels, so progress 18 gives 18sp.
        // fromUser is ignored, so a progress change made in code resizes the text too.
        textView.setTextSize(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
