/*
 * Hosts the Cocos2d-x game and forwards activity results and permission results to HohoTools.
 * onCreate sets up the Facebook SDK and then the HohoTools helpers, but only when this activity is
 * the root of its task.
 */
package app;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.hoho.HohoTools;

import org.cocos2dx.lib.Cocos2dxActivity;

public class RummyActivity extends Cocos2dxActivity {

	
  @Override
  protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      // A launch placed on top of an existing task skips SDK setup, though super.onCreate has
      // already created the activity.
      if(!isTaskRoot()) {
          return;
      }
      HohoTools.initFacebook(getApplication());
      // A null key skips the key-dependent step in HohoTools.init.
      HohoTools.init(this, null);
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      HohoTools.onActivityResult(requestCode, resultCode, data);
  }
  @Override
  protected void onDestroy(){
      super.onDestroy();

  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
  }
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      HohoTools.onRequestPermissionsResult( requestCode,  permissions, grantResults);
  }
}
