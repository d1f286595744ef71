/*
 * Covers the speech screens. SpeechInfoCall saves its mode and checks and opens its sub screens,
 * and the order screens save their spinner positions when closed. SPPhoneStateBroadcastReceiver
 * builds the phrase from those saved settings and starts an activity with it in Speachtext; in
 * vibrate mode it starts nothing. The window position screen stores touch coordinates, and
 * SpeeakSetting sets the volume, speaks the typed text and opens the TTS settings and the store
 * page.
 */
package mag.com.net.auto_btheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import mag.com.net.auto_btheadset.ntspeak.SPPhoneStateBroadcastReceiver;
import mag.com.net.auto_btheadset.ntspeak.SPPreferenceDependencies;
import mag.com.net.auto_btheadset.ntspeak.SPSelect_contact;
import mag.com.net.auto_btheadset.ntspeak.SPWinPosicTest;
import mag.com.net.auto_btheadset.ntspeak.SelectSMS;
import mag.com.net.auto_btheadset.ntspeak.Select_infonumber;
import mag.com.net.auto_btheadset.ntspeak.SpeechInfoCall;
import mag.com.net.auto_btheadset.ntspeak.SpeeakSetting;
import mag.com.net.auto_btheadset.ntspeak.TimeSelect;

/** Speech settings and TTS settings. */
public class SpeechSettingsTest extends AppTestBase {

	/**
	 * Takes the newest started activity and returns its class name. Each call uses one up, so a
	 * call must follow each launch in order.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void speechScreenSavesModeAndChecksAndOpensItsScreens() {
		SpeechInfoCall s = Robolectric.buildActivity(SpeechInfoCall.class).setup().get();
		// At first SMS speaking is on and the info number button is disabled.
		assertTrue(((CheckBox) s.findViewById(R.id.checkSpeakSMS)).isChecked());
		assertFalse(s.findViewById(R.id.btninfonum).isEnabled());
		// Choosing on-connect stores mode 2, enables the info button and shows the image.
		click(s, R.id.radioButton_onConnect);
		assertEquals(2, prefs.getInt("speeakEnabl", 0));
		assertTrue(s.findViewById(R.id.btninfonum).isEnabled());
		assertEquals(View.VISIBLE, s.findViewById(R.id.imageView1).getVisibility());
		click(s, R.id.checkSpeakSMS);
		assertFalse(prefs.getBoolean("smsSpeak", true));
		click(s, R.id.checkBoxspeakPhone);
		assertFalse(prefs.getBoolean("speechInfo", true));
		// Turning speechInfo off hides the speech layout.
		assertEquals(View.GONE, s.findViewById(R.id.lauotspeek).getVisibility());

		s.onInfoNum(null);
		assertEquals(Select_infonumber.class.getName(), next(s));
		s.onSMSselect(null);
		assertEquals(SelectSMS.class.getName(), next(s));
		s.myOnmenu(null);
		assertEquals(TimeSelect.class.getName(), next(s));
		s.onTTSseting(null);
		assertEquals(SpeeakSetting.class.getName(), next(s));
		shadowOf(s).clickMenuItem(103);
		assertEquals(SPWinPosicTest.class.getName(), next(s));
		shadowOf(s).clickMenuItem(105);
		assertEquals(About.class.getName(), next(s));

		// Mode 0 disables the info button again, so onInfoNum then starts nothing.
		click(s, R.id.radioButton_offLocat);
		assertEquals(0, prefs.getInt("speeakEnabl", 2));
		s.onInfoNum(null);
		assertEquals(null, shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void savedOrderChangesTheSpokenPhrase() {
		ActivityController<Select_infonumber> c = Robolectric.buildActivity(Select_infonumber.class).setup();
		Select_infonumber s = c.get();
		((EditText) s.findViewById(R.id.editTextcell)).setText("Звонит");
		((Spinner) s.findViewById(R.id.spin1)).setSelection(6);
		((Spinner) s.findViewById(R.id.spin2)).setSelection(8);
		// idle lets the spinner selection callbacks run before the screen is closed.
		idle();
		// The selections reach the preferences only when the screen closes, so pause, stop and
		// destroy come before the reads.
		c.pause().stop().destroy();
		assertEquals(6, prefs.getInt("int_speak1", 0));
		assertEquals(8, prefs.getInt("int_speak2", 0));

		// With positions 6 and 8 saved, the phrase is the typed text, then Fio, then Firma, joined
		// by a period and a space.
		new SPPhoneStateBroadcastReceiver().onReceive(context, new Intent("SpeakInfoAction")
				.putExtra("Number", "+79161234567").putExtra("Fio", "Ivan Petrov").putExtra("Firma", "Roga"));
		assertEquals("Звонит. Ivan Petrov. Roga",
				shadowOf((Application) context).getNextStartedActivity().getStringExtra("Speachtext"));
		// a call whose number the phone did not send
		new SPPhoneStateBroadcastReceiver().onReceive(context, new Intent("SpeakInfoAction")
				.putExtra("Fio", "Ivan Petrov").putExtra("Firma", "Roga"));
		// The phrase is the same as before, because the number had no part in it.
		assertEquals("Звонит. Ivan Petrov. Roga",
				shadowOf((Application) context).getNextStartedActivity().getStringExtra("Speachtext"));
	}

	@Test
	public void contactOrderIsSavedUnderItsOwnKeys() {
		// SPSelect_contact writes to its int_speakcont keys, and the int_speak keys used by
		// Select_infonumber stay at their defaults.
		ActivityController<SPSelect_contact> c = Robolectric.buildActivity(SPSelect_contact.class).setup();
		((Spinner) c.get().findViewById(R.id.spin3)).setSelection(2);
		((Spinner) c.get().findViewById(R.id.spin9)).setSelection(5);
		idle();
		c.pause().stop().destroy();
		assertEquals(2, prefs.getInt("int_speakcont3", 0));
		assertEquals(0, prefs.getInt("int_speak3", 0));
		// A new instance loads the saved position back into the spinner.
		SPSelect_contact again = Robolectric.buildActivity(SPSelect_contact.class).setup().get();
		assertEquals(5, ((Spinner) again.findViewById(R.id.spin9)).getSelectedItemPosition());
	}

	@Test
	public void smsPhraseFollowsSelectSms() {
		ActivityController<SelectSMS> c = Robolectric.buildActivity(SelectSMS.class).setup();
		((EditText) c.get().findViewById(R.id.editTextsms)).setText("SMS");
		((CheckBox) c.get().findViewById(R.id.checkBoxsmsnum)).setChecked(false);
		// With the number check cleared, the SMS phrase is the typed text followed by the body,
		// with no number.
		c.pause().stop().destroy();
		new SPPhoneStateBroadcastReceiver().onReceive(context, new Intent("SpeakSMSAction")
				.putExtra("Number", "+79161234567").putExtra("Body", "Hello"));
		assertEquals("SMS. Hello", shadowOf((Application) context).getNextStartedActivity().getStringExtra("Speachtext"));
	}

	@Test
	public void silentPhoneSpeaksNothing() {
		((AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		new SPPhoneStateBroadcastReceiver().onReceive(context, new Intent("SpeakSMSAction")
				.putExtra("Number", "1").putExtra("Body", "Hello"));
		assertEquals(null, shadowOf((Application) context).getNextStartedActivity());
	}

	@Test
	public void timeSelectSavesItsChecksAndOpensThePosition() {
		TimeSelect t = Robolectric.buildActivity(TimeSelect.class).setup().get();
		click(t, R.id.checkBoxInCall);
		click(t, R.id.checkBoxSMS);
		// Each click flips a check box and saves it at once. chInCall goes from off to on and
		// chSMS from on to off.
		assertTrue(prefs.getBoolean("chInCall", false));
		assertFalse(prefs.getBoolean("chSMS", true));
		t.onposik(null);
		assertEquals(SPWinPosicTest.class.getName(), next(t));
	}

	@Test
	public void speechWindowPositionFollowsTheFinger() {
		ActivityController<SPWinPosicTest> c = Robolectric.buildActivity(SPWinPosicTest.class).setup();
		// Counts the open windows while the sample is shown; pausing removes the sample window and
		// resuming adds it back.
		int open = windows(context).size();
		// A down touch at 120, 340 moves the sample, and the position is written to the
		// preferences on pause.
		c.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 340, 0));
		c.pause();
		assertEquals(120, prefs.getInt("spintXPosition", 0));
		assertEquals(340, prefs.getInt("spintYPosition", 0));
		assertEquals(open - 1, windows(context).size());
		// back on the screen, the sample shows again and follows the finger
		c.resume();
		assertEquals(open, windows(context).size());
		c.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 300, 0));
		c.pause();
		assertEquals(150, prefs.getInt("spintXPosition", 0));
	}

	@Test
	public void speechPreferencesOpenTheirScreens() {
		SPPreferenceDependencies p = Robolectric.buildActivity(SPPreferenceDependencies.class).setup().get();
		String[][] keys = { { "onposic", SPWinPosicTest.class.getName() }, { "about", About.class.getName() },
				{ "onntime", TimeSelect.class.getName() } };
		// Each key is clicked through onPreferenceTreeClick and must open the screen paired with
		// it.
		for (String[] k : keys) {
			Preference pref = p.findPreference(k[0]);
			p.onPreferenceTreeClick(p.getPreferenceScreen(), pref);
			assertEquals(k[1], next(p));
		}
	}

	@Test
	public void ttsScreenShowsEngineSetsVolumeAndSpeaksThePhrase() throws Exception {
		SpeeakSetting s = Robolectric.buildActivity(SpeeakSetting.class).setup().get();
		assertEquals("unknown", ((TextView) s.findViewById(R.id.textTTS1)).getText().toString());
		SeekBar bar = s.findViewById(R.id.seekBar1);
		// Dragging from three quarters to a quarter should leave progress under 6. The value is
		// saved as volumSpeech and also set as the music stream volume.
		drag(bar, 0.75f, 0.25f);
		assertTrue(bar.getProgress() < 6);
		assertEquals(bar.getProgress(), prefs.getInt("volumSpeech", 6));
		assertEquals(bar.getProgress(), ((AudioManager) s.getSystemService(android.content.Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		((EditText) s.findViewById(R.id.text_settingsp)).setText("Привет");
		click(s, R.id.btn_say_settingsp);
		idle();
		// The typed text is spoken unchanged.
		assertEquals("Привет", spoken("Привет"));

		click(s, R.id.btn_setting);
		// The settings button opens the TTS settings action, and the install button opens a market
		// URI for the engine's package.
		assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(s).getNextStartedActivity().getAction());
		s.onInstallGoogleTTS(null);
		assertEquals(Uri.parse("market://details?id=com.google.android.tts"), shadowOf(s).getNextStartedActivity().getData());
	}
}
