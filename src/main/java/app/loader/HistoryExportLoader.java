/*
 * Writes every recent history entry to the file at the given path and creates any missing parent
 * folders first. Each entry's content text is Base64-encoded onto its own line, oldest first.
 * Returns true only when the folders exist or are made, no exception occurs and the writer reports
 * no error; an exception is logged and shown as a long toast.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.history.HistoryRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import app.util.ToastUtil;

/**
 * 履歴を指定のパスに出力するクラスです。
 */
public class HistoryExportLoader extends AsyncTaskLoader<Boolean> {

    // 出力先
    private String path;

    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     * @param path    出力先
     */
    public HistoryExportLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    public Boolean loadInBackground() {
        // 出力先ファイルが存在しなければフォルダーを作成する
        File dir = new File(new File(path).getParent());
        // mkdirs makes every missing level of the parent path; if it fails, false is returned
        // before any file is opened.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return false;
            }
        }

        boolean result = true;
        PrintWriter out = null;
        try {
            // An existing file at path is overwritten.
            FileOutputStream fos = new FileOutputStream(path);
            out = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));

            // DB接続
            HistoryRepository repo = new HistoryRepository(getContext());
            // レコードの抽出 (一覧に見える新しい順の行を、古い順に出力する)
            List<HistoryData> entries = repo.getRecentItems();
            int size = entries.size();
            // Walking from the last index down reverses the list: if getRecentItems returns [C, B,
            // A], the lines are written as A, B, C.
            for (int i = size - 1; i >= 0; i--) {
                // NO_WRAP keeps each encoded entry on one line, so line breaks inside a clip never
                // split it across lines.
                out.println(Base64.encodeToString(
                        entries.get(i).getContentText().getBytes(), Base64.NO_WRAP));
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
                // Closing flushes the buffered lines; any error here is ignored and leaves result
                // as it was.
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
