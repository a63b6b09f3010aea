/*
 * Adapts a NendAdView to the AdMob mediation custom-event banner contract. requestBannerAd first
 * passes the request to the base class, then builds a view for the activity, passes this object to
 * it, keeps it in adView and at once hands it to the listener as a received ad. destroy uses that
 * stored field, so it does nothing before a request has run.
 */
package com.mivitra.android.adcontrol.ads;

import android.app.Activity;
import android.view.View;

import com.mivitra.android.adcontrol.AdControlBannerBase;
import com.mivitra.android.adcontrol.AdControlLogger;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import net.nend.android.NendAdView;
import net.nend.android.m;

public class Nend extends AdControlBannerBase implements CustomEventBanner, m {
	
	/**
	 * Set only by requestBannerAd and null until then, which destroy checks.
	 */
	private NendAdView adView = null;

	@Override
	public final void destroy() {
		if (adView != null) {
			adView.e();
		}
	}
	
	@Override
	public final void requestBannerAd(CustomEventBannerListener listener, Activity activity,
			String label, String serverParameter, AdSize adSize,
			MediationAdRequest mediationAdRequest, Object customEventExtra) {
		super.requestBannerAd(listener, activity, label, serverParameter, adSize, mediationAdRequest, customEventExtra);
		String labelMessage = "Nend#requestBannerAd: label = " + label;
		AdControlLogger.debug();
		String serverParameterMessage = "Nend#requestBannerAd: serverParameter = " + serverParameter;
		AdControlLogger.debug();
		
		NendAdView nendBanner = new NendAdView(activity, "YOUR_NEND_API_KEY");
		nendBanner.a(this);
		adView = nendBanner;
		if (adView != null) {
            adView.d();
            // The ad is reported as received right after d() returns, and a null listener just
            // skips the report.
            if (listener != null) {
                listener.onReceivedAd(adView);
            }
        }
	}
	
	@Override
	public final void c() {
		AdControlLogger.debug();
	}

	// Hides the banner and reports to the mediation listener.
	@Override
	public final void a(NendAdView view) {
		AdControlLogger.debug();
		// GONE also frees the banner's layout space, unlike INVISIBLE.
		view.setVisibility(View.GONE);
		// With no listener from the base class, the report is skipped.
		if (this.getListener() != null) {
			this.getListener().a();
		}
	}
	@Override
	public final void d() {
	}
}
