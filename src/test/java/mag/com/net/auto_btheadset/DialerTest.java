/*
 * Drives the dial pad of DialerActivity by clicking its buttons, then checks the number field and
 * what reaches the phone end. With no link, an empty number does nothing, while a typed one only
 * shows the not-connected toast.
 */
package mag.com.net.auto_btheadset;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import mag.com.net.auto_btheadset.dialer.DialerActivity;

/** The dial pad sends the typed number to the phone. */
public class DialerTest extends AppTestBase {

	/**
	 * Clicks each view id in the given order, so the field builds up just as a user would type it.
	 */
	private static void type(DialerActivity d, int... keys) {
		for (int k : keys)
			d.findViewById(k).performClick();
	}

	@Test
	public void typedNumberIsSentToThePhone() throws Exception {
		linkPhone();
		// The first read takes out whatever linking already sent, so the later read holds only the
		// dial command.
		phoneReceived();
		DialerActivity d = Robolectric.buildActivity(DialerActivity.class).setup().get();
		// The buttons 8, 9, 1 and 6 are typed, then star, which delete takes back off, then 0.
		// This gives 89160, and Call sends it.
		type(d, R.id.Button8, R.id.Button9, R.id.Button1, R.id.Button6, R.id.ButtonStar, R.id.ButtonDelete, R.id.Button0, R.id.ButtonCall);
		assertEquals("89160", ((EditText) d.findViewById(R.id.EditTextPhoneNumber)).getText().toString());
		// The phone gets a fixed prefix followed by the typed digits.
		assertEquals("#16$#1@89160", phoneReceived());
	}

	@Test
	public void withoutLinkNothingIsSent() {
		DialerActivity d = Robolectric.buildActivity(DialerActivity.class).setup().get();
		// Call on an empty field shows no toast at all.
		type(d, R.id.ButtonCall);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		type(d, R.id.Button1, R.id.ButtonCall);
		assertEquals(d.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
	}
}
