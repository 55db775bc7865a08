/*
 * Robolectric tests of RummyActivity's start-up. One launches it as task root and checks the
 * Adjust lifecycle notices, Facebook initialisation, the keep-screen-on flag, the activity held by
 * tools and the location permission request. One marks the activity as not task root and expects
 * none of that set-up. One calls AdjustImpl's script-facing methods while the SDK is unstarted.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adjust.AdjustImpl;

import android.Manifest;
import android.view.WindowManager;

import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.ILogger;
import com.facebook.FacebookSdk;

import game.tools;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * A nonzero result of the mask means FLAG_KEEP_SCREEN_ON was added to the window.
     */
    private static boolean keepsScreenOn(RummyActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void rootActivitySetsUpSdksToolsAndHelpers() {
        // The placeholder app token leaves Adjust unstarted, so each call that reaches it logs that
        // it can't perform it.
        final List<String> adjustLog = new ArrayList<>();
        // A dynamic proxy answers every ILogger method, recording each formatted message whatever
        // its level.
        AdjustFactory.setLogger((ILogger) Proxy.newProxyInstance(ILogger.class.getClassLoader(), new Class<?>[]{ILogger.class},
                (proxy, method, args) -> {
                    // Calls whose first argument is a String are taken as a format, with args[1]
                    // as the Object[] of its arguments.
                    if (args != null && args[0] instanceof String) {
                        adjustLog.add(String.format((String) args[0], (Object[]) args[1]));
                    }
                    return null;
                }));

        // setup drives create, start and resume, so the resume notice is logged; pause then
        // produces the pause one.
        ActivityController<RummyActivity> controller = Robolectric.buildActivity(RummyActivity.class).setup();
        RummyActivity activity = controller.get();
        controller.pause();

        assertTrue(adjustLog.contains("Adjust not initialized, can't perform onResume"));
        assertTrue(adjustLog.contains("Adjust not initialized, can't perform onPause"));
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(keepsScreenOn(activity));
        // assertSame checks identity: tools must hold this very activity, not the application.
        assertSame(activity, tools.getContext());
        // Robolectric grants nothing by default, so start-up asks for the location permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void secondCopyThatIsNotTaskRootSkipsSetup() {
        ActivityController<RummyActivity> controller = Robolectric.buildActivity(RummyActivity.class);
        // Must come before setup, so onCreate already sees the activity as not the task root.
        shadowOf(controller.get()).setIsTaskRoot(false);
        RummyActivity activity = controller.setup().get();

        assertFalse(keepsScreenOn(activity));
        // No permission request at all shows the location helper was never started.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void adjustAnswersTheScriptsThroughTheSdk() {
        // The SDK declines the placeholder app token, so no attribution ever arrives.
        assertEquals("", AdjustImpl.getUserAdInfo());
        assertEquals("", AdjustImpl.getAfStatus());
        // The ad id is null rather than an empty string.
        assertNull(AdjustImpl.getAdid());
        // These two calls are only expected not to throw while the SDK is unstarted.
        AdjustImpl.adjustLogEvent("abc123");
        AdjustImpl.adjustRevenue("abc123", 1.5f);
    }
}
