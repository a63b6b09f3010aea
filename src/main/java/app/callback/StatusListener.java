/*
 * Callback contract that reports the mush mode flag and accepts text to replace.
 */
package app.callback;

public interface StatusListener {
	boolean isMushMode();

	void replaceText(String text);
}
