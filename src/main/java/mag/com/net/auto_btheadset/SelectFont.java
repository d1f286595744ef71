/*
 * Lets the user pick a font from a spinner, previews it on the textsim1 view and saves the choice
 * under a preference key numbered by the static intFont. onCreate loads the stored name, finds its
 * position in the list and applies it; each spinner selection updates fontname and the preview;
 * onSave writes fontname and closes the screen. Leaving by any other route, including onPause,
 * closes it without saving.
 */
package mag.com.net.auto_btheadset;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class SelectFont extends Activity {
		/**
		 * Chooses which slot is read and written: a value of 2 gives the key fontname2. Because it
		 * is static, it has to be set before this activity starts for onCreate to load the right
		 * slot.
		 */
		public static int intFont=0;
        String fontname1,fontname2,fontname3;
        TextView myButton1;
        Button myButton;        
        /**
         * Display names that double as asset file names: every entry except Default is loaded from
         * font/<name>.ttf, so Roboto-Light needs font/Roboto-Light.ttf under assets.
         */
        String[] data = {"Default","MS Sans Serif",  "AG_Futura Bold", "AGOptCyrillic Normal", "AGUniversityCyr Medium","AvantGardeCTT Bold",   "Avanti Bold", "Avanti Regular", "Baltica Bold Italic",
        		 "Baltica Bold", "EuropeExt Normal", "KabelCTT Medium Regular", "Karina Rus Italic", "Roboto-BoldCondensed", "Roboto-Light", "Roboto-Regular"};        
                
        /**
         * Replaced by loadPreferences in onCreate before any use; after that it follows the
         * spinner choice that onSave stores.
         */
        String fontname="AG_Futura Bold";
        int fontposic=0;
        
        protected void savePreferences() {
        	SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);        	
			SharedPreferences.Editor editor = mySharedPreferences.edit();            
            
            editor.putString("fontname"+String.valueOf(intFont), fontname);
                        
            editor.commit();            
        }
        
        public void loadPreferences() {
            SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            
            // A missing key yields MS Sans Serif, which is then loaded from assets like any other
            // name except Default.
            fontname = mySharedPreferences.getString("fontname"+String.valueOf(intFont), "MS Sans Serif");           
        }
        
        public void onSave(View v) {                     
        	savePreferences();
    		finish();        	
        }
        
        public void onCancel(View v) {    		
            
    		finish();        	
        }
        
        
        
        @Override
        protected void onPause() {
                super.onPause();
                // Finishing on pause means that switching away discards an unsaved choice; only
                // onSave persists it.
                finish();
        }
        
		@Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.font_activity);
                                
                loadPreferences();
                
                if(!this.fontname.equals("Default")){
                    // Scans all 16 entries. A stored name not in the list leaves fontposic at 0,
                    // so the spinner starts on Default.
                    for(int i=0;i<16;i++){
                    	if (this.fontname.equals(this.data[i])) {
                    		fontposic=i;
                		}
                    }

                // Example: a stored Avanti Bold gives position 6 and loads font/Avanti Bold.ttf
                // for the preview.
                Typeface font = Typeface.createFromAsset( getAssets(), "font/"+this.fontname+".ttf"); 
                myButton1 = (TextView) findViewById(R.id.textsim1);
                myButton1.setTypeface(font);
                }else{
                	 Typeface font = Typeface.create( Typeface.DEFAULT, Typeface.NORMAL); 
                	 myButton1 = (TextView) findViewById(R.id.textsim1);
                     myButton1.setTypeface(font);
                     fontposic=0;
                }
                
                                
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.data);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                
                Spinner spinner = (Spinner) findViewById(R.id.spinner);
                spinner.setAdapter(adapter);    
                spinner.setPrompt(getString(R.string.h16));
                spinner.setSelection(fontposic);
                
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {                                     
                              	// A selection replaces fontname, which onSave later writes, and
                              	// redraws the preview using the same choice between Default and an
                              	// asset file that onCreate makes.
                              	fontname=data[position];
                            
                            	
                            	if(fontname.equals("Default")){
                               	 Typeface font = Typeface.create( Typeface.DEFAULT, Typeface.NORMAL); 
                               	 myButton1.setTypeface(font);
                                }else{
                            	Typeface font = Typeface.createFromAsset( getAssets(), "font/"+fontname+".ttf"); 
                                myButton1.setTypeface(font);
                                }
                        }                       
	
                		
                        
                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                       
                        }
                });

        }
}
