/*
 * Hosts the Unity player, forwards lifecycle events and activity results to ApiForJs, and turns
 * the back key into a message for the Unity side.
 */
package pool.ball.pool3d.billiards.pool;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import pool.ball.pool3d.billiards.pool.mobapi.ApiForJs;

public class AppActivity extends UnityPlayerActivity {
	public static String TAG = "ads";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate start ");
		super.onCreate(savedInstanceState);
		// Only an instance that is the root of its task goes on to initialize ApiForJs.
		if (!isTaskRoot())
			return;
		ApiForJs.init(this);
		Log.i(TAG, "onCreate end ");
	}
	@Override
	protected void onResume() {
		super.onResume();
        ApiForJs.resume();
	}

	@Override
	protected void onPause(){
		super.onPause();
        ApiForJs.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        ApiForJs.destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        ApiForJs.onActivityResult(requestCode, resultCode, data);
	}

	public static String getELTAG(){
		return "ELTag";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			Log.e("key","key");
			// Sends A2U_ShowExitPanel with an empty argument to the Unity object AndroidMobSDK.
			// The key event is still passed on to the superclass afterwards.
			UnityPlayer.UnitySendMessage("AndroidMobSDK","A2U_ShowExitPanel", "");
		}
		return super.onKeyDown(keyCode, event);
	}
}
