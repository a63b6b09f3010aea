package app.callback;

import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.data.PasswordRecord;

public interface ActionListener {
	void onCode(int i);

	void onData(String folder, PasswordRecord passwordRecord, HistoryData... dataList);
}
