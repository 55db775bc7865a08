package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's activity, which is not in this repo. There is no GL thread
 * here: runOnGLThread runs the task on the UI thread instead.
 */
public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        // Runs at once when already on the UI thread, where the engine queues it for its GL
        // thread.
        runOnUiThread(runnable);
    }
}
