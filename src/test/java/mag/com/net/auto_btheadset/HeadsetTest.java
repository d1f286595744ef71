/*
 * Tests headset handling on the main screen and through system broadcasts. Choosing a paired
 * headset stores its name and address, and connect and disconnect go through a BluetoothHeadset
 * proxy. ACL connect and drop intents set spHeadset and the audio route, a dropped phone link is
 * rebuilt, and the volume bar writes stream 6. Each broadcast goes through the application context
 * and is followed by idle(), so the queued work has run before the asserts read state.
 */
package mag.com.net.auto_btheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mag.com.net.auto_btheadset.messag.BluetoothHeadsetService;

/** The headset, and the Bluetooth controls of the main screen. */
public class HeadsetTest extends AppTestBase {

	/**
	 * Returns the AudioManager of the shared test context; the tests read its mode, its SCO and
	 * A2DP flags and its stream volumes.
	 */
	private AudioManager audio() {
		return (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
	}

	/**
	 * Builds a device and gives it a Bluetooth class through the hidden int constructor, reached
	 * by reflection. It then broadcasts the device under the given action. In the routing test the
	 * class number alone decides between SCO and A2DP.
	 */
	private void acl(String action, String address, String name, int deviceClass) {
		BluetoothDevice d = device(address, name);
		shadowOf(d).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ReflectionHelpers.ClassParameter.from(int.class, deviceClass)));
		context.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		idle();
	}

	@Test
	public void pickingTheHeadsetFromThePairedListSavesIt() {
		pairDevices();
		AutoBTActivity a = Robolectric.buildActivity(AutoBTActivity.class).setup().get();
		a.get_BTdivice(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		assertEquals(2, items.length);
		// The test does not fix the order of the paired list, so the headset row is found by its
		// label before it is clicked.
		int row = items[0].toString().equals("MyHeadset - " + HEADSET) ? 0 : 1;
		assertEquals("MyHeadset - " + HEADSET, items[row].toString());
		// Clicking the row ends in the app's restart, which shows up as ExitCalled. Reaching fail
		// means no restart came, and the saved preferences are only read after the catch.
		try {
			shadowOf(dialog).clickOnItem(row);
			fail("the app restarts with the new headset");
		} catch (ExitCalled expected) {
		}
		assertEquals("MyHeadset", prefs.getString("bthname", ""));
		assertEquals(HEADSET, prefs.getString("bthadres", ""));
	}

	@Test
	public void connectAndDropGoThroughTheHeadsetProfile() {
		pairDevices();
		// Only the name is stored, yet the connected address is the paired headset's, so the
		// connect finds the device by its name.
		prefs.edit().putString("bthname", "MyHeadset").commit();
		BluetoothHeadset headset = headsetProxy();
		AutoBTActivity a = Robolectric.buildActivity(AutoBTActivity.class).setup().get();
		a.onBTconnect(null);
		assertEquals(HEADSET, headset.getConnectedDevices().get(0).getAddress());
		handOutAgain(headset);
		a.onBTdisconnect(null);
		assertTrue(headset.getConnectedDevices().isEmpty());
	}

	@Test
	public void connectWithoutSavedHeadsetSaysSo() {
		pairDevices();
		AutoBTActivity a = Robolectric.buildActivity(AutoBTActivity.class).setup().get();
		a.onBTconnect(null);
		// Without a saved headset name, the connect stops at a toast.
		assertEquals(a.getString(R.string.h30), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstDeviceConnectedBecomesTheHeadset() {
		// With nothing saved, the first ACL connect stores this device's name and address as the
		// headset.
		acl(BluetoothDevice.ACTION_ACL_CONNECTED, HEADSET, "NewHeadset", 1028);
		assertEquals("NewHeadset", prefs.getString("bthname", ""));
		assertEquals(HEADSET, prefs.getString("bthadres", ""));
	}

	@Test
	public void savedHeadsetRoutesAudioByItsClassAndRestoresOnDrop() {
		prefs.edit().putString("bthname", "MyHeadset").commit();
		// The mode starts at normal so that the later drop can be seen to restore it.
		audio().setMode(AudioManager.MODE_NORMAL);
		acl(BluetoothDevice.ACTION_ACL_CONNECTED, HEADSET, "MyHeadset", 1028);
		assertTrue(prefs.getBoolean("spHeadset", false));
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio().getMode());
		assertTrue(audio().isBluetoothScoOn());
		assertFalse(audio().isBluetoothA2dpOn());
		// its audio drops once before the link does
		context.sendBroadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
				.putExtra(BluetoothHeadset.EXTRA_STATE, 10).putExtra(BluetoothDevice.EXTRA_DEVICE, device(HEADSET, "MyHeadset")));
		idle();

		// After the audio drop, the link drop clears spHeadset and puts the mode back to normal.
		acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, HEADSET, "MyHeadset", 1028);
		assertFalse(prefs.getBoolean("spHeadset", true));
		assertEquals(AudioManager.MODE_NORMAL, audio().getMode());

		// The same headset with another class number is routed to A2DP instead of SCO.
		acl(BluetoothDevice.ACTION_ACL_CONNECTED, HEADSET, "MyHeadset", 1040);
		assertTrue(audio().isBluetoothA2dpOn());
		assertFalse(audio().isBluetoothScoOn());
	}

	@Test
	public void droppedPhoneIsLinkedAgain() throws Exception {
		linkPhone();
		// The link is stopped by hand, so it is the phone's ACL drop that must bring it back.
		BTServise.mChatService.stop();
		// the host hands out one socket for every device; a phone gives a new one for each link
		ReflectionHelpers.setStaticField(org.robolectric.shadows.ShadowBluetoothDevice.class, "bluetoothSocket", null);
		acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, PHONE, "MyPhone", 0x20C);
		// The reconnect completes after the broadcast has been handled, so the test waits for the
		// connected state before asserting.
		waitForState(BTServise.mChatService, BluetoothHeadsetService.STATE_CONNECTED);
		assertEquals(BluetoothHeadsetService.STATE_CONNECTED, BTServise.mChatService.getState());
	}

	@Test
	public void resetSwitchesBluetoothOnAndSettingsOpen() {
		AutoBTActivity a = Robolectric.buildActivity(AutoBTActivity.class).setup().get();
		a.onResetBT(null);
		// With nothing linked, reset switches the adapter on.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		a.onINCall(null);
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		a.onDissable(null);
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void resetWhileLinkedIsRefused() throws Exception {
		linkPhone();
		AutoBTActivity a = Robolectric.buildActivity(AutoBTActivity.class).setup().get();
		// The adapter is switched off after linking, so the later check shows that reset left it
		// off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		a.onResetBT(null);
		assertEquals(a.getString(R.string.h1), ShadowToast.getTextOfLatestToast());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	@Test
	public void seekBarSetsTheScoVolume() throws Exception {
		// the host models no Bluetooth SCO stream (6): give it one, 0 to 15
		java.util.Map<Integer, Object> streams = ReflectionHelpers.getField(shadowOf(audio()), "streamStatus");
		streams.put(6, ReflectionHelpers.callConstructor(Class.forName("org.robolectric.shadows.ShadowAudioManager$AudioStream"),
				ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(int.class, 0),
				ReflectionHelpers.ClassParameter.from(int.class, 15), ReflectionHelpers.ClassParameter.from(int.class, 0)));
		// the volume bar shows while the headset is connected
		prefs.edit().putBoolean("spHeadset", true).commit();
		AutoBTActivity a = Robolectric.buildActivity(AutoBTActivity.class).setup().get();
		SeekBar bar = a.findViewById(R.id.seekBarBT);
		// Dragging from a quarter to three quarters of the bar's width should leave progress past
		// the middle of 0 to 15, which means above 7.
		drag(bar, 0.25f, 0.75f);
		assertTrue(bar.getProgress() > 7);
		// The bar writes its progress straight into stream 6 as that stream's volume.
		assertEquals(bar.getProgress(), audio().getStreamVolume(6));
	}
}
