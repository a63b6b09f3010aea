/*
 * Callback contract for switching the shown tab by number and for saving one or more history items
 * into a folder under a tag.
 */
package app.callback;

import com.mivitra.android.andcliplib.data.HistoryData;
import com.mivitra.android.andcliplib.data.PasswordRecord;

public interface ActionListener {
	void showTab(int tab);

	void saveHistoryToFolder(String tag, PasswordRecord folder, HistoryData... items);
}
