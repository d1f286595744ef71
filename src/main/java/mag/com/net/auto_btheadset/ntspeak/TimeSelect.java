/*
 * Screen with two check boxes for SMS and in-call speech, stored under chSMS and chInCall. The
 * hour, minute and night values are loaded and written back unchanged because nothing on this
 * screen edits them, so a save keeps what was stored before. Each box tap and the home item save
 * every key, and another button opens SPWinPosicTest.
 */
package mag.com.net.auto_btheadset.ntspeak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import mag.com.net.auto_btheadset.R;

public class TimeSelect extends Activity {

	private boolean night = false;

    private int hourstart;
    private int minutestart;
    private int hourstop;
	private int minutestop;

	boolean chSMS;
	boolean chInCall;


	/**
	 * Reads both boxes on any tap, so one handler serves both, then saves.
	 */
	public void oncheckWin(View v) {
		chSMS=   ((CheckBox)this.findViewById(R.id.checkBoxSMS)).isChecked();
	     
		chInCall=   ((CheckBox)this.findViewById(R.id.checkBoxInCall)).isChecked();

	        savePreferences();
	        
	}
	/**
	 * Home saves and finishes, then still passes the item to the default handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	savePreferences();
                 this.finish();
	            break;

	    }
	    return super.onOptionsItemSelected(item);
	    }

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingmain);
		// The up arrow needs the action bar, present only from API 11.
		if (Build.VERSION.SDK_INT>10){
			getActionBar().setDisplayHomeAsUpEnabled(true);}

		this.loadPreferences();

	    ((CheckBox)this.findViewById(R.id.checkBoxSMS)).setChecked(chSMS);

        ((CheckBox)this.findViewById(R.id.checkBoxInCall)).setChecked(chInCall);
	}

	public void onposik(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SPWinPosicTest.class);
		startActivity(intent);
	}

	private void loadPreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		this.hourstart = mySharedPreferences.getInt("hourstart", 0);
		this.minutestart = mySharedPreferences.getInt("minutestart", 0);
		this.hourstop = mySharedPreferences.getInt("hourstop", 0);
		this.minutestop = mySharedPreferences.getInt("minutestop", 0);
		this.night = mySharedPreferences.getBoolean("night", false);
		// Defaults when absent: chSMS true, chInCall false, all times 0 and night false.
		this.chSMS = mySharedPreferences.getBoolean("chSMS", true);
		this.chInCall = mySharedPreferences.getBoolean("chInCall", false);
	}

	protected void savePreferences() {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("hourstart", hourstart);
		editor.putInt("minutestart", minutestart);
		editor.putInt("hourstop", hourstop);
		editor.putInt("minutestop", minutestop);
		editor.putBoolean("night", night);
		editor.putBoolean("chSMS", chSMS);
		editor.putBoolean("chInCall", chInCall);


		editor.commit();

	}

}
