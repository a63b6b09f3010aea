/*
 * Shows toasts by posting them to the main thread's looper, so callers on any thread can use it.
 * The resource overload resolves the text first and then delegates.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getText(resId), duration);
    }

    // ローダーのバックグラウンドスレッドからも呼ばれるため、メインスレッドで表示する
    public static void showToast(final Context context, final CharSequence text, final int duration) {
        // Display is asynchronous: this returns before the toast appears.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
