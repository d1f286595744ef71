/*
 * Permission gate: each press of the button asks for the next missing grant. The overlay
 * permission comes first, through the system settings screen, then the contacts and call-log
 * runtime permissions together. The activity closes itself as soon as everything is granted,
 * checked on every resume and after each permission result.
 */
package mag.com.net.auto_btheadset;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import mag.com.net.auto_btheadset.setting.SettingMessag;

/**
 * Asks for what the overlay windows and the call log need on API 23 and later: drawing over other
 * apps, and the contacts and call-log permissions. Closes once all are granted.
 */
@SuppressLint("NewApi")
public class StartApp extends Activity {
	static final String[] PERMISSIONS = { Manifest.permission.READ_CONTACTS,
			Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_app);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Below API 23 there are no runtime grants, so the screen closes at once; the
		// short-circuit also keeps canDrawOverlays, an API 23 call, from running there.
		if (Build.VERSION.SDK_INT < 23 || (Settings.canDrawOverlays(this) && permissionsGranted()))
			finish();
	}

	public void onStartApp(View v) {
		if (!Settings.canDrawOverlays(this)) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName()));
			// No result callback is used here: returning from the settings screen resumes this
			// activity, and onResume does the recheck.
			startActivityForResult(intent, SettingMessag.OVERLAY_PERMISSION_REQ_CODE);
		} else if (!permissionsGranted()) {
			requestPermissions(PERMISSIONS, SettingMessag.MT_PERMISSIONS_REQUEST_READ_CONTACTS);
		}
	}

	private boolean permissionsGranted() {
		for (String p : PERMISSIONS)
			if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
				return false;
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A partial denial keeps the screen open, so the button can ask again.
		if (requestCode == SettingMessag.MT_PERMISSIONS_REQUEST_READ_CONTACTS && permissionsGranted())
			finish();
	}
}
