/*
 * Starts Adjust in Application.onCreate, which runs before any activity of the process is created.
 */
package app;

import adjust.AdjustImpl;

import android.app.Application;

public class RummyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdjustImpl.getInstance().adjustInit(this);
    }
}
