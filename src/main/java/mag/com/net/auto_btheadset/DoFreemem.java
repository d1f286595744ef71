/*
 * Runs one background thread that waits a given time and then kills processes picked by a mode
 * value from the running-process list. Mode 3 also schedules and starts AutoBTActivity. The static
 * flag onfreememory admits a single run at a time: the constructor clears it before starting the
 * thread, and run sets it again when it finishes or is interrupted.
 */
package mag.com.net.auto_btheadset;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DoFreemem {
	/**
	 * While a run is in progress the flag is false, and the request is dropped, not queued.
	 */
	public DoFreemem(Context contextD, int ctimer, int issetup) {
		if (onfreememory) {
			onfreememory = false;
			Runnable r = new Freemem(contextD, ctimer, issetup);
			Thread ts = new Thread(r);
			ts.start();
		}
	}
	static public boolean onfreememory = true;

	public class Freemem implements Runnable {
		Context mcontext;
		int csleep;
		int mparam = 0;
		public Freemem(Context context, int time, int memparam) {
			mcontext = context;
			csleep = time;
			mparam= memparam;
		}

		public void run() {
			try {
				// Mode 3 sets an alarm to open AutoBTActivity 100 ms from now. FLAG_CANCEL_CURRENT
				// replaces any pending intent with the same request code.
				if (mparam == 3) {
					Intent mStartActivity = new Intent(mcontext, AutoBTActivity.class);
					int mPendingIntentId = 123456;
					PendingIntent mPendingIntent = PendingIntent.getActivity(mcontext, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager mgr = (AlarmManager)mcontext.getSystemService(Context.ALARM_SERVICE);
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
				}
				Thread.sleep(csleep);
				ActivityManager activityManager = (ActivityManager)mcontext.getSystemService(mcontext.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
				Map<Integer, String> pidMap = new TreeMap<Integer, String>();
				for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
					pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
					String procname = runningAppProcessInfo.processName;
					// Mode 1, on SDK above 7, targets every process whose name lacks a listed
					// system prefix and is not one of the two named packages.
					if ((mparam==1) & (Integer.parseInt(Build.VERSION.SDK)>7)) {
						if (!procname.startsWith("com.google") & !procname.startsWith("android")
							& !procname.startsWith("com.android") & !procname.startsWith("system")
							& !procname.equals("com.mag.INfoprocess") & !procname.equals("mag.com.infotel")) {
							android.os.Process.killProcess(runningAppProcessInfo.pid);
							activityManager.restartPackage(procname);
						}
					}
					// Mode 0 targets the single named process; mode 2 targets processes named
					// after this app's package.
					if ((mparam==0) & (procname.equals("mag.com.net.auto_btheadset.ntspeak.SpeachNum"))) {
						android.os.Process.killProcess(runningAppProcessInfo.pid);
						activityManager.restartPackage(procname);
					}
					if ((mparam ==2) & (procname.equals("mag.com.net.auto_btheadset"))) {
						android.os.Process.killProcess(runningAppProcessInfo.pid);
						activityManager.restartPackage(procname);
					}
				}
				// Re-enables runs before the optional relaunch below.
				onfreememory = true;
				if (mparam == 3) {
					Intent intentp = new Intent();
					intentp.setClass(mcontext, AutoBTActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required because mcontext need not be an Activity.
					intentp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mcontext.startActivity(intentp);
				}
			} catch (InterruptedException e)  {
				onfreememory = true;
			}
		}
	}
}
