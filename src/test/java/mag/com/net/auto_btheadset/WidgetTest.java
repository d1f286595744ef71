/*
 * Robolectric tests that drive the home-screen widget's view: each test presses one of its
 * buttons, then checks the shared preferences, the drawables shown, the activities started and the
 * messages sent to a linked phone. Every press goes through click(), which runs idle() afterwards
 * so that posted work finishes before the asserts. opened() takes the next started activity from
 * the application's shadow, so each call uses up one launch and the order of calls must follow the
 * order of launches.
 */
package mag.com.net.auto_btheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import mag.com.net.auto_btheadset.dialer.DialerActivity;

/** The home-screen widget and its buttons. */
public class WidgetTest extends AppTestBase {

	/**
	 * Returns the class name of the next started activity, or null once none are left; each call
	 * removes that launch from the queue.
	 */
	private String opened() {
		Intent i = shadowOf((Application) context).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Without idle() the asserts would run before the work the click posts has finished.
	 */
	private void click(View w, int id) {
		w.findViewById(id).performClick();
		idle();
	}

	@Test
	public void placingTheWidgetDrawsItsState() {
		View w = widget();
		// The preferences are written before onEnabled so that its redraw reads speech off,
		// speakerphone on and headset on.
		prefs.edit().putBoolean("speechInfo", false).putBoolean("speakphone", true).putBoolean("spHeadset", true).commit();
		InfoWidget.connectWiget = "connect to: MyPhone";
		new InfoWidget().onEnabled(context);
		assertEquals(R.drawable.speak_off, imageOf(w, R.id.imgspeak));
		assertEquals(R.drawable.speakerphone_on, imageOf(w, R.id.ImageSpPhone));
		assertEquals(R.drawable.headset_widget_on, imageOf(w, R.id.ImageHeadset));
		assertEquals("connect to: MyPhone", ((TextView) w.findViewById(R.id.textWigetConnect)).getText().toString());
		assertEquals(View.GONE, w.findViewById(R.id.battarPanel).getVisibility());
	}

	@Test
	public void speechButtonTogglesSpeech() {
		View w = widget();
		// The button toggles speechInfo: the first press turns it off and also launches NewAd, and
		// the second press turns it back on.
		click(w, R.id.imgspeak);
		assertFalse(prefs.getBoolean("speechInfo", true));
		assertEquals(R.drawable.speak_off, imageOf(w, R.id.imgspeak));
		assertEquals(NewAd.class.getName(), opened());
		click(w, R.id.imgspeak);
		assertTrue(prefs.getBoolean("speechInfo", false));
	}

	@Test
	public void speakerphoneButtonTellsThePhone() throws Exception {
		View w = widget();
		linkPhone();
		// phoneReceived() is read once here so that the later reads can be compared with the
		// messages the button sends.
		phoneReceived();
		click(w, R.id.ImageSpPhone);
		assertTrue(prefs.getBoolean("speakphone", false));
		// The first press turns speakerphone on and sends "#3$"; the second press turns it off and
		// sends "#4$".
		assertEquals("#3$", phoneReceived());
		click(w, R.id.ImageSpPhone);
		assertFalse(prefs.getBoolean("speakphone", true));
		assertEquals("#4$", phoneReceived());
	}

	@Test
	public void speakerphoneButtonWithoutLinkSaysSo() {
		View w = widget();
		// No phone is linked in this test, so the press only shows the "Not connect" toast.
		click(w, R.id.ImageSpPhone);
		assertEquals("Not connect", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headsetButtonConnectsOrDropsTheHeadset() {
		pairDevices();
		// bthname names the paired headset, so the first press connects the device at the HEADSET
		// address and launches NewAd.
		prefs.edit().putString("bthname", "MyHeadset").commit();
		BluetoothHeadset headset = headsetProxy();
		View w = widget();
		click(w, R.id.ImageHeadset);
		assertEquals(HEADSET, headset.getConnectedDevices().get(0).getAddress());
		assertEquals(NewAd.class.getName(), opened());
		// With spHeadset set to true, the same button drops the connection instead.
		prefs.edit().putBoolean("spHeadset", true).commit();
		handOutAgain(headset);
		click(w, R.id.ImageHeadset);
		assertTrue(headset.getConnectedDevices().isEmpty());
	}

	@Test
	public void panelLogoAndDialerOpenTheirScreens() {
		View w = widget();
		// the last started comes first
		click(w, R.id.panelChekBT);
		// The panel starts AutoBTActivity and then NewAd, so NewAd is read first.
		assertEquals(NewAd.class.getName(), opened());
		assertEquals(AutoBTActivity.class.getName(), opened());
		// The logo starts only SelectPref.
		click(w, R.id.imgwidget);
		assertEquals(SelectPref.class.getName(), opened());
		click(w, R.id.ImageDialer);
		assertEquals(NewAd.class.getName(), opened());
		assertEquals(DialerActivity.class.getName(), opened());
	}
}
