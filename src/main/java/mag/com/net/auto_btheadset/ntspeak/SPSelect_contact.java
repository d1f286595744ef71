/*
 * Lets the user pick one of eight labels for each of nine spinners and edit a phrase, all kept in
 * the default shared preferences under speak_startcont and int_speakcont0 to int_speakcont9.
 * onCreate loads the stored text and positions into the EditText and int_speak, then binds one
 * shared adapter to spin1..spin9 and restores each selection. Each spinner change updates its slot
 * and saves the phrase and every slot at once, and onDestroy saves again.
 */
package mag.com.net.auto_btheadset.ntspeak;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import mag.com.net.auto_btheadset.R;

public class SPSelect_contact extends Activity implements AdapterView.OnItemSelectedListener {
	// indexed by spinner number 1..9 (spin1..spin9)
	int[] int_speak = new int[10];
	/**
	 * Choice labels shared by all nine spinners; a spinner position is an index into this list, so
	 * once onCreate has filled it the selectable positions run from 0 to 7.
	 */
	ArrayList<String> speak_data = new ArrayList<String>(
			1);
	@Override
	protected void onDestroy() {
		savePreferences();// сохранение настроек
		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent,
			View view, int position, long id) {
	// spin1 to spin9 fill slots 1 to 9.
	switch (parent.getId()) {	
		case R.id.spin1:
			int_speak[1] = position;
			break;
			case R.id.spin2:
				int_speak[2] = position;
				break;
			case R.id.spin3:
				int_speak[3] = position;
				break;
			case R.id.spin4:
				int_speak[4] = position;
				break;
			case R.id.spin5:
				int_speak[5] = position;
				break;
			case R.id.spin6:
				int_speak[6] = position;
				break;
			case R.id.spin7:
				int_speak[7] = position;
				break;
			case R.id.spin8:
				int_speak[8] = position;
				break;
			case R.id.spin9:
				int_speak[9] = position;
				break;

		}
		// Saving on every selection keeps the stored position in step with the spinner, and the
		// phrase is written along with it.
		savePreferences();// сохранение настроек
	}

	protected void savePreferences() {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		// The phrase is read straight from the EditText at each save, so whatever is typed is
		// stored with the next spinner change or on destroy.
		String str = ((EditText) findViewById(R.id.editTextcell)).getText()
				.toString();

		editor.putString("speak_startcont", str);
		// Writes keys int_speakcont0 to int_speakcont9 from slots 0 to 9. No spinner sets slot 0.
		for (int i = 0; i < 10;i++){
			editor.putInt("int_speakcont"+String.valueOf(i), int_speak[i]);
		}
		editor.commit();
	}


	// загрузить данные из настроек
	private void loadPreferences() {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		/*
		 * чтение и применение имен, для последующей записи в настройки
		 */
		String str = mySharedPreferences.getString("speak_startcont", getString(R.string.speak2));
		/*
		 * установка имен в поля на форме
		 */
		((EditText) findViewById(R.id.editTextcell)).setText(str);

	for (int i = 0; i < 10; i++) {	
		// Missing keys give 0, so on first launch every spinner starts on the first label.
		int_speak[i] = mySharedPreferences.getInt("int_speakcont"+String.valueOf(i),0);

		}	
	}

	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            case android.R.id.home:
                    finish();
                    return true;
            default:
                    return super.onOptionsItemSelected(item);
            }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_infonumber);

		// Must come after setContentView, because loadPreferences looks up editTextcell in that
		// layout, and before the spinner loop, which reads int_speak.
		loadPreferences();// загрузить данные из настроек

		speak_data.add(getString(R.string.speak3));
		speak_data.add(getString(R.string.speak4));
		speak_data.add(getString(R.string.speak9));
		speak_data.add(getString(R.string.speak91));
		speak_data.add(getString(R.string.speak10));
		speak_data.add(getString(R.string.speak11));
		speak_data.add(getString(R.string.speak12));
		speak_data.add(getString(R.string.speak48));

		ArrayAdapter<String> speakAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, speak_data);

		speakAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for (int i = 1; i < 10; i++) {
			// Resolves spin1..spin9 by name at run time; the layout must define all nine, because
			// a missing one leaves spinner null and the next line throws.
			int resID = getResources().getIdentifier("spin" + String.valueOf(i), "id",
					getPackageName());
			Spinner spinner = (Spinner) findViewById(resID);
			spinner.setAdapter(speakAdapter);
			spinner.setSelection(int_speak[i]);
			spinner.setOnItemSelectedListener(this);
			}
	}
	/**
	 * Reads a static int field named variableName from class c by reflection; the argument to
	 * getInt is ignored for a static field, and any failure, such as an unknown name, prints the
	 * trace and gives -1.
	 */
	public static int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
 }

	/**
	 * Makes the phrase field editable by touch by turning on both kinds of focusability.
	 */
	public void onEdit(View view) {
		((EditText) findViewById(R.id.editTextcell)).setFocusable(true);
		((EditText) findViewById(R.id.editTextcell))
				.setFocusableInTouchMode(true);
	}

	
}
