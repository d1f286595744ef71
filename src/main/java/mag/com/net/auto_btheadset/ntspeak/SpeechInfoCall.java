/*
 * Main screen for the call and SMS speech options. Choices live in fields, with selSpeak static
 * and so shared across instances, and are persisted to default shared preferences under
 * speeakEnabl, smsSpeak, speechInfo and smsonlyhead. In onStart, loadPreferences and load_onstart
 * copy them into the controls; checkInfonum saves after each tap, and savePreferences also runs on
 * the home item and in onDestroy. Below API 11, onCreate shows the custom title layout and onStart
 * adds main_speak beneath it once; from API 11, main_speak is the content view and the title
 * becomes the action bar's custom view.
 */
package mag.com.net.auto_btheadset.ntspeak;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mag.com.net.auto_btheadset.About;
import mag.com.net.auto_btheadset.InfoWidget;
import mag.com.net.auto_btheadset.R;

public class SpeechInfoCall extends Activity {

    final static int IDM_OPEN = 101;
    final static int IDM_BLIST = 102;
    final static int IDM_PREF = 103;
    final static int IDM_EXIT = 104;
    private final int IDM_ABOUT = 105;
    Context mContext;

    int mic_level;
    int threshold;
    int controlFRQ;
    /**
     * Loaded from headset_status; savePreferences does not write it back.
     */
    boolean bluetooth = false;

    public static int selSpeak = 0;// option speak 0-disable //1-last speak  //2- enable
    boolean smsSpeak = true;
    boolean speakPhone = true;
    public static boolean strart = true;// to start check if run first.
    int delheigth = 10;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, IDM_PREF, 0, R.string.menuposic);
        menu.add(0, IDM_ABOUT, 0, R.string.menuabout);
        return (super.onCreateOptionsMenu(menu));

    }

    /**
     * IDM_PREF opens SPWinPosicTest and IDM_ABOUT opens About; both then fall through to the
     * default handler. Home saves, finishes and returns true directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent = new Intent();
        switch (item.getItemId()) {
            case IDM_PREF:
                intent.setClass(this, SPWinPosicTest.class);
                startActivity(intent);
                break;
            case IDM_ABOUT:
                Intent intentp = new Intent();
                intentp.setClass(this, About.class);
                startActivity(intentp);
                break;
	        case android.R.id.home:
		        	savePreferences();
	        	 finish();
		            return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

	@SuppressLint({"NewApi","InflateParams"})
	@Override
	protected void onStart() {
		super.onStart();
		RelativeLayout.LayoutParams LtParams1;
		// API 11 and up show the custom layout as the action bar title; older versions set that
		// layout as content in onCreate.
		if (Build.VERSION.SDK_INT>10){
			final ActionBar bar = getActionBar();
			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowCustomEnabled(true);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setCustomView(R.layout.actionlaoyoutsp);
		}
		else { if (strart) {
			// Static flag, reset in onCreate, so the layout is added only once even if onStart runs
			// again.
			strart = false;

			// older versions: place the main layout below the custom title bar
			RelativeLayout RLayout = new RelativeLayout(this);
			RLayout.layout(0, 0, 0, 0);

			// The top margin is the measured height of textheigth plus 10, so 30 px measured gives
			// 40. If the view is missing, the exception is caught and the default 10 stays.
			try {
				TextView tdx = (TextView) findViewById(R.id.textheigth);
				tdx.measure(0, 0);
				delheigth = tdx.getMeasuredHeight() + 10;
			} catch (Exception e) {
			}
			LtParams1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LtParams1.setMargins(0, delheigth, 0, 0);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout1 = inflater.inflate(R.layout.main_speak, null);
			RLayout.addView(layout1, LtParams1);

			// The same params, with their top margin, are used for both the inflated view and the
			// added container.
			addContentView(RLayout, LtParams1);

		}}

        // Runs on every start so the controls match stored values. loadPreferences must come first
        // because load_onstart only copies the fields into views. A missing view throws, and the
        // catch skips the remaining steps.
        try {
            loadPreferences();
            load_onstart();
            ((Button) this.findViewById(R.id.btninfonum)).setEnabled(selSpeak==0?false:true);
            ((LinearLayout)this.findViewById(R.id.lauotspeek)).setVisibility(speakPhone?View.VISIBLE:View.GONE);
            ((ImageView)this.findViewById(R.id.imageView1)).setVisibility(
                    selSpeak == 2 ? View.VISIBLE : View.GONE);

        } catch (Exception e) {
        }
    }

    /**
     * Shared click handler for two radio buttons and two check boxes. Each branch updates its
     * field and related controls and saves at once. The speakPhone branch also shows or hides the
     * lauotspeek block and refreshes the widget after saving.
     */
    public void checkInfonum(View view) {

        if (view.getId() == R.id.radioButton_onConnect) {
            ((ImageView) this.findViewById(R.id.imageView1)).setVisibility(View.VISIBLE);
            ((Button) this.findViewById(R.id.btninfonum)).setEnabled(true);
            selSpeak=2;
            savePreferences();
        }

        if (view.getId() == R.id.radioButton_offLocat) {
	        selSpeak=0;
            ((ImageView) this.findViewById(R.id.imageView1)).setVisibility(
                    View.GONE);
            ((Button) this.findViewById(R.id.btninfonum)).setEnabled(selSpeak == 0 ? false : true);
	        savePreferences();
        }

	    if (view.getId() == R.id.checkSpeakSMS) {
		    smsSpeak=((CheckBox) this.findViewById(R.id.checkSpeakSMS)).isChecked();

	        savePreferences();
        }

        if (view.getId() == R.id.checkBoxspeakPhone) {
            speakPhone=((CheckBox) this.findViewById(R.id.checkBoxspeakPhone)).isChecked();

	        ((LinearLayout)this.findViewById(R.id.lauotspeek)).setVisibility(
                    speakPhone?View.VISIBLE:View.GONE);
	        savePreferences();
	        InfoWidget.updateWidget(this);

        }

    }

    /**
     * Checks the radio button matching selSpeak; when it is 1, this method checks neither.
     */
    private void load_onstart() {

        if (selSpeak == 0) {
	        ((RadioButton) findViewById(R.id.radioButton_offLocat)).setChecked(true);
        }
        if (selSpeak == 2){
	        ((RadioButton) findViewById(R.id.radioButton_onConnect)).setChecked(true);
        }
        ((CheckBox) findViewById(R.id.checkSpeakSMS)).setChecked(smsSpeak);
	    ((CheckBox) findViewById(R.id.checkBoxspeakPhone)).setChecked(speakPhone);

    }

    /**
     * Returns false only when the package manager reports the name as not found.
     */
    public boolean isPackageExisted_(String packagename) {
        PackageManager pm = getPackageManager();
        boolean res = true;
        try {
            pm.getPackageInfo(packagename,
                    PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            res = false;
        }
        return res;
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 11 the title layout is the content, and onStart adds main_speak under it.
        if (Build.VERSION.SDK_INT<11){
        setContentView(R.layout.actionlaoyoutsp);
		}else {setContentView(R.layout.main_speak);}
        // Each new screen adds main_speak once in onStart.
        strart = true;

        mContext = this;


    }


    public void onAbout(View view) {
        Intent intent =new Intent(this,About.class);
        startActivity(intent);
        
       
    }

	/**
	 * Opens the screen for the current mode: 2 opens Select_infonumber, 1 opens SPSelect_contact,
	 * and 0 opens nothing; onStart disables the button in that case.
	 */
	public void onInfoNum(View view) {
		if (selSpeak==2){
			Intent intent = new Intent(this, Select_infonumber.class);
			startActivity(intent);
		}
		if (selSpeak==1){
			Intent intent = new Intent(this, SPSelect_contact.class);
			startActivity(intent);
		}

	}
public void onSMSselect (View view){
	Intent intent = new Intent(this, SelectSMS.class);
	startActivity(intent);
}
    public void onPauseMedia(View view) {

	    // Sends the music-service command broadcast with command set to pause; any player
	    // registered for that action may act on it.
	    Intent i = new Intent("com.android.music.musicservicecommand");
	    i.putExtra("command", "pause");
        sendBroadcast(i);


    }

    public void onTTSseting(View view) {
        Intent intent = new Intent(this, SpeeakSetting.class);
        startActivity(intent);
    }

    /**
     * Saves the current fields. It reads no control itself, though savePreferences reads
     * checkBOnlyHead from the view.
     */
    public void onSpeeakEnable(View view) {

        savePreferences();
        
        
    }
      
    
    

	@Override
        protected void onDestroy() {

            // Persists the fields and the checkBOnlyHead state on the way out.
            savePreferences();

            super.onDestroy();
        }

	public void myOnmenu(View v) {
			Intent intent = new Intent();
			intent.setClass(this, TimeSelect.class);
			startActivity(intent);
		}

	/**
	 * Defaults: smsSpeak and speechInfo true, speeakEnabl 0, headset_status and smsonlyhead false.
	 * It also sets checkBOnlyHead directly, so the layout must already be in place.
	 */
	private void loadPreferences() {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		bluetooth = mySharedPreferences.getBoolean("headset_status", false);

		this.smsSpeak = mySharedPreferences.getBoolean("smsSpeak", true);
        selSpeak = mySharedPreferences.getInt("speeakEnabl",0);
		this.speakPhone = mySharedPreferences.getBoolean("speechInfo",true);
        ((CheckBox)this.findViewById(R.id.checkBOnlyHead)).setChecked(mySharedPreferences.getBoolean("smsonlyhead", false));

    }

	/**
	 * Writes the fields plus the live checkBOnlyHead state.
	 */
	protected void savePreferences() {

          SharedPreferences mySharedPreferences = PreferenceManager
                  .getDefaultSharedPreferences(this);
          SharedPreferences.Editor editor = mySharedPreferences.edit();
          editor.putInt("speeakEnabl", selSpeak);

		editor.putBoolean("smsSpeak", smsSpeak);
		editor.putBoolean("speechInfo", speakPhone);
          editor.putBoolean("smsonlyhead",((CheckBox)this.findViewById(R.id.checkBOnlyHead)).isChecked());

        editor.commit();

    }

}
