/*
 * After a delay, a background thread walks the list of running app processes and kills some of
 * them, then clears a busy state. The static flag onfreememory works as a guard: the constructor
 * starts a worker only while the flag is true and sets it to false, and the worker sets it back to
 * true when it finishes or is interrupted. With param 1 the worker kills every process outside a
 * list of excluded name prefixes and names; with any other value it targets only the process named
 * after SpeachNum.
 */
package mag.com.net.auto_btheadset.ntspeak;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("deprecation")
public class DoFreemem {

	/**
	 * True when no worker is running; static, so it is shared by every DoFreemem created in the
	 * process.
	 */
	public static boolean onfreememory=true;  
	
	/**
	 * time is the delay in milliseconds before the scan; a call made while a worker is still
	 * pending does nothing.
	 */
	public DoFreemem(Context fincom, int time , int param) {
		if(onfreememory){		
			onfreememory=false;
			Thread thread = new Thread(new Freemem(fincom,time,param));
	        thread.start(); 
		}else return;
	}	
	// ---THREAD----------------------------------------------------	 
	public class Freemem implements Runnable {
		Context mcontext;
		int csleep;
		int mparam=0;

		public Freemem(Context fincom, int sleep, int param) {
			mcontext=fincom;
			csleep=sleep;
			mparam=param;
		}

		public void run() {
	        Log.v("Infonumber","stopSpeech -run_5 "); 
				try { Thread.sleep(csleep); 

			        @SuppressWarnings("static-access")
					ActivityManager manager = (ActivityManager) mcontext.getSystemService(mcontext.ACTIVITY_SERVICE);
			        List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
			        Map<Integer, String> pids = new TreeMap<Integer, String>();
			        for (ActivityManager.RunningAppProcessInfo appProcInfo : procList) {
			                pids.put(appProcInfo.pid, appProcInfo.processName);
			                String procname=appProcInfo.processName;
			                if (mparam==1){
			                // Build.VERSION.SDK is the API level as a string, so broad mode acts
			                // only above level 7.
			                if(Integer.parseInt(Build.VERSION.SDK) > 7) 
			                	{
			                	// Processes whose names start with com.google, android,
			                	// com.android or system, and the two named packages, are left
			                	// running.
			                	if(!procname.startsWith("com.google")
			                		&!procname.startsWith("android") 
			                		&!procname.startsWith("com.android")
			                		&!procname.startsWith("system")
			                		&!procname.equals("com.mag.INfoprocess")
			                		&!procname.equals("mag.com.infotel")
			                		)
				                {                
					            	 android.os.Process.killProcess(appProcInfo.pid);
					            	 manager.restartPackage(procname);
				                 }}
			                	}else{
					                // In narrow mode, only the process with exactly this name is
					                // killed.
					                if(procname.equals("mag.com.net.auto_btheadset.ntspeak.SpeachNum")){
					                	android.os.Process.killProcess(appProcInfo.pid);
					                	manager.restartPackage(procname);
					                }
			                	} 
			        }

					onfreememory=true;
					
				} catch (InterruptedException e1) {
					// An interrupted sleep skips the scan but still frees the guard.
					onfreememory=true;	
				}}

	}	
	// ---THREAD_OFF------------------------------------------------	 

}
