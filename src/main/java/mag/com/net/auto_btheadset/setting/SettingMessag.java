/*
 * Shows a preview of one of three overlay windows, chosen by selectsetting 0, 1 or 2, and lets the
 * user change its colours, font sizes, transparency and visible fields. Every rebuild goes through
 * ShowWin. ShowWin has ShowBasa, ShowContact or ShowSMS inflate the layout from values re-read by
 * loadPreferences, then adds it to the WindowManager; windowM being non-null marks that a preview
 * was added. Field and colour changes are stored with savePreferences, after which the attached
 * preview is removed and ShowWin builds it again. Plus and minus instead resize the attached views
 * in place and then save. onPause detaches the overlay and onStart adds it back, so stored
 * preferences are the state shared between all these steps.
 */
package mag.com.net.auto_btheadset.setting;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import mag.com.net.auto_btheadset.ContactData;
import mag.com.net.auto_btheadset.R;
import mag.com.net.auto_btheadset.SMSData;
import mag.com.net.auto_btheadset.SelectFont;
import mag.com.net.auto_btheadset.ServiceWindow;
import mag.com.net.auto_btheadset.preference.LogoSize;
import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingMessag extends Activity implements View.OnClickListener {

	/**
	 * Screen size in pixels from getScreenSize; loadPreferences copies it into xtoast and ytoast
	 * as the overlay position.
	 */
	private int width_, height_;
	private LayoutInflater localLayoutInflater;
	/**
	 * Root view of the preview built last; it is replaced on every ShowWin, and it is the view
	 * that every removeView call detaches.
	 */
	private View layout;
	/**
	 * Set only in ShowWin, where it stays non-null when addView succeeded; detaching code checks
	 * it first, and onPause clears it so onStart shows the preview again.
	 */
	private WindowManager windowM;
	/**
	 * Parameters of the last addView, reused by the font size methods in updateViewLayout.
	 */
	private WindowManager.LayoutParams localLayoutParams;
	/**
	 * Views of the current preview, assigned by the Show methods only when their field is switched
	 * on, so any of them can be null or still point into an earlier preview.
	 */
	private TextView operview, atxnumer, txtNumberContact, txtdateReport,
			txttimeReport, txtregContact, acitytx, atxcountry,
			atxreg, txtfamil, txtnik, txtfirma, txtdolch, txtpost, txtnote,
			txttoastReport, txtTime;
	private LinearLayout imgLayout;
	int xp_old, yp_old;
	/**
	 * Scale factor for the image row, read from the zoomImage preference and multiplied into the
	 * measured image size.
	 */
	float zoomImage = 1;
	/**
	 * Field switches loaded from preferences; the Show methods build a view only when its switch
	 * is on, and setboolean and loadboolean map them to the dialog arrays. setting tells onPause
	 * whether to detach the preview.
	 */
	private boolean bcheckFoto, bcheckAdres, bcheckFirma, bcheckDolchnost,
			bcheckPrim, bcheckNumber, bcheckNumberContact, bcheckOper,
			bcheckFIO, bcheckNIK, bchackTime, bcheckOperData, bcheckGraf,
			bcheckFlag, setting, bcheckOllScrcon, bcheckOllScreen,
			bcheckOllScreensms, statisCheckCall,
			win3d;
	/**
	 * Colours are ARGB ints; intfontsize, intfontsizeCont and intfontsizeFIO are base text sizes
	 * in pixels that the Show and font methods scale; alfalevel is the background alpha; widthtm
	 * is the overlay width chosen by ShowWin.
	 */
	private int wincolor, bordercolor, textcolor, contactFIOcolor, contacttext,
			smscolor, intfontsize, intfontsizeCont, intfontsizeFIO, alfalevel,
			xtoast, ytoast, widthtm;

	/**
	 * Font names read by loadPreferences; "Default" selects the system typeface, anything else
	 * loads the asset font/<name>.ttf. fontname3 is read from the fontname6 key.
	 */
	String fontname0, fontname1, fontname2, fontname3;

	/**
	 * 0 makes ShowWin call ShowBasa, 1 ShowContact, 2 ShowSMS; being static, it keeps its value
	 * across instances of this activity.
	 */
	public static int selectsetting = 1;

	public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
	public static int MT_PERMISSIONS_REQUEST_READ_CONTACTS=1298;
	
	public static boolean strart = true;
	/**
	 * Id that field passes to onCreateDialog, and the only case that method handles.
	 */
	final int DIALOG_CURSOR = 3;
	/**
	 * Read on a second click of a tab to choose which SelectFont.intFont value is set before
	 * SelectFont starts.
	 */
	public static boolean dbWindow;
	private AlertDialog.Builder adb;

    /**
     * Checked states for the field dialog, one array per selectsetting. loadboolean fills them
     * from the flags before the dialog is built and setboolean copies them back after OK, so each
     * index must pair with the same flag in both methods and with the item at that position in the
     * matching string array.
     */
    public boolean[] chkd1 = { false, true, true, false, false };
    public boolean[] chkd2 = { false, true, true, false,
            true, true, false, false, true, true, false };
	public boolean[] chkd3 = { false };
	/**
	 * onclk counts clicks on the current control since resetbut last saw a different caller;
	 * indbutsize picks what plus and minus change: 1 FIO size, 2 contact size, 3 intfontsize, 4
	 * alfa, 5 SMS size, 0 nothing.
	 */
	private int onclk = 0, indbutsize = 0;
	/**
	 * Last dialog built, dismissed in onDestroy.
	 */
	AlertDialog alertd = null;

	/**
	 * Builds a new multi-choice dialog on every call; field calls it directly, so no dialog is
	 * cached between openings.
	 */
	@Override
	@SuppressLint("NewApi")
	protected Dialog onCreateDialog(int id) {

		adb = null;
		adb = new AlertDialog.Builder(this);

		alertd = adb.create();

		String[] data1 = getResources().getStringArray(R.array.hdata1);
		String[] data2 = getResources().getStringArray(R.array.hdata2);
		String[] data3 = getResources().getStringArray(R.array.hdata3);

		switch (id) {

		case DIALOG_CURSOR:
			// Refreshes the array for the current preview from stored preferences so the dialog
			// opens with the saved choices; the OK listener later reads the ticks from the list
			// view rather than from this array.
			loadboolean(selectsetting);
			adb.setTitle("\u041f\u043e\u043b\u044f");

			if (selectsetting == 0) {
				adb.setMultiChoiceItems(data1, chkd1, myItemsMultiClickListener);
			}
			if (selectsetting == 1) {
				adb.setMultiChoiceItems(data2, chkd2, myItemsMultiClickListener);
			}
			if (selectsetting == 2) {
				adb.setMultiChoiceItems(data3, chkd3, myItemsMultiClickListener);
			}
			break;

		}

		adb.setPositiveButton("OK", myBtnClickListener);

		// AlertDialog.Builder.setOnDismissListener exists from API 17 on, so on those systems the
		// preview is rebuilt on any dismissal, OK or back alike.
		if (Build.VERSION.SDK_INT > 16)
			adb.setOnDismissListener(onDismissListener);

		alertd = adb.create();
		return alertd;
	}

	/**
	 * Detaches the preview if one is marked attached, then rebuilds it from saved preferences.
	 * loadPreferences runs before getScreenSize here, but the Show methods load again, so the new
	 * screen size still reaches xtoast and ytoast. Exceptions such as removing a view that is not
	 * attached are absorbed.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {

			try {
				if (windowM != null) {
					WindowManager wm = (WindowManager) SettingMessag.this
							.getSystemService(WINDOW_SERVICE);
					wm.removeView(layout);
				}
				loadPreferences();
				getScreenSize();
				ShowWin("1234567890");

			} catch (Exception e) {
			}
		}
	};

	/**
	 * No action per tick; the choices are read only when OK is pressed.
	 */
	DialogInterface.OnMultiChoiceClickListener myItemsMultiClickListener = new DialogInterface.OnMultiChoiceClickListener() {
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	};

	/**
	 * OK handler: copies the list's checked positions into the array of the current selectsetting,
	 * maps it to the flags with setboolean, stores them and restores the field button's
	 * background.
	 */
	DialogInterface.OnClickListener myBtnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			ListView lv = ((AlertDialog) dialog).getListView();

			// Only positions present in the sparse array are copied; any index it does not list
			// keeps its current value in the array.
			SparseBooleanArray sbArray = lv.getCheckedItemPositions();
			for (int i = 0; i < sbArray.size(); i++) {
				int key = sbArray.keyAt(i);
				boolean bparam = sbArray.get(key);

				if (selectsetting == 0)
					chkd1[key] = bparam;
				if (selectsetting == 1)
					chkd2[key] = bparam;
				if (selectsetting == 2)
					chkd3[key] = bparam;
			}

			setboolean(selectsetting);
			savePreferences();

			Button tab1 = (Button) findViewById(R.id.buttonfield);
			tab1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.custom_buttonw));
			// A caller code different from the previous one clears onclk and indbutsize, so the
			// next tab click starts again as a first click.
			resetbut(107);
			// Below API 17 the builder got no dismiss listener, so the preview is rebuilt here
			// instead.
			if (Build.VERSION.SDK_INT < 17) {
				try {
					if (windowM != null) {
						WindowManager wm = (WindowManager) SettingMessag.this
								.getSystemService(WINDOW_SERVICE);
						wm.removeView(layout);
					}
					loadPreferences();
					getScreenSize();
					ShowWin("1234567890");

				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Copies the dialog array of the given preview into the flags. bchackTime is index 1 for
	 * preview 0 and index 4 for preview 1, so both previews share one time switch. Values outside
	 * 0 to 2 change nothing.
	 */
	private void setboolean(int selset) {

		if (selset == 0) {
			bcheckOllScreen = chkd1[0];
			bchackTime = chkd1[1];
			bcheckNumber = chkd1[2];
			bcheckOper = chkd1[3];
			bcheckFlag = chkd1[4];
		}
		if (selset == 1) {
			bcheckOllScrcon = chkd2[0];
			bcheckGraf = chkd2[1];
			bcheckFIO = chkd2[2];
			bcheckNIK = chkd2[3];

			bchackTime = chkd2[4];
			bcheckOperData = chkd2[5];

			bcheckNumberContact = chkd2[6];
			bcheckFirma = chkd2[7];
			bcheckDolchnost = chkd2[8];

			bcheckAdres = chkd2[9];
			bcheckPrim = chkd2[10];
		}
		if (selset == 2) {

			bcheckOllScreensms = chkd3[0];
		}
	}

	/**
	 * Inverse of setboolean; it reloads the flags from preferences first, so flag values not yet
	 * saved are replaced before the array is filled.
	 */
	private void loadboolean(int selset) {
		loadPreferences();

		if (selset == 0) {
			chkd1[0] = bcheckOllScreen;
			chkd1[1] = bchackTime;
			chkd1[2] = bcheckNumber;
			chkd1[3] = bcheckOper;
			chkd1[4] = bcheckFlag;
		}
		if (selset == 1) {
			chkd2[0] = bcheckOllScrcon;
			chkd2[1] = bcheckGraf;
			chkd2[2] = bcheckFIO;
			chkd2[3] = bcheckNIK;

			chkd2[4] = bchackTime;
			chkd2[5] = bcheckOperData;

			chkd2[6] = bcheckNumberContact;
			chkd2[7] = bcheckFirma;
			chkd2[8] = bcheckDolchnost;

			chkd2[9] = bcheckAdres;
			chkd2[10] = bcheckPrim;
		}
		if (selset == 2) {

			chkd3[0] = bcheckOllScreensms;
		}

	}

	/**
	 * Field button handler: detaches the preview and clears windowM, then builds and shows the
	 * dialog; the preview returns through the dismiss listener or, below API 17, the OK handler.
	 */
	public void field(View v) {

		// removeView below runs only while a preview was added.
		resetbut(106);

		loadboolean(selectsetting);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		if (windowM != null)
			wm.removeView(layout);
		windowM = null;

		Dialog db = onCreateDialog(DIALOG_CURSOR);
		db.show();

	}

	/**
	 * SMS tab. First click rebuilds the preview with selectsetting 2, highlights the tab and
	 * points plus and minus at the SMS size. A second click with no other control in between
	 * detaches the preview, starts SelectFont and opens the picker for the SMS colour.
	 */
	public void smssetting(View v) {
		resetbut(189);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		if (windowM != null)
			wm.removeView(layout);

		selectsetting = 2;
		ShowWin("1234567890");

		// resetbut set onclk to 0 only if the previous control was a different one, so this is 1
		// on the first click of this tab and 2 or more on repeats.
		onclk++;

		if (onclk < 2) {
			Button tab1 = (Button) findViewById(R.id.BtnSMS);
			tab1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_on));
			indbutsize = 5;
			((TextView) findViewById(R.id.textsizetext))
					.setTextColor(0xFFFF00FF);
			((TextView) findViewById(R.id.textsizetext)).setText(R.string.w12);
		} else {
			WindowManager wm2 = (WindowManager) getSystemService(WINDOW_SERVICE);
			if (windowM != null)
				wm2.removeView(layout);
			// layout and setting are cleared so the onPause caused by starting SelectFont skips
			// removeView; onPause then sets setting back to true and clears windowM, so onStart
			// rebuilds the preview on return.
			layout = null;
			setting = false;

			if (!dbWindow) {
				SelectFont.intFont = 6;
			} else
				SelectFont.intFont = 7;

			Intent intentp = new Intent();
			intentp.setClass(this, SelectFont.class);
			startActivity(intentp);
			colorpicker(6);
		}

	}

	/**
	 * FIO tab: same two-click pattern as smssetting, with the contact preview (selectsetting 1),
	 * plus and minus mode 1, SelectFont.intFont 1 or 4 and colour target 4.
	 */
	public void fiobutton(View v) {

		resetbut(1);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		if (windowM != null)
			wm.removeView(layout);
		selectsetting = 1;
		ShowWin("1234567890");
		onclk++;

		if (onclk < 2) {
			Button tab1 = (Button) findViewById(R.id.BtnFIO);
			tab1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_on));
			indbutsize = 1;
			((TextView) findViewById(R.id.textsizetext))
					.setTextColor(0xFFFF00FF);
			((TextView) findViewById(R.id.textsizetext)).setText(R.string.w12);
		} else {
			WindowManager wm2 = (WindowManager) getSystemService(WINDOW_SERVICE);
			if (windowM != null)
				wm2.removeView(layout);
			layout = null;
			setting = false;
			if (!dbWindow) {
				SelectFont.intFont = 1;
			} else {
				SelectFont.intFont = 4;
			}
			Intent intentp = new Intent();
			intentp.setClass(this, SelectFont.class);
			startActivity(intentp);
			colorpicker(4);
		}
	}

	/**
	 * Detaches the preview and opens the picker on the window colour; the picker's OK or cancel
	 * builds the preview again.
	 */
	public void bgcolor(View v) {

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		if (windowM != null)
			wm.removeView(layout);
		layout = null;
		colorpicker(1);
		resetbut(100);
	}

	/**
	 * Border colour picker, plus the LogoSize screen started with FLAG_ACTIVITY_NEW_TASK; the
	 * picker is shown before that activity starts.
	 */
	public void logobord(View v) {

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		if (windowM != null)
			wm.removeView(layout);
		layout = null;
		colorpicker(2);

		Intent intentp = new Intent();
		intentp.setClass(SettingMessag.this, LogoSize.class);
		intentp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentp);

		resetbut(101);
	}

	/**
	 * Transparency tab: the first click selects mode 4 so plus and minus call alfa; the preview
	 * stays attached, and repeat clicks only raise onclk.
	 */
	public void alfawin(View v) {
		resetbut(27);
		onclk++;
		if (onclk < 2) {
			Button tab1 = (Button) findViewById(R.id.Btnrgb);
			tab1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_on));
			((TextView) findViewById(R.id.textsizetext))
					.setTextColor(0xFFFF00FF);
			((TextView) findViewById(R.id.textsizetext)).setText(R.string.w13);
			indbutsize = 4;
		}

	}

	/**
	 * Contact tab: two-click pattern with selectsetting 1, mode 2, SelectFont.intFont 2 or 5 and
	 * colour target 5.
	 */
	public void text1(View v) {
		resetbut(2);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		if (windowM != null)
			wm.removeView(layout);
		selectsetting = 1;
		ShowWin("1234567890");
		onclk++;
		if (onclk < 2) {
			Button tab1 = (Button) findViewById(R.id.BtnContact);
			tab1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_on));
			((TextView) findViewById(R.id.textsizetext))
					.setTextColor(0xFFFF00FF);
			((TextView) findViewById(R.id.textsizetext)).setText(R.string.w12);
			indbutsize = 2;
		} else {
			WindowManager wm2 = (WindowManager) getSystemService(WINDOW_SERVICE);
			if (windowM != null)
				wm2.removeView(layout);
			layout = null;
			setting = false;
			if (!dbWindow) {
				SelectFont.intFont = 2;
			} else
				SelectFont.intFont = 5;

			Intent intentp = new Intent();
			intentp.setClass(this, SelectFont.class);
			startActivity(intentp);
			colorpicker(5);
		}
	}

	/**
	 * Number tab: two-click pattern with selectsetting 0 and mode 3; on the second click the
	 * picker for target 3 is shown before SelectFont starts with FLAG_ACTIVITY_NEW_TASK.
	 */
	public void text2(View v) {
		resetbut(3);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		if (windowM != null)
			wm.removeView(layout);
		selectsetting = 0;
		ShowWin("1234567890");
		onclk++;
		if (onclk < 2) {
			Button tab1 = (Button) findViewById(R.id.BtnText);
			tab1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_on));
			((TextView) findViewById(R.id.textsizetext))
					.setTextColor(0xFFFF00FF);
			((TextView) findViewById(R.id.textsizetext)).setText(R.string.w12);
			indbutsize = 3;
		} else {
			WindowManager wm2 = (WindowManager) getSystemService(WINDOW_SERVICE);
			if (windowM != null)
				wm2.removeView(layout);
			layout = null;
			setting = false;
			if (!dbWindow) {
				SelectFont.intFont = 0;
			} else
				SelectFont.intFont = 3;

			colorpicker(3);
			Intent intentp = new Intent();
			intentp.setClass(this, SelectFont.class);
			intentp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentp);
		}
	}

	/**
	 * Applies one step up to whatever indbutsize selects, then stores every setting; with mode 0
	 * only the save happens.
	 */
	public void plus(View v) {
		if (indbutsize == 3)
			fontSizeplus();
		if (indbutsize == 1)
			fontSizeplusFio();
		if (indbutsize == 2)
			fontSizeplusContact();
		if (indbutsize == 4)
			alfa(1);
		if (indbutsize == 5)
			fontsmsplus();

		savePreferences();

	}

	/**
	 * Mirror of plus: one step down, then savePreferences.
	 */
	public void minus(View v) {
		if (indbutsize == 3)
			fontSizeminus();
		if (indbutsize == 1)
			fontSizeminusFio();
		if (indbutsize == 2)
			fontSizeminusContact();
		if (indbutsize == 4)
			alfa(0);
		if (indbutsize == 5)
			fontsmsminus();

		savePreferences();

	}

	/**
	 * Handles the ids BtnWin and BtnBorder the same way bgcolor and logobord do; clicks from any
	 * other id are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BtnWin) {

			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			if (windowM != null)
				wm.removeView(layout);
			layout = null;
			colorpicker(1);
			resetbut(100);
		}
		if (v.getId() == R.id.BtnBorder) {

			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			if (windowM != null)
				wm.removeView(layout);
			layout = null;
			colorpicker(2);

			Intent intentp = new Intent();
			intentp.setClass(SettingMessag.this, LogoSize.class);
			intentp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentp);

			resetbut(101);

		}

	}

	/**
	 * Stores the current settings each time the screen stops being visible.
	 */
	@Override
	protected void onStop() {
		savePreferences();
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * On API 11 and later, swaps in the custom action bar layout and tries to set its height to 70
	 * dp. It then shows the preview when none is marked attached and sets setting so onPause will
	 * detach it.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onStart() {

		super.onStart();

        if (Build.VERSION.SDK_INT > 10){
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);

		actionBar.setCustomView(R.layout.actionlaoyouts);

		// 70 dp in pixels for this display's density, for example 140 px at density 2.0.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				70, getResources().getDisplayMetrics());

		Window window = this.getWindow();

		View v = window.getDecorView();
		// Finds the platform action bar view by its resource name in the android package.
		int resId = getResources().getIdentifier("action_bar", "id", "android");
		ViewGroup action_bar = (ViewGroup) v.findViewById(resId);

		// raise the action bar height through its hidden field
		try {

			// mContentHeight is looked up on the superclass of the action bar view's class; if the
			// field is missing or access is refused, the height stays unchanged.
			Field f = action_bar.getClass().getSuperclass()
					.getDeclaredField("mContentHeight");
			f.setAccessible(true);
			f.set(action_bar, px);
		} catch (NoSuchFieldException e) {

		} catch (IllegalAccessException e) {

		}
        }

		if (windowM == null)
			ShowWin("1234567890");

		setting = true;
	}

	/**
	 * Sets the content view only below API 11, where no action bar is set up, then loads settings
	 * and screen size and fills static fields of SMSData and ServiceWindow with fixed strings and
	 * numbers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT<11) setContentView(R.layout.actionlaoyouts);
		// loadPreferences runs before getScreenSize, so xtoast and ytoast are 0 after this call;
		// the Show builders load again once the size is known.
		loadPreferences();
		getScreenSize();
		strart = true;
		SMSData.phonenumber = getString(R.string.h50);
		SMSData.strTextSMS = getString(R.string.h51);

        ServiceWindow.phonenumber = getString(R.string.h50);
        ServiceWindow.str_operator = getString(R.string.h52);
        ServiceWindow.str_flagcountry = getString(R.string.hcountry);
        ServiceWindow.str_region = getString(R.string.h54);
        ServiceWindow.str_city = getString(R.string.h55);
        ServiceWindow.int_logo = 12;
        ServiceWindow.retSQLCountry = getString(R.string.h56);
        ServiceWindow.countcall = 45;

        ServiceWindow.int_utc = getString(R.string.h58);
        ServiceWindow.timedatecall = "10.11.2016";
        ServiceWindow.timestr = "19:56";

        ServiceWindow.nameContact = getString(R.string.h59);
        ServiceWindow.straddress = getString(R.string.h60);
        ServiceWindow.strprim = getString(R.string.h61);
        ServiceWindow.orgName = "SoftLine";
        ServiceWindow.orgDolch = getString(R.string.h63);
        ServiceWindow.strphonetype = "home";
        ServiceWindow.nickname = "SuperMen";
	}

	/**
	 * Detaches the preview while setting is true, then sets setting again and marks the preview
	 * detached; exceptions from removeView are absorbed by the empty catch.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {

		super.onPause();

		try {
			if (setting && getSystemService(WINDOW_SERVICE) != null) {
				WindowManager wm = (WindowManager) SettingMessag.this
						.getSystemService(WINDOW_SERVICE);
				wm.removeView(layout);
			}
			setting = true;
			windowM = null;
		} catch (Exception ex) {
		}

	}

	/**
	 * Steps the background alpha by 10 and clamps it to 1 to 255; for example 250 plus gives 255
	 * and 5 minus gives 1. It then applies the alpha to the preview background. Storing the value
	 * is left to plus or minus, and a failing cast is absorbed.
	 */
	private void alfa(int na) {
		if (na == 0) {
			alfalevel -= 10;
			if (alfalevel < 1)
				alfalevel = 1;
		} else {
			alfalevel += 10;
			if (alfalevel > 255)
				alfalevel = 255;
		}
		try {
			GradientDrawable shape = (GradientDrawable) layout.getBackground();
			shape.setAlpha(alfalevel);
			layout.setBackgroundDrawable(shape);

		} catch (Exception ex) {
		}
	}

	/**
	 * Number preview, one pixel smaller: each shown view takes a fixed ratio of intfontsize, so 15
	 * to 14 gives the number 16.8 px and the country 8.4 px. updateViewLayout then lays out the
	 * attached window again. Any exception ends the method silently, and minus stores the value.
	 */
	public void fontSizeminus() {

		try {
			intfontsize = intfontsize - 1;

			if (statisCheckCall) {
                txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.8));
                txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.5));
                txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.5));
			}

			if (bcheckNumber) {
                atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 1.2));
			}

			if (txtTime != null) {
				txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(intfontsize *1) * (float) 0.8);
			}
            atxcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.6));
            atxreg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.9));
            acitytx.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.9));
			if (bcheckOper) {
				operview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(intfontsize *1) * (float) 0.9);
			}

			windowM.updateViewLayout(layout, localLayoutParams);

		} catch (Exception ex) {
		}

	}

	/**
	 * Same as fontSizeminus one pixel up; for example 15 to 16 gives the number 19.2 px and region
	 * and city 14.4 px.
	 */
	public void fontSizeplus() {

		try {
			intfontsize = intfontsize + 1;


			if (statisCheckCall) {
                txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.8));
                txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.5));
                txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.5));
			}

			if (bcheckNumber) {
                atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 1.2));
			}

			if (txtTime != null) {
				txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(intfontsize * 1) * (float) 0.8);
			}

            atxcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.6));
            atxreg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.9));
            acitytx.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.9));
			if (bcheckOper) {
				operview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(intfontsize * 1) * (float) 0.9);

			}
			windowM.updateViewLayout(layout, localLayoutParams);

		} catch (Exception ex) {
		}

	}

	/**
	 * SMS preview: it uses the same intfontsize as the number preview, so a change here also
	 * alters the number window. The title takes the size as is and the text 0.9 of it.
	 */
	public void fontsmsminus() {

		try {

			intfontsize = intfontsize - 1;

			atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 1));
			operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.9));

			windowM.updateViewLayout(layout, localLayoutParams);

		} catch (Exception ex) {
		}

	}

	/**
	 * One pixel up, for example 15 to 16 gives a 16 px title and 14.4 px text.
	 */
	public void fontsmsplus() {

		try {
			intfontsize = intfontsize + 1;

            atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 1));
            operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsize * (float) 0.9));

			windowM.updateViewLayout(layout, localLayoutParams);

		} catch (Exception ex) {
		}

	}

	// ---------------------fio----------------------
	public void fontSizeminusFio() {
		// Name and nickname share intfontsizeFIO directly, with no ratio; minus stores the new
		// value.
		try {
			intfontsizeFIO = intfontsizeFIO - 1;

			txtfamil.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeFIO);
			txtnik.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeFIO);
			windowM.updateViewLayout(layout, localLayoutParams);

		} catch (Exception ex) {
		}

	}

	/**
	 * One pixel up for name and nickname, for example 16 to 17 px.
	 */
	public void fontSizeplusFio() {

		try {
			intfontsizeFIO = intfontsizeFIO + 1;

			txtfamil.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeFIO);
			txtnik.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeFIO);
			windowM.updateViewLayout(layout, localLayoutParams);

		} catch (Exception ex) {
		}

	}

	// ---------------------contact----------------------

	public void fontSizeminusContact() {

		// Contact preview, one pixel smaller: the number takes 1.4 of intfontsizeCont, the address
		// 0.9, the time 0.8 and most other views 1.0, so 14 to 13 gives the number 18.2 px.
		// Optional views are skipped by flag or null check.
		try {
			intfontsizeCont = intfontsizeCont - 1;

			if (statisCheckCall) {
                txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsizeCont * (float) 1.0));
                txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsizeCont * (float) 0.5));
                txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsizeCont * (float) 0.6));
			}

			if (bcheckNumberContact) {
				txtNumberContact.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(intfontsizeCont * (float) 1.4));
			}

			if (txtfirma != null) {
				txtfirma.setTextSize(TypedValue.COMPLEX_UNIT_PX,intfontsizeCont);
			}

			if (txtdolch != null) {
				txtdolch.setTextSize(TypedValue.COMPLEX_UNIT_PX,intfontsizeCont);
			}

			if (txtpost != null) {
				txtpost.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						intfontsizeCont * (float) 0.9);
			}

			if (txtnote != null) {
				txtnote.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont );
			}

			if (bchackTime) {
				txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						intfontsizeCont * (float) 0.8);
			}

			txtregContact.setTextSize(TypedValue.COMPLEX_UNIT_PX,intfontsizeCont );

			windowM.updateViewLayout(layout, localLayoutParams);

		} catch (Exception ex) {
		}

	}

	/**
	 * One pixel up with the same ratios, for example 14 to 15 gives the number 21 px and the
	 * address 13.5 px.
	 */
	public void fontSizeplusContact() {

		try {
			intfontsizeCont = intfontsizeCont + 1;

			if (statisCheckCall) {
                txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsizeCont * (float) 1.0));
                txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsizeCont * (float) 0.5));
                txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, (intfontsizeCont * (float) 0.6));
			}

			if (bcheckNumberContact) {
				txtNumberContact.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(intfontsizeCont * (float) 1.4));
			}

			if (txtfirma != null) {
				txtfirma.setTextSize(TypedValue.COMPLEX_UNIT_PX,intfontsizeCont );
			}

			if (txtdolch != null) {
				txtdolch.setTextSize(TypedValue.COMPLEX_UNIT_PX,intfontsizeCont);
			}

			if (txtpost != null) {
				txtpost.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						intfontsizeCont * (float) 0.9);
			}

			if (txtnote != null) {
				txtnote.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont);
			}

			if (bchackTime) {
				txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						intfontsizeCont * (float) 0.8);
			}

			txtregContact.setTextSize(TypedValue.COMPLEX_UNIT_PX,intfontsizeCont );

			windowM.updateViewLayout(layout, localLayoutParams);

		} catch (Exception ex) {
		}

	}

	/**
	 * The home item finishes the activity; other items go to default handling.
	 */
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

	/**
	 * Builds the SMS preview into layout without attaching it; ShowWin attaches it. It first sets
	 * seting_num_win as the screen content, wrapped on API 10 and lower in a RelativeLayout with a
	 * 70 dp top margin. Title and text are then styled with fontname3 and smscolor.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	public void ShowSMS(String snumber) {

		loadPreferences();

		Typeface font;
		if (fontname3.equals("Default")) {
			font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		} else
			font = Typeface.createFromAsset(getAssets(), "font/" + fontname3
					+ ".ttf");
        if (Build.VERSION.SDK_INT>10){
		setContentView(R.layout.seting_num_win);
        } else {
            RelativeLayout RLayout = new RelativeLayout(this);
            RLayout.layout(0, 0, 0, 0);
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  70, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams LtParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            LtParams1.setMargins(0,px,0,0);

            LayoutInflater localLayoutInflater1;
            localLayoutInflater1 = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout1 = localLayoutInflater1.inflate(R.layout.seting_num_win, null);
            RLayout.addView(layout1, LtParams1);
            addContentView(RLayout, LtParams1);

        }

		localLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = localLayoutInflater.inflate(R.layout.win_sms, null);

		atxnumer = (TextView) layout.findViewById(R.id.txNumber);
		atxnumer.setVisibility(View.VISIBLE);
		atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * (float) 1);
		atxnumer.setTextColor(smscolor);
		atxnumer.setTypeface(font);
		atxnumer.setText(R.string.h64);

		operview = (TextView) layout.findViewById(R.id.smstext);
		operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * (float) 0.9);
		operview.setTypeface(font);
		operview.setTextColor(smscolor);
		operview.setText(R.string.h51);

		// The background must be a GradientDrawable for this cast. With win3d the colours run
		// wincolor, white, wincolor, but setColors needs API 16, so older systems keep the
		// resource colour. Alpha and a 2 px bordercolor stroke apply in both cases.
		GradientDrawable shape = (GradientDrawable) layout.getBackground();
		if (win3d) {
			int[] arg = { wincolor, 0xFFFFFFFF, wincolor };
            if (Build.VERSION.SDK_INT > 15){
			((GradientDrawable) shape).setColors(arg);
            }
		} else
			shape.setColor(wincolor);
		shape.setAlpha(alfalevel);
		shape.setStroke(2, bordercolor);

	}

	/**
	 * Builds the number preview from win_number. Each optional view is looked up and styled only
	 * when its flag is on, and the matching field keeps its old value otherwise; the country line
	 * is always set.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	public void ShowBasa(String snumber) {

		loadPreferences();

		Typeface font;

		if (fontname0.equals("Default")) {
			font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		} else
			font = Typeface.createFromAsset(getAssets(), "font/" + fontname0
					+ ".ttf");
        if (Build.VERSION.SDK_INT>10){
		setContentView(R.layout.seting_num_win);
        } else {
            RelativeLayout RLayout = new RelativeLayout(this);
            RLayout.layout(0, 0, 0, 0);
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  70, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams LtParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            LtParams1.setMargins(0,px,0,0);

            LayoutInflater localLayoutInflater1;
            localLayoutInflater1 = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout1 = localLayoutInflater1.inflate(R.layout.seting_num_win, null);
            RLayout.addView(layout1, LtParams1);
            addContentView(RLayout, LtParams1);
        }

		localLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = localLayoutInflater.inflate(R.layout.win_number, null);

		atxcountry = (TextView) layout.findViewById(R.id.acounrtytxt);
        atxcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * (float) 0.6);
		atxcountry.setTextColor(textcolor);

		// txtTime is assigned only with the time switch on, which is why fontSizeminus and
		// fontSizeplus check it for null.
		if (bchackTime) {
			txtTime = (TextView) layout.findViewById(R.id.textTimeNumer);
			txtTime.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, intfontsize * (float) 0.7);
			txtTime.setTextColor(textcolor);
			txtTime.setTypeface(font);
			txtTime.setText(R.string.h66);
		}

		if (bcheckNumber) {
			atxnumer = (TextView) layout.findViewById(R.id.txNumber);
			atxnumer.setVisibility(View.VISIBLE);
            atxnumer.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * (float) 1.2);
			atxnumer.setTextColor(textcolor);
			atxnumer.setTypeface(font);
			atxnumer.setText(R.string.h64);
		}

		if (bcheckOper) {
			operview = (TextView) layout.findViewById(R.id.operview);
			operview.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * (float) 0.9);
			operview.setTypeface(font);
			operview.setTextColor(textcolor);
			operview.setText("\u041c\u0422\u0421");

			acitytx = (TextView) layout.findViewById(R.id.acitytxt);
            acitytx.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * (float) 0.9);
			acitytx.setTypeface(font);
			acitytx.setTextColor(textcolor);

			atxreg = (TextView) layout.findViewById(R.id.aregtxt);
			atxreg.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, intfontsize * (float) 0.9);
			atxreg.setTypeface(font);
			atxreg.setTextColor(textcolor);
			atxreg.setText(R.string.h67);
			acitytx.setText(R.string.h68);
		}

		// Call count block, built when the countInCall preference is on; sizes are 0.9 and 0.5 of
		// intfontsize.
		if (statisCheckCall) {

			txttoastReport = (TextView) layout.findViewById(R.id.textReportwin);
            txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * (float) 0.9);
			txttoastReport.setText("123");

			txtdateReport = (TextView) layout.findViewById(R.id.textVDate);
			txtdateReport.setTextColor(textcolor);
            txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * (float) 0.5);
			txtdateReport.setText("1.03.2015");

			txttimeReport = (TextView) layout.findViewById(R.id.textVtime);
			txttimeReport.setTextColor(ServiceWindow.timeColor(textcolor));
            txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsize * (float) 0.5);
			txttimeReport.setText("22:14:05");

		}

		atxcountry.setText(R.string.h56);
		// With bcheckFlag off the whole image row is hidden. Otherwise the image is measured
		// unconstrained and scaled, for example 48 by 32 px at zoomImage 1.5 becomes 72 by 48.
		if (!bcheckFlag) {
			LinearLayout tablAzoom = (LinearLayout) layout
					.findViewById(R.id.tableRowGraf);
			tablAzoom.setVisibility(View.GONE);
		} else {
			ImageView image = (ImageView) layout.findViewById(R.id.image);

			image.setImageResource(R.drawable.i22);
			image.measure(0, 0);
			int width = Math.round(image.getMeasuredWidth() * zoomImage);
			int height = Math.round(image.getMeasuredHeight() * zoomImage);
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					width, height);
			image.setLayoutParams(parms);
		}

		GradientDrawable shape = (GradientDrawable) layout.getBackground();
		if (win3d) {
			int[] arg = { wincolor, 0xFFFFFFFF, wincolor };
            if (Build.VERSION.SDK_INT > 15){
			((GradientDrawable) shape).setColors(arg);
            }
		} else
			shape.setColor(wincolor);
		shape.setAlpha(alfalevel);
		shape.setStroke(2, bordercolor);

	}

	/**
	 * Builds the contact preview from a ContactData filled with resource strings. Name and
	 * nickname use fontname1 and the other text uses fontname2. Each view is styled only when its
	 * flag is on and its value is non-null.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	private void ShowContact(String snumber) {

		loadPreferences();

        if (Build.VERSION.SDK_INT>10){
		setContentView(R.layout.seting_num_win);
        } else {
            RelativeLayout RLayout = new RelativeLayout(this);
            RLayout.layout(0, 0, 0, 0);
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  70, getResources().getDisplayMetrics());
            // This wrapper uses MATCH_PARENT height, where the other two builders use
            // WRAP_CONTENT.
            RelativeLayout.LayoutParams LtParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            LtParams1.setMargins(0,px,0,0);

            LayoutInflater localLayoutInflater1;
            localLayoutInflater1 = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout1 = localLayoutInflater1.inflate(R.layout.seting_num_win, null);
            RLayout.addView(layout1, LtParams1);
            addContentView(RLayout, LtParams1);
        }

		localLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = localLayoutInflater.inflate(R.layout.win_contact, null);
		ContactData cdat = new ContactData();

		cdat.strphonetype = "mobile";
		cdat.Name1 = getString(R.string.h69);
		cdat.nickname = getString(R.string.h70);
		cdat.orgName = getString(R.string.h71);
		cdat.orgDolch = getString(R.string.h72);
		cdat.straddress = getString(R.string.h73);
		cdat.strprim = getString(R.string.h74);

        if (statisCheckCall) {

            txttoastReport = (TextView) layout.findViewById(R.id.textReportwin);
            txttoastReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont * (float) 1.1);
            txttoastReport.setText("123");

            txtdateReport = (TextView) layout.findViewById(R.id.textVDate);
            txtdateReport.setTextColor(textcolor);
            txtdateReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont * (float) 0.7);
            txtdateReport.setText("22:14:05");

            txttimeReport = (TextView) layout.findViewById(R.id.textVtime);
            txttimeReport.setTextColor(ServiceWindow.timeColor(textcolor));
            txttimeReport.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont * (float) 0.8);
            txttimeReport.setText("1.03.2015");

        }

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

		if (bcheckNumberContact) {
			txtNumberContact = (TextView) layout
					.findViewById(R.id.txNumberContact);
			txtNumberContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont * (float) 1.4);
			txtNumberContact.setTextColor(contacttext);
			txtNumberContact.setTypeface(font2);
			txtNumberContact.setText(R.string.h76);
		}
		if (cdat.Name1 != null) {
			if (bcheckFIO) {
				txtfamil = (TextView) layout.findViewById(R.id.textfamil);
				txtfamil.setTextSize(TypedValue.COMPLEX_UNIT_PX,intfontsizeFIO);
				txtfamil.setTextColor(contactFIOcolor);
				txtfamil.setTypeface(font1);
				txtfamil.setText(cdat.Name1);
			}
		}

		if (cdat.nickname != null) {
			if (bcheckNIK) {
				txtnik = (TextView) layout.findViewById(R.id.textNIK);
				txtnik.setTextSize(TypedValue.COMPLEX_UNIT_PX,intfontsizeFIO);
				txtnik.setTextColor(contactFIOcolor);
				txtnik.setTypeface(font1);
				txtnik.setText(cdat.nickname);
			}
		}

		if (!bcheckOperData) {
			TextView twc = (TextView) layout.findViewById(R.id.textinforegion);
			twc.setVisibility(View.GONE);
		} else {
			txtregContact = (TextView) layout.findViewById(R.id.textinforegion);
            txtregContact.setTextSize(TypedValue.COMPLEX_UNIT_PX,intfontsizeCont );
			txtregContact.setTextColor(contacttext);
			txtregContact.setTypeface(font2);
			txtregContact.setText(R.string.h77);
		}

		// & evaluates both operands; neither has side effects, so the result matches &&.
		if (cdat.orgName != null & bcheckFirma) {
			txtfirma = (TextView) layout.findViewById(R.id.txtfirma);
			txtfirma.setTextSize(TypedValue.COMPLEX_UNIT_PX,intfontsizeCont);
			txtfirma.setTypeface(font2);
			txtfirma.setTextColor(contacttext);
			txtfirma.setText(cdat.orgName);
		}

		if (cdat.orgDolch != null & bcheckDolchnost) {
			txtdolch = (TextView) layout.findViewById(R.id.txtdolchnoost);
			txtdolch.setTextSize(TypedValue.COMPLEX_UNIT_PX,intfontsizeCont);
			txtdolch.setTypeface(font2);
			txtdolch.setTextColor(contacttext);
			txtdolch.setText(cdat.orgDolch);
		}

		if (cdat.straddress != null & bcheckAdres) {
			txtpost = (TextView) layout.findViewById(R.id.txtpost);
            txtpost.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont * (float) 0.9);
			txtpost.setTypeface(font2);
			txtpost.setTextColor(contacttext);
			txtpost.setText(cdat.straddress);
		}
		if (cdat.strprim != null & bcheckPrim) {
			txtnote = (TextView) layout.findViewById(R.id.txtnote);
            txtnote.setTextSize(TypedValue.COMPLEX_UNIT_PX,intfontsizeCont );
			txtnote.setTypeface(font2);
			txtnote.setTextColor(contacttext);
			txtnote.setText(cdat.strprim);
		}

		if (bchackTime) {
			txtTime = (TextView) layout.findViewById(R.id.texttimecont);
            txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, intfontsizeCont * (float) 0.8);
			txtTime.setTypeface(font2);
			txtTime.setTextColor(contacttext);
			txtTime.setText(R.string.h66);
		}

		if (!bcheckGraf) {
			imgLayout = (LinearLayout) layout.findViewById(R.id.tableRoGraf);
			imgLayout.setVisibility(View.GONE);
		} else {
			ImageView image = (ImageView) layout.findViewById(R.id.imgoper);

			image.setImageResource(R.drawable.i22);
			image.measure(0, 0);
			int width = Math.round(image.getMeasuredWidth() * zoomImage);
			int height = Math.round(image.getMeasuredHeight() * zoomImage);
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					width, height);
			image.setLayoutParams(parms);
		}

		GradientDrawable shape = (GradientDrawable) layout.getBackground();
		if (win3d) {
			int[] arg = { wincolor, 0xFFFFFFFF, wincolor };
            if (Build.VERSION.SDK_INT > 15){
			((GradientDrawable) shape).setColors(arg);
            }
		} else
			shape.setColor(wincolor);
		shape.setAlpha(alfalevel);
		shape.setStroke(2, bordercolor);

		// Looks up a drawable named "mobile" in this package. getIdentifier returns 0 when there
		// is none, and then the phone type is shown as text instead.
		TextView imgtype;
		imgtype = (TextView) layout.findViewById(R.id.imgPhonetype);
		try {
			int imgtypeResourceId = getResources().getIdentifier(
					"mobile", "drawable", "mag.com.net.auto_btheadset");

			if (imgtypeResourceId == 0) {
				imgtype.setText(cdat.strphonetype);
			} else {
				imgtype.setBackgroundResource(imgtypeResourceId);

			}

		} catch (Resources.NotFoundException e) {

		}
	}

	/**
	 * Sets the overlay width from the full-width flag of the current preview: MATCH_PARENT when
	 * on, WRAP_CONTENT when off. The builder then inflates layout, and ShowWin adds it as
	 * TYPE_SYSTEM_OVERLAY at xtoast, ytoast. Callers detach any attached preview first, since
	 * layout is replaced here. A selectsetting outside 0 to 2 builds nothing and reuses the
	 * previous widthtm and layout.
	 */
	public void ShowWin(String snumber) {

		if (selectsetting == 0) {
			if (bcheckOllScreen) {
				widthtm = WindowManager.LayoutParams.MATCH_PARENT;
			} else
				widthtm = WindowManager.LayoutParams.WRAP_CONTENT;
			ShowBasa(snumber);
		}

		if (selectsetting == 1) {
			if (bcheckOllScrcon) {
				widthtm = WindowManager.LayoutParams.MATCH_PARENT;
			} else
				widthtm = WindowManager.LayoutParams.WRAP_CONTENT;
			ShowContact(getString(R.string.h78));
		}

		if (selectsetting == 2) {
			if (bcheckOllScreensms) {
				widthtm = WindowManager.LayoutParams.MATCH_PARENT;
			} else
				widthtm = WindowManager.LayoutParams.WRAP_CONTENT;
			ShowSMS(getString(R.string.h78));
		}

		try {

			// FLAG_SHOW_WHEN_LOCKED is the only window flag, and PixelFormat.TRANSLUCENT lets the
			// background alpha show through.
			localLayoutParams = new WindowManager.LayoutParams(widthtm,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
					PixelFormat.TRANSLUCENT);

			// Both offsets hold the screen width and height read at the last loadPreferences.
			localLayoutParams.x = xtoast;
			localLayoutParams.y = ytoast;

			// windowM is assigned before addView. If addView throws, the catch clears it again,
			// so nothing tries to remove a preview that is not attached.
			windowM = (WindowManager) getSystemService(WINDOW_SERVICE);
			windowM.addView(layout, localLayoutParams);

		} catch (Exception e1) {
			windowM = null;
		}
	}

	/**
	 * Reads the display size in pixels; it takes effect at the next loadPreferences.
	 */
	public void getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width_ = metrics.widthPixels;
		height_ = metrics.heightPixels;

	}

	/**
	 * Writes colours, sizes, alpha and field flags to the default shared preferences with a
	 * blocking commit. zoomImage, win3d, countInCall and the font names are read here but not
	 * written. Each key must match the one loadPreferences reads.
	 */
	protected void savePreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		editor.putInt("colorWin", wincolor);
		editor.putInt("colorText", textcolor);
		editor.putInt("colorSMS", smscolor);

		editor.putInt("colorBorder", bordercolor);
		editor.putInt("colorFIO", contactFIOcolor);
		editor.putInt("colorContact", contacttext);
		editor.putInt("fontSizeWin", intfontsize);
		editor.putInt("alfaLevel", alfalevel);
		editor.putInt("fontSizeCont", intfontsizeCont);
		editor.putInt("fontSizeFIO", intfontsizeFIO);
		editor.putBoolean("chFoto", bcheckFoto);
		editor.putBoolean("chAdres", bcheckAdres);
		editor.putBoolean("chFirma ", bcheckFirma);
		editor.putBoolean("chDolchnost", bcheckDolchnost);
		editor.putBoolean("chPrim", bcheckPrim);
		editor.putBoolean("chNumberon", bcheckNumber);
		editor.putBoolean("chNumContact", bcheckNumberContact);
		editor.putBoolean("chOperContact", bcheckOper);

		editor.putBoolean("bcheckFIO", bcheckFIO);
		editor.putBoolean("bcheckNIK", bcheckNIK);
		editor.putBoolean("bchackTime", bchackTime);
		editor.putBoolean("bcheckOperData", bcheckOperData);
		editor.putBoolean("bcheckGraf", bcheckGraf);
		editor.putBoolean("bcheckFlag", bcheckFlag);
		editor.putBoolean("bcheckOllScreen", bcheckOllScreen);
		editor.putBoolean("bcheckOllScrcon", bcheckOllScrcon);
		editor.putBoolean("bcheckOllScreensms", bcheckOllScreensms);

		editor.commit();

	}

	/**
	 * Overwrites every setting field from preferences, so unsaved in-memory changes are lost. The
	 * defaults give alpha 255, sizes 15, 14 and 16 px, all field switches on and the three
	 * full-width switches off.
	 */
	public void loadPreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		zoomImage = mySharedPreferences.getFloat("zoomImage", 1);
		// Overlay position copies the screen size, both 0 before the first getScreenSize.
		xtoast = width_;
		ytoast = height_;

		wincolor = mySharedPreferences.getInt("colorWin", 0xEE444444);
		textcolor = mySharedPreferences.getInt("colorText", 0xFF000000);
		smscolor = mySharedPreferences.getInt("colorSMS", 0xFF000000);
		bordercolor = mySharedPreferences.getInt("colorBorder", 0xEE777777);
		contactFIOcolor = mySharedPreferences.getInt("colorFIO", 0xFF000000);
		contacttext = mySharedPreferences.getInt("colorContact", 0xFF000000);
		alfalevel = mySharedPreferences.getInt("alfaLevel", 255);
		intfontsize = mySharedPreferences.getInt("fontSizeWin", 15);
		intfontsizeCont = mySharedPreferences.getInt("fontSizeCont", 14);
		intfontsizeFIO = mySharedPreferences.getInt("fontSizeFIO", 16);
		bcheckFoto = mySharedPreferences.getBoolean("chFoto", true);
		bcheckAdres = mySharedPreferences.getBoolean("chAdres", true);
		bcheckFirma = mySharedPreferences.getBoolean("chFirma ", true);
		bcheckDolchnost = mySharedPreferences.getBoolean("chDolchnost", true);
		bcheckPrim = mySharedPreferences.getBoolean("chPrim", true);
		bcheckNumber = mySharedPreferences.getBoolean("chNumberon", true);
		bcheckNumberContact = mySharedPreferences.getBoolean("chNumContact",
				true);
		bcheckOper = mySharedPreferences.getBoolean("chOperContact", true);
		bcheckFIO = mySharedPreferences.getBoolean("bcheckFIO", true);
		bcheckNIK = mySharedPreferences.getBoolean("bcheckNIK", true);
		bchackTime = mySharedPreferences.getBoolean("bchackTime", true);
		bcheckOperData = mySharedPreferences.getBoolean("bcheckOperData", true);
		bcheckGraf = mySharedPreferences.getBoolean("bcheckGraf", true);
		bcheckFlag = mySharedPreferences.getBoolean("bcheckFlag", true);
		win3d = mySharedPreferences.getBoolean("win3d", true);
		bcheckOllScreen = mySharedPreferences.getBoolean("bcheckOllScreen",
				false);
		bcheckOllScrcon = mySharedPreferences.getBoolean("bcheckOllScrcon",
				false);
		bcheckOllScreensms = mySharedPreferences.getBoolean(
				"bcheckOllScreensms", false);

		statisCheckCall = mySharedPreferences.getBoolean("countInCall", true);

		fontname0 = mySharedPreferences.getString("fontname0", "MS Sans Serif");
		fontname1 = mySharedPreferences.getString("fontname1", "MS Sans Serif");
		fontname2 = mySharedPreferences.getString("fontname2", "MS Sans Serif");
		fontname3 = mySharedPreferences.getString("fontname6", "MS Sans Serif");

	}

	/**
	 * Dismisses the last dialog, stores the settings and drops the preview reference.
	 */
	@Override
	protected void onDestroy() {
		if (alertd != null)
			alertd.dismiss();
		savePreferences();
		layout = null;
		super.onDestroy();
	}

	/**
	 * A HOME key down finishes the activity; every other key follows default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			switch (keyCode) {

			case KeyEvent.KEYCODE_HOME:

				finish();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores settings and detaches the preview if marked attached, then clears both references
	 * before the inherited finishActivity.
	 */
	@Override
	public void finishActivity(int requestCode) {

		savePreferences();
		if (windowM != null)
			windowM.removeView(layout);
		windowM = null;
		layout = null;
		super.finishActivity(requestCode);
	}

	/**
	 * celectobj tells onOk which colour the open picker edits; oldbt is the code of the last
	 * resetbut caller.
	 */
	int celectobj = 0, oldbt = 0;

	/**
	 * Opens the picker on the stored colour of the chosen target: 1 window, 2 border, 3 number
	 * text, 4 FIO, 5 contact text, 6 and 7 SMS. An unknown target starts from 0xFF0000FF, and OK
	 * then changes nothing.
	 */
	public void colorpicker(int name) {
		celectobj = name;
		int piccolor = 0xFF0000FF;
		// Reloads first so the picker starts from the stored colour.
		loadPreferences();
		switch (celectobj) {
		case 1:
			piccolor = wincolor;
			break;
		case 2:
			piccolor = bordercolor;
			break;
		case 3:
			piccolor = textcolor;
			break;
		case 4:
			piccolor = contactFIOcolor;
			break;
		case 5:
			piccolor = contacttext;
			break;
		case 6:
			piccolor = smscolor;
			break;
		case 7:
			piccolor = smscolor;
			break;
		}
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, piccolor,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {

						// The caller removed the preview before opening the picker, so cancel must
						// show it again. One that onStart showed meanwhile is removed first.
						if (windowM != null && layout != null)
							windowM.removeView(layout);
						loadPreferences();
						getScreenSize();
						ShowWin("1234567890");
						resetbut(11);
					}

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						switch (celectobj) {
						case 1:
							wincolor = color;
							break;
						case 2:
							bordercolor = color;
							break;
						case 3:
							textcolor = color;
							break;
						case 4:
							contactFIOcolor = color;
							break;
						case 5:
							contacttext = color;
							break;
						case 6:
							smscolor = color;
							break;
						case 7:
							smscolor = color;
							break;
						}
						// Saving must come before loadPreferences, which would otherwise overwrite
						// the new colour with the stored one.
						savePreferences();
						if (windowM != null && layout != null)
							windowM.removeView(layout);

						loadPreferences();
						getScreenSize();
						ShowWin("1234567890");
						// Codes 10 and 11 differ from every tab's code, so the next tab click
						// counts as a first click.
						resetbut(10);

					}
				});
		dialog.show();
	}

	/**
	 * Turns the size hint text black. Only when the caller code differs from the previous one does
	 * it clear onclk and indbutsize and give all five tab buttons the normal background. Each
	 * caller passes a fixed code, so repeated clicks on the same control keep their count and
	 * selection.
	 */
	public void resetbut(int bt) {

		((TextView) findViewById(R.id.textsizetext)).setTextColor(0xFF000000);
		if (bt != oldbt) {
			oldbt = bt;
			onclk = 0;
			indbutsize = 0;

			Button tab1 = (Button) findViewById(R.id.BtnFIO);
			tab1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.custom_buttonw));

			Button tab11 = (Button) findViewById(R.id.BtnContact);
			tab11.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.custom_buttonw));

			Button tab12 = (Button) findViewById(R.id.BtnText);
			tab12.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.custom_buttonw));

			Button tab13 = (Button) findViewById(R.id.Btnrgb);
			tab13.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.custom_buttonw));

			Button tab14 = (Button) findViewById(R.id.BtnSMS);
			tab14.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.custom_buttonw));

		}

	}

}
