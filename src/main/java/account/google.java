/*
 * Turns a Google sign-in activity result into a JS callback. The host activity hands every result
 * to onActivityResult, which ignores all request codes but 9001, reads the signed-in account from
 * the intent and posts the joined id, display name and email to the GL thread for the bridge. init
 * must run first, with a Cocos2dxActivity, since the callback is posted through that cast.
 */
package account;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Hands the Google sign-in result's account to JS as tataGoogleLoginCB('id;;;name;;;email').
 */
public class google {
    /**
     * Differs from camera's 0, 1, 2 and 100 and from the GPS helper's 101.
     */
    private static final int RC_SIGN_IN = 9001;
    private static google instance;
    private Activity activity;

    public static google getInstance() {
        if (instance == null) {
            instance = new google();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every other request code is left to the camera; a failed sign-in is logged and sends nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        try {
            // getResult throws ApiException when the intent carries a failure or cancelled status,
            // so the callback below is skipped.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            final String result = account.getId() + ";;;" + account.getDisplayName() + ";;;" + account.getEmail();
            ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("tataGoogleLoginCB('" + result + "')");
                }
            });
        } catch (ApiException e) {
            Log.w("google", "sign-in failed, status " + e.getStatusCode());
        }
    }
}
