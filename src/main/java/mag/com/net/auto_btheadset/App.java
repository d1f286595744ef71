/*
 * On every process start, reads a stored expiry time in milliseconds from default preferences,
 * creates it on the first start, and shows a long toast and creates a DoFreemem when the check
 * fails. The load, the first-start save and the comparison must run in that order, because the
 * comparison parses startDate.
 */
package mag.com.net.auto_btheadset;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Date;

public class App extends Application {
	String startDate;
	
	private void saveStep(Context mContext) {
		
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
        
		editor.putString("inoutcallw", startDate);
		editor.commit();			
	}
	
	private void loadStart(Context mContext) {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// The default "34543" comes back only when the key is absent, which onCreate treats as a
		// first start.
		startDate = mySharedPreferences.getString("inoutcallw", "34543");
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate() {
		super.onCreate();
		
		loadStart(App.this);
		
		// First start: store the expiry time
		if (startDate.equals("34543")) {
			long lstartDate = new Date().getTime();
			// 2209600000 ms is about 25.6 days, so a first start at time T stores T + 2209600000.
			long newDate = lstartDate + 2209600000L;
			startDate = String.valueOf(newDate);
			saveStep(App.this);
		}
		
		boolean rez = false;
		
		final long lstartDate = new Date().getTime();
		final long stop = Long.parseLong(startDate);

		// Expired, or the stored expiry lies further ahead than a fresh one would
		rez = (stop > 2209600000L + lstartDate + 10L) | (lstartDate >= stop);

		// True once the clock reaches the stored time, or when it reads more than 10 ms before the
		// first start, since T + 2209600000 > 2209600000 + now + 10 means now < T - 10.
		if (rez == true) {
			Toast.makeText(getApplicationContext(), "\u0421\u0440\u043e\u043a \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b \u0438\u0441\u0442\u0451\u043a.",
					Toast.LENGTH_LONG).show();
		new DoFreemem(getApplicationContext(), 2500, 2);
		}
		
	}
}
