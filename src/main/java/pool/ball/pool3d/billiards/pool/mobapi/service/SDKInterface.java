/*
 * Declares the hooks an SDK wrapper implements: init with a Context, the Activity lifecycle,
 * back-key, new-intent, configuration, state save and restore, and activity-result callbacks
 * forwarded by the host, plus a setter for the GLSurfaceView in use.
 */
package pool.ball.pool3d.billiards.pool.mobapi.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public interface SDKInterface
{
	void init(Context context);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onRestart();

	void onDestroy();

	void onBackPressed();

	void setGLSurfaceView( GLSurfaceView glSurfaceView );

	void onNewIntent( Intent intent );

	void onConfigurationChanged( Configuration newConfig );

	void onSaveInstanceState( Bundle outState );

	void onRestoreInstanceState( Bundle savedInstanceState );

	void onActivityResult( int requestCode, int resultCode, Intent data );
}
