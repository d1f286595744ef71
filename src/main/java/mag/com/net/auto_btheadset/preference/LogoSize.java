/*
 * Shows a logo image that the user can enlarge or shrink with zoom controls, then stores the
 * chosen scale factor under the float key "zoomImage" in the default shared preferences. onCreate
 * loads the stored factor before it sizes the image. The zoom listeners change zoomImage and
 * resize the view, and only the OK button persists the factor; a click on the button closes the
 * screen.
 */
package mag.com.net.auto_btheadset.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import mag.com.net.auto_btheadset.R;

public class LogoSize extends Activity  implements View.OnClickListener  {
	public Context mcont = this;
	Button btn1 ;
	ImageView img;
	int textconstsize;
	TextView texttemp;
	ZoomControls zoom;
	int fontsize = 10, fontposic = 5;
	float zoomImage = 1;
	SeekBar sekfont ;
	TextView textexsampl;
	public static int selectfontsize = 0;
	
	
	/** Вызывается при нажатии кнопки */
	public void onClick(View v) {
		// Only the OK button's id triggers a save, and finish runs either way, so a factor changed
		// by zooming is lost unless OK was pressed.
		if (v.getId() == R.id.buttonOK) {
            savePreferences();
		}
		finish();
	}
	
@Override 
public void onAttachedToWindow () { 
 super.onAttachedToWindow(); 
 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.imagelsize);
		
		btn1 = (Button) findViewById(R.id.buttonOK) ;
		btn1.setOnClickListener(this);
		
		// This must run before the image is sized below, so the first layout uses the stored
		// factor; with no stored value the factor is 1 and the image keeps its natural size.
		loadPreferences() ;
		
		 zoom = (ZoomControls) findViewById(R.id.zoomControls1);
		       img = (ImageView) findViewById(R.id.imageSimlogo);
		       img.setImageResource(R.drawable.i22);
		       img.measure(0, 0);//must call measure!
		       // The measured size is scaled by the factor and rounded: a 120 by 80 pixel
		       // measurement at 1.5 gives 180 by 120.
		       int width  = Math.round(img.getMeasuredWidth()*zoomImage);
		       int height = Math.round (img.getMeasuredHeight()*zoomImage);
		       LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width,height);
		       img.setLayoutParams(parms);
		       zoom.setOnZoomInClickListener(new View.OnClickListener(){
		            public void onClick(View v){
		            	// Each click moves the factor by 0.1, and zoom-out stops at 0.1; it stays in
		            	// memory until OK saves it.
		            	zoomImage = zoomImage + (float) 0.1;
		            	// Measuring with an unspecified spec yields the drawable's own size rather
		            	// than the current layout params, so each click scales from the base size
		            	// instead of compounding.
		            	img.measure(0, 0);//must call measure!
		            	int width  = Math.round(img.getMeasuredWidth()*zoomImage);
		            	int height = Math.round (img.getMeasuredHeight()*zoomImage);
		        		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width,height);
		            	img.setLayoutParams(parms);
		            	
		            }
		        });
		       zoom.setOnZoomOutClickListener(new View.OnClickListener(){
		            public void onClick(View v){
		            	// The floor keeps the factor positive: from 0.15 a zoom-out gives 0.05,
		            	// which is raised to 0.1.
		            	zoomImage = Math.max((float) 0.1, zoomImage - (float) 0.1);
		            	img.measure(0, 0);//must call measure!
		            	int width  = Math.round(img.getMeasuredWidth()*zoomImage);
		            	int height = Math.round (img.getMeasuredHeight()*zoomImage);
		        		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width,height);
		            	img.setLayoutParams(parms);
		            }
		        });
	}


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void loadPreferences() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		zoomImage = prefs.getFloat("zoomImage", 1);
	}
	
	protected void savePreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putFloat("zoomImage", zoomImage);
		editor.commit();
	}
	
}
