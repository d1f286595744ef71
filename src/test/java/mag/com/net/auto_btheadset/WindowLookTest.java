/*
 * Robolectric tests for the screens that set how the overlay windows look. They cover preference
 * taps that start screens or play a ringtone, a drag that places the call window, and
 * SettingMessag's colour, font size, shown fields, font and logo zoom, all checked through shared
 * preferences. Private state such as the player, the preview layout and the picker's HSV array is
 * reached with ReflectionHelpers. look() resets SettingMessag's static fields before building it,
 * because static fields keep their values from one test to the next.
 */
package mag.com.net.auto_btheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ZoomControls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import mag.com.net.auto_btheadset.preference.LogoSize;
import mag.com.net.auto_btheadset.preference.PreferenceDependencies;
import mag.com.net.auto_btheadset.preference.WinPosicTest;
import mag.com.net.auto_btheadset.setting.SettingMessag;

/** The look of the overlay windows. */
public class WindowLookTest extends AppTestBase {

	/**
	 * setup() takes the activity through create, start and resume, so its preference screen
	 * exists.
	 */
	private PreferenceDependencies screen() {
		return Robolectric.buildActivity(PreferenceDependencies.class).setup().get();
	}

	/**
	 * Calls onPreferenceTreeClick directly and returns the class of the activity that was started,
	 * or null if none was.
	 */
	private static String tap(PreferenceDependencies p, String key) {
		Preference pref = p.findPreference(key);
		p.onPreferenceTreeClick(p.getPreferenceScreen(), pref);
		android.content.Intent next = shadowOf(p).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void preferencesOpenTheirScreensAndRing() {
		// The provider gives every source a duration of 3000 ms and a preparation delay of 0, so
		// the ringtone can start playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		PreferenceDependencies p = screen();
		assertEquals(WinPosicTest.class.getName(), tap(p, "onkey"));
		assertEquals(StartApp.class.getName(), tap(p, "preferapp"));
		assertEquals(SettingMessag.class.getName(), tap(p, "onfont"));
		// keyring starts no screen; the first tap starts the player and the second tap stops it.
		assertEquals(null, tap(p, "keyring"));
		android.media.MediaPlayer player = ReflectionHelpers.getField(p, "player");
		assertTrue(player.isPlaying());
		tap(p, "keyring");
		assertFalse(player.isPlaying());
	}

	@Test
	public void dragMovesTheCallWindowAndSavesIt() {
		ActivityController<WinPosicTest> c = Robolectric.buildActivity(WinPosicTest.class).setup();
		WinPosicTest w = c.get();
		int width = w.getResources().getDisplayMetrics().widthPixels;
		int height = w.getResources().getDisplayMetrics().heightPixels;
		// The touch lands 30 px right of and 40 px above the screen centre. Because the position
		// is stored relative to the centre, the saved values are 30 and -40.
		w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 2 + 30, height / 2 - 40, 0));
		// The position is written while the activity pauses and stops, so the asserts come after
		// that.
		c.pause().stop();
		assertEquals(30, prefs.getInt("intXPosition", 0));
		assertEquals(-40, prefs.getInt("intYPosition", 0));
	}

	private ActivityController<SettingMessag> look() {
		// Both fields are static, so they are set before every build.
		SettingMessag.selectsetting = 1;
		SettingMessag.dbWindow = false;
		return Robolectric.buildActivity(SettingMessag.class).setup();
	}

	/** The preview window SettingMessag shows over the screen. */
	private static View preview(SettingMessag s) {
		return ReflectionHelpers.getField(s, "layout");
	}

	@Test
	public void pickedColourIsSavedAndShownInThePreview() {
		ActivityController<SettingMessag> c = look();
		SettingMessag s = c.get();
		// The screen opens two overlay windows.
		assertEquals(2, windows(s).size());
		s.bgcolor(null);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// a hue of 0 with full saturation and value: red
		android.os.Message ok = ReflectionHelpers.getField(ReflectionHelpers.getField(picker, "mAlert"), "mButtonPositiveMessage");
		Object dialog = ReflectionHelpers.getField(ok.obj, "this$0");
		float[] hsv = ReflectionHelpers.getField(dialog, "currentColorHsv");
		hsv[0] = 0;
		hsv[1] = 1;
		hsv[2] = 1;
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The OR with 0xFF000000 forces full alpha, so only the RGB part is compared.
		assertEquals(Color.RED, prefs.getInt("colorWin", 0) | 0xFF000000);
		assertEquals(Color.RED, ((android.graphics.drawable.GradientDrawable) preview(s).getBackground()).getColors()[0] | 0xFF000000);

		// the name tab pressed twice opens the font screen and the picker; back from the font screen, OK
		s.fiobutton(null);
		s.fiobutton(null);
		// Pause, stop, restart and resume act out the return from the font screen, after which the
		// picker is still showing and can be confirmed.
		c.pause().stop().restart().resume();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the picker leaves both windows open.
		assertEquals(2, windows(s).size());
	}

	@Test
	public void sizesFieldsFontsAndLogoAreSaved() {
		SettingMessag s = look().get();
		s.text2(null);
		// From the default of 15, plus gives 16 and two minus presses give 14, so each press
		// changes the size by one.
		s.plus(null);
		assertEquals(16, prefs.getInt("fontSizeWin", 15));
		s.minus(null);
		s.minus(null);
		assertEquals(14, prefs.getInt("fontSizeWin", 15));

		s.field(null);
		AlertDialog fields = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = fields.getListView();
		// The fields dialog lists five items; populateItems builds their views so that item 2 can
		// be clicked, which clears chNumberon once OK is pressed.
		assertEquals(5, list.getCount());
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(2);
		fields.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(prefs.getBoolean("chNumberon", true));

		// After two more presses, intFont is 0, so the font chosen below is saved under fontname0.
		s.text2(null);
		s.text2(null);
		assertEquals(0, SelectFont.intFont);
		SelectFont f = Robolectric.buildActivity(SelectFont.class).setup().get();
		((Spinner) f.findViewById(R.id.spinner)).setSelection(14);
		// idle() lets the spinner's selection reach the activity before onSave stores
		// Roboto-Light.
		idle();
		f.onSave(null);
		assertEquals("Roboto-Light", prefs.getString("fontname0", ""));

		ActivityController<LogoSize> c = Robolectric.buildActivity(LogoSize.class).setup();
		ZoomControls zoom = c.get().findViewById(R.id.zoomControls1);
		// The button at index 1 raises the zoom by 0.1, from the default 1 to 1.1, and OK saves it
		// as zoomImage.
		zoom.getChildAt(1).performClick();
		c.get().findViewById(R.id.buttonOK).performClick();
		assertEquals(1.1f, prefs.getFloat("zoomImage", 1), 0.001f);
		assertNotEquals(0, windows(s).size());
	}
}
