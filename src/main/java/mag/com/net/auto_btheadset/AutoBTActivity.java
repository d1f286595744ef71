/*
 * Main screen for choosing a Bluetooth device, starting and stopping BTServise, resetting the
 * adapter and setting the volume of audio stream 6. Starting goes through onStartmService: it
 * needs a device name saved by onActivityResult, writes the run flags, schedules the alarm through
 * Manager_Servise and starts BTServise, while onStopService undoes this and restarts the process.
 * The static BTServise.mChatService tells each handler whether a service session exists, and
 * BTServise.parentActivity points at this activity from onStart until onStop or onDestroy. Volume
 * is read into volum_fco and volum_fcomax, shown on the SeekBar, and written back from onTouch.
 */
package mag.com.net.auto_btheadset;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import mag.com.net.auto_btheadset.alrm.Manager_Servise;
import mag.com.net.auto_btheadset.btcom.BTfunction;
import mag.com.net.auto_btheadset.messag.BluetoothHeadsetService;
import mag.com.net.auto_btheadset.messag.DeviceListActivity;

public class AutoBTActivity extends Activity implements View.OnTouchListener {

	// Message types
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	// The name of the device
	public String namePhoneBT;
	public static final String FILE_NAME = "filename";
	
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	private static final int REQUEST_ENABLE_BT = 3;

	// Bluetooth SCO audio stream
	private static final int STREAM_BLUETOOTH_SCO = 6;

	// Layout Views
	public EditText mOutEditText;

	/**
	 * Written by SaveArm under "closewinup": true once a start is requested, false on stop.
	 */
	private boolean closewinup;

	/**
	 * Copy of the "spHeadset" preference, reread in onResume and onStop; it decides whether the
	 * volume panel shows and whether the volume is saved.
	 */
	private boolean btHeadset;
	Context application;
	String dname;
	public AutoBTActivity() {
		selectdev = 0;
	}

	int selectdev = 0;
	int mAppWidgetId;
	/**
	 * Re-entry guard for onStartmService: set false when a start begins and set back true only on
	 * the paths that reset it; while false, taps on Start do nothing.
	 */
	boolean onstart = true;

	/**
	 * Current and maximum index of stream 6, filled by getVolum_audio; onTouch also changes
	 * volum_fco.
	 */
	int volum_fco = 0;
	int volum_fcomax = 0;
    /**
     * Id of the notification that stopNotif removes.
     */
    final int KEEPUS_NOTIFICATION_ID = 1;

	/**
	 * Below API 11 there is no action bar, so only the button swap and the parentActivity link run
	 * there. If a service session already exists, Start is hidden and Stop shown so the screen
	 * reflects the running state.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		super.onStart();
if (Build.VERSION.SDK_INT > 10) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setCustomView(R.layout.actlaoyoutreset);
}
		
		if (BTServise.mChatService != null) {
			((Button) findViewById(R.id.startService)).setVisibility(View.GONE);
			((Button) findViewById(R.id.stopService)).setVisibility(View.VISIBLE);
		}
		BTServise.parentActivity = this;
	}
	
	/**
	 * Usage access settings are opened only above API 19; older versions get a toast instead.
	 */
	@SuppressLint("InlinedApi")
	public void onDissable(final View v) {
		if (Build.VERSION.SDK_INT > 19) {
		startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
		} else {Toast.makeText(AutoBTActivity.this,"Android 5.0 and later ", Toast.LENGTH_SHORT).show();}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up the window layout
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Must come after requestWindowFeature, because the window rejects feature requests once
		// content has been set.
		setContentView(R.layout.activity_auto_bt);
		application = this;
		if (Build.VERSION.SDK_INT < 11) {

			((LinearLayout) findViewById(R.id.PanelHeadset))
					.setVisibility(View.GONE);
		}
		boolean mKeepScreenOn = true;
		if (mKeepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		((SeekBar)findViewById(R.id.seekBarBT)).setOnTouchListener(this);
		
		// Reads the volume so the SeekBar range matches the stream's maximum, e.g. a maximum of 15
		// gives positions 0 to 15.
		getVolum_audio();
			((SeekBar)findViewById(R.id.seekBarBT)).setMax(volum_fcomax);
	}

	/**
	 * Saves the last volume under "volumHeadset" only while A2DP or SCO audio is routed to
	 * Bluetooth and the "spHeadset" option is on; the parentActivity link is cleared either way.
	 */
	@Override
	protected void onStop() {
		AudioManager localAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (localAudioManager.isBluetoothA2dpOn()  | localAudioManager.isBluetoothScoOn()  ) {

		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(AutoBTActivity.this);
	    btHeadset = mySharedPreferences.getBoolean("spHeadset", false);
		if (btHeadset)
		{				
				final SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putInt("volumHeadset", volum_fco);
				editor.commit();				
		}		
		}
		super.onStop();		
		BTServise.parentActivity = null;
	}

	@Override
	protected void onDestroy() {
		BTServise.parentActivity = null;
		super.onDestroy();
	}
	
	/**
	 * Static form of the volume-panel setup in onResume, for any Activity whose layout holds
	 * PanelHeadsetVolum and seekBarBT; it reads the preference and volume directly instead of
	 * using instance fields.
	 */
	public static void showbar(Activity context){
		boolean mbtHeadset = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("spHeadset", false);
		
		AudioManager localAudioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
		int mvolum_fco = localAudioManager.getStreamVolume(STREAM_BLUETOOTH_SCO);
		int mvolum_fcomax = localAudioManager.getStreamMaxVolume(STREAM_BLUETOOTH_SCO);
		if (mbtHeadset)
		{
			((LinearLayout) context.findViewById(R.id.PanelHeadsetVolum))
			.setVisibility(View.VISIBLE);
			((SeekBar)context.findViewById(R.id.seekBarBT)).setMax(mvolum_fcomax);
			((SeekBar)context.findViewById(R.id.seekBarBT)).setProgress(mvolum_fco);
		} else {
			((LinearLayout) context.findViewById(R.id.PanelHeadsetVolum))
			.setVisibility(View.GONE);
		}		
	}

	/**
	 * Refreshes what may have changed while paused: the volume panel and SeekBar, the device
	 * labels through loadAdress, and the reset button text by adapter state. Any exception, such
	 * as from a null adapter on hardware without Bluetooth, is swallowed so super.onResume still
	 * runs.
	 */
	@Override
	protected void onResume() {
		try {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(AutoBTActivity.this);
	    btHeadset = mySharedPreferences.getBoolean("spHeadset", false);
		if (btHeadset)
		{
			getVolum_audio();
			((LinearLayout) findViewById(R.id.PanelHeadsetVolum))
			.setVisibility(View.VISIBLE);
			((SeekBar)findViewById(R.id.seekBarBT)).setMax(volum_fcomax);
			((SeekBar)findViewById(R.id.seekBarBT)).setProgress(volum_fco);
		} else {
			((LinearLayout) findViewById(R.id.PanelHeadsetVolum))
			.setVisibility(View.GONE);
		}
		
							loadAdress(this);
							final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
									.getDefaultAdapter();
							if (!mBluetoothAdapter.isEnabled()) {
								(((Button) findViewById(R.id.buttonres)))
										.setText("ON Bt");
							} else {
								(((Button) findViewById(R.id.buttonres)))
										.setText("reset bt");
							}
		}
		catch (Exception e){}

		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	

	/**
	 * Opens the device picker only when no service session exists and Bluetooth is on; with
	 * Bluetooth off it only starts enabling it, so a second tap is needed. The picked device is
	 * stored by onActivityResult, and any failure shows a toast.
	 */
	public void setPhoneDevice(final View v) {
		try {

			if (BTServise.mChatService != null) {
				Toast.makeText(this, getString(R.string.h1),
						Toast.LENGTH_SHORT).show();
			} else {
				final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				if (!mBluetoothAdapter.isEnabled()) {
					Toast.makeText(this, getString(R.string.h2),
							Toast.LENGTH_SHORT).show();
					mBluetoothAdapter.enable();
				} else {
					final Intent serverIntent = new Intent(this,
							DeviceListActivity.class);
					startActivityForResult(serverIntent,
							REQUEST_CONNECT_DEVICE_SECURE);
				}
			}

		} catch (Exception e) {
			Toast.makeText(AutoBTActivity.this, "Check bluetooth!",
					Toast.LENGTH_SHORT).show();
		}
	}

	AlarmManager mgr;
	/**
	 * With no saved device name it routes to enabling Bluetooth or to setPhoneDevice and starts
	 * nothing; otherwise it saves the run flags, schedules the alarm and starts BTServise. Nothing
	 * happens while onstart is false or a service session already exists.
	 */
	public void onStartmService(final View v) {
		if (onstart) {

			onstart = false;
			if (BTServise.mChatService == null) {
				loadAdress(this);
				// An empty name means no device has been picked yet; loadAdress just refreshed
				// namePhoneBT.
				if (namePhoneBT.equals("")) {

					final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
							.getDefaultAdapter();
					if (!mBluetoothAdapter.isEnabled()) {
						Toast.makeText(this, getString(R.string.h2),
								Toast.LENGTH_SHORT).show();
						mBluetoothAdapter.enable();
						onstart = true;
					} else {
						setPhoneDevice(v);
						onstart = true;
					}
				} else {
					application = this;
					// Already connected: stop here without starting a second service.
					if (BTServise.mChatService != null) {
						onstart = true;
						if (BTServise.mChatService.getState() == BluetoothHeadsetService.STATE_CONNECTED) {
							return;
						}
					}
					closewinup = true;
					SaveArm(this, true);

					// Alarm Service
					Manager_Servise ms = new Manager_Servise(application);
					// Manager_Servise gets 70000 above API 19 and 5000 otherwise.
					if (Build.VERSION.SDK_INT > 19) {
					ms.alrmStart(70000);
					} else {ms.alrmStart(5000);}

					BTServise.mservIntent = new Intent(this, BTServise.class);
					startService(BTServise.mservIntent);
					// startService only queues the start, and service callbacks run on this main
					// thread after the handler returns, so this reads setconnect as it stood
					// before the call; when false, onstart stays false and the buttons stay as
					// they were.
					if (BTServise.setconnect) {

						((Button) findViewById(R.id.startService))
								.setVisibility(View.GONE);
						((Button) findViewById(R.id.stopService))
								.setVisibility(View.VISIBLE);
						setProgressBarIndeterminateVisibility(true);

						onstart = true;

					}
				}
			}
		}
	}

	
 
	public void stopNotif() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) getSystemService(ns);
		nMgr.cancel(KEEPUS_NOTIFICATION_ID);
		}
 

	/**
	 * Tears down in order: notification, widget, saved flags, then the service session, alarm and
	 * service. The loop body nulls mChatService, so it runs once unless another thread sets it
	 * again, pausing 300 ms per pass. It ends by starting a new instance of this activity and
	 * calling System.exit(0), so every static field, including those on BTServise and InfoWidget,
	 * starts from its initializer in the next process.
	 */
	public void onStopService(final View v) {
		System.gc();
		application = this;
		stopNotif();
		
		InfoWidget.batShow = false;
		InfoWidget.updateWidget(this);
		
		// Set before SaveArm, which writes this field.
		closewinup = false;
		SaveArm(this, false);
		while (BTServise.mChatService != null) {
			BTServise.mChatService.stop();

			if (BTServise.mservIntent != null)
				stopService(BTServise.mservIntent);
			else
				stopService(new Intent(this, BTServise.class));

			BTServise.mChatService = null;

			Manager_Servise ms = new Manager_Servise(this);
			ms.cancelAlarm(this, Manager_Servise.id_ALRM);
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
		}

		((Button) findViewById(R.id.startService))
				.setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.stopService))
				.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(false);
		
		InfoWidget.connectWiget = "not connect";
		InfoWidget.updateWidget(this);

		Intent mStartActivity = new Intent(this, AutoBTActivity.class);
		startActivity(mStartActivity);
		System.exit(0);
	}

	/**
	 * Shows the connected state: Stop visible, Start hidden, spinner off. Other code can reach it
	 * while BTServise.parentActivity holds this activity.
	 */
	public final void setConnect() {
		((Button) findViewById(R.id.startService))
				.setVisibility(View.GONE);
		((Button) findViewById(R.id.stopService))
				.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Both connect request codes store the returned address and name the same way, so the secure
	 * or insecure choice does not change what is saved. Declining the enable request closes the
	 * activity.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE_SECURE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				final String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				final String name = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_NAME);

				// Save preferences
				saveadress(this, address, name);

			}
			break;
		case REQUEST_CONNECT_DEVICE_INSECURE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				final String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				final String name = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_NAME);

				// Save preferences
				saveadress(this, address, name);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(this, getString(R.string.bt_not_enabled_leaving),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Subtitle updates are dropped below API 11, where there is no action bar.
	 */
	@SuppressLint("NewApi")
	public final void setStatus(final int resId) {
		if (Build.VERSION.SDK_INT > 10) {
			final ActionBar actionBar = getActionBar();
			actionBar.setSubtitle(resId);
		}
	}

	@SuppressLint("NewApi")
	public final void setStatus(final CharSequence subTitle) {
		if (Build.VERSION.SDK_INT > 10) {
			final ActionBar actionBar = getActionBar();
			actionBar.setSubtitle(subTitle);
		}
	}

	/**
	 * Takes the widget id from the launching intent, or AppWidgetManager.INVALID_APPWIDGET_ID when
	 * that extra is missing, and passes it to BTfunction.config; with no extras at all
	 * mAppWidgetId keeps its previous value.
	 */
	public void get_BTdivice(final View v) {
		if (BTServise.mChatService != null) {
			Toast.makeText(this, getString(R.string.h1),
					Toast.LENGTH_SHORT).show();
		} else {
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mAppWidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
			}
			final BTfunction btfun = new BTfunction(this);
			btfun.config(mAppWidgetId);
		}
	}
	
	/**
	 * Persists runArm and the current closewinup field with a synchronous commit, so callers set
	 * closewinup first.
	 */
	protected void SaveArm(final Context mContext, final boolean runArm) {
		final SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("runArm", runArm);
		editor.putBoolean("closewinup", closewinup);		
		editor.commit();
		editor.commit();
	}
	
	/**
	 * Stores the picked device's address under "btpanel" and its name under "btname", which
	 * loadAdress reads back.
	 */
	public void saveadress(final Context mContext, final String adress,
			final String name) {
		final SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("btpanel", adress);
		editor.putString("btname", name);
		editor.commit();
	}

	/**
	 * Loads the saved device name into namePhoneBT, "" when none, and writes both status labels;
	 * the headset label uses the separate "bthname" key. It calls findViewById, so it needs the
	 * layout set in onCreate.
	 */
	public void loadAdress(final Context mContext) {
		final SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		namePhoneBT = mySharedPreferences.getString("btname", "");
		final String headset = mySharedPreferences.getString("bthname", "");
		if (!headset.equals("")) {
			((TextView) findViewById(R.id.textViewheadset))
					.setText(mContext.getString(R.string.h4) + headset);
		} else {
			((TextView) findViewById(R.id.textViewheadset))
					.setText(mContext.getString(R.string.h5));
		}
		if (!namePhoneBT.equals("")) {

			((TextView) findViewById(R.id.textDeviceConnect))
					.setText(mContext.getString(R.string.h6) + namePhoneBT);
		} else {
			((TextView) findViewById(R.id.textDeviceConnect))
					.setText(mContext.getString(R.string.h7));
		}
	}

	public void onBTdisconnect(final View v) {

		final BTfunction btfun = new BTfunction(this);
		btfun.disconnectBT();
	}

	public void onBTconnect(final View v) {
		final BTfunction btfun = new BTfunction(this);
		btfun.connectBT();
	}

	/**
	 * Static variant for callers holding only a Context.
	 */
	public static void remBTconnect(final Context ctx) {

		final BTfunction btfun = new BTfunction(ctx);
		btfun.connectBT();
	}

	/**
	 * Refused while a service session exists. disable() and enable() only start the state change,
	 * and the one-second sleep between them runs on the UI thread, blocking the screen for that
	 * time.
	 */
	public void onResetBT(final View v) {
		if (BTServise.mChatService != null) {
			Toast.makeText(this, getString(R.string.h1),
					Toast.LENGTH_SHORT).show();
		} else {
			disableBT();
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}

			enableBT();
		}
	}

	public void onINCall(final View v) {
		startActivity(new Intent(
				android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
	}

	/**
	 * Each toggle acts only when the adapter is in the other state, so repeated calls do not
	 * reissue the request.
	 */
	public void enableBT() {
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}

	}

	public void disableBT() {
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}
	}
	
	/**
	 * Moves the SeekBar to volum_fco, sets stream 6 to it with the system volume UI and a sound,
	 * then ADJUST_SAME shows the volume panel without changing the level. Any exception is
	 * swallowed.
	 */
	public void setVolum_audio() {
		try {
			final AudioManager localAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				((SeekBar)findViewById(R.id.seekBarBT)).setProgress(volum_fco);
			localAudioManager.setStreamVolume(STREAM_BLUETOOTH_SCO, volum_fco, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			localAudioManager.adjustStreamVolume(STREAM_BLUETOOTH_SCO,AudioManager.ADJUST_SAME,AudioManager.FLAG_SHOW_UI);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Refreshes volum_fco and volum_fcomax; callers read them right after.
	 */
	public void getVolum_audio() {
		final AudioManager localAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		volum_fco = localAudioManager.getStreamVolume(STREAM_BLUETOOTH_SCO);
		volum_fcomax = localAudioManager.getStreamMaxVolume(STREAM_BLUETOOTH_SCO);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {

		switch (v.getId()) {
		case R.id.seekBarBT:
			// DOWN, MOVE and UP set the volume from the progress the SeekBar takes for this event.
			if ((event.getAction() == MotionEvent.ACTION_MOVE) | (event.getAction() == MotionEvent.ACTION_DOWN) | (event.getAction() == MotionEvent.ACTION_UP)) {
				// Must run before getProgress, or the volume would trail one event behind; e.g. a
				// drag to 7 of 15 sets stream 6 to 7, and returning true consumes the event.
				v.onTouchEvent(event);
				volum_fco = ((SeekBar)findViewById(R.id.seekBarBT)).getProgress();
				setVolum_audio();
				return true;
			}
			break;

		default:

			break;
		}
		// Returning false lets the SeekBar handle any other touch itself.
		return false;
	}
}
