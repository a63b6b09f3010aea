/*
 * スタンドイン: 広告サービスの代わり。広告は出さない (README 参照)。
 * Stand-in for the ad service: it shows no ad.
 */
package app.lib.base.ads;

import android.app.Activity;
import android.view.ViewGroup;

public class AdController {
	public AdController(Activity activity, ViewGroup frame) {
	}

	public void setConfig(Object config) {
	}

	public void load() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
