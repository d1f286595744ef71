/*
 * Edits an SMS start phrase and two SMS flags kept in the default shared preferences under
 * speak_startSMS, smsnumber and smsbody. onCreate fills the form from them, and only onDestroy
 * writes the form back, so changes are stored when the activity is destroyed.
 */
package mag.com.net.auto_btheadset.ntspeak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import mag.com.net.auto_btheadset.R;

public class SelectSMS extends Activity {
	
	@Override
	 protected void onDestroy() {
		savePreferences();// сохранение настроек
		super.onDestroy();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // The up arrow finishes the activity but still falls through to the base handler,
            // whose result is returned.
            switch (item.getItemId()) {
            case android.R.id.home:
            		finish();
            	break;
            }
            return super.onOptionsItemSelected(item);
    }
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sms);

		 if (Build.VERSION.SDK_INT > 10)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		// Runs after setContentView because it fills views found in that layout.
		loadPreferences();// загрузить данные из настроек
		 
	}
	
	
	
	protected void savePreferences(){
		// сохранить данные в настройках

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		/*
		 * запись имен в настройки
		 */
		String str = ((EditText) findViewById(R.id.editTextsms)).getText()
				.toString();
		editor.putString("speak_startSMS", str);

		// Both flags are taken from the checkbox state at the moment of saving.
		editor.putBoolean("smsnumber",
				((CheckBox) findViewById(R.id.checkBoxsmsnum)).isChecked());

		editor.putBoolean("smsbody",
				((CheckBox) findViewById(R.id.checkBoxsmsbody)).isChecked());

		editor.commit();
		
	}

	// загрузить данные из настроек
	private void loadPreferences() {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		/*
		 * чтение и применение имен, для последующей записи в настройки
		 */
		String str = mySharedPreferences.getString("speak_startSMS", getString(R.string.speak13));
		/*
		 * установка имен в поля на форме
		 */
		((EditText) findViewById(R.id.editTextsms)).setText(str);

		// Both checkboxes start checked when nothing has been saved yet.
		boolean ch1 = mySharedPreferences.getBoolean("smsnumber", true);
		((CheckBox) findViewById(R.id.checkBoxsmsnum)).setChecked(ch1);

		boolean ch2 = mySharedPreferences.getBoolean("smsbody", true);
		((CheckBox) findViewById(R.id.checkBoxsmsbody)).setChecked(ch2);

	}

	
}
