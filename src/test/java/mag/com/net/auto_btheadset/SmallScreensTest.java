/*
 * Checks the smaller screens. The SelectPref hub launches its four targets, and About shows its
 * text. StartApp asks first for the overlay permission, then for runtime permissions, and finishes
 * once they are granted. VoiceCommandActivity toasts and finishes as soon as it is created, and
 * BluetoothStateChangeHandler records a connected headset.
 */
package mag.com.net.auto_btheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mag.com.net.auto_btheadset.btcom.BluetoothStateChangeHandler;
import mag.com.net.auto_btheadset.btcom.VoiceCommandActivity;
import mag.com.net.auto_btheadset.ntspeak.SpeechInfoCall;
import mag.com.net.auto_btheadset.preference.PreferenceDependencies;

/** The hub, About, the permission screen and the voice command screen. */
public class SmallScreensTest extends AppTestBase {

	@Test
	public void hubOpensTheSettingsScreensAndAbout() {
		SelectPref hub = Robolectric.buildActivity(SelectPref.class).setup().get();
		hub.onBluetooth(null);
		hub.onWindow(null);
		hub.onSpeech(null);
		hub.onAbout(null);
		// the last started comes first
		String[] expected = { About.class.getName(), SpeechInfoCall.class.getName(),
				PreferenceDependencies.class.getName(), AutoBTActivity.class.getName() };
		for (String name : expected)
			assertEquals(name, shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		About about = Robolectric.buildActivity(About.class).setup().get();
		assertTrue(viewTexts(about.getWindow().getDecorView()).contains(about.getString(R.string.about_text)));
	}

	/**
	 * Collects the text of every TextView in the tree, visible or not, depth first and one per
	 * line, so a string can be searched for anywhere on the screen.
	 */
	private static String viewTexts(android.view.View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				b.append(viewTexts(((android.view.ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void startAppAsksForOverlayThenPermissionsAndClosesWhenGranted() {
		ShadowSettings.setCanDrawOverlays(false);
		StartApp s = Robolectric.buildActivity(StartApp.class).setup().get();
		assertFalse(s.isFinishing());
		// While overlays are denied, the button opens the overlay settings for this package with
		// request 1234, and the screen stays open.
		s.onStartApp(null);
		ShadowActivity.IntentForResult asked = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
		assertEquals(Uri.parse("package:" + s.getPackageName()), asked.intent.getData());
		assertEquals(1234, asked.requestCode);

		ShadowSettings.setCanDrawOverlays(true);
		s.onStartApp(null);
		// Once overlays are allowed, the same button asks for permissions under request 1298
		// instead.
		assertEquals(1298, shadowOf(s).getLastRequestedPermission().requestCode);
		shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
		// The result arrays are empty, so finishing follows from the permissions granted above and
		// not from the arrays.
		s.onRequestPermissionsResult(1298, new String[0], new int[0]);
		assertTrue(s.isFinishing());
	}

	@Test
	public void voiceCommandToastsAndCloses() {
		// create() alone is enough, since the toast and the finish both happen while the activity
		// is being created.
		VoiceCommandActivity v = Robolectric.buildActivity(VoiceCommandActivity.class).create().get();
		assertEquals("VoiceCommandActivity!", ShadowToast.getTextOfLatestToast());
		assertTrue(v.isFinishing());
	}

	@Test
	public void connectedHeadsetIsNoted() {
		BluetoothDevice d = device(HEADSET, "MyHeadset");
		BluetoothStateChangeHandler h = new BluetoothStateChangeHandler();
		h.onReceive(context, new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		// The handler keeps the device in a private field, which the test reads by reflection.
		assertEquals(d, ReflectionHelpers.getField(h, "mConnectedHeadset"));
	}
}
