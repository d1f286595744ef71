/*
 * Lets the user choose one of eleven labels for each of nine spinners and edit a start phrase,
 * stored under speak_start and int_speak0 to int_speak9 in the default shared preferences.
 * onCreate loads the stored values, binds one shared adapter to spin1..spin9 and restores each
 * selection. Each spinner change updates its slot in int_speak and saves the phrase and all slots
 * at once, and onDestroy saves again.
 */
package mag.com.net.auto_btheadset.ntspeak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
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

public class Select_infonumber extends Activity implements AdapterView.OnItemSelectedListener {
	/**
	 * Slot N holds the position chosen in spinN for N from 1 to 9; only slots 0 to 9 are saved and
	 * loaded, and no spinner sets slot 0, so it keeps its loaded value.
	 */
	int[] int_speak = new int[12];
	ArrayList<String> speak_data = new ArrayList<String>(
			1);
	@Override
	 protected void onDestroy() {
		savePreferences();// сохранение настроек
		super.onDestroy();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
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
		
		  // Saving right away keeps the stored position in step with the spinner, and the text
		  // field is written along with it.
		  savePreferences();// сохранение настроек
	 }

 	protected void savePreferences(){

		 SharedPreferences mySharedPreferences = PreferenceManager
				 .getDefaultSharedPreferences(this);
		 SharedPreferences.Editor editor = mySharedPreferences.edit();

		 String str = ((EditText) findViewById(R.id.editTextcell)).getText()
				 .toString();

		 editor.putString("speak_start", str);
		 for (int i = 0; i < 10;i++){
		 // Key is int_speak followed by the slot number, so slot 3 goes to int_speak3.
		 editor.putInt("int_speak"+String.valueOf(i), int_speak[i]);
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
		 String str = mySharedPreferences.getString("speak_start", getString(R.string.speak2));
		 /*
		  * установка имен в поля на форме
		  */
		 ((EditText) findViewById(R.id.editTextcell)).setText(str);

	 	for (int i = 0; i < 10; i++) {	
		 // Missing keys give 0, which selects the first label.
		 int_speak[i] = mySharedPreferences.getInt("int_speak"+String.valueOf(i),0);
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

	@SuppressLint("NewApi")
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_infonumber);

		// The up arrow in the action bar is turned on only above API level 10; its tap is handled
		// by onOptionsItemSelected.
		if (Build.VERSION.SDK_INT > 10)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		loadPreferences();// загрузить данные из настроек

		// A stored value is a position in this list, so reordering or inserting labels changes
		// what saved numbers mean.
		speak_data.add(getString(R.string.speak3));
		speak_data.add(getString(R.string.speak4));
		speak_data.add(getString(R.string.speak5));
		
		speak_data.add(getString(R.string.speak6));
		speak_data.add(getString(R.string.speak7));
		speak_data.add(getString(R.string.speak8));
		speak_data.add(getString(R.string.speak9));
		speak_data.add(getString(R.string.speak91));
		speak_data.add(getString(R.string.speak10));
		speak_data.add(getString(R.string.speak11));
		speak_data.add(getString(R.string.speak12));
		

		ArrayAdapter<String> speakAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, speak_data);

		speakAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for (int i = 1; i < 10; i++) {
			// Each spinner is found by its resource name spin1..spin9, so the layout must define
			// all nine or findViewById gives null and the next line throws.
			int resID = getResources().getIdentifier("spin" + String.valueOf(i), "id",
					getPackageName());
			Spinner spinner = (Spinner) findViewById(resID);
			spinner.setAdapter(speakAdapter);
			spinner.setSelection(int_speak[i]);
			spinner.setOnItemSelectedListener(this);
		}
	}
	/**
	 * Reads a static int field named variableName from class c by reflection; getInt ignores its
	 * argument for a static field, and any failure prints the trace and returns -1.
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
	 * Turns on both kinds of focusability so the phrase field can be edited by touch.
	 */
	public void onEdit(View view) {
		((EditText) findViewById(R.id.editTextcell)).setFocusable(true);
		((EditText) findViewById(R.id.editTextcell))
				.setFocusableInTouchMode(true);
	}

	
}
