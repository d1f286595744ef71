/*
 * Feeds phone messages over a linked session and checks the widget, the preferences and the
 * replies. bat##N@ sets the battery percent and icon, and a value above 100 marks charging. Each
 * of #11$, #12$ and #13$ gets @ACK; the first two switch speakphone on and off.
 */
package mag.com.net.auto_btheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Battery, speakerphone and beep messages from the phone. */
public class PhoneStatusTest extends AppTestBase {

	@Test
	public void lowBatteryShowsWarnsAndSounds() throws Exception {
		// Gives every media source a 300 ms duration with no preparation delay, so the warning
		// sound can play at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		View w = widget();
		linkPhone();
		// At 15 the widget shows the 20 icon, and the low warning toast and the sound follow.
		phoneSends("bat##15@");
		assertEquals(View.VISIBLE, w.findViewById(R.id.battarPanel).getVisibility());
		assertEquals("15%", ((TextView) w.findViewById(R.id.text_stat_bat)).getText().toString());
		assertEquals(R.drawable.stat_sys_battery_20, imageOf(w, R.id.imag_stat_bat));
		assertEquals(context.getString(R.string.h8), ShadowToast.getTextOfLatestToast());
		assertNotNull(BTServise.player);
		assertTrue(BTServise.player.isPlaying());
	}

	@Test
	public void overHundredMeansCharging() throws Exception {
		View w = widget();
		linkPhone();
		phoneSends("bat##150@");
		// 150 shows as 50% with the charging icon: 100 is taken off for the display, and no toast
		// appears.
		assertEquals("50%", ((TextView) w.findViewById(R.id.text_stat_bat)).getText().toString());
		assertEquals(R.drawable.stat_sys_battery_charge_anim4, imageOf(w, R.id.imag_stat_bat));
		assertNull(ShadowToast.getTextOfLatestToast());
		phoneSends("bat##85@");
		// 85 without charging picks the full icon.
		assertEquals(R.drawable.stat_sys_battery_100, imageOf(w, R.id.imag_stat_bat));
	}

	@Test
	public void speakerphoneMessagesAreStoredAndAcknowledged() throws Exception {
		View w = widget();
		linkPhone();
		// Takes out what linking sent, so each later read holds one acknowledgement.
		phoneReceived();
		phoneSends("#11$");
		assertTrue(prefs.getBoolean("speakphone", false));
		assertEquals(R.drawable.speakerphone_on, imageOf(w, R.id.ImageSpPhone));
		assertEquals("@ACK", phoneReceived());
		phoneSends("#12$");
		assertTrue(!prefs.getBoolean("speakphone", true));
		assertEquals("@ACK", phoneReceived());
		phoneSends("#13$");
		assertEquals("@ACK", phoneReceived());
	}
}
