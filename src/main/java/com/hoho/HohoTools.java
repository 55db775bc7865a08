/*
 * Static entry points that set up the Facebook SDK and the game's helper modules for an activity,
 * and pass on activity and permission results to them. initFacebook needs only the Application.
 * init takes the activity and an optional key, which is used only when it is non-empty. Activity
 * results go to account.google and the camera, and permission results go to the camera and the GPS
 * helper.
 */
package com.hoho;

import account.google;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import game.ZipTools;
import game.tools;
import game.util;

import java.io.FileNotFoundException;

public class HohoTools {

    public static int mChannelId = 1327;
    public static  String mChannelName="RummyHo";
    public static void initFacebook(Application application){

        FacebookSdk.sdkInitialize(application);
        AppEventsLogger.activateApp(application);
    }

    public static void init(Activity activity,String obkey){
        // Keeps the screen on while this activity's window is shown.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both null and empty keys skip this call, and RummyActivity passes null.
        if(obkey != null && !"".equals(obkey)) {
            ZipTools.artist_start_enter(activity, obkey);
        }
        tools.init(activity);
        account.google.getInstance().init(activity);
        game.util.getGps().init(activity);
    }

    public static void onActivityResult(  int requestCode, int resultCode, Intent data){

        account.google.getInstance().onActivityResult(  requestCode,   resultCode,   data);
        // The FileNotFoundException this handler may throw is logged, and that result is
        // dropped.
        try{
            util.getCamera().onActivityResult(  requestCode,   resultCode,   data);
        }catch (FileNotFoundException exception){
            exception.printStackTrace();
        }
    }

    public static void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        util.getCamera().onRequestPermissionsResult( requestCode,   permissions, grantResults);
        // Each handler receives every permission result; the camera one acts only on its own
        // request code.
        util.getGps().onRequestPermissionsResult( requestCode,   permissions, grantResults);
    }

}
