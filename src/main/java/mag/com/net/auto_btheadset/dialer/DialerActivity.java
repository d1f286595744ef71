/*
 * Dial pad: all fourteen keys share one click listener that tells them apart by view id. Digit,
 * star and hash keys append their button label to the number field, delete drops its last
 * character, and call sends the number over the Bluetooth link BTServise holds.
 */
package mag.com.net.auto_btheadset.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import mag.com.net.auto_btheadset.BTMessage;
import mag.com.net.auto_btheadset.BTServise;
import mag.com.net.auto_btheadset.R;
import mag.com.net.auto_btheadset.messag.BluetoothHeadsetService;

/**
 * A dial pad: the typed number is sent to the phone, which places the call.
 */
public class DialerActivity extends Activity implements View.OnClickListener {
	private static final int[] KEYS = { R.id.Button0, R.id.Button1, R.id.Button2, R.id.Button3,
			R.id.Button4, R.id.Button5, R.id.Button6, R.id.Button7, R.id.Button8, R.id.Button9,
			R.id.ButtonStar, R.id.ButtonHash, R.id.ButtonDelete, R.id.ButtonCall };
	private EditText number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialpad);
		number = (EditText) findViewById(R.id.EditTextPhoneNumber);
		for (int id : KEYS)
			findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String text = number.getText().toString();
		if (v.getId() == R.id.ButtonDelete) {
			if (text.length() > 0)
				number.setText(text.substring(0, text.length() - 1));
		} else if (v.getId() == R.id.ButtonCall) {
			if (text.length() == 0)
				return;
			// Checked here because write drops the bytes silently when not connected; this way the
			// user sees a toast instead.
			if (BTServise.mChatService == null || BTServise.mChatService.getState() != BluetoothHeadsetService.STATE_CONNECTED) {
				Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
				return;
			}
			// One message: the outgoing-call code, then the phone-number key, then the typed
			// digits, encoded with the platform default charset.
			BTServise.mChatService.write((BTMessage.BT_Messag_OUTGONG + BTMessage.Kphonenumber + text).getBytes());
		} else {
			number.append(((Button) v).getText());
		}
	}
}
