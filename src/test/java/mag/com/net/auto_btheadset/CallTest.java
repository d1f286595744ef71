/*
 * Robolectric tests that drive the app as the phone would. After linkPhone, the phone writes a
 * coded call or SMS message to the fake RFCOMM socket, and the overlay service BTServise asked for
 * is built and started by hand. Each test then checks the window's texts and images, the call-log
 * insert, the spoken phrase, or the bytes written back to the phone. Static fields such as
 * ServiceWindow.flag_call and stoptime are read directly, so each test relies on the reset in the
 * base class.
 */
package mag.com.net.auto_btheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;


/** Incoming call, incoming SMS and the call controls. */
public class CallTest extends AppTestBase {
	/**
	 * The fields checked below are the number, the operator name, the region, the city and the
	 * contact name. Appending 1, 2 or 12 after the last field makes the tests expect the contact,
	 * number or outgoing window.
	 */
	static final String CALL = "#7$#1@+79161234567#2@MTS#3@7#4@Moscow region#5@Moscow#6@22#12@Ivan Petrov#19@";

	private Application app() {
		return (Application) context;
	}

	/** The window BTServise asks for, started as Android would start it. */
	private View overlay() {
		// Each call consumes one started-service intent, so a test calls it once per window the
		// phone triggered, in order.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(ServiceWindow.class.getName(), started.getComponent().getClassName());
		ServiceWindow w = Robolectric.buildService(ServiceWindow.class, started).create().startCommand(0, 1).get();
		List<View> views = windows(w);
		// The view added last to the window manager is the one this start created.
		return views.get(views.size() - 1);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private boolean speechStopSent() {
		// Matches any Speech broadcast with speechStop 1 sent so far in the test, not only those
		// after the last action.
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if ("mag.com.net.auto_btheadset.ntspeak.Speech".equals(i.getAction()) && i.getIntExtra("speechStop", 0) == 1)
				return true;
		return false;
	}

	private static void touch(View v) {
		// Only ACTION_DOWN is sent, at 0,0, so the buttons are expected to act on the press alone.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void contactCallShowsItsWindowLogsAndSpeaksInTheSavedOrder() throws Exception {
		linkPhone();
		// Select_infonumber's order: first the number (list position 1), then the name (position 6)
		prefs.edit().putInt("int_speak1", 1).putInt("int_speak2", 6).commit();
		phoneSends(CALL + "1");
		View w = overlay();
		assertEquals("+79161234567", text(w, R.id.txNumberContact));
		assertEquals("Ivan Petrov", text(w, R.id.textfamil));
		assertEquals("Moscow region", text(w, R.id.textinforegion));
		assertEquals(R.drawable.i22, imageOf(w, R.id.imgoper));
		assertEquals(R.drawable.m7, imageOf(w, R.id.img_flag));

		List<ShadowContentResolver.InsertStatement> log = shadowOf(context.getContentResolver()).getInsertStatements();
		ContentValues row = log.get(log.size() - 1).getContentValues();
		assertEquals(CallLog.Calls.CONTENT_URI, log.get(log.size() - 1).getUri());
		assertEquals("+79161234567", row.getAsString(CallLog.Calls.NUMBER));
		assertEquals(Integer.valueOf(CallLog.Calls.INCOMING_TYPE), row.getAsInteger(CallLog.Calls.TYPE));

		// The greeting, then the number, then the name: the order set by int_speak1 and int_speak2
		// above.
		String phrase = "Входящий звонок. +79161234567. Ivan Petrov";
		assertEquals(phrase, spoken(phrase));
	}

	@Test
	public void numberCallShowsOperatorAndPlace() throws Exception {
		linkPhone();
		phoneSends(CALL + "2");
		View w = overlay();
		assertEquals("+79161234567", text(w, R.id.txNumber));
		assertEquals("MTS", text(w, R.id.operview));
		assertEquals("Moscow region", text(w, R.id.aregtxt));
		assertEquals("Moscow", text(w, R.id.acitytxt));
		assertEquals(R.drawable.i22, imageOf(w, R.id.image));
		assertEquals(R.drawable.m7, imageOf(w, R.id.img_flag));
	}

	@Test
	public void outgoingWindowHidesAnswerAndIsLoggedOutgoing() throws Exception {
		linkPhone();
		phoneSends(CALL + "12");
		View w = overlay();
		assertEquals(View.GONE, w.findViewById(R.id.imageInCall).getVisibility());
		List<ShadowContentResolver.InsertStatement> log = shadowOf(context.getContentResolver()).getInsertStatements();
		assertEquals(Integer.valueOf(CallLog.Calls.OUTGOING_TYPE),
				log.get(log.size() - 1).getContentValues().getAsInteger(CallLog.Calls.TYPE));
		// An outgoing call must not produce any SpeakInfoAction broadcast.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().noneMatch(i -> "SpeakInfoAction".equals(i.getAction())));
	}

	@Test
	public void smsShowsItsWindowAndIsSpoken() throws Exception {
		linkPhone();
		phoneSends("#8$#1@+79161234567#20@Hello");
		View w = overlay();
		assertEquals("+79161234567", text(w, R.id.txNumber));
		assertEquals("Hello", text(w, R.id.smstext));
		String phrase = "Новое сообщение. +79161234567. Hello";
		assertEquals(phrase, spoken(phrase));
	}

	@Test
	public void speechOffRingsInsteadOfSpeaking() throws Exception {
		linkPhone();
		prefs.edit().putBoolean("speechInfo", false).commit();
		phoneSends(CALL + "1");
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().noneMatch(i -> "SpeakInfoAction".equals(i.getAction())));
	}

	@Test
	public void windowButtonsAnswerOrEndTheCall() throws Exception {
		linkPhone();
		// Drains what the phone received while linking, so the later reads hold only the button
		// replies.
		phoneReceived();
		phoneSends(CALL + "1");
		View w = overlay();
		touch(w.findViewById(R.id.imageInCall));
		assertEquals(View.GONE, w.findViewById(R.id.imageInCall).getVisibility());
		// phoneReceived consumes what it reads, so each assertion sees only the reply to the last
		// touch.
		assertEquals("#2$", phoneReceived());
		assertTrue(speechStopSent());
		touch(w.findViewById(R.id.imageInOff));
		assertEquals("#1$", phoneReceived());
		assertEquals(0, ServiceWindow.flag_call);
	}

	@Test
	public void smsCloseButtonStopsSpeechAndLetsTheWindowGo() throws Exception {
		linkPhone();
		phoneSends("#8$#1@+79161234567#20@Hello");
		View w = overlay();
		touch(w.findViewById(R.id.imagecloseSMS));
		assertEquals(0, ServiceWindow.flag_call);
		assertTrue(speechStopSent());
		assertTrue(windowsClosed());
	}

	@Test
	public void phoneAnswerHidesTheButtonAndEndStopsRinging() throws Exception {
		linkPhone();
		phoneSends(CALL + "1");
		View w = overlay();
		phoneSends("#10$");
		assertEquals(View.GONE, w.findViewById(R.id.imageInCall).getVisibility());
		assertTrue(speechStopSent());
		phoneSends("#9$");
		assertEquals(0, ServiceWindow.flag_call);
	}

	@Test
	public void windowClosesAfterItsTimeOut() throws Exception {
		linkPhone();
		// With these settings, the window is expected to close within windowsClosed's three-second
		// wait.
		prefs.edit().putInt("flag_outcall", 2).putBoolean("checkin", false).putInt("timeincall", 1).commit();
		phoneSends(CALL + "2");
		overlay();
		assertTrue(windowsClosed());
	}

	@Test
	public void timeOutDoesNotGrowFromCallToCall() throws Exception {
		linkPhone();
		phoneSends(CALL + "2");
		overlay();
		// stoptime starts at 12 * 25 = 300 after the reset; a second call must set it again rather
		// than add to it.
		assertEquals(300, ServiceWindow.stoptime);
		phoneSends(CALL + "2");
		overlay();
		assertEquals(300, ServiceWindow.stoptime);
	}
}
