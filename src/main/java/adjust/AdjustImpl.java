/*
 * Starts Adjust attribution and offers static helpers for events, revenue and attribution data.
 * adjustInit must run first: it builds the production config, attaches a listener that records the
 * tracker token, starts the SDK and forwards each activity's resume and pause to it. The static
 * status string is shared state: the listener and getUserAdInfo write it, and getAfStatus reads
 * it.
 */
package adjust;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;

public class AdjustImpl {
    private static AdjustImpl instance;
    private static Application ctx = null;
    /**
     * Stays empty until the first non-null tracker token arrives, and is only ever replaced by a
     * non-null token after that.
     */
    private static String status = "";

    public static AdjustImpl getInstance() {
        if (instance == null) {
            instance = new AdjustImpl();
        }
        return instance;
    }


    public void adjustInit(Application application) {
        ctx = application;
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(application, appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        // 设置adjust的listener，尝试获取adjust的状态值
        OnAttributionChangedListener listener = new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                if (adjustAttribution != null && adjustAttribution.trackerToken != null) {
                    status = adjustAttribution.trackerToken;
                   }
            }
        };
        config.setOnAttributionChangedListener(listener);
        // The listener is attached to the config before Adjust.onCreate starts the SDK with that
        // config.
        Adjust.onCreate(config);
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Forwards each activity's resume and pause to Adjust.onResume and Adjust.onPause so the SDK
     * can follow sessions; the other callbacks do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
        @Override
        public void onActivityStopped(Activity activity) {
        }
        @Override
        public void onActivityStarted(Activity activity) {
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Joins the current attribution as "adgroup;;;creative;;;campaign", so adgroup g1, creative c1
     * and campaign k1 give "g1;;;c1;;;k1", and a null field appears as the text null. Any
     * exception, such as one from a null attribution, is printed and the empty string is returned.
     */
    public static String getUserAdInfo() {
        String adInfo = "";
        try {
            AdjustAttribution attribution = Adjust.getAttribution();
            String campaign = attribution.campaign;
            String adGroup = attribution.adgroup;
            String creative = attribution.creative;
            // A null token keeps the previous status, as in the attribution listener.
            if (attribution.trackerToken != null) {
                status = attribution.trackerToken;
            }
            Log.i("Adjust", "adCampaignId:" + campaign);
            Log.i("Adjust", "adGroupId:" + adGroup);
            Log.i("Adjust", "adCreative:" + creative);
            adInfo = adGroup + ";;;" + creative + ";;;" + campaign;
        } catch (Exception e) {
                e.printStackTrace();
        }
        return adInfo;
    }

    public static void adjustLogEvent(String eventToken) {
        Log.i("Adjust", "adjustLogEvent eventName:" + eventToken);
        // Called for its side effect of refreshing status; the returned ad info is discarded.
        getUserAdInfo();
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }

    public static void adjustRevenue(String eventToken, Float price) {
        Log.i("Adjust", "adjustLogEvent eventName:" + eventToken + ", price:" + price);
        AdjustEvent event = new AdjustEvent(eventToken);
        // Revenue is always reported in EUR, and price is unboxed here, so it must not be null.
        event.setRevenue(price, "EUR");
        Adjust.trackEvent(event);
    }

    /**
     * Returns the cached token without asking the SDK, so it reflects only the latest listener
     * callback or getUserAdInfo call.
     */
    public static String getAfStatus() {
        Log.i("Adjust", "status:"+status);
        return status;
    }

    public static String getAdid() {
        String adid = Adjust.getAdid();
        Log.i("Adjust", "adid:" + adid);
        return adid;
    }

}
