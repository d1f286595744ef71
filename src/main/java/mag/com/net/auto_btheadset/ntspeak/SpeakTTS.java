/*
 * Holds one process-wide TextToSpeech engine in a static field and reports its state through two
 * static volatile flags that SpeachNum polls. Constructing SpeakTTS starts the engine with itself
 * as init listener. After a one-second pause, onInit installs a completion listener and sets
 * ttsenable. SpeakText speaks under the utterance id END, and the listener sets ttsDisable when
 * that utterance finishes. stopSpeech and stop halt and shut the engine down.
 */
package mag.com.net.auto_btheadset.ntspeak;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SpeakTTS implements TextToSpeech.OnInitListener {

	/**
	 * Utterance id attached on every SpeakText call so completion callbacks can recognise it.
	 */
	private static final String END_OF_SPEECH = "END";
	/**
	 * Written by engine callbacks and read by SpeachNum's worker thread, hence volatile.
	 */
	public static volatile boolean  ttsenable = false;
	public static volatile boolean  ttsDisable = false;
    
	/**
	 * Static, so each new SpeakTTS replaces the engine that stopSpeech and stop act on.
	 */
	public static TextToSpeech speakTTS = null;
	
	Context mcontext;
	public static ArrayList<Locale> availableLocales = new ArrayList<Locale>();
	public static ArrayList<String> laungre_data = new ArrayList<String>(1); // data laungre
	public static ArrayList<String> speed_tts = new ArrayList<String>(1);
	public static String laungre="";
			
	/**
	 * Initialisation is asynchronous; onInit is called later.
	 */
	public SpeakTTS(Context mycontext){
		mcontext = mycontext.getApplicationContext();
		try{
			speakTTS = new TextToSpeech(mycontext, this); 
		}catch(Exception E){ }
	}
	
	public static void stopSpeech(){
		try{
			if(speakTTS != null) {
				speakTTS.stop();
				speakTTS.shutdown();
			}	
		}catch(Exception E){
			
		}
	}
	
	/**
	 * QUEUE_FLUSH drops anything still queued before this text.
	 */
	public void SpeakText(String str){
		HashMap<String, String> myHashRender = new HashMap<String, String>();
		myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, END_OF_SPEECH);
		try{				
			if(speakTTS != null) speakTTS.speak(str, TextToSpeech.QUEUE_FLUSH, myHashRender);	
		}catch(Exception E){
			
		}
	}
	
	/**
	 * Same as stopSpeech, plus a log line.
	 */
	public static void stop(){
		try{
			if(speakTTS != null) {
		       speakTTS.stop();
		       speakTTS.shutdown();
			}
		           Log.v("Infonumber", "speakTTS.shutdown()");
		}catch(Exception E){
		
		}
	}

		
		@Override
		@SuppressLint("NewApi")
		public void onInit(int status) {
			// Cleared first, so a failed initialisation leaves it false and the caller's 16 s wait
			// runs out.
			ttsenable=false;
			boolean initok = (status == TextToSpeech.SUCCESS);
			if(initok) {
				try{
					EnumerateAvailableLanguages();
					
					if(speakTTS != null)
					if(Build.VERSION.SDK_INT>=15) {
						try{
						speakTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
							@Override
							public void onDone(String utteranceId) {
								if(utteranceId.compareToIgnoreCase(END_OF_SPEECH)==0) {
									if(speakTTS != null) {
								           speakTTS.stop();
								           speakTTS.shutdown();
									}
								           ttsDisable=true;
								           Log.v("Infonumber", "onDone - "+utteranceId);
								}
																	
							}

							@Override
							public void onError(String utteranceId) {
								speakTTS.shutdown();
								
								Log.v("Infonumber", "onError - "+utteranceId);
								
							}

							@Override
							public void onStart(String utteranceId) {
								Log.v("Infonumber", "onStart - "+utteranceId);
								
							}							
						});
						} catch(Exception E){}
					} 
					else {
						try{
						speakTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener(){
							@Override
							public void onUtteranceCompleted(String utteranceId) {
								if(utteranceId.compareToIgnoreCase(END_OF_SPEECH)==0) ttsDisable=true;	 
							}								
						});
						} catch(Exception E){}
					}		
					if(speakTTS != null){
						Locale loc = speakTTS.getLanguage();
						// Language display name, or " " when the engine reports no language.
						if(loc != null) laungre = loc.getDisplayLanguage(); else laungre = " ";
					}
					ttsenable=true; 
				}catch(Exception E){
				}
			}
			
		}
		
		private void EnumerateAvailableLanguages() {
			try { Thread.sleep(1000);
			} catch(Exception E) {}
		}

		public void setTextToSpeechLocale(int index) {
		}

		/**
		 * Index 0 to 4 maps to 0.1, 0.5, 1, 1.5 and 2; any other index keeps 1.0, e.g. 7 gives
		 * normal speed.
		 */
		public void setTextToSpeechRate(int index) {
			float rate = 1.0f;
			switch(index) {
			case 0: 
					rate = 0.1f;
					break;
			case 1: 
					rate = 0.5f;
					break;
			case 2: 
					rate = 1f;
					break;
			case 3: 
					rate = 1.5f;
					break;
			case 4: 
					rate = 2f;
					break;
			}
			if(speakTTS != null)
			speakTTS.setSpeechRate(rate);
		}
	
		/**
		 * Unlike stopSpeech, also clears the static reference.
		 */
		protected void onmDestroy() {
			if(speakTTS !=null){			
			   speakTTS.shutdown();
			   speakTTS=null;
			}
		}
}
