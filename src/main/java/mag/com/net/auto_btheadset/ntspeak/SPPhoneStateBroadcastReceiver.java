/*
 * Handles four custom broadcast actions that build a text to be spoken and start the SpeachNum
 * activity with it, or stop the speech. For caller info, the extras go into slots 1 to 10 of an
 * array, and the int_speak preferences choose the order in which those slots are read after a
 * start phrase. For an SMS, the text is a start phrase, then the number and the body, each
 * optional through preferences. Both paths speak only when the speechInfo preference is on and the
 * ringer mode is normal. Before speaking they set SpeachNum.stopspeak to true and store smsIncall
 * as false. The stop action clears stopspeak and sets the audio mode back to the one saved under
 * "def_mode".
 */
package mag.com.net.auto_btheadset.ntspeak;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import mag.com.net.auto_btheadset.R;

@SuppressLint("SimpleDateFormat")
public class SPPhoneStateBroadcastReceiver extends BroadcastReceiver{

    public static boolean trial=true; 
    private Context bcontext=null;
    private int selSpeak=0;  
    private String str_start;
    /**
     * Index i holds the mes_speak slot to speak at position i, read from keys int_speak0 to
     * int_speak10; the value 0 points at slot 0, which is never filled, so that position is
     * skipped.
     */
    private int int_speak[] = new int[11];
    /**
     * Passed to SpeachNum as "Volumtext"; 6 is used until the preference is read.
     */
    private int volumSpeech=6;
    private boolean speakPhone=true;
    private boolean smsIncall=false;
    boolean chnumsms=true;
    boolean chbody=true;
    
	/**
	 * Switches the ringer to normal, raises the ring and voice-call streams to their maximum, and
	 * turns noise suppression off through a parameter string.
	 */
	public void offMute(Context context){
		AudioManager localAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		localAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		int max= localAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		int max1= localAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		localAudioManager.setParameters("noise_suppression = off");
	    localAudioManager.setStreamVolume(AudioManager.STREAM_RING, max, AudioManager.FLAG_ALLOW_RINGER_MODES);
	    localAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, max1, AudioManager.FLAG_ALLOW_RINGER_MODES);
	}
    /**
     * Sends a key-down and then a key-up headset-hook event as ordered broadcasts that reach only
     * receivers holding CALL_PRIVILEGED; each send is wrapped on its own, so the key-up is still
     * sent if the key-down fails.
     */
    public static void answerPhoneHeadsethook(Context context) {
        // Simulate a press of the headset button to pick up the call
    	try {
	        Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
	        buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
	        context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
	
    	} catch (Exception e) {
    	}    	
    	try {
	        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
	        buttonUp.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
	        context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
    	} catch (Exception e) {
    	}
    }
	private void loadPreferences_speak(Context context)
	  {
	    SharedPreferences mySharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
	    // The start phrase and the slot order are read from default shared preferences, and
	    // R.string.speak1 is the default phrase.
	    str_start=mySharedPreferences.getString("speak_start", context.getString(R.string.speak1));
	    for(int i=0;i<11;i++)
	    int_speak[i]=mySharedPreferences.getInt("int_speak"+String.valueOf(i), 0);
}
	private void loadPreferences_sms(Context context)
	  {
	    SharedPreferences mySharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
	    // This writes into the same str_start field as the call path, so the last loader called
	    // decides which phrase is used.
	    str_start=mySharedPreferences.getString("speak_startSMS", context.getString(R.string.speak13));
	    chnumsms=mySharedPreferences.getBoolean("smsnumber", true);
	    chbody=mySharedPreferences.getBoolean("smsbody", true);

}
	
	/**
	 * Example: "+7(912)345-67-89" becomes "+7. 912. 345. 67. 89", so the number is read as
	 * separate groups.
	 */
	private String formatnumber(String outnumber){
	    String r1 = outnumber.replaceAll("[-]", ". ");
		r1 = r1.replaceAll("[(]", ". ");
		r1 = r1.replaceAll("[)]", ". "); 			
        return r1;
	}	
    @SuppressWarnings("unused")
	@Override
    public void onReceive(Context context, Intent intent)
    {
    // The application context is kept for saving preferences and starting the activity, because it
    // outlives this call.
    this.bcontext=context.getApplicationContext();
    loadPreferences(bcontext);
    
	if (intent.getAction().equals( "SpeakInfoAction") ){
		Bundle b = intent.getExtras();
        String speakNumber = (String) b.get("Number");
        String speakCountry = (String) b.get("Country");
        String speakRegion = (String) b.get("Region");
        String speakCity = (String) b.get("City");
        String speakOperator = (String) b.get("Operator");
        
        String speakFio = (String) b.get("Fio");
        String speakNik = (String) b.get("Nik");
        String speakFirma = (String) b.get("Firma");
        String speakDolvh = (String) b.get("Dolvh");
        String speakPrim = (String) b.get("Prim");
        
        
        // Puts the operator name in quotes before it is spoken.
        if(speakOperator!=null)speakOperator="\""+speakOperator+"\"";
        String mes_speak[] =new String[11]; 	
		if(speakNumber!=null) mes_speak[1]=speakNumber;
		if(speakCountry!=null)mes_speak[2]=speakCountry;
		if(speakRegion!=null)mes_speak[3]=speakRegion;
		if(speakCity!=null)mes_speak[4]=speakCity;
		if(speakOperator!=null)mes_speak[5]=speakOperator;
		if(speakFio!=null)mes_speak[6]=speakFio;
		if(speakNik!=null)mes_speak[7]=speakNik;
		if(speakFirma!=null)mes_speak[8]=speakFirma;
		if(speakDolvh!=null)mes_speak[9]=speakDolvh;
		if(speakPrim!=null)mes_speak[10]=speakPrim;

    	loadPreferences_speak(context);    																				
		
		String speachtext;
		String numfl=speakNumber;
		// Only numbers longer than 10 characters are grouped, and only the '-', '(' and ')' in
		// them are replaced.
		if(numfl!=null&&numfl.length()>10)numfl=formatnumber(numfl);
		mes_speak[1]=numfl;
		
		speachtext=str_start;
		// Positions 1 to 9 are used, so int_speak[0] and int_speak[10] do not affect the order.
		// Example: int_speak[1]=6 and int_speak[2]=1 give "start. name. number".
		for(int i=1;i<10;i++){
			String r1 = mes_speak[int_speak[i]];
			if(r1!=null)speachtext=speachtext+". "+r1;
		}        

		// This overrides the stored speeakEnabl value, so run_speak depends only on speakPhone.
		selSpeak=2;		
		
    	boolean run_speak=false;		
		if(selSpeak==2&speakPhone)run_speak=true;

		if(run_speak){
            // Set before the activity starts, so SpeachNum sees the new speech as active.
            SpeachNum.stopspeak=true;
    		loadPreferences(context);  
            
		AudioManager localAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int curentmode=localAudioManager.getRingerMode();
		boolean notSilent=(curentmode!=AudioManager.RINGER_MODE_SILENT);
		boolean notVibrate=(curentmode!=AudioManager.RINGER_MODE_VIBRATE);
		
		boolean runsilentmod=false; ;
        // Speech starts only in normal ringer mode, not in silent or vibrate mode.
        if(notSilent&notVibrate)runsilentmod=true;
        
		if(runsilentmod){
			
			smsIncall=false;
			savePreferences(bcontext);
			
		    Intent i = new Intent(bcontext, SpeachNum.class);
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    i.putExtra("Speachtext",speachtext);
		    i.putExtra("Volumtext",volumSpeech);

		    bcontext.startActivity(i);	    
		}
		}  
	}
	// The test action skips the speechInfo and ringer checks and speaks the Number extra as given,
	// with no grouping.
	if (intent.getAction().equals( "SpeakTestAction") ){
		Bundle b = intent.getExtras();
        String speakNumber = (String) b.get("Number");
		
		smsIncall=false;
		savePreferences(bcontext);
		
        SpeachNum.stopspeak=true;
        
	    Intent i = new Intent(bcontext, SpeachNum.class);
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    i.putExtra("Speachtext",speakNumber);
	    i.putExtra("Volumtext",volumSpeech);

	    bcontext.startActivity(i);	    
	}
	if (intent.getAction().equals( "SpeakSMSAction") ){
		Bundle b = intent.getExtras();
        String speakNumber = (String) b.get("Number");
        String speakbody = (String) b.get("Body");
    	loadPreferences_sms(context);    																				
		
		String speachtext;
		String numfl=speakNumber;
		// Unlike the call path, this path calls length() on the Number extra, so the SMS broadcast
		// must include it.
		if(numfl.length()>10)numfl=formatnumber(numfl);
		
		speachtext=str_start;
		// The number and the body are each added only when their preference (smsnumber, smsbody)
		// is on; both default to true.
		if(chnumsms)speachtext=speachtext+". "+numfl;
		if(chbody)speachtext=speachtext+". "+speakbody;
		
		
		selSpeak=2;		
		
    	boolean run_speak=false;		
		if(selSpeak==2&speakPhone)run_speak=true;

		if(run_speak){
    		loadPreferences(context);  
    


		AudioManager localAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int curentmode=localAudioManager.getRingerMode();
		boolean notSilent=(curentmode!=AudioManager.RINGER_MODE_SILENT);
		boolean notVibrate=(curentmode!=AudioManager.RINGER_MODE_VIBRATE);
		
		boolean runsilentmod=false; 
        if(notSilent&notVibrate)runsilentmod=true;

		if(runsilentmod){
			smsIncall=false;
			savePreferences(bcontext);
			
	        SpeachNum.stopspeak=true;
			
		    Intent i = new Intent(bcontext, SpeachNum.class);
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    i.putExtra("Speachtext",speachtext);
		    i.putExtra("Volumtext",volumSpeech);

		    bcontext.startActivity(i);	    
		}
		}  
	}
	
	if (intent.getAction().equals( "SpeakStopAction") ){
    	SpeachNum.stopspeak=false;
		
		SharedPreferences mySharedPreferences=PreferenceManager.getDefaultSharedPreferences(bcontext);
		AudioManager localAudioManager = (AudioManager)bcontext.getSystemService(Context.AUDIO_SERVICE);
		// "def_mode" is saved elsewhere; when the key is missing, 0 (AudioManager.MODE_NORMAL) is
		// set.
		int gl_def_mode=mySharedPreferences.getInt("def_mode", 0);
		localAudioManager.setMode(gl_def_mode);
	}

    } //onReceive

 	/**
 	 * Reloads the enable flag, the speech volume and the speechInfo switch; it is called at the
 	 * start of every broadcast and again just before speaking.
 	 */
 	public void loadPreferences(Context mcontext)
  {
    SharedPreferences mySharedPreferences=PreferenceManager.getDefaultSharedPreferences(mcontext);
    selSpeak=mySharedPreferences.getInt("speeakEnabl", 0);
    volumSpeech=mySharedPreferences.getInt("volumSpeech", 6); 
    speakPhone=mySharedPreferences.getBoolean("speechInfo", true);
  }
protected void savePreferences(Context context)
  {
    SharedPreferences mySharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = mySharedPreferences.edit();
    editor.putBoolean("smsIncall", smsIncall);
    // commit() writes synchronously, so the value is stored before the activity is started.
    editor.commit();
  }
}
