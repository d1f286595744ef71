/*
 * Settings screen for speech volume and the text-to-speech engine. On creation, initSpeech saves
 * the current music volume and audio mode as def_volum and def_mode, then applies the stored
 * speech level. The seek bar shows and edits the level for the mode set by the spHeadset
 * preference: volumHeadset when it is true, volumSpeech otherwise. Each bar move is stored and
 * applied at once through setVolum. A SpeakTTS instance lives from onResume to onPause, the test
 * button sends the typed text in a SpeakTestAction broadcast, and the home item writes def_volum
 * back to the music stream before the screen closes.
 */
package mag.com.net.auto_btheadset.ntspeak;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import mag.com.net.auto_btheadset.InfoWidget;
import mag.com.net.auto_btheadset.R;

public class SpeeakSetting extends Activity implements View.OnTouchListener {

	private ToggleButton tgbtn;
	/**
	 * Stream levels cached by getVolum_audio: volum and volum_max for the music stream, volum_fco
	 * and volum_fcomax for the Bluetooth SCO stream.
	 */
	int volum, volum_max, volum_fco = 0, volum_fcomax = 0, volum_ring,
			volum_ringmax, volum_incall, volum_incallmax;
	int volumSpeech = 6;
	int delheigth = 10;
	/**
	 * Copies of headset_tts_number and headset_tts_contact, loaded by loadPreferences and written
	 * back by savePreferences.
	 */
	boolean speeakNumber, speeakContact;
	public static boolean strart = true;// to start check if run first.

	@SuppressLint({"NewApi", "InflateParams"})
	@Override
	protected void onStart() {
		super.onStart();
		// The action bar exists only from API 11, so older devices skip this setup.
		if (Build.VERSION.SDK_INT > 10) {
			ActionBar bar = getActionBar();
			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayShowTitleEnabled(true);
			bar.setDisplayShowCustomEnabled(true);
			bar.setDisplayHomeAsUpEnabled(true);
		}
		((SeekBar) findViewById(R.id.seekBar1)).setOnTouchListener(this);
		// Order matters: the maxima must be cached before setVolum_SeekBar uses volum_fcomax or
		// volum_max. The setMax call after it then leaves the music-stream maximum on the bar in
		// both modes.
		getVolum_audio();
		setVolum_SeekBar();
		((SeekBar) findViewById(R.id.seekBar1)).setMax(volum_max);
		// Reloads the two speak flags each time the screen comes back into view.
		loadPreferences(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {

		case R.id.seekBar1:
			// Applies the bar's progress on press, drag and release, so the volume follows the
			// finger while it moves. The bar takes the event first, then its progress is read.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					| event.getAction() == MotionEvent.ACTION_MOVE
					| event.getAction() == MotionEvent.ACTION_UP) {
				v.onTouchEvent(event);
				int volumSp = ((SeekBar) findViewById(R.id.seekBar1)).getProgress();
				// Example: dragging to progress 5 stores 5 under volumSpeech, or under
				// volumHeadset in headset mode, and sets the music stream to 5.
				setVolum(volumSp);
				return true;
			}
			break;

		}
		// Returning false lets the SeekBar handle any other touch itself.
		return false;
	}

	/**
	 * Stores the level under the key for the current mode, then applies it to the music stream.
	 * The commit comes first, so setVolum_SeekBar and startSpeech read the new level even if the
	 * audio calls throw. Example: spHeadset true and volum 4 writes volumHeadset=4, starts SCO,
	 * switches to communication mode and sets music to 4.
	 */
	@SuppressLint("InlinedApi")
	private void setVolum(int volum) {

		AudioManager audio_man = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		boolean btheadset = mySharedPreferences.getBoolean("spHeadset", false);
		if (btheadset)
			editor.putInt("volumHeadset", volum);
		else
			editor.putInt("volumSpeech", volum);
		editor.commit();

		if (btheadset) {

			// Headset mode routes audio over a Bluetooth SCO link in communication mode; the
			// speaker branch uses ringtone mode instead.
			audio_man.startBluetoothSco();
			audio_man.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audio_man.setStreamVolume(AudioManager.STREAM_MUSIC, volum,
					AudioManager.STREAM_BLUETOOTH_SCO);
		} else {
			audio_man.setMode(AudioManager.MODE_RINGTONE);

			audio_man.setStreamVolume(AudioManager.STREAM_MUSIC, volum,
					AudioManager.FLAG_PLAY_SOUND);
		}

	}

	/**
	 * Created fresh in each onResume and released through onmDestroy in onPause and onDestroy, so
	 * at most one instance is held while the screen is in front.
	 */
	private SpeakTTS tts = null;

	@Override
	protected void onPause() {
	    // Any failure while releasing is swallowed so that super.onPause still runs.
	    try {
	    	if (tts!=null)tts.onmDestroy();
	    tts = null;
	    } catch (Exception e) {
		}

	  super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	    try {
	    	// Any instance left over is released before a new one is built; if the constructor
	    	// throws, tts stays null.
	    	if (tts!=null)tts.onmDestroy();
	    	tts =null;
		tts = new SpeakTTS(this);
	    } catch (Exception e) {
		}
		// Any exception while filling the engine label, rate and SpeakTTS.laungre, or in
		// setVolum_SeekBar, shows the Install TTS toast instead.
		try {

      ((TextView) findViewById(R.id.textTTS1)).setText(getDefaultEngine());
      ((TextView) findViewById(R.id.textTTS2)).setText(String.valueOf(getDefaultRate()));
      ((TextView) findViewById(R.id.textTTS3)).setText(SpeakTTS.laungre);
			setVolum_SeekBar();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Install TTS", Toast.LENGTH_LONG).show();
		}


	}

	@Override
	protected void onDestroy() {
		strart = true;
		try {
			if (tts!=null)tts.onmDestroy();
		tts = null;
		} catch (Exception e) {
            tts = null;
		}
		super.onDestroy();
	}

	/**
	 * Called from onCreate. Saves the music level and mode in force before this screen changes
	 * them, so the home item can restore def_volum. It then applies volumHeadset or volumSpeech,
	 * each defaulting to 6, according to spHeadset.
	 */
	@SuppressLint("InlinedApi")
	public void initSpeech(Context context) {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		AudioManager audio_man = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		int default_volum = audio_man.getStreamVolume(AudioManager.STREAM_MUSIC), default_mode = audio_man
				.getMode();

		savevolum(context, default_volum, default_mode);

		int volumSpeech = mySharedPreferences.getInt("volumSpeech", 6);
		int volumHeadset = mySharedPreferences.getInt("volumHeadset", 6);

		boolean btheadset = mySharedPreferences.getBoolean("spHeadset", false);
		if (btheadset) {

			audio_man.startBluetoothSco();
			audio_man.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audio_man.setStreamVolume(AudioManager.STREAM_MUSIC, volumHeadset,
					AudioManager.STREAM_BLUETOOTH_SCO);

		} else {
			audio_man.setMode(AudioManager.MODE_RINGTONE);

			audio_man.setStreamVolume(AudioManager.STREAM_MUSIC, volumSpeech,
					AudioManager.FLAG_PLAY_SOUND);

		}

	}


	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_speak);
		
		((SeekBar) findViewById(R.id.seekBar1)).setOnTouchListener(this);
        initSpeech(this);

		this.getVolum_audio();
		((SeekBar) findViewById(R.id.seekBar1)).setMax(volum_max);
		loadPreferences(this);

		// Runs last, so its mode-specific max and progress replace the plain setMax above.
		setVolum_SeekBar();

	}

	/**
	 * Shows the stored level for the active mode: SCO maximum with volumHeadset when spHeadset is
	 * true, music maximum with volumSpeech otherwise, both defaulting to 6. getVolum_audio must
	 * have filled the maxima first; before that they are 0, and progress 6 would be clamped to 0.
	 */
	public void setVolum_SeekBar() {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		
        boolean btheadset = mySharedPreferences.getBoolean("spHeadset", false);
        int volumSpeech = mySharedPreferences.getInt("volumSpeech", 6);
		int volumHeadset = mySharedPreferences.getInt("volumHeadset", 6);
		if (btheadset) {
			((SeekBar) findViewById(R.id.seekBar1)).setMax(volum_fcomax);
			((SeekBar) findViewById(R.id.seekBar1)).setProgress(volumHeadset);

		} else {
			((SeekBar) findViewById(R.id.seekBar1)).setMax(volum_max);
			((SeekBar) findViewById(R.id.seekBar1)).setProgress(volumSpeech);
		}
	}

	/**
	 * Caches the current and maximum levels of the music and SCO streams.
	 */
	public void getVolum_audio() {
		AudioManager audio_man = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		volum = audio_man.getStreamVolume(AudioManager.STREAM_MUSIC);
		volum_max = audio_man.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		volum_fco = audio_man.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO);
		volum_fcomax = audio_man
				.getStreamMaxVolume(AudioManager.STREAM_BLUETOOTH_SCO);

	}

	/**
	 * Turns on focus, including focus from touch, for the test-text field so it can take typed
	 * input.
	 */
	public void onEdit(View view) {
		((EditText) this.findViewById(R.id.text_settingsp)).setFocusable(true);
		((EditText) this.findViewById(R.id.text_settingsp))
				.setFocusableInTouchMode(true);
	}

	@SuppressLint("NewApi")
	public void updateWidget(Context context, boolean lg) {
		InfoWidget.updateWidget(context);
    }

	

	
	 /**
	  * Holds the values initSpeech reads from the audio manager; def_volum is read back by the
	  * home item to restore the music level.
	  */
	 protected void savevolum(Context context,int volum,int mode) {
			SharedPreferences mySharedPreferences = PreferenceManager
	                .getDefaultSharedPreferences(context);
	        SharedPreferences.Editor editor = mySharedPreferences.edit();
	        editor.putInt("def_volum", volum);
	        editor.putInt("def_mode", mode);

	        editor.commit();


	    }
	 /**
	  * Marks startSpeech true just before the test broadcast is sent.
	  */
	 protected void saveSpeeak(Context context) {
		SharedPreferences mySharedPreferences = PreferenceManager
		                .getDefaultSharedPreferences(context);
		        SharedPreferences.Editor editor = mySharedPreferences.edit();
		        editor.putBoolean("startSpeech",true);



		        editor.commit();

				}
	 /**
	  * Applies the stored level for the current mode, like the second half of initSpeech but
	  * without saving the defaults, so the test speech plays at the chosen level.
	  */
	 @SuppressLint("InlinedApi")
	public void startSpeech(Context context) {
		 
		 
		 SharedPreferences mySharedPreferences = PreferenceManager
	                .getDefaultSharedPreferences(context);
	        
			AudioManager audio_man = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			int volumSpeech = mySharedPreferences.getInt("volumSpeech", 6);
			int volumHeadset = mySharedPreferences.getInt("volumHeadset", 6);

			boolean btheadset = mySharedPreferences.getBoolean("spHeadset", false);
			if (btheadset) {
				
				audio_man.startBluetoothSco();
	            audio_man.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audio_man.setStreamVolume(AudioManager.STREAM_MUSIC, volumHeadset,
						AudioManager.STREAM_BLUETOOTH_SCO);

			} else {
				
				audio_man.setMode(AudioManager.MODE_RINGTONE);

				audio_man.setStreamVolume(AudioManager.STREAM_MUSIC, volumSpeech,
						AudioManager.FLAG_PLAY_SOUND);

			}
			
	}
	/**
	 * Both actions share one try, so any exception from either, such as no activity for the TTS
	 * settings action, is swallowed.
	 */
	public void onClick__btn_settingSpeakSkreen(View view) {
		try {
			switch (view.getId()) {
			// show TTS default setting
			case R.id.btn_setting:
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
			
				break;
			// speak the test text through a broadcast
			case R.id.btn_say_settingsp:
				SpeachNum.stopspeak = true;
				
				String sey = ((EditText) findViewById(R.id.text_settingsp))
						.getText().toString();
				((TextView) findViewById(R.id.textTTS3)).setText(SpeakTTS.laungre);
				
				// Order: the startSpeech flag and the volume are in place before the broadcast
				// goes out; the typed text travels in the Number extra.
				saveSpeeak(this);
				startSpeech(this);
				Intent in = new Intent("SpeakTestAction");
                in.putExtra("Number",sey);
                sendBroadcast(in);
				
				break;

			

			}

		} catch (Exception e) {

		}

	}

	public void on_button() {
		this.tgbtn.setChecked(true);
	}

	public void off_button() {
		this.tgbtn.setChecked(false);
	}


	/**
	 * Both flags default to false when absent.
	 */
	private void loadPreferences(Context context) {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		speeakNumber = mySharedPreferences.getBoolean("headset_tts_number",
				false);
		speeakContact = mySharedPreferences.getBoolean("headset_tts_contact",
				false);

	}

	/**
	 * Writes the two flags back under the keys loadPreferences reads.
	 */
	protected void savePreferences(Context context) {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		editor.putBoolean("headset_tts_number", speeakNumber);
		editor.putBoolean("headset_tts_contact", speeakContact);

		editor.commit();

	}

	
	/**
	 * Maps the package in the secure setting tts_default_synth to its app label. Returns unknown
	 * when the setting is unset, (unknown) when the package is not installed, and an empty string
	 * if any other exception occurs.
	 */
	private String getDefaultEngine(){
	    
	    String  activ_s = "";
	    
	    try {
       
	        
	        String engine = Settings.Secure.getString(getContentResolver(), "tts_default_synth");
	        if (engine == null) {
	            activ_s = "unknown";
	        } else {
	            PackageManager pm = getApplicationContext().getPackageManager();
	            ApplicationInfo ai = null;
	            try {
	                ai = pm.getApplicationInfo(engine, 0);
	            } catch (PackageManager.NameNotFoundException e) {
	            }
	            activ_s = (String)  ((ai != null ? pm.getApplicationLabel(ai) : "(unknown)"));
	        }
	    } catch (Exception e) {
	       
	    }
	    
	    return activ_s;
	    
	}
	/**
	 * Settings.Secure.getInt throws when tts_default_rate is unset, and the catch then leaves the
	 * result at 0.
	 */
	private int getDefaultRate(){
	    
	    int  activ_s = 0;
	    
	    try {
       
	        activ_s = 
	         Settings.Secure.getInt(getContentResolver(), "tts_default_rate");
	        
	    } catch (Exception e) {
	       
	    }
	    
	    return activ_s;
	    
	}
	
	/**
	 * Opens a store page through a market: URI. Nothing opens if no app handles that scheme.
	 */
	public void onInstallesVox(View view) {
		 
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id="+"com.svox.classic.langpack.rus_rus_fem_trial"));
        try { startActivity(intent); } catch (ActivityNotFoundException e) {}

}
	
	/**
	 * Same pattern as onInstallesVox for another TTS package; a missing store app is ignored.
	 */
	public void onInstalleSpeak(View view) {
		 
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id="+"es.codefactory.vocalizertts"));
        try { startActivity(intent); } catch (ActivityNotFoundException e) {}

}
	
/**
 * Same pattern for a third TTS package.
 */
public void onInstallGoogleTTS(View view) {
		 
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id="+"com.google.android.tts"));
        try { startActivity(intent); } catch (ActivityNotFoundException e) {}

}

/**
 * Only the home item is handled here. It restores the music level saved as def_volum, falling back
 * to the cached volum if that key is absent, then closes the screen. Other items go to the default
 * handling.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case android.R.id.home:
		// audio restore
		AudioManager am = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// Writes back the music level initSpeech saved on entry before closing.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, PreferenceManager
				.getDefaultSharedPreferences(this).getInt("def_volum", volum),
				AudioManager.FLAG_PLAY_SOUND);
		this.finish();
		return true;
	default:
		return super.onOptionsItemSelected(item);

	}
}


}
