/*
 * Navigation screen: it shows the select_pref layout, and each public handler that takes a View
 * starts one activity for Bluetooth, window, speech or About. This screen is not finished, so Back
 * from any of them returns here.
 */
package mag.com.net.auto_btheadset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mag.com.net.auto_btheadset.ntspeak.SpeechInfoCall;
import mag.com.net.auto_btheadset.preference.PreferenceDependencies;

/**
 * The hub the widget opens: Bluetooth, window and speech settings, and About.
 */
public class SelectPref extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pref);
	}

	public void onBluetooth(View v) {
		startActivity(new Intent(this, AutoBTActivity.class));
	}

	public void onWindow(View v) {
		startActivity(new Intent(this, PreferenceDependencies.class));
	}

	public void onSpeech(View v) {
		startActivity(new Intent(this, SpeechInfoCall.class));
	}

	public void onAbout(View v) {
		startActivity(new Intent(this, About.class));
	}
}
