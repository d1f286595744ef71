/*
 * Follows the phone link held in BTServise's static mChatService. Starting from the main screen
 * schedules the repeating alarm and starts the service. A known phone is greeted with @test, and
 * its @ack brings the subtitle and one notification. Stopping clears the link, the notification
 * and the alarm, then restarts. Other tests cover the wake lock on a second start, an unknown
 * device, a missing saved phone, a lost link, and the restart and stop broadcasts.
 */
package mag.com.net.auto_btheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import mag.com.net.auto_btheadset.messag.BluetoothHeadsetService;
import mag.com.net.auto_btheadset.messag.DeviceListActivity;

/** The link to the phone, started and stopped from the main screen. */
public class LinkTest extends AppTestBase {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE));
	}

	private NotificationManager notifications() {
		return (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void startLinksToThePhoneAndStopEndsIt() throws Exception {
		pairDevices();
		prefs.edit().putString("btpanel", PHONE).putString("btname", "MyPhone").commit();
		AutoBTActivity a = Robolectric.buildActivity(AutoBTActivity.class).setup().get();
		a.onStartmService(null);
		// The repeating alarm is already scheduled when the start returns, before the service
		// itself has run.
		assertEquals(70000, alarms().peekNextScheduledAlarm().interval);
		Intent started = shadowOf(a).getNextStartedService();
		assertEquals(BTServise.class.getName(), started.getComponent().getClassName());

		// startLink runs the started intent as the service, so the link state is then read from
		// the static mChatService.
		startLink(started);
		assertEquals(BluetoothHeadsetService.STATE_CONNECTED, BTServise.mChatService.getState());
		assertEquals("@test", phoneReceived());
		// The subtitle and the notification are checked after the phone answers with @ack.
		phoneSends("@ack");
		assertEquals(a.getString(R.string.h9), a.getActionBar().getSubtitle().toString());
		assertEquals(1, shadowOf(notifications()).size());
		android.net.Uri sound = shadowOf(notifications()).getNotification(1).sound;
		// The notification's sound is a resource URI whose last segment is the raw id. Mapping
		// that id back to its name shows that the connect sound was chosen.
		assertEquals("mag.com.net.auto_btheadset:raw/connect",
				context.getResources().getResourceName(Integer.parseInt(sound.getLastPathSegment())));

		// Stopping ends in a restart, caught as ExitCalled. The checks after the catch therefore
		// see what stopping left behind: no link, no notification, no alarm, and the main screen
		// started again.
		try {
			a.onStopService(null);
			fail("the process is to be restarted");
		} catch (ExitCalled expected) {
		}
		assertNull(BTServise.mChatService);
		assertEquals(0, shadowOf(notifications()).size());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(AutoBTActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secondStartKeepsOneWakeLock() {
		org.robolectric.android.controller.ServiceController<BTServise> c = Robolectric.buildService(BTServise.class).create().startCommand(0, 1);
		// The first start's wake lock is read from the static field. A second start followed by
		// destroy must leave that lock released.
		android.os.PowerManager.WakeLock first = org.robolectric.util.ReflectionHelpers.getStaticField(BTServise.class, "mWakeLock");
		c.startCommand(0, 2).destroy();
		assertFalse(first.isHeld());
	}

	@Test
	public void anotherDeviceOnTheLinkIsNotGreeted() throws Exception {
		pairDevices();
		// The saved name differs from the paired phone at this address, so the link comes up but
		// no greeting is sent.
		prefs.edit().putString("btpanel", PHONE).putString("btname", "OtherPhone").commit();
		startLink(new Intent(context, BTServise.class));
		assertEquals(BluetoothHeadsetService.STATE_CONNECTED, BTServise.mChatService.getState());
		assertEquals("", phoneReceived());
	}

	@Test
	public void noSavedPhoneOpensTheDeviceList() throws Exception {
		pairDevices();
		AutoBTActivity a = Robolectric.buildActivity(AutoBTActivity.class).setup().get();
		// Started with no saved phone, the service opens the device list on the main screen and
		// leaves the link listening.
		Robolectric.buildService(BTServise.class).create().startCommand(0, 1);
		Intent opened = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(BluetoothHeadsetService.STATE_LISTEN, BTServise.mChatService.getState());
	}

	@Test
	public void lostLinkListensAgain() throws Exception {
		linkPhone();
		BluetoothHeadsetService link = BTServise.mChatService;
		phoneHangsUp();
		waitForState(link, BluetoothHeadsetService.STATE_LISTEN);
		// Here 1 is the value of STATE_LISTEN, which the wait above has just reached, and the
		// connecting flag is cleared as well.
		assertEquals(1, link.getState());
		assertFalse(BTServise.connecting);
	}

	@Test
	public void serviceIntentsRestartAndStopTheLink() throws Exception {
		linkPhone();
		BluetoothHeadsetService link = BTServise.mChatService;
		// The restart broadcast starts BluetoothHeadsetService. The test runs that intent itself,
		// and the existing link falls back to state 1.
		context.sendBroadcast(new Intent("BTRestartService"));
		idle();
		Intent restart = shadowOf((android.app.Application) context).getNextStartedService();
		assertEquals(BluetoothHeadsetService.class.getName(), restart.getComponent().getClassName());
		Robolectric.buildService(BluetoothHeadsetService.class, restart).create().startCommand(0, 1);
		assertEquals(1, link.getState());

		context.sendBroadcast(new Intent("BTStopService"));
		idle();
		assertNotNull(shadowOf((android.app.Application) context).getNextStoppedService());
		// Destroying a new service instance takes the captured link to state 0, so the link state
		// is shared across service instances.
		Robolectric.buildService(BluetoothHeadsetService.class).create().destroy();
		assertEquals(0, link.getState());
	}
}
