/*
 * Runs a background Android service that keeps a Bluetooth link open to one remote device through
 * BluetoothHeadsetService and reacts to text commands read from that link. onStart holds a partial
 * wake lock, turns Bluetooth on or builds the link service, then connects to the address saved
 * under "btpanel", or opens the device picker through parentActivity when no address is saved.
 * Link events come back through mHandler, which updates InfoWidget, the status notification and
 * the parent activity. Incoming command prefixes fill the static ServiceWindow and SMSData fields,
 * restart the window service and trigger speech broadcasts or ringtone playback. A broadcast
 * receiver lets other components stop the service, end the process or send text over the link.
 */
package mag.com.net.auto_btheadset;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import mag.com.net.auto_btheadset.btcom.BTfunction;
import mag.com.net.auto_btheadset.messag.BluetoothHeadsetService;
import mag.com.net.auto_btheadset.messag.DeviceListActivity;

//фоновая задача
public class BTServise extends Service {
	Context application;

	/**
	 * Set from outside the service; when non-null it receives status text and is used to launch
	 * DeviceListActivity.
	 */
	public static AutoBTActivity parentActivity = null;
	int mAppWidgetId;
	private static PowerManager.WakeLock mWakeLock;
	//
	NotificationManager nm;
	public static Intent mservIntent;
	/** Name of the connected device */
	private String mConnectedDeviceName = null;
	/** Local Bluetooth adapter */
	private BluetoothAdapter mBluetoothAdapter = null;

	int selectdev = 0;
	String dname;
	/** String buffer for outgoing messages */
	public StringBuffer mOutStringBuffer;
	public static String DEVICE_NAME = "device_name";
	public static String TOAST = "toast";

	/**
	 * Values of Message.what that BluetoothHeadsetService posts to mHandler; each one selects a
	 * branch in handleMessage.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	/**
	 * Static, so the same link service outlives any single instance and is reachable without a
	 * reference to the service.
	 */
	public static BluetoothHeadsetService mChatService = null;
	/**
	 * Set true once connected or when data arrives, and false while connecting or when a toast
	 * message comes in.
	 */
	public static boolean connecting = false;
	public static boolean setconnecting = false;
	/**
	 * Reloaded from the "btname" preference before every handler message; the connected-state
	 * follow-up runs only when it equals the connected device name.
	 */
	public String nameBTDevice = "";

	private BroadcastReceiver br;
	/**
	 * Set from field 21 of a parsed message. For "#7$", 1 connects audio and replies "#6$", 2 only
	 * connects, and 0 does neither. For "#9$" and "#10$", any non-zero value disconnects and
	 * replies "#5$".
	 */
	private int headsetSpeech = 0;
	/**
	 * Round-trips through the "timeconnect" preference after each read, where it is reset to 0.
	 */
	int timeAlrm = 0;

	@Override
	public void onDestroy() {
		// Releases the receiver and the wake lock and stops the link service. Any exception is
		// swallowed, and the steps after the failing one are skipped.
		try {
			unregisterReceiver(br);
			mWakeLock.release();
			if (mChatService != null) {
				mChatService.stop();
				mChatService = null;
			}
			mOutStringBuffer = null;
			mChatService = null;
		} catch (Exception e) {
		}
		stopSelf();
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		// Raises the priority of the thread that runs onCreate, which is the service's main
		// thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		super.onCreate();
		application = this;
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		try {
			br = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A missing int extra reads as 0. Task 10 stops the service only with status
					// 1, task 20 ends the whole process, and task 7 sends the string extra over
					// the link.
					int task = intent.getIntExtra("btMessage", 0);
					int status = intent.getIntExtra("intparametrs", 0);
					String text = intent.getStringExtra("srtparametrs");
					if (task == 10 && status == 1) {
						stopSelf();
					}
					if (task == 20) {
						System.exit(0);
					}
					if (task == 7) {
						sendMessage(text);
					}
				}
			};
			IntentFilter intFilt = new IntentFilter("mag.com.net.auto_bt.Message");
			// With a permission argument, only senders that hold BTMessage.BROADCAST_PERMISSION
			// reach this receiver.
			registerReceiver(br, intFilt, BTMessage.BROADCAST_PERMISSION, null);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		try {
			// The wake lock is static and created once, and it is acquired only when not already
			// held, so repeated starts do not stack acquisitions.
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (mWakeLock == null)
				mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "not WakeLock");
			if (!mWakeLock.isHeld())
				mWakeLock.acquire();
		} catch (Exception e) {
		}

		try {
			// When the adapter is off, this pass only asks BTfunction to enable it. The link
			// service is not created here, so the block below runs only if a link service already
			// exists from earlier.
			if (mBluetoothAdapter.isEnabled() == false) {
				BTfunction.enableBT();
				setconnect = false;
			} else {
				if (mChatService == null)
					setupChat();
				setconnect = true;
			}

			if (mChatService != null) {
				// Start and connect only from the idle state, so a repeated start does not reset a
				// link that is listening, connecting or connected.
				if (mChatService.getState() == BluetoothHeadsetService.STATE_NONE) {
					mChatService.start();
					int ret = connectDevice(true);
					// A result of 0 means no saved address; the picker then opens with request
					// code 1, but only if an activity is attached.
					if ((ret == 0) & (parentActivity != null)) {
						// Launch the DeviceListActivity to see devices and do
						// scan
						Intent serverIntent = new Intent(this, DeviceListActivity.class);
						parentActivity.startActivityForResult(serverIntent, 1);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation calls onStart, so all start handling lives there.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and works only as a started service.
		return null;
	}

	/**
	 * Set up the background operations for the connection.
	 */
	public void setupChat() {
		mOutStringBuffer = null;
		// Initialize the BluetoothHeadsetService to perform bluetooth connections
		mOutStringBuffer = new StringBuffer("");
		// Stops any previous link service before replacing it, so no stale connection keeps
		// running. The new one posts its events to mHandler.
		if (mChatService != null) {
			mChatService.stop();
			mChatService = null;
		}
		mChatService = new BluetoothHeadsetService(this, mHandler);
	}

	/**
	 * Used by the receiver's task 7. When not connected, it shows a toast instead of writing, and
	 * an empty string writes nothing. Bytes use the platform default charset.
	 */
	public synchronized void sendMessage(String message) {
		if (mChatService == null || mChatService.getState() != BluetoothHeadsetService.STATE_CONNECTED) {
			Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothHeadsetService to write
			byte[] send = message.getBytes();
			mChatService.write(send);

			// Reset out string buffer to zero
			mOutStringBuffer.setLength(0);
		}
	}

	// time alarm connect to device
	private void loadConnect(Context mContext) {
		// Reads the "timeconnect" preference, defaulting to 0.
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		timeAlrm = mySharedPreferences.getInt("timeconnect", 0);
	}

	// save time connect device after lose connection
	protected void saveConnect(Context mContext) {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("timeconnect", timeAlrm);
		editor.commit();
	}

	/**
	 * Try to connect to the device.
	 * 
	 * @param secure
	 *            Socket Security type - Secure (true) , Insecure (false)
	 */
	// connect to device
	private int connectDevice(boolean secure) {
		// Returns 0 when "btpanel" holds no address, 1 after a connect request is issued, and 2
		// when there is no link service to connect with.
		String address = "";
		// preferens panel
		address = PreferenceManager.getDefaultSharedPreferences(this).getString("btpanel", "");
		if (address.equals("")) {
			return 0;
		}
		// Get the BluetoothDevice object
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The address comes straight from preferences; getRemoteDevice throws on a malformed one,
		// and onStart's catch absorbs that.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		if (mChatService != null) {
			mChatService.connect(device, secure);
			return 1;
		}
		return 2;
	}

	// The Handler that gets information back from the BluetoothService
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		// Send a string to the device, silently skipped when not connected
		public synchronized void sendMessage(String message) {
			// Declared inside the Handler, so the sendMessage(String) calls in handleMessage
			// resolve here. Unlike the service's version, it silently does nothing when not
			// connected or given an empty string.
			if (mChatService != null && mChatService.getState() == BluetoothHeadsetService.STATE_CONNECTED && message.length() > 0) {
				byte[] send = message.getBytes();
				mChatService.write(send);
				mOutStringBuffer.setLength(0);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			// The device name preference is refreshed on every message, so a change takes effect
			// without restarting the service.
			loadPreferences();
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case BluetoothHeadsetService.STATE_CONNECTED:
					connecting = true;
					updateWidget(application, "connect to: " + mConnectedDeviceName);
					// The extra steps run only for the configured device. The 200 ms sleep blocks
					// the handler's thread before "@test" is written. The title and text set here
					// are shown later by showNotification.
					if (nameBTDevice.equals(mConnectedDeviceName)) {
						try {
							Thread.sleep(200);
						} catch (Exception e) {
						}
						sendMessage("@test");
						notificationTitleTicker = getString(R.string.app_name);
						notificationTitle = getString(R.string.app_name);
						notificationtext = "Connecting to: " + mConnectedDeviceName;

						if (InfoWidget.startconnect) {
							InfoWidget.startconnect = false;
							InfoWidget.countConnect = 0;
							// The progress bar is countConnect times 5. After connecting succeeds,
							// the count resets, so the bar is drawn at 0 and hidden.
							InfoWidget.showPrbar(application, InfoWidget.countConnect * 5, false);
							InfoWidget.updateWidget(application);
						}
					}
					break;
				case BluetoothHeadsetService.STATE_CONNECTING:
					connecting = false;
					if (InfoWidget.startconnect) {
						// Each connecting event adds 5 to the bar; for example, after four
						// connecting events it shows 20.
						InfoWidget.countConnect += 1;
						InfoWidget.showPrbar(application, InfoWidget.countConnect * 5, true);
						InfoWidget.updateWidget(application);
					}
					if (parentActivity != null)
						parentActivity.setStatus(getString(R.string.title_connecting));
					updateWidget(application, getString(R.string.title_connecting));
					break;
				case BluetoothHeadsetService.STATE_LISTEN:
				case BluetoothHeadsetService.STATE_NONE:
					// Losing or never having a link hides the battery display and cancels the
					// connection notification.
					InfoWidget.batShow = false;
					InfoWidget.updateWidget(getApplicationContext());
					if (parentActivity != null)
						parentActivity.setStatus(getString(R.string.title_not_connected));
					updateWidget(application, getString(R.string.title_not_connected));
					stopNotif();
					break;
				}
				break;
			case MESSAGE_WRITE:
				break;
			case MESSAGE_READ:
				connecting = true;
				try {
					byte[] readBuf = (byte[]) msg.obj;
					// construct a string from the valid bytes in the buffer
					String readMessage = new String(readBuf, 0, msg.arg1);
					readMessage = readMessage.trim();
					String commandBT = readMessage;
					int inpos = readMessage.indexOf("$");
					String comP = "";
					// A prefix is split off only when '$' is at index 2, 3 or 4. For example,
					// "#7$1@555#12@Ann" gives comP "#7$" and readMessage "1@555#12@Ann", while
					// commandBT keeps the whole trimmed text.
					if ((inpos < 5) & (inpos > 1)) {
						comP = readMessage.substring(0, inpos + 1);
						readMessage = readMessage.substring(inpos + 1);
					}

					// batarey
					int istart = commandBT.indexOf("##");
					String command = "";
					// For example, "bat##85@" gives istart 3, command "bat", iend 7 and param
					// "85".
					if (istart > 0)
						command = commandBT.substring(0, istart);
					if (command.equals("bat")) {
						int iend = commandBT.indexOf("@");
						String param = commandBT.substring(istart + 2, iend);
						InfoWidget.batShow = true;
						InfoWidget.procentBat = Integer.valueOf(param.trim());
						// Values above 100 mean charging with the level offset by 100; for
						// example, 150 sets zarad and shows 50. Below 20 while not charging, the
						// critical-battery sound plays and a toast appears.
						if (InfoWidget.procentBat > 100) {
							InfoWidget.zarad = true;
							InfoWidget.procentBat = InfoWidget.procentBat - 100;
						} else {
							InfoWidget.zarad = false;
							if (InfoWidget.procentBat < 20) {
								onCriticalbat(getApplicationContext());
								Toast.makeText(getApplicationContext(), getString(R.string.h8),
										Toast.LENGTH_LONG).show();
							}
						}
						InfoWidget.updateWidget(getApplicationContext());
					}

					if (comP.equals("#7$")) {
						// The window service is stopped before its static fields are reset and
						// refilled by parsemessag, then started again so it shows the new call
						// data.
						stopService(new Intent(getApplicationContext(), ServiceWindow.class));
						ServiceWindow.flag_call = 1;
						ServiceWindow.timCall = 0;
						ServiceWindow.showWindows = 1;
						parsemessag(readMessage);
						if (headsetSpeech == 1) {
							BTfunction btfun = new BTfunction(getApplicationContext());
							btfun.connectBT();
							sendMessage("#6$");

						}
						if (headsetSpeech == 2) {
							BTfunction btfun = new BTfunction(getApplicationContext());
							btfun.connectBT();
						}
						// Only window types below 10 trigger the spoken number or ringtone;
						// flag_call ends as 1 either way.
						if (ServiceWindow.typewindow < 10) {
							speechNum(application);
							ServiceWindow.flag_call = 1;
						} else {
							ServiceWindow.flag_call = 1;
						}
						Intent intentp = new Intent();
						intentp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentp.setClass(getApplicationContext(), ServiceWindow.class);
						getApplicationContext().startService(intentp);
					}

					// Stops the ringtone, optionally releases the headset audio, then broadcasts a
					// window update and a speech stop.
					if (comP.equals("#10$")) {
						ServiceWindow.flag_call = 1;
						onRingStop();
						if (headsetSpeech != 0) {
							BTfunction btfun = new BTfunction(getApplicationContext());
							btfun.disconnectBT();
							sendMessage("#5$");
						}
						Intent intent = new Intent("mag.com.net.auto_bt.Update");
						try {
							intent.putExtra("UpdateWin", 1);
							sendBroadcast(intent);
						} catch (Exception e) {
						}
						Intent intent1 = new Intent("mag.com.net.auto_btheadset.ntspeak.Speech");
						try {
							intent1.putExtra("speechStop", 1);
							intent1.putExtra("parametrs", 1);
							sendBroadcast(intent1);
						} catch (Exception e) {
						}
					}

					if (comP.equals("#13$")) {
						sendMessage("@ACK");
					}

					// Like "#10$", but it clears flag_call and sends no window-update broadcast.
					if (comP.equals("#9$")) {
						onRingStop();
						if (headsetSpeech != 0) {
							BTfunction btfun = new BTfunction(getApplicationContext());
							btfun.disconnectBT();
							sendMessage("#5$");
						}
						ServiceWindow.flag_call = 0;
						Intent intent = new Intent("mag.com.net.auto_btheadset.ntspeak.Speech");
						try {
							intent.putExtra("speechStop", 1);
							intent.putExtra("parametrs", 1);
							sendBroadcast(intent);
						} catch (Exception e) {
						}
					}

					// These two compare the whole trimmed message, so they match only when nothing
					// else follows the command.
					if (commandBT.equals("#11$")) {

						SharedPreferences mySharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor spedit = mySharedPreferences.edit();
						spedit.putBoolean("speakphone", true);
						spedit.commit();
						sendMessage("@ACK");
						InfoWidget.updateWidget(getApplicationContext());
					}

					if (commandBT.equals("#12$")) {
						SharedPreferences mySharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor spedit = mySharedPreferences.edit();
						spedit.putBoolean("speakphone", false);
						spedit.commit();
						sendMessage("@ACK");
						InfoWidget.updateWidget(getApplicationContext());
					}

					if (comP.equals("#8$")) {
						stopService(new Intent(getApplicationContext(), ServiceWindow.class));
						ServiceWindow.flag_call = 1;
						ServiceWindow.timCall = 0;
						ServiceWindow.showWindows = 1;
						parsemessag(readMessage);
						speechSMS(application);
						// typewindow is forced to 3 after parsing, overriding any field 19 in the
						// message.
						ServiceWindow.typewindow = 3;
						Intent intentp = new Intent();
						intentp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentp.setClass(getApplicationContext(), ServiceWindow.class);
						getApplicationContext().startService(intentp);
					}

					// Compared after prefix removal; this confirms the link, updates status and
					// widget, and posts the connect notification.
					if (readMessage.equals("@ack")) {
						if (parentActivity != null)
							parentActivity.setStatus(getString(R.string.h9));
						connecting = true;
						updateWidget(application, "Connect to: " + mConnectedDeviceName);
						// set notif connect
						showNotification();
					}

					// Reached only if nothing above threw. A malformed number anywhere in the
					// message drops into the empty catch and skips this reset.
					loadConnect(getApplicationContext());
					timeAlrm = 0;
					saveConnect(getApplicationContext());
				} catch (Exception err) {
				}
				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				break;
			case MESSAGE_TOAST:
				connecting = false;
				break;
			}

			System.gc();
		}
	};

	// Notif
	final int KEEPUS_NOTIFICATION_ID = 1;

	public static String notificationTitleTicker = "";
	public static String notificationTitle = "";
	public static String notificationtext = "";

	/**
	 * Vibration pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
	 */
	long[] vibrate = { 0, 100, 200, 300 };

	@SuppressLint("NewApi")
	public void showNotification() {
		// Both checks admit only API 11 and above; on older versions no notification is shown.
		if (Build.VERSION.SDK_INT > 10) {
			Notification notification;
			PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(this,
					AutoBTActivity.class), 0);
			NotificationManager notificationManager;
			if (Build.VERSION.SDK_INT >= 11) {
				notification = new Notification.Builder(this).setTicker(notificationTitleTicker)
						.setSmallIcon(R.drawable.app_icon).setContentTitle(notificationTitle)
						.setContentText(notificationtext).setContentIntent(pi).setAutoCancel(true).build();
				// The sound is a packaged raw resource addressed by an android.resource URI.
				notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.connect);
				notification.vibrate = vibrate;
				notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.notify(KEEPUS_NOTIFICATION_ID, notification);
			}
		}
	}

	public void stopNotif() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels the shared ID 1, which removes whichever notification last used it.
		nm.cancel(KEEPUS_NOTIFICATION_ID);
	}

	// show icon in status bar
	void sendNotif() {
		Notification notif = new Notification(R.drawable.ic_launcher, "Text in status bar",
				System.currentTimeMillis());
		Intent intent = new Intent(this, AutoBTActivity.class);
		intent.putExtra("filename", "somefile");
		// FLAG_NO_CLEAR keeps it from being cleared by the user. It shares ID 1 with
		// showNotification, so either one replaces the other.
		notif.flags |= Notification.FLAG_NO_CLEAR;
		nm.notify(KEEPUS_NOTIFICATION_ID, notif);
	}

	public static boolean setconnect = false;

	private void loadPreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
		nameBTDevice = mySharedPreferences.getString("btname", "");
	}

	// parsin command string
	private void parsemessag(String message) {
		// Each '#'-separated token is "number@value". Tokens with no '@' or an '@' at index 0,
		// such as the empty token before a leading '#', are skipped, as are empty values. A
		// non-numeric number throws out to the handler's catch.
		ServiceWindow.clear();
		String ss;
		String delims = "[#]";
		String[] tokens = message.split(delims);
		for (int i = 0; i < tokens.length; i++) {
			ss = tokens[i];
			int pos = ss.indexOf("@");
			if (pos < 1)
				continue;
			String num = ss.substring(0, pos);
			String param = ss.substring(pos + 1);
			int inum = Integer.parseInt(num);
			if (param.equals(""))
				continue;
			switch (inum) {
			case 1:
				ServiceWindow.phonenumber = param;
				break;
			case 2:
				ServiceWindow.str_operator = param;
				break;
			case 3:
				ServiceWindow.str_flagcountry = param;
				break;
			case 4:
				ServiceWindow.str_region = param;
				break;
			case 5:
				ServiceWindow.str_city = param;
				break;
			case 6:
				ServiceWindow.int_logo = Integer.parseInt(param);
				break;
			case 7:
				ServiceWindow.countcall = Integer.parseInt(param);
				break;
			case 8:
				ServiceWindow.retSQLCountry = param;
				break;
			case 9:
				ServiceWindow.int_utc = param;
				break;
			case 10:
				ServiceWindow.timedatecall = param;
				break;
			case 11:
				ServiceWindow.timestr = param;
				break;
			case 12:
				ServiceWindow.nameContact = param;
				break;
			case 13:
				ServiceWindow.straddress = param;
				break;
			case 14:
				ServiceWindow.strprim = param;
				break;
			case 15:
				ServiceWindow.orgName = param;
				break;
			case 16:
				ServiceWindow.orgDolch = param;
				break;
			case 17:
				ServiceWindow.strphonetype = param;
				break;
			case 18:
				ServiceWindow.nickname = param;
				break;
			case 19:
				ServiceWindow.typewindow = Integer.parseInt(param);
				break;
			case 20:
				// The SMS sender is copied from whatever phonenumber holds at this point, so field
				// 1 must come before field 20 in the message to pair them.
				SMSData.strTextSMS = param;
				SMSData.phonenumber = ServiceWindow.phonenumber;
				break;
			case 21:
				// Only fields 6, 7, 19 and 21 are parsed as integers; the rest are stored as
				// strings.
				headsetSpeech = Integer.parseInt(param);
				break;
			}
		}
	}

	public void updateWidget(Context context, String connect) {
		// Sets the connection text, then redraws the widget.
		InfoWidget.connectWiget = connect;
		InfoWidget.updateWidget(context);
	}

	protected void saveSpeeak(Context context) {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Records that speech was started, under "startSpeech".
		editor.putBoolean("startSpeech", true);
		editor.commit();
	}

	public static MediaPlayer player;

	// Speech number
	public void speechNum(Context context) {
		boolean enableSpeech =
				PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
						"speechInfo", true);
		// Audio routing is set before deciding between speech and ringtone. Speech is on by
		// default, and the broadcast carries only the fields that are non-null, apart from the
		// number.
		startSpeech_fun(context);
		if (enableSpeech) {
			saveSpeeak(context);
			Intent in = new Intent("SpeakInfoAction");
			in.putExtra("Number", ServiceWindow.phonenumber);
			if (ServiceWindow.retSQLCountry != null)
				in.putExtra("Country", ServiceWindow.retSQLCountry);
			if (ServiceWindow.str_region != null)
				in.putExtra("Region", ServiceWindow.str_region);
			if (ServiceWindow.str_city != null)
				in.putExtra("City", ServiceWindow.str_city);
			if (ServiceWindow.str_operator != null)
				in.putExtra("Operator", ServiceWindow.str_operator);
			if (ServiceWindow.nameContact != null)
				in.putExtra("Fio", ServiceWindow.nameContact);
			if (ServiceWindow.orgName != null)
				in.putExtra("Firma", ServiceWindow.orgName);
			if (ServiceWindow.orgDolch != null)
				in.putExtra("Dolvh", ServiceWindow.orgDolch);
			if (ServiceWindow.strprim != null)
				in.putExtra("Prim", ServiceWindow.strprim);
			context.sendBroadcast(in);
		} else {
			onRingPlay(context);
		}
	}

	// Speech SMS
	public void speechSMS(Context context) {
		boolean enableSpeech =
				PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
						"speechInfo", true);
		startSpeech_fun(context);
		if (enableSpeech) {
			// Any ringing player is stopped first. With speech disabled, only the audio mode
			// changes and nothing is played.
			onRingStop();
			saveSpeeak(context);
			Intent in = new Intent("SpeakSMSAction");
			in.putExtra("Number", SMSData.phonenumber);
			in.putExtra("Body", SMSData.strTextSMS);
			context.sendBroadcast(in);
		}
	}

	// Play Stop
	public static void onRingStop() {
		// Stops without releasing; the player is released only when the next sound replaces it.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
		}
	}

	@SuppressLint("InlinedApi")
	public void startSpeech_fun(Context context) {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		AudioManager localAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// With "spHeadset" on, audio goes over Bluetooth SCO in communication mode; otherwise the
		// ringtone mode is used.
		boolean btheadset = mySharedPreferences.getBoolean("spHeadset", false);
		if (btheadset) {
			localAudioManager.startBluetoothSco();
			localAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			localAudioManager.setMode(AudioManager.MODE_RINGTONE);
		}
	}

	public static void onCriticalbat(Context context) {
		try {
			// Any earlier sound is stopped and released before the warning clip replaces it in the
			// shared static player.
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			player = MediaPlayer.create(context, R.raw.battery_critical);
			player.start();
		} catch (Exception e) {
		}
	}

	public static void onRingPlay(Context context) {
		try {
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			// MediaPlayer.create returns null when it cannot prepare the source; the start call
			// then throws, and the empty catch absorbs it.
			Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			player = MediaPlayer.create(context, ringtone);
			player.start();
		} catch (Exception e) {
		}
	}

}
