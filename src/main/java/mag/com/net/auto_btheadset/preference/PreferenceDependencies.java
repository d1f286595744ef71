/*
 * Hosts the app's preference screen, which is built from the XML resource when the static vg1 is
 * 1, and reacts to clicks on particular preference keys. onPreferenceTreeClick opens the
 * window-position preview, opens the app start screen on newer systems, opens a message settings
 * screen, or toggles a test ringtone, and then hands the click to the default handling. Nested
 * preference screens, which appear as dialogs, get an up button that dismisses them. The
 * MediaPlayer field is shared between the ringtone test and onDestroy, which releases it.
 */
package mag.com.net.auto_btheadset.preference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import mag.com.net.auto_btheadset.R;
import mag.com.net.auto_btheadset.StartApp;
import mag.com.net.auto_btheadset.setting.SettingMessag;

@SuppressWarnings("deprecation")
public class PreferenceDependencies extends PreferenceActivity  { 
	SharedPreferences prefs;
	SharedPreferences.OnSharedPreferenceChangeListener listener ;
	CheckBoxPreference CheckBoxASContact;

	Preference unknow; 

	
	public static int vg1 = 1;
	boolean openDB = false;
	public static String installDate;
	 final int  DIALOG_CURSOR = 3;
	 MediaPlayer player; 
	 int ringlivel; 
	boolean ringStop;
	static boolean tabbut = false;
	/**
	 * Chooses which window setup WinPosicTest edits: 1 clears its dbWindow flag, 2 sets it, and
	 * any other value leaves the flag as it was.
	 */
	static int tab_in_out = 1;
	
	public boolean onOptionsItemSelected(MenuItem item) { 
		  switch (item.getItemId()) {
		  case android.R.id.home: 
			  finish(); 
		   return true; 
		  default: 
		   return super.onOptionsItemSelected(item); 
		    }
		}
	Context context;
	LayoutInflater localLayoutInflater;
	 int timeoutWin;
	 String nameS;  
	 Cursor cursor;
	 Toast toast;
	 
	@Override 
	protected void onStart() { super.onStart();
	 
	}

	AlertDialog.Builder adb;
	boolean dbWindow = false;

	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme has to be applied before super.onCreate builds the window; systems below API
		// 11 have no action bar, so the block after it is skipped there.
		if (Build.VERSION.SDK_INT < 11) {
			setTheme(android.R.style.Theme_Black);
		}
	
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT > 10) {
			getActionBar().setDisplayShowHomeEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);	
		}
	
		
		// Preferences are added only while vg1 is 1, which is its initial value.
		if (vg1 == 1 ) addPreferencesFromResource(R.xml.pref1); 
		context = getApplicationContext(); 

	}


	@Override
	protected void onDestroy() {
		// Frees the ringtone player if the test was ever run.
		if (player != null)
			player.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}


	

	// Загрузка из настроечного файла времени ввода информации
	private void loadPreferencestime() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		timeoutWin = prefs.getInt("Wtimeout", 300);
	}

	protected void savePreferencestime() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("Wtimeout", timeoutWin);
		editor.commit();
	}

	  @SuppressLint("InlinedApi")
	public void ontestheadset() {
		  SharedPreferences mySharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			AudioManager localAudioManager = (AudioManager)
					getSystemService(Context.AUDIO_SERVICE);
		  int volumHeadset = mySharedPreferences.getInt("volumHeadset", 6);
		  boolean btheadset = mySharedPreferences.getBoolean("spHeadset", false);
			if (btheadset) {
				localAudioManager.startBluetoothSco();
				localAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumHeadset,
						AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_ALLOW_RINGER_MODES);
			} else {localAudioManager.setMode(AudioManager.MODE_RINGTONE);}
			if ((player != null) && (player.isPlaying())) {
				player.stop();
				
			} else {
				ringStop = false;
				Uri ringtone;
			      try {
			          ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			          // The previous player, stopped or finished, is released before a new one
			          // replaces it.
			          if (player != null) player.release();
			          // MediaPlayer.create returns null when it cannot open the ringtone; the call
			          // to start then throws, the catch below discards it, and no sound plays.
			          player = MediaPlayer.create(this, ringtone);
			          player.start();
			      } catch (Exception ignored) {
			    	  
			      }
			}
		}




	/**
	 * Gives a nested preference screen's dialog a working up button. The arrow is enabled, and
	 * then a dismiss listener is attached: to the title bar when the home view sits in a
	 * FrameLayout inside a LinearLayout, to that FrameLayout when its parent is something else, or
	 * to the home view itself otherwise. When the screen has no dialog, nothing is done.
	 */
	@SuppressLint("NewApi")
	public static void initializeActionBar(PreferenceScreen preferenceScreen) {
	        final Dialog dialog = preferenceScreen.getDialog();
	        if (dialog != null) {
	        	dialog.getActionBar().setDisplayHomeAsUpEnabled(true);
	            // Find the dialog's home button
	            View homeBtn = dialog.findViewById(android.R.id.home);
	            if(homeBtn != null) {
	                // Attach event handlers
	                View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v){
	                        dialog.dismiss();
	                    }
	                };
	                // Locate home button
	                ViewParent homeBtnContainer = homeBtn.getParent();
	                // Home button might be wrapped in a container
	                if(homeBtnContainer instanceof FrameLayout) {
	                    ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();
	                    if(containerParent instanceof LinearLayout) {
	                        // Decor contains title bar and 'main' (sub) decor. Assign listener to title bar...
	                        ((LinearLayout) containerParent).setOnClickListener(dismissDialogClickListener);
	                    } else {
	                        // ...otherwise assign it to the container itself
	                        ((FrameLayout)homeBtnContainer).setOnClickListener(dismissDialogClickListener);
	                    }
	                } else {
	                    homeBtn.setOnClickListener(dismissDialogClickListener);
	                }
	            }
	        }
	}
	
@SuppressLint("NewApi")
	@Override
public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
	Preference preference) {
	// Dialog action bars exist only from API 11, hence the version check.
	if (Build.VERSION.SDK_INT > 10) {
	if (preference instanceof PreferenceScreen) {
		initializeActionBar((PreferenceScreen) preference);
	}
		}
	
	
	// The key checks are independent ifs, so each matching action runs and none stops the click
	// from reaching super below.
	if (preference.getKey().equals("onkey")) {
				Intent intent = new Intent(this, WinPosicTest.class);
				 if (tab_in_out == 1 ) WinPosicTest.dbWindow = false;
				 if (tab_in_out == 2 ) WinPosicTest.dbWindow = true;
				startActivity(intent);
			}
	// This screen is opened only on API 23 and above; on older systems the click does nothing
	// extra.
	if (preference.getKey().equals("preferapp") && Build.VERSION.SDK_INT > 22) {
		Intent intent = new Intent(this, StartApp.class);
				startActivity(intent);
		
	}


	if (preference.getKey().equals("keyring")) {
		ontestheadset();
	}

	if (preference.getKey().equals("onfont")) {
		loadPreferencestime();
		Intent intent = new Intent(this, SettingMessag.class);
		// The static flag is set before startActivity so that the new activity finds it when it
		// starts.
		SettingMessag.dbWindow = false;
		startActivity(intent);
	}

	 return  super.onPreferenceTreeClick(preferenceScreen,	preference);
	
   }
		

}
