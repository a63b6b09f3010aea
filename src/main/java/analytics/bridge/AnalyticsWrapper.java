/*
 * Thin facade that forwards every call to one delegate of type g, renaming the delegate's
 * overloaded methods into named operations. Instances come from create, which builds the delegate
 * from the context and settings and calls f on it. Methods keep no state of their own beyond the
 * delegate reference, so results and side effects depend only on the delegate.
 */
package analytics.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.g;

import java.util.List;
import java.util.Map;

public class AnalyticsWrapper {
    /**
     * Set once in the constructor and shared by all calls; it is never replaced.
     */
    private final g delegate;

    public AnalyticsWrapper(g delegate) {
        this.delegate = delegate;
    }

    /**
     * The chain g.a(...).f() yields the AnalyticsWrapper itself, so the returned instance is not
     * built by the public constructor here.
     */
    public static AnalyticsWrapper create(Context context, String analyticsConfig, String analyticsUri, String user, Bundle bundle) {
        return g.a(context, analyticsConfig, analyticsUri, user, bundle).f();
    }

    public long getTimestamp() {
        return delegate.a();
    }

    public List<Bundle> getConditionalUserProperties(String origin, String propertyPrefix) {
        return delegate.a(origin, propertyPrefix);
    }

    public Map<String, Object> getUserProperties(String origin, String propertyPrefix, boolean includeInternal) {
        return delegate.a(origin, propertyPrefix, includeInternal);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        delegate.a(activity, screenName, screenClass);
    }

    public void setDefaultEventParameters(Bundle bundle) {
        // Uses the same a(Bundle, boolean) overload as removeConditionalUserProperty, passing
        // false instead of true; this call ignores the returned Bundle.
        delegate.a(bundle, false);
    }

    public void setUserId(String userId) {
        delegate.a(userId);
    }

    public void logEvent(String origin, String event, Bundle eventParams) {
        delegate.a(origin, event, eventParams);
    }

    public void setUserProperty(String origin, String property, Object value) {
        // The trailing true is fixed, so callers cannot choose that flag through this wrapper.
        delegate.a(origin, property, value, true);
    }

    public Bundle removeConditionalUserProperty(Bundle propertyBundle) {
        // Same overload as setDefaultEventParameters but with true, and the Bundle it returns is
        // passed back to the caller.
        return delegate.a(propertyBundle, true);
    }

    public String getAppInstanceId() {
        return delegate.b();
    }

    public void clearUserProperty(String property) {
        delegate.b(property);
    }

    public void logEventDelayed(String origin, String event, Bundle bundle) {
        // Forwards to the three-argument b overload, separate from the a overload that logEvent
        // uses with the same arguments.
        delegate.b(origin, event, bundle);
    }

    public String getCurrentScreenName() {
        return delegate.g();
    }

    public void setConditionalUserProperty(Bundle bundle) {
        delegate.a(bundle);
    }

    public int getMaxUserProperties(String origin) {
        return delegate.c(origin);
    }

    public String getGmpAppId() {
        return delegate.c();
    }

    public String getAppIdOrigin() {
        return delegate.d();
    }

    public String getAppInstanceIdOrigin() {
        return delegate.e();
    }
}
