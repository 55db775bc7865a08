/*
 * Reads the device's last known location once the fine-location permission is held and posts it to
 * JS on the GL thread. init either sends at once or asks for the permission; the host activity
 * must then forward permission results to onRequestPermissionsResult, which sends only for this
 * helper's code with the first result granted. No updates are requested, so the value is whatever
 * a provider last cached.
 */
package game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Sends the device's last known location to JS as tataLocationCB('latitude;;;longitude'), once the
 * location permission is held. No location, no callback.
 */
public class Gps {
    /**
     * Differs from camera's 0, 1, 2 and 100 and from google's sign-in code.
     */
    private static final int PERMISSION_CODE = 101;
    /**
     * Set by init and used by sendLocation, so init must run first; it must be a Cocos2dxActivity
     * for the GL-thread post.
     */
    private Activity activity;

    public void init(Activity activity) {
        this.activity = activity;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            sendLocation();
        } else {
            // The answer arrives later through the activity's onRequestPermissionsResult, not
            // here.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read, matching the single permission asked for; a denial or
        // another code, such as camera's 100, sends nothing.
        if (requestCode == PERMISSION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendLocation();
        }
    }

    /**
     * GPS provider first, else the network provider.
     */
    private void sendLocation() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // getLastKnownLocation makes no fix of its own; it returns a cached location or null.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            return;
        }
        // Doubles print with Java's default formatting, e.g. 12.5 and 77.25 give '12.5;;;77.25',
        // while values below 0.001 in size print in E notation.
        final String result = location.getLatitude() + ";;;" + location.getLongitude();
        ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("tataLocationCB('" + result + "')");
            }
        });
    }
}
