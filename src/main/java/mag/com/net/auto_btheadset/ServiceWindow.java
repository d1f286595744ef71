/*
 * Shows a floating window over other apps with details of a phone number or an SMS, then closes it
 * and stops itself after a timed delay. Other code fills the public static fields (typewindow,
 * phonenumber, operator, region, contact details, call counts) before starting the service. Each
 * start command reads them through startService and showWin, which picks one of three layouts,
 * applies colours, fonts and visibility switches from shared preferences, adds the view to the
 * WindowManager and inserts a call log row. A DoIncrement thread counts 500 ms ticks while
 * flag_call is 1; once stoptime is passed or the flag is cleared, it removes the view and calls
 * onDestroy. A broadcast receiver registered in onCreate lets other code hide the headset button
 * of a window already on screen.
 */
package mag.com.net.auto_btheadset;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class ServiceWindow extends Service {

	/**
	 * Receiver built in onCreate and unregistered in onDestroy; it calls updateWin when an Update
	 * broadcast carries UpdateWin equal to 1.
	 */
	BroadcastReceiver br;
	/**
	 * Number for the next window; startService passes it to showWin, and clear() resets it to an
	 * empty string.
	 */
	public static String phonenumber;
	public static int ringlivel = 0,showWindows=0,flag_call;// флаг =1- разрешен вызов
	/**
	 * stoptime is the DoIncrement limit in 500 ms ticks: the start value 12 * 25 = 300 ticks is
	 * 150 seconds, and loadPreferenceswindows replaces it for the number and contact windows.
	 */
	public static int stoptime = 12 * 25, selectsetting = 1;
	/**
	 * When true, loadPreferences reads the second, db-prefixed set of window settings instead of
	 * the plain keys.
	 */
	public static boolean dbWin=false;
	/**
	 * Tick counter raised by DoIncrement every 500 ms; nothing in this class resets it, so a count
	 * continues from its current value.
	 */
	public static int timCall=0;

	// vars intent
	public static String str_operator = "", str_flagcountry = "",
			str_region = "",str_city = "";
	/**
	 * int_logo is the number after the i in the operator image's drawable name, so 1 looks up i1;
	 * countcall is shown as the call count when it is above zero and statistics are enabled.
	 */
	public static int int_logo = 1, countcall = 0; 
	/**
	 * int_utc is a ready-made text shown as the time line, not a number; timedatecall and timestr
	 * fill the date and time under the call count.
	 */
	public static String retSQLCountry = "",int_utc = "",
			timedatecall = "", timestr = "";

	/**
	 * Contact details shown in the contact window, each only when non-empty and its switch is on;
	 * nameContact also feeds the call log row, and strphonetype names a drawable for the phone
	 * type, with its own text as fallback.
	 */
	public static String nameContact = "", straddress = "", 
			strprim = "", orgName = "", orgDolch = "", strphonetype = "mobile",
			nickname = "";
	/**
	 * Selects the window in showWin: 1 contact, 2 number lookup, 3 SMS, and 11 and 12 as 1 and 2
	 * but with the headset button hidden. Any other value shows nothing but still logs a call.
	 */
	public static int typewindow = 0;

	/**
	 * Resets every lookup and contact field to its empty default before new data is filled in;
	 * typewindow, flag_call, timCall and stoptime are left as they are.
	 */
	public static void clear() { // clean window
		phonenumber = new String();
		str_operator = "";
		str_flagcountry = "";
		str_region = "";
		str_city = "";
		int_logo = 1;
		countcall = 0;
		retSQLCountry = "";
		int_utc = "";
		timedatecall = "";
		timestr = "";
		nameContact = "";
		straddress = "";
		strprim = "";
		orgName = "";
		orgDolch = "";
		strphonetype = "mobile";
		nickname = "";
	}

	/**
	 * Read from the headset_status preference on each loadPreferences.
	 */
	boolean bluetooth ;
	private boolean typeWinOllScrin;
	private int contactFIOcolor;
	/**
	 * Window offset in pixels, from intXPosition and intYPosition or their db versions, copied
	 * into the LayoutParams x and y.
	 */
	private int xtoast, ytoast;
	/**
	 * alfalevel is the background alpha, 0 to 255, defaulting to 255 for fully opaque.
	 */
	private int wincolor, smscolor, textcolor, alfalevel;
	/**
	 * intfontsize and winsizefont both come from fontSizeWin, so a stored value sets both alike;
	 * only when the key is absent do they differ, at 15 and 12.
	 */
	private int contacttext, intfontsize,  intfontsizeCont,
			intfontsizeFIO, bordercolor, winsizefont = 10;
	/**
	 * Visibility switches read from preferences; each one hides or skips one part of a window when
	 * false.
	 */
	private boolean bcheckAdres, bcheckFirma, bcheckDolchnost, bcheckPrim,
			bchackTime, bcheckNumber, bcheckOper, bcheckNIK, bcheckFIO, bcheckOperData, bcheckGraf,
			bcheckFlag, win3d,bcheckOllScreen,bcheckOllScreensms,bcheckOllScrcon, bcheckNumberContact;
	/**
	 * Font names for the number window (0), contact name (1), contact details (2) and SMS window
	 * (3); the name Default uses the system font, and any other name loads font/<name>.ttf from
	 * the assets.
	 */
	private String fontname0, fontname1, fontname2,fontname3;
	/**
	 * Scale applied to the operator image's measured size; for example, a 48 px image at 1.5 is
	 * set to 72 px.
	 */
	private float zoomImage = 1;
	private int silent_level,  flag_outcall;
	private boolean yesCall, statisCheckCall, onlyHead;

	/**
	 * The window view currently inflated; it is added to and removed from windowM, and is null
	 * once closed.
	 */
	private View layout = null;
	private TextView atxreg, atxnumer, operview, txtfamil,
			txtfirma, txtdolch, txtpost, txtnote, txtnik, txttoastReport,
			txtregContact, txtNumberContact;

	private WindowManager windowM;
	/**
	 * Static so updateWin can reapply the parameters of the window already on screen.
	 */
	private static WindowManager.LayoutParams localLayoutParams;
	private LayoutInflater localLayoutInflater;
	// variable
	private Context thisContext;
	/**
	 * Set to an empty string on the first showWin.
	 */
	private String strContactData = null;
	/**
	 * Number as last shown in a window; showWin passes it to writeCCallLog.
	 */
	public String wiget_number = new String();
	/**
	 * Copies of the country, city and region, taken after a number or contact window has been
	 * filled.
	 */
	public static String wsretSQLCountry, wsstr_city, wsstr_region;
	/**
	 * Holds the silent preference; savePreferences writes it back.
	 */
	boolean blnumerhave = false;

	public boolean startring = true;

	/**
	 * Start id of the latest start command, used by onDestroy in stopSelf.
	 */
	int startid = 0;

	/**
	 * Each start command shows a new window from the current static fields. The returned OR is 3,
	 * the same as START_REDELIVER_INTENT, so if the process is killed the system restarts the
	 * service and redelivers the last intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		thisContext = this;
		startid = startId;
		startService();
		return (Service.START_REDELIVER_INTENT
				| Service.START_FLAG_REDELIVERY | Service.START_FLAG_RETRY);
	}

	/**
	 * Older start entry point; it records the id, raises the thread priority and shows the window
	 * the same way as onStartCommand.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startid = startId;
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		startService();
	}

	/**
	 * Closes the window if one is still attached, drops the references and unregisters the
	 * receiver. It can run more than once, from DoIncrement and from the system after stopSelf;
	 * the second time layout is null and unregisterReceiver throws, which the empty catch absorbs.
	 */
	@Override
	public void onDestroy() {
		// Even if removeView fails, both references are cleared so a later call does not try
		// again.
		if ((layout != null) & (windowM != null)) {
			try {
				windowM.removeView(layout);
				layout.destroyDrawingCache();
				layout = null;
				windowM = null;
			} catch (Exception e) {
				layout = null;
				windowM = null;
			}
		}
		layout = null;
		windowM = null;
		System.gc();
		try {
			unregisterReceiver(br);
		} catch (Exception e) {
		}
		// Uses the id saved by the last start command.
		stopSelf(startid);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Registers br for the mag.com.net.auto_bt.Update action once per service instance, before any
	 * start command shows a window.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		thisContext = this;
		// receiver that hides the headset button on request
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any other value, or a missing extra (read as 0), is ignored.
				int flag =intent.getIntExtra("UpdateWin",0);
				if (flag==1) updateWin();}
		};
		IntentFilter intFilt = new IntentFilter("mag.com.net.auto_bt.Update");
		registerReceiver(br, intFilt);
	}

	/**
	 * Hides the headset button of the window on screen and re-lays it out with the stored
	 * parameters. When no window was added, windowM is null and nothing happens; a failure after
	 * the window has closed is ignored.
	 */
	public void updateWin() { 
		if (windowM != null) {
			try {
				ImageButton headsetimage = (ImageButton) layout
						.findViewById(R.id.imageInCall);
				headsetimage.setVisibility(View.GONE);
				windowM.updateViewLayout(layout, localLayoutParams);
			} catch (Exception e) {}
		}
	}


	// обработка входящих параметров из активити
	private void startService() {
		// Raises this thread's priority to the urgent-audio level before the window is built;
		// showWin reads typewindow and phonenumber as they are at this moment.
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		try {
			showWin(typewindow, phonenumber);
		} catch (Exception ex) {
		}
	}

	// выбор окна вывода по параметру winShow
	private void showWin(int winShow, String number) {
		// Loads the window settings first; each show method then loads them again.
		loadPreferences();
		try {
			wiget_number = number;
			if (strContactData == null)
				strContactData = "";
			// The values are distinct, so at most one layout is built per call.
			if (winShow ==1) showContact(number);
			if (winShow ==2) showbase(number);
			if (winShow ==3) showSMS(number);
			// For 11 and 12 the headset button is hidden after the window is built; if building
			// left layout null, the lookup throws and the catch also skips the call log write.
			if (winShow ==11) {
								showContact(number);
								ImageButton headsetimage = (ImageButton) layout
								.findViewById(R.id.imageInCall);
								headsetimage.setVisibility(View.GONE);}
			if (winShow ==12) {
								showbase(number);
								ImageButton headsetimage = (ImageButton) layout
								.findViewById(R.id.imageInCall);
								headsetimage.setVisibility(View.GONE);}
			 // Every shown window logs a row, including SMS windows; typecall above 10 (11 and 12)
			 // is logged as type 2, all others as type 1.
			 writeCCallLog(thisContext, wiget_number, winShow); 
		} catch (Exception e) {
		}
		;
		
	}
	
	/**
	 * Returns the number unchanged; every displayed number passes through it.
	 */
	private String formatnumber(String outnumber) { 
		return outnumber;
	}
	
	/**
	 * The time colour: the text colour with 0x55 added to its red byte, at most to 0xFF. For
	 * example, black 0xFF000000 becomes 0xFF550000, so the time is shown in dark red.
	 */
	public static int timeColor(int textcolor) {
		return Color.argb(Color.alpha(textcolor), Math.min(255, Color.red(textcolor) + 0x55), Color.green(textcolor), Color.blue(textcolor));
	}

	// replaces the literal '\n' markers with line breaks
	private String setcom(String s){
		// The pattern is four characters: an apostrophe, a backslash, the letter n and an
		// apostrophe. For example, North'\n'Zone becomes two lines, North and Zone.
		String pl="'\\n'";
		String new_s="\n";
		// replace already substitutes every match; the loop checks again until none is left.
		while (s.indexOf(pl)>=0) { s= s.replace(pl, new_s);}
		return s;
	}
	// *** Окно вывода SMS ***//
	@SuppressLint("InflateParams")
	public void showSMS(String number) {
		// Builds the SMS window from SMSData rather than from the number argument, and starts its
		// close timer at minimum priority.
		android.os.Process
		.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		try {
			loadPreferences();
			localLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent because the WindowManager, not a view tree, hosts it.
			layout = localLayoutInflater.inflate(R.layout.win_sms, null);

			// The same MyOnTouchListener instance is attached to the window and to its close
			// image.
			MyOnTouchListener monTouch = new MyOnTouchListener(thisContext,
					layout);
			layout.setOnTouchListener(monTouch); 
			ImageView imgclk = (ImageView) layout
					.findViewById(R.id.imagecloseSMS);	
			imgclk.setOnTouchListener(monTouch);
			
			int widthtm;
			boolean	 typeWinOllScrin = bcheckOllScreensms;

			// Full width when bcheckOllScreensms is on, otherwise as wide as the content.
			if (typeWinOllScrin)
			widthtm =  WindowManager.LayoutParams.MATCH_PARENT;
			else widthtm =  WindowManager.LayoutParams.WRAP_CONTENT;
			try {
				// TYPE_SYSTEM_ERROR places the window above other apps; the flags turn the screen
				// on, show the window over the lock screen, keep the screen on and let touches
				// outside it reach the apps beneath.
				localLayoutParams = new WindowManager.LayoutParams(widthtm,
					WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
 								| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
 								| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
 								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						PixelFormat.TRANSLUCENT);
				localLayoutParams.x = xtoast; 
				localLayoutParams.y = ytoast;
				windowM = (WindowManager) getSystemService(WINDOW_SERVICE);
				windowM.addView(layout, localLayoutParams);

			} catch (Exception ex) {
				// On API 23 and later, adding the window fails without the overlay permission;
				// StartApp is opened in a new task, because a service has no task of its own.
				// Filling the view then continues on the unattached layout.
				if (Build.VERSION.SDK_INT > 22) {
					Intent intent = new Intent(this, StartApp.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}

			Typeface font;
			// Default maps to the system font; any other name is loaded from
			// assets/font/<name>.ttf, and a missing file throws, which the outer catch absorbs,
			// leaving the texts unset.
			if (fontname3.equals("Default")) {
				font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			} else 
				font = Typeface.createFromAsset(getAssets(), "font/" + fontname3
						+ ".ttf");

			atxnumer = (TextView) layout.findViewById(R.id.txNumber);
			atxnumer.setVisibility(View.VISIBLE);
			// Sizes are raw pixels: with intfontsize 15, the number is 15 px and the message 13.5
			// px.
			atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * 1);
			atxnumer.setTextColor(smscolor);
			atxnumer.setTypeface(font);
			
			String snumber = formatnumber(SMSData.phonenumber);
			atxnumer.setText(snumber);
			
			operview = (TextView) layout.findViewById(R.id.smstext);
			operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * 0.9f);
			operview.setTypeface(font);
			operview.setTextColor(smscolor);			
			operview.setText(SMSData.strTextSMS);
			
			// The layout background must be a GradientDrawable for this cast. With win3d on API 16
			// and later it becomes a wincolor, white, wincolor gradient; on older versions the
			// colour is left as inflated. Without win3d it is filled with wincolor.
			GradientDrawable shape = (GradientDrawable) layout.getBackground();
			if (win3d) {
				int[] arg = new int[] { wincolor, Color.WHITE, wincolor };
				if (Build.VERSION.SDK_INT > 15) {
					shape.setColors(arg);
				} } else {
				shape.setColor(wincolor);
			}
			// Alpha from alfalevel, then a 2 px border in bordercolor.
			shape.setAlpha(alfalevel);
			shape.setStroke(2, bordercolor); 
			} catch (Exception E) {} 
		// The timer starts even when building the window failed, so the service still stops. This
		// path does not call loadPreferenceswindows, so it closes after whatever stoptime
		// currently holds: 300 ticks, or 150 s, if nothing has changed it.
		Thread th = new Thread(new DoIncrement());
		th.setPriority(Thread.MIN_PRIORITY);
		th.start();
	}

	// *** Окно вывода инвормации о звонке по номеру ***//
	@SuppressLint("InflateParams")
	private void showbase(String number) {
		// Builds the number lookup window: operator logo, country flag, country, region, city,
		// number, operator, time and call statistics.
		android.os.Process
		.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		try {
			loadPreferences();
			localLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			layout = localLayoutInflater
					.inflate(R.layout.win_number, null);
			// The same listener instance serves the window, the off button and the headset button.
			MyOnTouchListener monTouch = new MyOnTouchListener(thisContext, layout);
			layout.setOnTouchListener(monTouch); 
			ImageButton imgclk = (ImageButton) layout
					.findViewById(R.id.imageInOff);
			imgclk.setOnTouchListener(monTouch);
			
			 ImageButton imgcontact = (ImageButton) layout
						.findViewById(R.id.imageInCall);
			 imgcontact.setOnTouchListener(monTouch); 
			 
			int widthtm;
			// Full width when bcheckOllScreen is on.
			if (bcheckOllScreen) 	widthtm =  WindowManager.LayoutParams.MATCH_PARENT;
			else widthtm =  WindowManager.LayoutParams.WRAP_CONTENT;
			typeWinOllScrin = false;
	try {
			if (typeWinOllScrin)	localLayoutParams = new WindowManager.LayoutParams(widthtm,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
					PixelFormat.TRANSPARENT);
			else  localLayoutParams = new WindowManager.LayoutParams(widthtm,
					WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
 								| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
 								| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
 								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						PixelFormat.TRANSLUCENT);
			
			
			// Both branches place the window at the configured offset.
			localLayoutParams.x = xtoast;
			localLayoutParams.y = ytoast;
			windowM = (WindowManager) getSystemService(WINDOW_SERVICE);
			windowM.addView(layout, localLayoutParams);

			} catch (Exception ex) {
			// Same fallback as the SMS window: on API 23 and later StartApp is opened, and filling
			// continues.
			if (Build.VERSION.SDK_INT > 22) {
				Intent intent = new Intent(this, StartApp.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			}

			// Sets stoptime for the close timer from the call direction, before DoIncrement starts
			// below.
			loadPreferenceswindows();
			// With bcheckFlag off, the tableRowGraf row is hidden.
			if (!bcheckFlag) {
				LinearLayout imgLayout = (LinearLayout) layout.findViewById(R.id.tableRowGraf);
				imgLayout.setVisibility(View.GONE); 
			}
			
			final ImageView image = (ImageView) layout.findViewById(R.id.image);
			final ImageView imgflag = (ImageView) layout
					.findViewById(R.id.img_flag);
			int imageResourceId = 0;
			int imageflagId = 0;

			GradientDrawable shape = (GradientDrawable) layout.getBackground();
			if (win3d) {
				int[] arg = new int[] { wincolor, Color.WHITE, wincolor };
				if (Build.VERSION.SDK_INT > 15) {
					shape.setColors(arg);
				} } else {
				shape.setColor(wincolor);
			}
			shape.setAlpha(alfalevel);
			shape.setStroke(2, bordercolor); 
			try {
				// Resource names are built from the fields: int_logo 7 gives i7 and
				// str_flagcountry ru gives mru. getIdentifier returns 0 for a name it cannot find,
				// and the id then stays 0.
				imageResourceId = getResources()
						.getIdentifier("i" + String.valueOf(int_logo),
								"drawable", "mag.com.net.auto_btheadset"); 
				
			} catch (Resources.NotFoundException E) {} 
				try{
					imageflagId = getResources()
							.getIdentifier("m" + str_flagcountry, "drawable",
									"mag.com.net.auto_btheadset");
			} catch (Resources.NotFoundException E1) {} 

			try { 
				// Measures the image with no constraints, then scales the result by zoomImage and
				// rounds it; a 40 x 30 px result at zoom 1.5 becomes 60 x 45 px.
				image.setImageResource(imageResourceId);
				image.measure(0, 0);
				int width =Math.round(image.getMeasuredWidth() * zoomImage);
				int height =Math.round(image.getMeasuredHeight() * zoomImage);
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, height);
				image.setLayoutParams(parms);
  
			} catch (Resources.NotFoundException E) {}
			
			try {imgflag.setImageResource(imageflagId);	
			} catch (Resources.NotFoundException E1) {} 

			TextView atxcountry = (TextView) layout.findViewById(R.id.acounrtytxt);
			// Text sizes are fractions of winsizefont in pixels; at 12 the country is 8.4 px, the
			// region and city 10.8 px and the number 14.4 px.
			atxcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont* 0.7f);
			atxcountry.setTextColor(textcolor);
			atxcountry.setText(retSQLCountry);

			// Кодировка шрифтов
			Typeface font;
			if (fontname0.equals("Default")) {
				font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			} else 
				font = Typeface.createFromAsset(getAssets(), "font/" + fontname0
						+ ".ttf");

			atxreg = (TextView) layout.findViewById(R.id.aregtxt);
			atxreg.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont* 0.9f);
			atxreg.setTextColor(textcolor);
			atxreg.setTypeface(font);
			String ss = str_region;

			// Turns '\n' markers in the region into line breaks.
			ss = setcom(ss);
			atxreg.setText(ss);
			
			wiget_number = formatnumber(number);
			// The number is shown only when bcheckNumber is on.
			if (bcheckNumber){ 
			atxnumer = (TextView) layout.findViewById(R.id.txNumber);
			atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont* 1.2f);
			atxnumer.setTextColor(textcolor);
			atxnumer.setTypeface(font);
			atxnumer.setText(wiget_number);
			}
			
					
			// The city view is set only for a non-empty city; otherwise it keeps what the layout
			// holds.
			if (!str_city.equals("")) {
				TextView acitytx = (TextView) layout.findViewById(R.id.acitytxt);
				acitytx.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont* 0.9f);
				acitytx.setTextColor(textcolor); 
				acitytx.setTypeface(font);
				acitytx.setText(str_city);
			}

			// *** вывод данных оператора *** //
			if ((bcheckOper) && (str_operator != "")) {
				// Operator text also goes through setcom, so its markers become line breaks.
				operview = (TextView) layout.findViewById(R.id.operview);
				operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * 0.9f);
				operview.setTextColor(textcolor);
				operview.setTypeface(font);
				operview.setText(setcom(str_operator));
			}
			
			// Вывод времени UTC
			if (bchackTime) {
				// int_utc is shown as given, at 0.8 of intfontsize.
				TextView timeview = (TextView) layout.findViewById(R.id.textTimeNumer);
				timeview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * 0.8f);
				timeview.setTextColor(textcolor);
				timeview.setTypeface(font);
				timeview.setText(int_utc);
			}

			// *** статистика по текущему звонку *** //
			txttoastReport = (TextView) layout.findViewById(R.id.textReportwin);
			txttoastReport.setTextColor(textcolor);

			// The count is shown only with statistics enabled and a count above zero; otherwise
			// the date and time views are left untouched.
			int countR = 0;
			if (statisCheckCall)
				countR = countcall;

			if (countR > 0) {
				txttoastReport.setText(String.valueOf(countR));

				TextView txtdateReport = (TextView) layout
						.findViewById(R.id.textVDate);
				txtdateReport.setTextColor(textcolor);

				TextView txttimeReport = (TextView) layout
						.findViewById(R.id.textVtime);
				// The time is drawn in the text colour shifted toward red by timeColor.
				txttimeReport.setTextColor(timeColor(textcolor));
				txtdateReport.setText(timedatecall);
				txttimeReport.setText(timestr);
				txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont* 1);
				txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont* 0.5f);
				txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont* 0.5f);
			}

			// These copies are made only when every step above has succeeded.
			wsretSQLCountry = retSQLCountry;
			wsstr_city = str_city;
			wsstr_region = str_region;
			// Timer thread at minimum priority; it removes the window after stoptime ticks and
			// then stops the service.
			Thread th = new Thread(new DoIncrement());
			th.setPriority(Thread.MIN_PRIORITY); 
			th.start();
		
			
		} catch (Exception e) {
			// A step that failed after the window was added still closes it when its time is up.
			new Thread(new DoIncrement()).start();
		}
		
	}

	// ******* vivod contact info *********//
	@SuppressLint("InflateParams")
	private void showContact(String number) {
		// Builds the contact window: number, name, nickname, region, company, position, address,
		// note, time, phone type and call statistics. Most blocks sit in their own try, so one
		// failing view does not stop the rest.
		android.os.Process
		.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// *** Окно вывода инвормации о звонке контакта ***//
		try {
			loadPreferences();
			localLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			layout = localLayoutInflater.inflate(R.layout.win_contact,
					null);
			MyOnTouchListener monTouch = new MyOnTouchListener(thisContext,
					layout);
			layout.setOnTouchListener(monTouch); 
			ImageButton imgclk = (ImageButton) layout
					.findViewById(R.id.imageInOff);
			imgclk.setOnTouchListener(monTouch);
			
			 ImageButton imgcontact = (ImageButton) layout
						.findViewById(R.id.imageInCall);
					 imgcontact.setOnTouchListener(monTouch); 
					 
			
			int widthtm;	
			// Full width when bcheckOllScrcon is on.
			if (bcheckOllScrcon) 	widthtm =  WindowManager.LayoutParams.MATCH_PARENT;
			else widthtm =  WindowManager.LayoutParams.WRAP_CONTENT;
			 typeWinOllScrin = false;

		try {
			if (typeWinOllScrin)	localLayoutParams = new WindowManager.LayoutParams(widthtm,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
					PixelFormat.TRANSLUCENT);
			else  localLayoutParams = new WindowManager.LayoutParams(widthtm,
					WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
 								| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
 								| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
 								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						PixelFormat.TRANSLUCENT);

			localLayoutParams.x = xtoast;
			localLayoutParams.y = ytoast;
			windowM = (WindowManager) getSystemService(WINDOW_SERVICE);
			windowM.addView(layout, localLayoutParams);

		} catch (Exception ex) {
			if (Build.VERSION.SDK_INT > 22) {
				Intent intent = new Intent(this, StartApp.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
		}

			// Sets stoptime from the call direction, as in the number window.
			loadPreferenceswindows();
			// font1 styles the name and nickname, and font2 the number and the other details.
			Typeface font1;
			if (fontname1.equals("Default")) {
				font1 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			} else 
				font1 = Typeface.createFromAsset(getAssets(), "font/" + fontname1
						+ ".ttf");
			
			Typeface font2;
			if (fontname2.equals("Default")) {
				font2 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			} else 
				font2 = Typeface.createFromAsset(getAssets(), "font/" + fontname2
						+ ".ttf");

			// ***ФИО
			wiget_number = formatnumber(number);
			// The number is shown at 1.2 times intfontsizeCont, in the name colour.
			if (bcheckNumberContact) {
			try{
			txtNumberContact = (TextView) layout.findViewById(R.id.txNumberContact);
			txtNumberContact.setTextSize(TypedValue.COMPLEX_UNIT_PX,intfontsizeCont*1.2f);
			txtNumberContact.setTextColor(contactFIOcolor);
			txtNumberContact.setTypeface(font2);
			 txtNumberContact.setText(wiget_number);
			} catch (java.lang.Exception E) {}
			}
			
			// Name and nickname are shown only when non-empty and switched on, at intfontsizeFIO;
			// each is set VISIBLE whatever visibility the layout gives it.
			if (!nameContact.equals("") && (bcheckFIO) ) {
				try{
				txtfamil = (TextView) layout.findViewById(R.id.textfamil);
				txtfamil.setVisibility(View.VISIBLE); // ***
				txtfamil.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeFIO);
				txtfamil.setTypeface(font1);
				txtfamil.setTextColor(contactFIOcolor);
				txtfamil.setText(nameContact);
				} catch (java.lang.Exception E) {}
			}
			
			if (!nickname.equals("") && (bcheckNIK) ) {
				try{
				txtnik = (TextView) layout.findViewById(R.id.textNIK);
				txtnik.setVisibility(View.VISIBLE); 
				txtnik.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeFIO);
				txtnik.setTypeface(font1);
				txtnik.setTextColor(contactFIOcolor);
				txtnik.setText(nickname);
				} catch (java.lang.Exception E) {}
			}
			
			
			// ***Регион
		
				try {
				// With bcheckOperData off, the region line is hidden; otherwise it shows the
				// region with '\n' markers turned into line breaks.
				if (!bcheckOperData) {
					TextView twc = (TextView) layout.findViewById(R.id.textinforegion);
					twc.setVisibility(View.GONE);
				}
				else {
				txtregContact = (TextView) layout.findViewById(R.id.textinforegion);
				txtregContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
				txtregContact.setTextColor(contacttext);
				txtregContact.setTypeface(font2);
				txtregContact.setText(setcom(str_region)); 
				}
				} catch (java.lang.Exception E) {}
				

			// ***Фирма
			if (!orgName.equals("") & (bcheckFirma)) {
				// Company, position, address and note follow one pattern: each is shown only when
				// non-empty and switched on, otherwise its view keeps its layout content.
				try {
				txtfirma = (TextView) layout.findViewById(R.id.txtfirma);
				txtfirma.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
				txtfirma.setTypeface(font2);
				txtfirma.setTextColor(contacttext);
				txtfirma.setText(orgName);
				} catch (java.lang.Exception E) {}
			}
			// ***Должность
			if (!orgDolch.equals("") & (bcheckDolchnost)) {
				try {
				txtdolch = (TextView) layout.findViewById(R.id.txtdolchnoost);
				txtdolch.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
				txtdolch.setTypeface(font2);
				txtdolch.setTextColor(contacttext);
				txtdolch.setText(orgDolch);
				} catch (java.lang.Exception E) {}
			}

			// ***Адрес
			if (!straddress.equals("") & (bcheckAdres)) {
				try {
				txtpost = (TextView) layout.findViewById(R.id.txtpost);
				txtpost.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont * 0.9f);
				txtpost.setTypeface(font2);
				txtpost.setTextColor(contacttext);
				txtpost.setText(straddress);
				} catch (java.lang.Exception E) {}
			}

			// ***Примечание
			if (!strprim.equals("") & (bcheckPrim)) {
				try {
				txtnote = (TextView) layout.findViewById(R.id.txtnote);
				txtnote.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
				txtnote.setTypeface(font2);
				txtnote.setTextColor(contacttext);
				String note = strprim;
				// Only the text before the first @@ is shown; for example, Gate code 12@@extra
				// shows Gate code 12. When @@ starts the note, index 0 fails the test and the
				// whole note is shown.
				int inote = strprim.indexOf("@@");
				if (inote > 0)
					note = note.substring(0, inote);
				txtnote.setText(note);
				} catch (java.lang.Exception E) {}

			}


			// Вывод времени UTC
			try {
				if (bchackTime ) {
					TextView timeview = (TextView) layout.findViewById(R.id.texttimecont);
					timeview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont * 0.9f);
					timeview.setTextColor(textcolor);
					timeview.setTypeface(font2);
					timeview.setText(int_utc);

				}
			} catch (java.lang.Exception E) {}
			
			try {
				// With bcheckGraf off, the tableRoGraf row is hidden.
				if (!bcheckGraf) {
					LinearLayout imgLayout = (LinearLayout) layout.findViewById(R.id.tableRoGraf);
					imgLayout.setVisibility(View.GONE); 
				}
			} catch (java.lang.Exception E) {}
			
			// --------Цвета и обоводка--------------------//
			try {
			// Same background rules as the other windows: gradient or solid fill, alpha, then a 2
			// px border.
			GradientDrawable shape = (GradientDrawable) layout.getBackground();
			if (win3d) {
				int[] arg = new int[] { wincolor, Color.WHITE, wincolor };
				if (Build.VERSION.SDK_INT > 15) {
					shape.setColors(arg);
				} } else {
				shape.setColor(wincolor);
			}
			shape.setAlpha(alfalevel);
			shape.setStroke(2, bordercolor); 
			} catch (java.lang.Exception E) {}
			
			final ImageView image = (ImageView) layout.findViewById(R.id.imgoper);
			final ImageView imgflag = (ImageView) layout.findViewById(R.id.img_flag);
			final TextView imgtype = (TextView) layout.findViewById(R.id.imgPhonetype);
			// The phone-type label is half the contact text size.
			imgtype.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont*0.5f);
			
			
			int imageResourceId = 0,imageflagId=0;

			// Same image lookups and scaling as the number window.
			try{imageResourceId = getResources().getIdentifier(	"i" + String.valueOf(int_logo),"drawable", 
					"mag.com.net.auto_btheadset"); }
			catch (Resources.NotFoundException E) {} 
			try{imageflagId = getResources()
					.getIdentifier("m" + str_flagcountry, "drawable",
							"mag.com.net.auto_btheadset");}
			catch (Resources.NotFoundException E1) {} 

			try { 
				image.setImageResource(imageResourceId);
				image.measure(0, 0);
				int width =Math.round(image.getMeasuredWidth() * zoomImage);
				int height =Math.round(image.getMeasuredHeight() * zoomImage);
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, height);
				image.setLayoutParams(parms);
			} catch (Resources.NotFoundException E) {}

			try {imgflag.setImageResource(imageflagId);}	
				catch (Resources.NotFoundException E1) {}
			
	
			// strphonetype names a drawable directly, mobile by default; when none matches,
			// getIdentifier gives 0 and the type text is shown instead.
			try { 	int imgtypeResourceId = getResources()
								.getIdentifier(strphonetype, "drawable",
										"mag.com.net.auto_btheadset");
						if (imgtypeResourceId ==0) imgtype.setText(strphonetype);
						else imgtype.setBackgroundResource(imgtypeResourceId);
					 	} catch (Resources.NotFoundException E1) {} 



		// *** статистика по текущему звонку *** //
			txttoastReport = (TextView) layout.findViewById(R.id.textReportwin);
			txttoastReport.setTextColor(textcolor);

			try{
			// Here the count is 0.9 of winsizefont and the time 0.6, sizes that differ from the
			// number window.
			if (statisCheckCall) {
				int countR = countcall;
				if (countR > 0) {
					txttoastReport.setText(String.valueOf(countR));

					TextView txtdateReport = (TextView) layout
							.findViewById(R.id.textVDate);
					txtdateReport.setTextColor(textcolor);

					TextView txttimeReport = (TextView) layout
							.findViewById(R.id.textVtime);
					txttimeReport.setTextColor(timeColor(textcolor));
					txtdateReport.setText(timedatecall);
					txttimeReport.setText(timestr);
					txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont* 0.9f);
					txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont* 0.6f);
					txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, winsizefont* 0.5f);
				}
			}} catch (Resources.NotFoundException E1) {}
				 
			wsretSQLCountry = retSQLCountry;
			wsstr_city = str_city;
			wsstr_region = str_region;

			// Timer thread at normal priority.
			Thread th = new Thread(new DoIncrement());
			th.start(); 
		} catch (Exception e) {
			// As in the number window, a failure after the window was added still leads to the
			// window being closed when the time is up.
			new Thread(new DoIncrement()).start();
		}
		
	}

	/**
	 * Reloads all display settings on every call, so changes take effect with the next window.
	 * dbWin picks the plain keys or their db-prefixed twins; smscolor and bcheckOllScreensms read
	 * the same keys in both sets, and fonts come from fontname0, 1, 2 and 6 or from fontname3, 4,
	 * 5 and 7.
	 */
	private void loadPreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(thisContext);
		// zoomImage is read from the same key whichever set is active.
		zoomImage = mySharedPreferences.getFloat("zoomImage", 1);

		if (dbWin == false) {
			// Основные параметры окон вывода
			xtoast = mySharedPreferences.getInt("intXPosition", 0);
			ytoast = mySharedPreferences.getInt("intYPosition", 0);
			winsizefont = mySharedPreferences.getInt("fontSizeWin", 12);
			wincolor = mySharedPreferences.getInt("colorWin",-297515964);
			textcolor = mySharedPreferences.getInt("colorText", Color.BLACK);
			smscolor=mySharedPreferences.getInt("colorSMS", Color.BLACK);
			bordercolor = mySharedPreferences.getInt("colorBorder", -294160521);
			
			alfalevel = mySharedPreferences.getInt("alfaLevel", 255);
			intfontsize = mySharedPreferences.getInt("fontSizeWin", 15);
			// каждая запись - содержание вывода

			// окно звонка контакта
			contactFIOcolor = mySharedPreferences.getInt("colorFIO",Color.BLACK);
			contacttext = mySharedPreferences.getInt("colorContact",Color.BLACK);
			
			intfontsizeCont = mySharedPreferences.getInt("fontSizeCont", 14);
			intfontsizeFIO = mySharedPreferences.getInt("fontSizeFIO", 16);
			bcheckAdres = mySharedPreferences.getBoolean("chAdres", true);
			bcheckFirma = mySharedPreferences.getBoolean("chFirma ", true);
			bcheckDolchnost = mySharedPreferences.getBoolean("chDolchnost", true);
			bcheckPrim = mySharedPreferences.getBoolean("chPrim", true);
			bcheckNumber = mySharedPreferences.getBoolean("chNumberon",	true);
			bcheckNumberContact = mySharedPreferences.getBoolean("chNumContact",true);
			bcheckOper = mySharedPreferences.getBoolean("chOperContact",	true);
			bcheckFIO = mySharedPreferences.getBoolean("bcheckFIO",true);
			bcheckNIK=mySharedPreferences.getBoolean("bcheckNIK",true);
			bchackTime = mySharedPreferences.getBoolean("bchackTime",true);
			bcheckOperData =mySharedPreferences.getBoolean("bcheckOperData",true);
			bcheckGraf=mySharedPreferences.getBoolean("bcheckGraf",true);
			bcheckFlag =mySharedPreferences.getBoolean("bcheckFlag",true);
			win3d = mySharedPreferences.getBoolean("win3d", true);
			bcheckOllScreen = mySharedPreferences.getBoolean("bcheckOllScreen", false);
			bcheckOllScrcon = mySharedPreferences.getBoolean("bcheckOllScrcon", false);
			bcheckOllScreensms = mySharedPreferences.getBoolean("bcheckOllScreensms", false);
			// Шрифты
			fontname0 = mySharedPreferences.getString("fontname0","MS Sans Serif");
			fontname1 = mySharedPreferences.getString("fontname1","MS Sans Serif");
			fontname2 = mySharedPreferences.getString("fontname2","MS Sans Serif");
			fontname3 = mySharedPreferences.getString("fontname6","MS Sans Serif");
		} else {
			// Основные параметры окон вывода
			xtoast = mySharedPreferences.getInt("dbintXPosition", 0);
			ytoast = mySharedPreferences.getInt("dbintYPosition", 0);
			winsizefont = mySharedPreferences.getInt("dbfontSizeWin", 12);
			wincolor = mySharedPreferences.getInt("dbcolorWin", -297515964);
			textcolor = mySharedPreferences.getInt("dbcolorText", Color.BLACK);
			smscolor=mySharedPreferences.getInt("colorSMS", Color.BLACK);
			bordercolor = mySharedPreferences.getInt("dbcolorBorder",-294160521);
			alfalevel = mySharedPreferences.getInt("dbalfaLevel", 255);
			intfontsize = mySharedPreferences.getInt("dbfontSizeWin", 15);

			// каждая запись - содержание вывода
			// окно звонка контакта
			contactFIOcolor = mySharedPreferences.getInt("dbcolorFIO",Color.BLACK);
			contacttext = mySharedPreferences.getInt("dbcolorContact",Color.BLACK);
			intfontsizeCont = mySharedPreferences.getInt("dbfontSizeCont", 14);
			intfontsizeFIO = mySharedPreferences.getInt("dbfontSizeFIO", 16);
			bcheckAdres = mySharedPreferences.getBoolean("dbchAdres", true);
			bcheckFirma = mySharedPreferences.getBoolean("dbchFirma ", true);
			bcheckDolchnost = mySharedPreferences.getBoolean("dbchDolchnost",true);
			bcheckPrim = mySharedPreferences.getBoolean("dbchPrim", true);
			bcheckNumber = mySharedPreferences.getBoolean("dbchNumberon", true);
			bcheckNumberContact = mySharedPreferences.getBoolean("dbchNumContact",true);
			bcheckOper = mySharedPreferences.getBoolean("dbchOperContact",	true);
			bcheckFIO = mySharedPreferences.getBoolean("dbbcheckFIO",true);
			bcheckNIK = mySharedPreferences.getBoolean("dbbcheckNIK",true);
			bchackTime = mySharedPreferences.getBoolean("dbbchackTime",true);
			bcheckOperData = mySharedPreferences .getBoolean("dbbcheckOperData",true);
			bcheckGraf = mySharedPreferences.getBoolean("dbbcheckGraf",true);
			bcheckFlag = mySharedPreferences.getBoolean("dbbcheckFlag",true);
			win3d=mySharedPreferences.getBoolean("dbwin3d", true);
			bcheckOllScreen = mySharedPreferences.getBoolean("dbbcheckOllScreen", false);
			bcheckOllScrcon = mySharedPreferences.getBoolean("dbbcheckOllScrcon", false);
			bcheckOllScreensms = mySharedPreferences.getBoolean("bcheckOllScreensms", false);
			// Шрифты
			fontname0 = mySharedPreferences.getString("fontname3", "MS Sans Serif");
			 fontname1 = mySharedPreferences.getString("fontname4","MS Sans Serif");
			 fontname2 = mySharedPreferences.getString("fontname5", "MS Sans Serif");
			 fontname3 = mySharedPreferences.getString("fontname7", "MS Sans Serif");
		
		}
		// These remaining settings are read the same way whichever set is active.
		typeWinOllScrin = mySharedPreferences.getBoolean("typewindows", true);
		
		yesCall=mySharedPreferences.getBoolean("YesOutCall", true);

		statisCheckCall = mySharedPreferences.getBoolean("countInCall", true);

		// Kонтроль бесшумного режима
		blnumerhave = mySharedPreferences.getBoolean("silent", false);
		silent_level = mySharedPreferences.getInt("sILENT1", 2);
		onlyHead = mySharedPreferences.getBoolean("smsonlyhead", false);

		bluetooth =mySharedPreferences.getBoolean("headset_status", false);// флаг подключени гарнитуры
	
	}

	/**
	 * Writes back the silent flag, its level and the outgoing call switch; commit saves them
	 * synchronously.
	 */
	protected void savePreferences() { // Включено и выключено
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(thisContext);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("silent", blnumerhave);
		editor.putInt("sILENT1", silent_level);// уровень бесшумного режима
		editor.putBoolean("YesOutCall", yesCall);
		editor.commit();
	}
	
	//класс таймер
	class DoIncrement implements Runnable {
		@Override
		public void run() {
			// flag_call is public and static, so clearing it elsewhere closes the window within
			// half a second.
			while(flag_call == 1) {
					try {Thread.sleep(500);} catch (InterruptedException e) {}
					timCall = timCall + 1;	
				try {if (timCall > stoptime){
							flag_call=0;
							break;}
					} catch (Exception i) {}	
				}
		
			// Removes the window from this thread, then calls onDestroy, which stops the service.
			if ((layout != null) & (windowM != null)) {
				try {  
					windowM.removeView(layout);
					layout = null;
				} catch (Exception e) {
					 }
			}onDestroy();	
			}
		}
	
	/**
	 * Chooses the display time in seconds from the call direction stored in flag_outcall: 2 reads
	 * the incoming settings and 1 the outgoing ones. With checkin or checkout on, the time is
	 * fixed at 120 s; otherwise timeincall or timeoutcall is used, 120 if unset.
	 */
	public void loadPreferenceswindows() { 
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		flag_outcall = mySharedPreferences.getInt("flag_outcall", 0);
		if (flag_outcall ==2) {
			boolean checkin = mySharedPreferences.getBoolean("checkin", true);
			if (checkin)	stoptime=120;
			else	stoptime = mySharedPreferences.getInt("timeincall", 120);
			}
		if (flag_outcall ==1)	{
			boolean checkout = mySharedPreferences.getBoolean("checkout", true);
			if (checkout)	stoptime=120;
			else	stoptime = mySharedPreferences.getInt("timeoutcall", 120);
			}
		// Converts the seconds set above into 500 ms ticks for DoIncrement. For example, 120 becomes
		// 240 ticks, and a timeincall of 45 becomes 90 ticks. Other values keep the ticks they have.
		if ((flag_outcall == 1) | (flag_outcall == 2)) stoptime=stoptime*2; 	
	}


	/**
	 * Inserts one call log row with the current time, zero duration and NEW set to 1, so the row
	 * counts as unseen. In CallLog.Calls, type 1 is an incoming call and type 2 an outgoing one.
	 * The insert needs the call log write permission, and any failure is ignored.
	 */
	public void writeCCallLog(Context context, String number, int typecall) { // write call log
		int type;
		if (typecall>10) type =2;
		else type=1;
			try {
		ContentValues values = new ContentValues();
		
	    	values.put(CallLog.Calls.NUMBER, number);
	    	values.put(CallLog.Calls.DATE,System.currentTimeMillis());
	    	values.put(CallLog.Calls.DURATION, 0);
	    	values.put(CallLog.Calls.TYPE, type);
	    	values.put(CallLog.Calls.NEW, 1);
	   	// The cached name gets the Auto prefix only when a contact name is known; the label gets
	   	// the name even when it is empty.
	   	if (!nameContact.equals(""))  values.put(CallLog.Calls.CACHED_NAME, "Auto - "+nameContact);
	    	values.put(CallLog.Calls.CACHED_NUMBER_TYPE, type);
	        values.put(CallLog.Calls.CACHED_NUMBER_LABEL, nameContact);
	        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	       
				}catch (Exception e) {}
			
	} 
}
