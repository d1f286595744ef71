/*
 * Covers App start, the main screen with saved and missing devices, and choosing the phone. The
 * expiry is stored under inoutcallw as a millisecond time string. A fresh install writes it, a
 * value in the past toasts and kills the process, and a value too far ahead is refused with a
 * toast. Choosing the phone goes through DeviceListActivity's result, which fills btpanel and
 * btname.
 */
package mag.com.net.auto_btheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import mag.com.net.auto_btheadset.messag.DeviceListActivity;

/** Launch with its expiry check, and choosing the phone. */
public class LaunchTest extends AppTestBase {

	@Test
	public void freshInstallStoresExpiryAndShowsSavedDevices() {
		// App's onCreate has already run for the test context, so a fresh install has written the
		// expiry before the test starts.
		long stored = Long.parseLong(prefs.getString("inoutcallw", "0"));
		long ahead = stored - System.currentTimeMillis();
		// The stored time must lie at most 2209600000 ms ahead of now. The minute of slack covers
		// the time that passes between setup and this read.
		assertTrue(ahead > 2209600000L - 60000 && ahead <= 2209600000L);
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// With both names saved and spHeadset true, each label is its prefix plus the name, and
		// the volume panel shows.
		prefs.edit().putString("btname", "MyPhone").putString("bthname", "MyHeadset").putBoolean("spHeadset", true).commit();
		AutoBTActivity a = Robolectric.buildActivity(AutoBTActivity.class).setup().get();
		assertEquals(a.getString(R.string.h6) + "MyPhone", ((TextView) a.findViewById(R.id.textDeviceConnect)).getText().toString());
		assertEquals(a.getString(R.string.h4) + "MyHeadset", ((TextView) a.findViewById(R.id.textViewheadset)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.PanelHeadsetVolum).getVisibility());
		assertEquals("ON Bt", ((Button) a.findViewById(R.id.buttonres)).getText().toString());
	}

	@Test
	public void nothingSavedShowsPromptsAndResetButton() {
		// With the adapter on, the reset button reads reset bt; with it off, as in the test above,
		// it reads ON Bt.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		AutoBTActivity a = Robolectric.buildActivity(AutoBTActivity.class).setup().get();
		assertEquals(a.getString(R.string.h7), ((TextView) a.findViewById(R.id.textDeviceConnect)).getText().toString());
		assertEquals(a.getString(R.string.h5), ((TextView) a.findViewById(R.id.textViewheadset)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.PanelHeadsetVolum).getVisibility());
		assertEquals("reset bt", ((Button) a.findViewById(R.id.buttonres)).getText().toString());
	}

	@Test
	public void expiredInstallToastsAndEndsTheProcess() throws Exception {
		// Sets an expiry one second in the past. onCreate is called again by hand because the app
		// object started with the fresh value.
		prefs.edit().putString("inoutcallw", String.valueOf(System.currentTimeMillis() - 1000)).commit();
		((App) context).onCreate();
		assertEquals("\u0421\u0440\u043e\u043a \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b \u0438\u0441\u0442\u0451\u043a.",
				ShadowToast.getTextOfLatestToast());
		// The kill comes some time after the toast, so the loop polls up to 60 times, 100 ms
		// apart, before the final check.
		for (int i = 0; i < 60 && !ShadowProcess.wasKilled(Process.myPid()); i++)
			Thread.sleep(100);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void expiryMovedTooFarAheadIsRefused() throws Exception {
		// This value is one minute beyond the largest distance ahead that is accepted.
		prefs.edit().putString("inoutcallw", String.valueOf(System.currentTimeMillis() + 2209600000L + 60000)).commit();
		((App) context).onCreate();
		assertTrue(ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void choosingThePhoneSavesIt() {
		pairDevices();
		AutoBTActivity a = Robolectric.buildActivity(AutoBTActivity.class).setup().get();
		a.setPhoneDevice(null);
		// Choosing starts DeviceListActivity for a result instead of saving anything straight
		// away.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), started.getComponent().getClassName());

		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started).setup().get();
		android.widget.ListView paired = list.findViewById(R.id.paired_devices);
		assertEquals(2, paired.getAdapter().getCount());
		// populateItems creates the adapter's row views, so the row can be picked by its text.
		shadowOf(paired).populateItems();
		int row = paired.getAdapter().getItem(0).toString().startsWith("MyPhone") ? 0 : 1;
		shadowOf(paired).performItemClick(row);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(PHONE, result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

		// Handing the list's result back to the main screen is the step that writes btpanel and
		// btname.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
		assertEquals(PHONE, prefs.getString("btpanel", ""));
		assertEquals("MyPhone", prefs.getString("btname", ""));
	}

	@Test
	public void choosingThePhoneWithBluetoothOffSwitchesItOn() {
		AutoBTActivity a = Robolectric.buildActivity(AutoBTActivity.class).setup().get();
		// With the adapter off, choosing only switches Bluetooth on with a toast and opens no
		// list.
		a.setPhoneDevice(null);
		assertEquals(a.getString(R.string.h2), ShadowToast.getTextOfLatestToast());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
	}
}
