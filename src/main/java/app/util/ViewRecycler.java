/*
 * Walks a view tree depth first and detaches background and image drawables from each view. The
 * drawables then no longer call back into views that are being discarded.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewRecycler {

    /**
     * ビュー階層のDrawableとコールバックを解放する.
     */
    public static void releaseView(View view) {
        if (view == null)
            return;

        Drawable background = view.getBackground();
        if (background != null) {
            // The callback is cleared before the drawable is removed, which breaks the
            // drawable-to-view reference.
            background.setCallback(null);
            view.setBackgroundDrawable(null);
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
                ((ImageView) view).setImageDrawable(null);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are handled recursively. A null child simply ends that branch.
            for (int i = 0; i < group.getChildCount(); i++)
                releaseView(group.getChildAt(i));
        }
    }
}
