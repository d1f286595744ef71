/*
 * After device boot, schedules the alarm through Manager_Servise and starts BTServise unless the
 * "autoStart" preference is false; it defaults to true, so a fresh install starts on boot.
 */
package mag.com.net.auto_btheadset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import mag.com.net.auto_btheadset.alrm.Manager_Servise;

public class AutoBootReceiver extends BroadcastReceiver {
	boolean autostart = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions delivered to this receiver are ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			
			loadPreferences(context);
			if (autostart) {
				Manager_Servise ms;
				ms = new Manager_Servise(context);
				// Same alarm values as the manual start: 70000 above API 19, 5000 otherwise.
				if (Build.VERSION.SDK_INT > 19) {
				ms.alrmStart(70000);
				} else {ms.alrmStart(5000);}

				BTServise.mservIntent = new Intent(context, BTServise.class);
				context.startService(BTServise.mservIntent);

			}

		}
	}

	private void loadPreferences(Context mContext) {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		autostart = mySharedPreferences.getBoolean("autoStart", true);

	}
}
