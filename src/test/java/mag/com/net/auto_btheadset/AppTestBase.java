package mag.com.net.auto_btheadset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import mag.com.net.auto_btheadset.messag.BluetoothHeadsetService;
import mag.com.net.auto_btheadset.ntspeak.SpeachNum;
import mag.com.net.auto_btheadset.ntspeak.SpeakTTS;

/** Shared set-up: fresh static state, a guard against System.exit, and the phone on the other end. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String PHONE = "00:11:22:33:44:55";
	public static final String HEADSET = "66:77:88:99:AA:BB";

	/** Thrown instead of ending the JVM when app code calls System.exit. */
	public static class ExitCalled extends SecurityException {
	}

	protected Context context;
	protected SharedPreferences prefs;
	private BluetoothSocket phoneSocket;

	@Before
	public void resetState() {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// granted at install, as for the app on a phone
		shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.BLUETOOTH,
				android.Manifest.permission.BLUETOOTH_ADMIN);
		BTServise.mChatService = null;
		BTServise.parentActivity = null;
		BTServise.connecting = false;
		BTServise.setconnect = false;
		BTServise.player = null;
		InfoWidget.batShow = false;
		InfoWidget.startconnect = false;
		InfoWidget.countConnect = 0;
		ServiceWindow.flag_call = 0;
		ServiceWindow.stoptime = 12 * 25;
		SpeachNum.stopspeak = false;
		DoFreemem.onfreememory = true;
		SpeakTTS.ttsenable = false;
		SpeakTTS.ttsDisable = false;
		SpeakTTS.speakTTS = null;
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new ExitCalled();
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
	}

	@After
	public void dropGuard() throws Exception {
		// let the overlay timers see the end of the call and close their windows
		ServiceWindow.flag_call = 0;
		windowsClosed();
		if (BTServise.mChatService != null)
			BTServise.mChatService.stop();
		BTServise.mChatService = null;
		System.setSecurityManager(null);
	}

	protected static java.util.List<android.view.View> windows(Context c) {
		return ((org.robolectric.shadows.ShadowWindowManagerImpl) Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/** Waits up to three seconds for the overlay windows to close; true once they have. */
	protected boolean windowsClosed() throws InterruptedException {
		for (int i = 0; i < 60 && !windows(context).isEmpty(); i++)
			Thread.sleep(50);
		return windows(context).isEmpty();
	}

	/** A widget placed on the home screen, as the widget host shows it. */
	protected android.view.View widget() {
		android.appwidget.AppWidgetManager m = android.appwidget.AppWidgetManager.getInstance(context);
		return shadowOf(m).getViewFor(shadowOf(m).createWidget(InfoWidget.class, R.layout.widgetmain));
	}

	/** The drawable resource an ImageView below root shows. */
	protected static int imageOf(android.view.View root, int id) {
		return shadowOf(((android.widget.ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A finger pressed on the bar at one fraction of its width, moved and lifted at another. */
	protected static void drag(android.view.View bar, float from, float to) {
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 60, android.view.MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static BluetoothDevice device(String address, String name) {
		BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		((ShadowBluetoothDevice) Shadow.extract(d)).setName(name);
		return d;
	}

	/** Bluetooth on, with the phone and the headset paired. */
	protected void pairDevices() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Set<BluetoothDevice> bonded = new HashSet<>();
		bonded.add(device(PHONE, "MyPhone"));
		bonded.add(device(HEADSET, "MyHeadset"));
		shadowOf(adapter).setBondedDevices(bonded);
	}

	/** The HEADSET profile proxy the adapter hands out, with no device on it yet. */
	protected static android.bluetooth.BluetoothHeadset headsetProxy() {
		android.bluetooth.BluetoothHeadset headset = Shadow.newInstanceOf(android.bluetooth.BluetoothHeadset.class);
		handOutAgain(headset);
		return headset;
	}

	/** The host forgets a proxy once the app closes it; a phone hands out one on each request. */
	protected static void handOutAgain(android.bluetooth.BluetoothHeadset headset) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(android.bluetooth.BluetoothProfile.HEADSET, headset);
	}

	/** The phone saved, BTServise started as the app starts it, and the RFCOMM link up. */
	protected BTServise linkPhone() throws Exception {
		pairDevices();
		prefs.edit().putString("btpanel", PHONE).putString("btname", "MyPhone").commit();
		return startLink(new Intent(context, BTServise.class));
	}

	protected BTServise startLink(Intent intent) throws Exception {
		BTServise service = Robolectric.buildService(BTServise.class, intent).create().startCommand(0, 1).get();
		waitForState(BTServise.mChatService, BluetoothHeadsetService.STATE_CONNECTED);
		phoneSocket = socketOf(BTServise.mChatService);
		return service;
	}

	/** Waits for the link to reach the state, then lets the main thread handle what it posted. */
	protected static void waitForState(BluetoothHeadsetService link, int state)
			throws InterruptedException {
		for (int i = 0; i < 100 && link.getState() != state; i++) {
			Thread.sleep(20);
			idle();
		}
		Thread.sleep(50);
		idle();
	}

	private static BluetoothSocket socketOf(Object link) throws Exception {
		java.lang.reflect.Field f = link.getClass().getDeclaredField("mConnectedThread");
		f.setAccessible(true);
		Object thread = f.get(link);
		java.lang.reflect.Field s = thread.getClass().getDeclaredField("mmSocket");
		s.setAccessible(true);
		return (BluetoothSocket) s.get(thread);
	}

	/** What the phone sends: the bytes the app reads from the socket. */
	protected void phoneSends(String text) throws Exception {
		ShadowBluetoothSocket shadow = Shadow.extract(phoneSocket);
		shadow.getInputStreamFeeder().write(text.getBytes(StandardCharsets.UTF_8));
		shadow.getInputStreamFeeder().flush();
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/** SpeachNum, started by the speech receiver, speaks through SpeakTTS; returns the spoken text. */
	protected String spoken(String phrase) throws Exception {
		Intent speak = shadowOf((android.app.Application) context).getNextStartedActivity();
		assertEquals(SpeachNum.class.getName(), speak.getComponent().getClassName());
		assertEquals(phrase, speak.getStringExtra("Speachtext"));
		Robolectric.buildActivity(SpeachNum.class, speak).create().start();
		shadowOf(SpeakTTS.speakTTS).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		for (int i = 0; i < 100 && shadowOf(SpeakTTS.speakTTS).getLastSpokenText() == null; i++)
			Thread.sleep(20);
		return shadowOf(SpeakTTS.speakTTS).getLastSpokenText();
	}

	/** The phone closes its end of the link. */
	protected void phoneHangsUp() throws Exception {
		((ShadowBluetoothSocket) Shadow.extract(phoneSocket)).getInputStreamFeeder().close();
	}

	/** Everything the app has written to the phone so far. */
	protected String phoneReceived() throws Exception {
		InputStream in = ((ShadowBluetoothSocket) Shadow.extract(phoneSocket)).getOutputStreamSink();
		byte[] buf = new byte[in.available()];
		int n = in.read(buf);
		return new String(buf, 0, Math.max(n, 0), StandardCharsets.UTF_8);
	}
}
