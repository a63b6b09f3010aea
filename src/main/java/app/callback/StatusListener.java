package app.callback;

public interface StatusListener {
	boolean isReady();

	void onMessage(String message);
}
