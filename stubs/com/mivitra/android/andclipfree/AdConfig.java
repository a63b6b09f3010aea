/*
 * スタンドイン: 広告サービスの設定の代わり (README 参照)。
 * Stand-in for the ad service's configuration: there is none.
 */
package com.mivitra.android.andclipfree;

public class AdConfig {
	public static AdConfig get() {
		return new AdConfig();
	}
}
