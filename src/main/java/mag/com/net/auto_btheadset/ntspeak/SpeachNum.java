/*
 * Invisible activity that speaks the text passed in its launch intent and then ends the whole
 * process. onCreate and onStart exit at once unless the static stopspeak flag is set. Otherwise
 * onStart reads preferences, may show a floating overlay at the saved position, and hands the text
 * to speeakNum, which runs SpeeakNum on a new thread. That thread waits for SpeakTTS to
 * initialise, speaks, and polls SpeakTTS's static flags until speech ends, times out or is
 * cancelled by preference. It then broadcasts SpeakStopAction and calls System.exit, while a
 * broadcast receiver lets other components stop speech or free memory meanwhile.
 */
package mag.com.net.auto_btheadset.ntspeak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import mag.com.net.auto_btheadset.BTServise;
import mag.com.net.auto_btheadset.DoFreemem;
import mag.com.net.auto_btheadset.R;

public class SpeachNum extends Activity {

	/**
	 * Text from the "Speachtext" extra; in the overlay branch onStart clears it once it has been
	 * handed to the speaking thread.
	 */
	private String speech_Text = "";
	private int volum_audio=0;
	private static LayoutInflater localLayoutInflater;
/**
 * Saved window offsets read by loadPreferences; ShowWin shifts them relative to the screen centre,
 * onAttachedToWindow applies them directly.
 */
private int xtoast=0,ytoast=0;
	private WindowManager.LayoutParams localLayoutParams = null;
	/**
	 * Lets run() speak at most once per process; onmclick also clears it.
	 */
	private boolean onstoptts=true;
	private boolean chSMS = false;
	/**
	 * chInCall and smsIncall decide in onStart whether the overlay is shown.
	 */
	private boolean chInCall = false,smsIncall=false;
	/**
	 * Filled by getScreenSize; ShowWin needs them to turn saved offsets into centre-relative ones.
	 */
	private int width_, height_;
	BroadcastReceiver br;
	public Context mContext;
	/**
	 * Mirror the startSpeech and stopSpeech preferences; stopSpeech is re-read during speech and
	 * acts as a cancel signal.
	 */
	private boolean v_startSpeech=false,v_stopSpeech=false;

	@Override
	protected void onResume()
	{
		super.onResume();
		loadPreferences(this);
		// Forcing chInCall true after loading means the screen is measured whenever smsIncall is
		// false, or when smsIncall and chSMS are both true.
		chInCall=true;
		boolean zx=smsIncall & chSMS;
		if((!smsIncall & chInCall) | zx)
		{
			getScreenSize();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Tells SpeakStopAction listeners that speech has ended before the process is killed.
		Intent BIntent = new Intent("SpeakStopAction");
		BIntent.putExtra("Data", "Stop");
		sendBroadcast(BIntent);
		System.exit(0);
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		// Without stopspeak set, the process exits before any work.
		if(stopspeak==false)System.exit(0);
		super.onStart();
		loadPreferences(this);
		// Overlay test, for example smsIncall=false with chInCall=true shows it, while
		// smsIncall=true needs chSMS=true; here chInCall is still the stored preference.
		boolean zx=smsIncall & chSMS;
		if((!smsIncall & chInCall) | zx)
		{
			// attach to form view:
			getScreenSize(); 
			// getScreenSize must run first because ShowWin reads width_ and height_.
			ShowWin(" ");
			if(v_startSpeech==true){
				savePreferences(this);
				// start speaking:
				speeakNum(this,speech_Text,volum_audio); 
                speech_Text="";
			}
		} else
			{
		if(v_startSpeech==true){
			savePreferences(this);
			// start speaking:
			speeakNum(this,speech_Text,volum_audio);
			
		}			
			}
	}
	public void getScreenSize() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		this.width_ = localDisplayMetrics.widthPixels; // Get the screen width
		// with pixel unit
		this.height_ = localDisplayMetrics.heightPixels;
	}
	private static View layout = null;
	private static WindowManager wm = null;
	private int widtht;

	
	/**
	 * Adds a non-focusable, translucent TYPE_SYSTEM_ALERT overlay inflated from win_tts, first
	 * removing any overlay still held in the static wm and layout. Offsets are shifted from the
	 * screen centre: xtoast=100 on a 1080-pixel-wide screen gives x = 100 - 540 + 10 = -430. Any
	 * exception is swallowed and no overlay appears.
	 */
	@SuppressLint("InflateParams")
	private void ShowWin(String nameac) {
		if(wm!=null)
		{wm.removeView(layout); wm=null;layout=null;	 }
		 localLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
		 layout=localLayoutInflater.inflate(R.layout.win_tts, null);
		 try {
			widtht=WindowManager.LayoutParams.WRAP_CONTENT;
			// -2 is the WRAP_CONTENT value, so both dimensions wrap the content.
			localLayoutParams = new WindowManager.LayoutParams(//
						widtht, //
						-2, //
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
            
				localLayoutParams.x = (this.xtoast - this.width_ / 2 + 10);
				localLayoutParams.y = (this.ytoast - this.height_ / 2 + 10);
				 wm= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				 wm.addView(layout, localLayoutParams);
				 System.gc();
		} catch (Exception e) {
	
		}
					
		
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		if(stopspeak==false)System.exit(0);
		
		// A NoDisplay theme keeps the activity itself invisible; only the overlay is seen.
		if(Build.VERSION.SDK_INT>22)this.setTheme(R.style.NoDisplay); else
				this.setTheme(android.R.style.Theme_NoDisplay);
		mContext = this;
		loadPreferences(this);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);	
		speech_Text = this.getIntent().getStringExtra("Speachtext");
		volum_audio = this.getIntent().getIntExtra("Volumtext", 0);
		
		
		// With the startSpeech preference off the activity finishes at once; finish() from
		// onCreate goes straight to onDestroy, which broadcasts the stop and exits.
		if(v_startSpeech==false) finish();
		
	// speechStop: 1 = stop ; 2 = free memory
    br = new BroadcastReceiver() {

        @Override
public void onReceive(Context context, Intent intent) {
        // speechStop 1 stops TTS, broadcasts the stop and starts DoFreemem; 2 only clears
        // stopspeak, so a later onStart exits and a new SpeeakNum destroys the activity, then
        // frees memory.
        int data = intent.getIntExtra("speechStop", 0);
        if(data==1)
        {
        	SpeakTTS.stopSpeech();
        	Intent in = new Intent("SpeakStopAction");
    		in.putExtra("Data", "Stop");
    		sendBroadcast(in);
            DoFreemem.onfreememory = true;
            new DoFreemem(mContext, 300, 0);
        }
        if(data==2)
        {
        	stopspeak=false;
           DoFreemem.onfreememory = true;
            new DoFreemem(mContext, 300, 0);
        }
}

    };
    IntentFilter intFilt = new IntentFilter("mag.com.net.auto_btheadset.ntspeak.Speech");
    registerReceiver(br, intFilt);
	}


	/**
	 * Defaults apply when a key is absent: offsets 0, chSMS true, the other flags false.
	 */
	public void loadPreferences(Context context) {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.xtoast = mySharedPreferences.getInt("spintXPosition", 0);// 0 is the default
		this.ytoast = mySharedPreferences.getInt("spintYPosition", 0);// 0 is the default
		this.chSMS = mySharedPreferences.getBoolean("chSMS", true);
		this.chInCall = mySharedPreferences.getBoolean("chInCall", false);
		this.v_startSpeech = mySharedPreferences.getBoolean("startSpeech", false);
		this.v_stopSpeech = mySharedPreferences.getBoolean("stopSpeech", false);
		this.smsIncall = mySharedPreferences.getBoolean("smsIncall", false);
	
	}
	
	/**
	 * Only ever writes startSpeech=true.
	 */
	protected void savePreferences(Context context) {
		SharedPreferences mySharedPreferences = PreferenceManager
		.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("startSpeech", true);
		editor.commit();
		}
	
	/**
	 * Moves the activity's own window to the saved offsets (gravity START on API 14+, TOP before);
	 * failures are ignored.
	 */
	@Override
	@SuppressLint("InlinedApi")
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		try {
		loadPreferences(this);
		View localView = getWindow().getDecorView();
		WindowManager.LayoutParams localLayoutParams = (WindowManager.LayoutParams) localView.getLayoutParams();
		if(android.os.Build.VERSION.SDK_INT>13) localLayoutParams.gravity =Gravity.START;
		else localLayoutParams.gravity=Gravity.TOP;
		localLayoutParams.x =  this.xtoast ;
		localLayoutParams.y =  this.ytoast ;

		(getWindowManager()).updateViewLayout(localView, localLayoutParams);	
		} catch (Exception e) {}
	}
	
	/**
	 * Click handler that stops speech, broadcasts the stop and exits whether or not speaking has
	 * begun.
	 */
	public void onmclick(View view) {// stop voice;
		SpeakTTS.stopSpeech();
		if(onstoptts){
		onstoptts=false;
		SpeakTTS.stopSpeech();
		}
		Intent in = new Intent("SpeakStopAction");
		in.putExtra("Data", "Stop");
		sendBroadcast(in);
		System.exit(0);
	}
		
	/**
	 * A separate thread keeps the long polling loops in SpeeakNum off the activity's main thread.
	 */
	public void speeakNum(Context context,String speaktext, int vlm)
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);	
		SpeeakNum myspi= new SpeeakNum(context.getApplicationContext(),speaktext,vlm);
		Thread  th= new Thread(myspi);
		th.start();					
	}
	
	
	/**
	 * The activity proceeds only while this is true; the SpeeakNum constructor consumes it, so a
	 * second SpeeakNum sees false and destroys the activity.
	 */
	public static boolean stopspeak = false;
    private SpeakTTS run_tts;
    /**
     * Tick counter shared by both waits in run(), reset before each.
     */
    private static int timeoutspeak = 0;
		
	class SpeeakNum implements Runnable {
		String  textSpeak=" ";int level_audio_volum=6;
		
		Context mcontext;
		public SpeeakNum(Context context,String token_speech,int lvl_vlm)
		{
			// Empty text exits the process immediately; a null text throws NullPointerException
			// here.
			if(token_speech.equals(""))System.exit(0);
			if (stopspeak==true){
				stopspeak = false;
                mcontext = context.getApplicationContext();
				textSpeak=token_speech;
			run_tts = new SpeakTTS(mcontext);
			level_audio_volum=lvl_vlm;			    	
            }else
                SpeachNum.this.onDestroy();
		}
		
        @Override
        public void run() {
                // Initialisation wait: 200 ms per tick, 80 ticks, so about 16 s before giving up
                // and exiting.
                timeoutspeak = 0;
                // wait for the TTS engine to initialise
                while (run_tts.ttsenable == false){
                try {
                        Thread.sleep(200);
                        timeoutspeak++;
                        if (timeoutspeak >= 80) {
                        	SpeakTTS.stopSpeech(); 
                        	run_tts = null;
                        	Intent in = new Intent("SpeakStopAction");
                    		in.putExtra("Data", "Stop");
                    		sendBroadcast(in);
                        	System.exit(0);
                        	return;
                        }
                } catch (InterruptedException e) {
                        
                }
        }

        if(onstoptts){
onstoptts = false;
   
        run_tts.SpeakText(textSpeak); textSpeak="";
                        timeoutspeak = 0;
                        // End wait: 500 ms per tick, 100 ticks, so about 50 s; it ends when
                        // SpeakTTS sets ttsDisable after utterance END or when the stopSpeech
                        // preference is found set.
                        while (run_tts.ttsDisable == false) {
                        	// Re-reading preferences each tick lets another component cancel
                        	// speech by writing stopSpeech=true.
                        	loadPreferences(mcontext);
                        	if(v_stopSpeech==true){
                        	run_tts.ttsDisable = true;
                        	v_stopSpeech=false;
        					SpeakTTS.stopSpeech(); 
        					run_tts=null;
                        	}
                                try {
                                        Thread.sleep(500);
                                        timeoutspeak++;
                                        if (timeoutspeak >= 100) {
                                                run_tts.ttsDisable = true;
                                                SpeakTTS.stopSpeech();
                                                run_tts = null;
                                                Intent in = new Intent("SpeakStopAction");
                                        		in.putExtra("Data", "Stop");
                                        		sendBroadcast(in);
                                                System.exit(0);
                                        }
                                } catch (InterruptedException e) {
                                        SpeakTTS.stopSpeech();
                                        run_tts = null;
                                        Intent in = new Intent("SpeakStopAction");
                                		in.putExtra("Data", "Stop");
                                		sendBroadcast(in);
                                        System.exit(0);
                                }
                        }
                        
                        // Normal end: shut the engine down, call BTServise.onRingPlay, broadcast
                        // the stop, exit.
                        SpeakTTS.stopSpeech(); 
                        BTServise.onRingPlay(mcontext);
                        run_tts = null;
                        Intent in = new Intent("SpeakStopAction");
                		in.putExtra("Data", "Stop");
                		sendBroadcast(in);
                        System.exit(0);
                

        }
                
        }
}
	
	
}
