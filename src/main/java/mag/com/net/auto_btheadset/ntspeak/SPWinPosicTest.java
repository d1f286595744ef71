/*
 * Shows a sample overlay window above other apps, moves it to where the user touches this
 * activity, and stores that position. onCreate loads the saved position, reads the screen size and
 * adds the overlay; each touch relayouts it through the same WindowManager. windowM doubles as the
 * flag that the overlay is attached: onPause, onStop and onDestroy remove the view only when it is
 * set and then clear it, and onResume re-adds it only when it is null. The coordinates are written
 * to shared preferences on pause, stop, destroy and finish.
 */
package mag.com.net.auto_btheadset.ntspeak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import mag.com.net.auto_btheadset.R;

@SuppressLint("InflateParams")
public class SPWinPosicTest extends Activity {
	/**
	 * Last touch point, used to turn each move into a delta.
	 */
	int xp_old, yp_old;
	/**
	 * Set to 1 on a touch-down and back to 0 when the screen pauses or stops.
	 */
	public static int vg1;
	public static String installDate;
	boolean selWinPos;
	int  widtht;
	int widthPixel;

	/**
	 * Overlay position in screen pixels, persisted as spintXPosition and spintYPosition.
	 */
	private int xtoast = 0, ytoast = 0;

	private LayoutInflater localLayoutInflater;
	private WindowManager.LayoutParams localLayoutParams;
	public View layout;
	private WindowManager windowM;
	private int width_, height_;
	boolean bcheckNumber, bcheckOper;

	/**
	 * Shows the sample again when the screen comes back after onPause removed it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (windowM == null)
			ShowWin("1234567890");
	}

	@Override
	protected void onPause() {
		vg1=0;
		if (windowM != null)
			windowM.removeView(layout);
		windowM = null;
		layout = null;

		savePreferences();

		super.onPause();
	}
	@Override
	protected void onStop() {
		vg1=0;
		if (windowM != null)
			windowM.removeView(layout);
		windowM = null;
		layout = null;
		savePreferences();

		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enables saving of the position; savePreferences writes nothing while this is false.
		selWinPos = true;
		setContentView(R.layout.posic);

		if (Build.VERSION.SDK_INT > 10)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		loadPreferences();// загрузить данные из настроек
		// Must run before ShowWin, which offsets the position by half the screen width and height.
		getScreenSize();// определить размер экрана

		ShowWin("1234567890");
	}

	

	private void ShowWin(String number) {

		localLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = localLayoutInflater.inflate(R.layout.win_tts, null);

		// Any failure while adding the overlay is swallowed, and windowM is cleared again.
		try {

			widtht = WindowManager.LayoutParams.WRAP_CONTENT;

			// A system-overlay window sized to its content, shown even over the lock screen, with
			// a translucent pixel format.
			localLayoutParams = new WindowManager.LayoutParams(widtht,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
					PixelFormat.TRANSLUCENT);

			// Turns the stored point into the layout offset: on a 1080x1920 screen the point (540,
			// 960) gives x = 540 - 540 + 10 = 10 and y = 960 - 960 + 10 = 10.
			localLayoutParams.x = xtoast - width_ / 2 + 10;
			localLayoutParams.y = ytoast - height_ / 2 + 10;
			windowM = (WindowManager) getSystemService(WINDOW_SERVICE);
			windowM.addView(layout, localLayoutParams);
		} catch (Exception e) {
			windowM = null;
		}
	}

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int xp = (int) event.getX();
		int yp = (int) event.getY();

		if (xp > xp_old)
			xtoast = xtoast + (xp - xp_old);
		if (yp < yp_old)
			ytoast = ytoast - (yp_old - yp);
		if (yp > yp_old)
			ytoast = ytoast + (yp - yp_old);
		if (xp < xp_old)
			xtoast = xtoast - (xp_old - xp);
		xp_old = xp;
		yp_old = yp;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			vg1 = 1;

			break;
		}

		// The overlay is placed at the raw touch point, which is also the value savePreferences
		// later stores.
		xtoast = xp;
		ytoast = yp;
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
				widtht, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.TRANSLUCENT);

		localLayoutParams.x = xtoast - width_ / 2 + 10;
		localLayoutParams.y = ytoast - height_ / 2 + 10;
		// Skipped while the overlay is not attached, such as after ShowWin failed to add it.
		if (windowM != null)
			windowM.updateViewLayout(layout, localLayoutParams);

		return super.onTouchEvent(event);
	}

	public void getScreenSize() {
		DisplayMetrics o_metrics = new DisplayMetrics();
		// Fills the metrics from this activity's default display, in pixels.
		getWindowManager().getDefaultDisplay().getMetrics(o_metrics);
		width_ = o_metrics.widthPixels;
		height_ = o_metrics.heightPixels;
	}
	

	protected void savePreferences() {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		if (selWinPos) {
			editor.putInt("spintXPosition", xtoast);
			editor.putInt("spintYPosition", ytoast);
		}
		editor.commit();
	}

	// загрузить данные из настроек
	public void loadPreferences() {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Both default to 0 on first run, which ShowWin turns into the offset 10 - width/2, 10 -
		// height/2.
		xtoast = mySharedPreferences.getInt("spintXPosition", 0);
		ytoast = mySharedPreferences.getInt("spintYPosition", 0);
	}

	 

	@Override
	protected void onDestroy() {
		if (windowM != null)
			windowM.removeView(layout);
		windowM = null;
		layout = null;
	 	savePreferences();
		super.onDestroy();
	}

	

	@Override
	public void finish() {
	 	// Saves before the base finish, so the position is stored even when the up arrow ends the
	 	// screen.
	 	savePreferences();
		super.finish();
	}

	@Override
	public void finishActivity(int requestCode) {

		super.finishActivity(requestCode);
	}

}
