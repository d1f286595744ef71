/*
 * Previews the caller-info overlay window with sample text, lets the user move it by touching the
 * screen, and stores the resulting position. The static dbWindow flag, set by the caller before
 * starting, selects which of two sets of preference keys is read and written: plain keys when
 * false, keys with a "db" prefix when true. onCreate loads the settings and the screen size,
 * onStart adds the overlay when none is shown, onTouchEvent moves it, and onStop applies the
 * position, saves and removes it; finish and onDestroy save again. windowM also marks whether the
 * overlay is currently added.
 */
package mag.com.net.auto_btheadset.preference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mag.com.net.auto_btheadset.R;
import mag.com.net.auto_btheadset.ServiceWindow;

public class WinPosicTest extends Activity {
	private LayoutInflater localLayoutInflater;
	private boolean statisCheckCall;
	private int xtoast = 0;
	private int ytoast = 0;
	private int wincolor;
	private int textcolor;
	private int bordercolor;
	private int alfalevel;
	private TextView txtTime;
	int sim_x;
	int sim_y;
	private TextView operview;
	public View layout;
	private TextView atxcountry, atxnumer, atxreg, acitytx, txttoastReport, txtdateReport, txttimeReport;
	private boolean bcheckNumber, bcheckOper;
	private int selWinPos;
	boolean win3d;
	private int intfontsize;
	WindowManager wm;
	int windowWidth = 100;

	@Override
	protected void onStart() {
		super.onStart();
		// A null windowM means no overlay is attached, so returning to the screen adds one again
		// without adding a second copy.
		if (windowM == null)
			ShowWin("1234567890");
	}

	@Override
	protected void onStop() {
		super.onStop();

		WindowManager.LayoutParams localLayoutParams1 = new WindowManager.LayoutParams(
				widtht, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
		// The last position chosen by touch is applied once more before it is saved.
		localLayoutParams1.x = win_x;
		localLayoutParams1.y = win_y;
		if (windowM != null)
			windowM.updateViewLayout(layout, localLayoutParams1);

		// Cleared here and set again by a touch-down in onTouchEvent.
		vg1 = 0;
		savePreferences();

		// The overlay is removed whenever the screen stops, and windowM is reset so that onStart
		// can show it afresh.
		if (WinPosicTest.this.windowM != null) {
			WinPosicTest.this.windowM.removeView(layout);
			windowM = null;
		}
	}
	
	private int widtht , delh, win_x, win_y;
	private WindowManager windowM;
	public static int vg1;
	private int width_, height_;
	/**
	 * Static so the caller can set it before starting the activity; loadPreferences and
	 * savePreferences read it to choose the key set.
	 */
	public static boolean dbWindow;
	
	int outwin_y;
	float zoomImage = 1;
	String fontname0, fontname1, fontname2;
	
	 @SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables moving the overlay in onTouchEvent.
		selWinPos = 1;
		setContentView(R.layout.win_test_posic);
		
		if (Build.VERSION.SDK_INT > 10) {
		getActionBar().setDisplayShowHomeEnabled(true); 
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);}

		loadPreferences();
		 // The screen width and height are needed to center the overlay on the finger.
		 getScreenSize();
		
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

	@SuppressLint({ "NewApi", "InflateParams" })
	private void ShowWin(String number) {

		// Reloaded so that each overlay reflects the settings in force when it is shown.
		loadPreferences();
		Typeface font;
		// "Default" uses the system typeface; any other name is loaded from the assets, so a name
		// Sample reads font/Sample.ttf.
		if (fontname0.equals("Default")) {
			font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		} else {
			font = Typeface.createFromAsset(getAssets(), "font/" + fontname0
					+ ".ttf");
		}
		this.localLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		this.layout = this.localLayoutInflater.inflate(R.layout.win_number,
				null);

		  ImageView image = (ImageView) layout.findViewById(R.id.image);
	       image.setImageResource(R.drawable.i22);
	       // The logo is scaled by the same stored zoomImage factor as in LogoSize, so the preview
	       // matches the size chosen there.
	       image.measure(0, 0);
	       int width = Math.round(image.getMeasuredWidth()*zoomImage);
	       int height = Math.round(image.getMeasuredHeight()*zoomImage);
	       LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width,height);
	       image.setLayoutParams(parms);
	       
		((ImageView) this.layout.findViewById(R.id.img_flag))
				.setImageResource(R.drawable.m7);
		// The layout background must be a GradientDrawable for this cast; its colors, alpha and
		// border are changed in place.
		GradientDrawable shape   =  (GradientDrawable) layout.getBackground(); 
		// The 3D look is a gradient from the window color through white and back, which needs API
		// 16; below that the background keeps the color from the layout.
		if (win3d) {
			int colist[] = {wincolor,Color.WHITE,wincolor};
			if (Build.VERSION.SDK_INT > 15) {
				shape.setColors(colist);
			}
		} else shape.setColor(wincolor); 
		shape.setAlpha(alfalevel);
		// Alpha ranges from 0 to 255, with 255 being opaque; the border is 2 pixels wide in the
		// border color.
		shape.setStroke(2, bordercolor);

		atxcountry = ((TextView) this.layout.findViewById(R.id.acounrtytxt));
		// Text sizes are pixel fractions of the stored font size: at the default 15, country and
		// time get 10.5 px, the number gets 18, operator and city get 13.5, region gets 12, and
		// report date and time get 7.5.
		this.atxcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * .7f);
		this.atxcountry.setTextColor(textcolor);
		txtTime = ((TextView) this.layout.findViewById(R.id.textTimeNumer));
		this.txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * .7f);
		this.txtTime.setTextColor(textcolor);
		this.txtTime.setTypeface(font);
		this.txtTime.setText("время абонента 22.45");

		// Sections whose option is off are left as the layout defines them.
		if (bcheckNumber) {
			this.atxnumer = ((TextView) this.layout.findViewById(R.id.txNumber));
			this.atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					intfontsize * 1.2f);
			this.atxnumer.setTextColor(textcolor);
			this.atxnumer.setTypeface(font);
			this.atxnumer.setText(R.string.h36);
		}
		
		if (bcheckOper) {
			this.operview = ((TextView) this.layout
					.findViewById(R.id.operview));
			this.operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * .9f);
			this.operview.setTextColor(textcolor);
			this.operview.setTypeface(font);
			this.operview.setText(R.string.h37);

			this.acitytx = ((TextView) this.layout.findViewById(R.id.acitytxt));
			this.acitytx.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * .9f);
			this.acitytx.setTypeface(font);
			this.acitytx.setTextColor(textcolor);
			this.atxreg = ((TextView) this.layout.findViewById(R.id.aregtxt));
			this.atxreg.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * .8f);
			this.atxreg.setTypeface(font);
			this.atxreg.setTextColor(textcolor);
			this.atxreg.setText(R.string.h38);
			
			
			this.acitytx.setText(R.string.h39);

		}
		
		if (statisCheckCall) {
			this.txttoastReport = ((TextView) this.layout.findViewById(R.id.textReportwin));
			this.txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * .9f);
			this.txttoastReport.setText("123");
			
			this.txtdateReport = ((TextView) this.layout.findViewById(R.id.textVDate));
			this.txtdateReport.setTextColor(textcolor);
			this.txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * .5f);
			this.txtdateReport.setText("1.03.2015");
			
			this.txttimeReport = ((TextView) this.layout.findViewById(R.id.textVtime));
			this.txttimeReport.setTextColor(ServiceWindow.timeColor(textcolor));
			this.txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * .5f);
			this.txttimeReport.setText("22:14:05");
		}
		
		atxcountry.setText("Россия");
		// Any failure to add the overlay is swallowed, leaving no window on screen and windowM
		// cleared.
		try {

		      WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
			localLayoutParams.x = win_x;
			localLayoutParams.y = win_y;
			
			windowM = (WindowManager) getSystemService(WINDOW_SERVICE);
			windowM.addView(layout, localLayoutParams);

		} catch (Exception e) {
			windowM = null;
		}
	}

	/**
	 * Touch coordinates of the previous event, used for the step-by-step offsets below.
	 */
	private int xp_old, yp_old;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int xp = (int) event.getX();
		int yp = (int) event.getY();

		if (xp > xp_old) {
			xtoast = xtoast + (xp - xp_old);
		}
		if (yp < yp_old) {
			ytoast = ytoast - (yp_old - yp);
		}

		if (yp > yp_old) {
			ytoast = ytoast + (yp - yp_old);
		}
		
		if (xp < xp_old) {
			xtoast = xtoast - (xp_old - xp);
		}
		
		xp_old = xp;
		yp_old = yp;

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			break;

		case MotionEvent.ACTION_DOWN:
			// A touch-down sets vg1, which onStop clears.
			WinPosicTest.vg1 = 1;
			break;

		}

		// Center the window on the touch point
		xtoast = xp - width_ / 2;
		// With a 1080 by 1920 screen, a touch at 540, 960 gives an offset of 0, 0; the step
		// offsets computed above are replaced, so only the current touch point decides the
		// position.
		ytoast = yp - height_ / 2;

		// selWinPos is only ever assigned 1, in onCreate, so dragging is active here.
		if (selWinPos == 1) {

			WindowManager.LayoutParams localLayoutParams1 = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
			win_x = xtoast;
			win_y = ytoast;
			localLayoutParams1.x = win_x;
			localLayoutParams1.y = win_y;
			// windowM is null when adding the overlay failed or after onStop removed it; the move
			// is then skipped, but win_x and win_y still change.
			if (windowM != null)
				windowM.updateViewLayout(layout, localLayoutParams1);
		}


		return super.onTouchEvent(event);
	}
	
	public void getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width_ = metrics.widthPixels;
		height_ = metrics.heightPixels;
	 
	}
	
	
	/**
	 * Writes the position under the key set chosen by dbWindow. sim_x, sim_y, outwin_y and delh
	 * are also written back as they were loaded, since nothing here changes them.
	 */
	protected void savePreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("sim_x", sim_x);
		editor.putInt("sim_y", sim_y);
		editor.putInt("outwin_y", outwin_y);
		
		// In db mode, delh is stored under both dbdelh and the plain delh key.
		if (dbWindow == true) {
			// Для дополнительного режима
			editor.putInt("dbintXPosition", win_x);
			editor.putInt("dbintYPosition", win_y);
			editor.putInt("dbdelh", delh);
			editor.commit();
		} else {
			editor.putInt("intXPosition", win_x);
			editor.putInt("intYPosition", win_y);
		}
		editor.putInt("delh", delh);
		editor.commit();
	}
	
	public static boolean bcheckOllScrcon, bcheckOllScreen;
	/**
	 * Every value has a default when its key is absent. zoomImage, sim_x, sim_y, outwin_y and
	 * countInCall are read from the same keys in both modes, and the rest come from the set chosen
	 * by dbWindow. The db set takes its font names from fontname3 to fontname5.
	 */
	public void loadPreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		zoomImage = mySharedPreferences.getFloat("zoomImage", 1);
		sim_x = mySharedPreferences.getInt("sim_x", 0);
		sim_y = mySharedPreferences.getInt("sim_y", 0);
		outwin_y = mySharedPreferences.getInt("outwin_y", 500);

		if (dbWindow == false) {

		win_x = mySharedPreferences.getInt("intXPosition", 0);
		win_y = mySharedPreferences.getInt("intYPosition", 0);
		delh = mySharedPreferences.getInt("delh", (-50));
		win3d = mySharedPreferences.getBoolean("win3d", true);
		wincolor = mySharedPreferences.getInt("colorWin", -297515964);
		textcolor = mySharedPreferences.getInt("colorText", Color.BLACK);
		bordercolor = mySharedPreferences.getInt("colorBorder", -294160521);
		alfalevel = mySharedPreferences.getInt("alfaLevel", 255);
		intfontsize = mySharedPreferences.getInt("fontSizeWin", 15);

		bcheckNumber = mySharedPreferences.getBoolean("chNumberon", true);
		bcheckOper = mySharedPreferences.getBoolean("chOperContact", true);

		bcheckOllScreen = mySharedPreferences.getBoolean("bcheckOllScreen", false);
		bcheckOllScrcon = mySharedPreferences.getBoolean("bcheckOllScrcon", false);
		statisCheckCall = mySharedPreferences.getBoolean("countInCall", true);

		fontname0 = mySharedPreferences.getString("fontname0", "MS Sans Serif");
		fontname1 = mySharedPreferences.getString("fontname1", "MS Sans Serif");
		fontname2 = mySharedPreferences.getString("fontname2", "MS Sans Serif");

		} else {
			// Для дополнительного режима
			win_x = mySharedPreferences.getInt("dbintXPosition", 0);
			win_y = mySharedPreferences.getInt("dbintYPosition", 0);
			delh = mySharedPreferences.getInt("dbdelh", (-50));
			win3d = mySharedPreferences.getBoolean("dbwin3d", true);
			wincolor = mySharedPreferences.getInt("dbcolorWin", -297515964);
			textcolor = mySharedPreferences.getInt("dbcolorText", Color.BLACK);
			bordercolor = mySharedPreferences.getInt("dbcolorBorder", -294160521);
			alfalevel = mySharedPreferences.getInt("dbalfaLevel", 255);
			intfontsize = mySharedPreferences.getInt("dbfontSizeWin", 15);

			bcheckNumber = mySharedPreferences.getBoolean("dbchNumberon", true);
			bcheckOper = mySharedPreferences.getBoolean("dbchOperContact", true);

			bcheckOllScreen = mySharedPreferences.getBoolean("dbbcheckOllScreen", false);
			bcheckOllScrcon = mySharedPreferences.getBoolean("dbbcheckOllScrcon", false);
			statisCheckCall = mySharedPreferences.getBoolean("countInCall", true);

			fontname0 = mySharedPreferences.getString("fontname3", "MS Sans Serif");
			fontname1 = mySharedPreferences.getString("fontname4", "MS Sans Serif");
			fontname2 = mySharedPreferences.getString("fontname5", "MS Sans Serif");
			
		}
	}

@Override public void finishActivity(int requestCode) { 
 super.finishActivity(requestCode);

} 

@Override protected void onDestroy() {
	// Saving here and in finish keeps the position stored whichever way the activity ends.
	savePreferences();
	super.onDestroy();
}

@Override
public void finish() {
	savePreferences();
	super.finish();
}
	public static String installDate;
}
