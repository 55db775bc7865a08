/*
 * Drives RummyActivity's permission and activity-result dispatch under Robolectric and checks,
 * through the bridge log that PhotoTest.js reads, which callbacks reach JS. The location test
 * caches a network fix and replays permission results with a foreign code, a denial and then a
 * grant. The sign-in test builds a signed-in account and sends it under a camera code, then a
 * cancelled status, then code 9001 with success; only the last one may produce a callback.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationAndAccountTest {

    @Test
    public void grantedLocationGoesToJsOnTheHelpersOwnCode() {
        RummyActivity activity = Robolectric.buildActivity(RummyActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Nothing is granted before setup, so start-up leaves this request, whose code and
        // permission are replayed below.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(12.5);
        location.setLongitude(77.25);
        // Only the network provider has a fix, so the GPS provider's null makes sendLocation fall
        // back to it.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // The permission is granted before the granted result is replayed, as the system would
        // have done.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int[] granted = {PackageManager.PERMISSION_GRANTED};

        // Code 100 belongs to the camera, so the location helper ignores it even with a granted
        // result.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, granted);
        assertTrue(PhotoTest.js().isEmpty());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(PhotoTest.js().isEmpty());
        // Only this call, with the helper's own code and a grant, yields a callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(1, PhotoTest.js().size());
        // Latitude and longitude print as Java doubles joined by ';;;'.
        assertEquals("tataLocationCB('12.5;;;77.25')", PhotoTest.js().get(0).msg);
    }

    @Test
    public void googleSignInResultGoesToJs() throws Exception {
        RummyActivity activity = Robolectric.buildActivity(RummyActivity.class).setup().get();
        // The account is built from JSON holding the id, display name and email the callback
        // should carry.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-42\",\"displayName\":\"Ann\",\"email\":\"ann@example.com\","
                + "\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}");
        // A success status and the account under these extra keys are what
        // getSignedInAccountFromIntent reads.
        Intent signedIn = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account);

        // A camera code is left to the camera, which finds no photo in it.
        activity.onActivityResult(1, Activity.RESULT_OK, signedIn);
        assertTrue(PhotoTest.js().isEmpty());
        // The cancelled status makes getResult throw, so google only logs a warning and sends
        // nothing.
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED));
        assertTrue(PhotoTest.js().isEmpty());
        activity.onActivityResult(9001, Activity.RESULT_OK, signedIn);
        assertEquals(1, PhotoTest.js().size());
        // The fields come in id, display name, email order, joined by ';;;'.
        assertEquals("tataGoogleLoginCB('g-42;;;Ann;;;ann@example.com')", PhotoTest.js().get(0).msg);
    }
}
