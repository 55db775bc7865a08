/*
 * Lazily builds one camera and one Gps on first request and returns those same objects afterwards,
 * so the activity that Gps.init stores is shared by every caller.
 */
package game;

/**
 * The one camera and the one GPS helper, to which HohoTools hands activity and permission results.
 */
public class util {
    private static camera cameraInstance;
    private static Gps gpsInstance;

    public static camera getCamera() {
        if (cameraInstance == null) {
            cameraInstance = new camera();
        }
        return cameraInstance;
    }

    public static Gps getGps() {
        if (gpsInstance == null) {
            gpsInstance = new Gps();
        }
        return gpsInstance;
    }
}
