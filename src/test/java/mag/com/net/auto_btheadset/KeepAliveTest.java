/*
 * Sends the keep-alive manager's alarm broadcast and checks what a tick does in three states:
 * linked, the linked flag set with Bluetooth off, and not linked. While linked, a tick polls the
 * phone, and an unanswered poll makes the next tick restart the process. The last test toggles
 * autoStart through the settings list and checks what a boot broadcast starts in each position.
 */
package mag.com.net.auto_btheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import mag.com.net.auto_btheadset.alrm.Manager_Servise;
import mag.com.net.auto_btheadset.preference.PreferenceDependencies;

/** The alarm tick and the start after boot. */
public class KeepAliveTest extends AppTestBase {

	/**
	 * Builds a tick from the manager's own action and alarm id constants, so the receiver handles
	 * it as its scheduled alarm.
	 */
	private Intent tick() {
		return new Intent(Manager_Servise.ALARM_ACTION_BT).putExtra("AlarmMID", Manager_Servise.id_ALRM);
	}

	@Test
	public void linkedTickPollsThePhoneAndEverySecondTickRestarts() throws Exception {
		linkPhone();
		// Takes out what linking sent, so the next read holds only the poll.
		phoneReceived();
		context.sendBroadcast(tick());
		idle();
		assertEquals("@tt", phoneReceived());
		// The phone never answers @tt, so this second tick treats the link as dead and restarts
		// the process, which shows up as ExitCalled.
		context.sendBroadcast(tick());
		try {
			idle();
			fail("the second tick without an answer restarts the process");
		} catch (ExitCalled expected) {
		}
	}

	@Test
	public void tickWithBluetoothOffSaysNotConnected() {
		// the link was up when Bluetooth went off; the service started again has none
		Robolectric.buildService(BTServise.class).create().startCommand(0, 1);
		// Setting connecting by hand gives the service the linked flag with no socket behind it,
		// and the tick answers that with the not-connected toast.
		BTServise.connecting = true;
		context.sendBroadcast(tick());
		idle();
		assertEquals(context.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unlinkedTickRestartsTheServiceAndCallsThePhone() {
		pairDevices();
		// A saved phone with no link makes the tick restart BTServise and connect the phone
		// through the headset proxy.
		prefs.edit().putString("btpanel", PHONE).putString("btname", "MyPhone").commit();
		BluetoothHeadset headset = headsetProxy();
		context.sendBroadcast(tick());
		idle();
		Intent started = shadowOf((Application) context).getNextStartedService();
		assertEquals(BTServise.class.getName(), started.getComponent().getClassName());
		assertEquals(PHONE, headset.getConnectedDevices().get(0).getAddress());
	}

	@Test
	public void bootStartsAlarmAndServiceUnlessSwitchedOff() {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PreferenceDependencies screen = Robolectric.buildActivity(PreferenceDependencies.class).setup().get();
		ListView list = screen.getListView();
		// The preference's order is used as its row in the list, so clicking that row toggles
		// autoStart. The first click switches it off, and boot then starts neither the service nor
		// an alarm.
		int autoStart = screen.findPreference("autoStart").getOrder();
		list.performItemClick(null, autoStart, 0);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf((Application) context).getNextStartedService());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// The second click switches autoStart back on, so boot starts BTServise and schedules the
		// repeating alarm.
		list.performItemClick(null, autoStart, 0);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(BTServise.class.getName(), shadowOf((Application) context).getNextStartedService().getComponent().getClassName());
		assertEquals(70000, shadowOf(alarms).peekNextScheduledAlarm().interval);
	}
}
