/*
 * Writes the entries an ApplicationDataAdapter currently holds to apps.txt in an aNdClip folder on
 * external storage, one comma-joined line per entry, on a worker thread. The result is true only
 * when the folder exists or is made, no exception occurs and the writer reports no error. Any
 * exception is logged and shown as a long toast.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.mivitra.android.andcliplib.application.ApplicationDataAdapter;
import com.mivitra.android.andcliplib.data.AppEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import app.util.ToastUtil;

/**
 * アプリのExportを行うLoaderクラスです。
 */
public class ExportAppsLoader extends AsyncTaskLoader<Boolean> {

    /**
     * The rows are read with getCount and getItem, so the export follows the adapter's current
     * order and contents.
     */
    private ApplicationDataAdapter adapter;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     */
    public ExportAppsLoader(Context context, ApplicationDataAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    @Override
    public Boolean loadInBackground() {
        // 出力先
        String basePath = Environment.getExternalStorageDirectory().getPath() +
                "/aNdClip/";
        // 出力先ファイルが存在しなければフォルダーを作成する
        File dir = new File(basePath);
        if (!dir.exists()) {
            // mkdir makes only this last folder level; if it fails, no file is opened and false is
            // returned.
            if (!dir.mkdir()) {
                return false;
            }
        }

        boolean result = true;
        PrintWriter out = null;
        try {
            // Opening with FileOutputStream replaces any earlier apps.txt.
            FileOutputStream fos = new FileOutputStream(basePath + "apps.txt");
            out = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));

            // レコードの抽出
            StringBuilder sb = new StringBuilder();
            int size = adapter.getCount();
            for (int i = 0; i < size; i++) {
                AppEntry appEntry = adapter.getItem(i);

                // The builder is reused for each row, and clearing it keeps the previous entry's
                // text out; heading A, body B and subtitle C become the line A,B,C.
                sb.setLength(0);
                sb.append(appEntry.getHeading());
                sb.append(",");
                sb.append(appEntry.getBody());
                sb.append(",");
                sb.append(appEntry.getSubtitleText());
                out.println(sb.toString());
            }
            // PrintWriter は書き込みの失敗を投げないので、ここで確かめる
            if (out.checkError()) {
                result = false;
            }

        } catch (Exception e) {
            Log.e("aNdClipLib", e.getMessage());
            ToastUtil.showToast(getContext(), e.getMessage(), Toast.LENGTH_LONG);
            result = false;

        } finally {
            try {
                // Closing also flushes the buffered lines; any error here is ignored and leaves
                // result as it was.
                out.close();
            } catch (Exception e) {
                // 無視
            }
        }

        return result;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
