/*
 * Shows the preference screen from R.xml.pref1 and opens other screens for three keys: "onposic"
 * opens SPWinPosicTest, "about" opens About, and "onntime" opens TimeSelect. The same
 * key-to-screen mapping is handled in two places: when a preference is clicked and when a stored
 * value for that key changes. The activity registers itself as a change listener on the default
 * shared preferences in onCreate. It registers again on the screen's preferences in onResume and
 * unregisters there in onPause.
 */
package mag.com.net.auto_btheadset.ntspeak;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;

import mag.com.net.auto_btheadset.About;
import mag.com.net.auto_btheadset.R;


/**
 * The fields localLayoutInflater, ringlivel and listener are declared but never set in the shown
 * code.
 */
public class SPPreferenceDependencies extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
 
	   SharedPreferences prefs;
	   LayoutInflater localLayoutInflater;
	   Context context;
	   int ringlivel;
	   SharedPreferences.OnSharedPreferenceChangeListener listener;

	
    /**
     * Each key is checked on its own, and the click is then passed to super so the normal
     * preference handling still takes place.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        if (preference.getKey().equals("onposic")){
            Intent intent = new Intent();
            intent.setClass(SPPreferenceDependencies.this, SPWinPosicTest.class);
            startActivity(intent);
        } 
        if (preference.getKey().equals("about")){
            Intent intentp = new Intent();
            intentp.setClass(SPPreferenceDependencies.this, About.class);
            startActivity(intentp);
        }
        if (preference.getKey().equals("onntime")){
            Intent intent = new Intent();
            intent.setClass(SPPreferenceDependencies.this, TimeSelect.class);
            startActivity(intent);
        }                 
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

			    @Override
		    protected void onDestroy() {
			    super.onDestroy();

			   }
			   @SuppressWarnings("deprecation")
			@Override
			   protected void onCreate(Bundle savedInstanceState) {
			      super.onCreate(savedInstanceState);

			      // The screen has to be inflated before getPreferenceScreen() in onResume and
			      // onPause can return it.
			      addPreferencesFromResource(R.xml.pref1);
			      context =getApplicationContext();
			      prefs = PreferenceManager.getDefaultSharedPreferences(context);
			      // The listener is registered here on the default preferences, apart from the
			      // registration made in onResume.
			      prefs.registerOnSharedPreferenceChangeListener(this);
			    }

			   @SuppressWarnings("deprecation")
			@Override
			   protected void onResume() {
			      super.onResume();
			      // Set up the listener whenever a key changes 
			      getPreferenceScreen().getSharedPreferences()
			          .registerOnSharedPreferenceChangeListener(this);
			   }

			   @SuppressWarnings("deprecation")
			@Override
			   protected void onPause() {
			      super.onPause();
			      // Removes the listener from the screen's preferences while the activity is not
			      // in front, so it must match the registration made in onResume.
			      getPreferenceScreen().getSharedPreferences()
		          .unregisterOnSharedPreferenceChangeListener(this);
    
			   }

			   // Implement the OnSharedPreferenceChangeListener callback
			   //	   method to listen for specific preference changes.
			   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			                                         String key) {
			        // A change to the value stored under one of these keys opens the same screen
			        // as a click on that preference.
			        if (key.equals("onposic")){
			            Intent intent = new Intent();
			            intent.setClass(SPPreferenceDependencies.this, SPWinPosicTest.class);
			            startActivity(intent);
			        } 
			        if (key.equals("about")){
			            Intent intentp = new Intent();
			            intentp.setClass(SPPreferenceDependencies.this, About.class);
			            startActivity(intentp);
			        }
			        if (key.equals("onntime")){
			            Intent intent = new Intent();
			            intent.setClass(SPPreferenceDependencies.this, TimeSelect.class);
			            startActivity(intent);
			        }                 
			       
			   }
}
