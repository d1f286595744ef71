/*
 * Runs on each repeating alarm broadcast and follows one of two paths depending on the static
 * BTServise.connecting flag. While a connection is in progress, it counts alarms in a preference
 * that survives between broadcasts and broadcasts status messages. Otherwise it resets the widget
 * progress state, restarts BTServise and starts a new connect attempt. The connect attempt goes
 * through BTfunction.connectBTP on API 11+ and through adapter discovery on older releases.
 */
package mag.com.net.auto_btheadset.alrm;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import mag.com.net.auto_btheadset.BTServise;
import mag.com.net.auto_btheadset.InfoWidget;
import mag.com.net.auto_btheadset.btcom.BTfunction;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * Only mirrors the stored "timeconnect" value between loadPreferences and savePreferences, so
     * it must be loaded before it is incremented.
     */
    int timeAlrm;

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Shared static flag from BTServise that picks between the "still connecting" path and the
        // restart path.
        if (BTServise.connecting) {
            if (Build.VERSION.SDK_INT < 11) {
                mBluetoothAdapter.cancelDiscovery();
            }
            // The load, increment and save sequence makes the counter persist across broadcasts.
            // Example: stored 0 becomes 1 and nothing is sent; on the next alarm 1 becomes 2,
            // which is above 1, so message 20 is sent and the counter returns to 0.
            loadPreferences(context);
            timeAlrm++;
            savePreferences(context);
            if (timeAlrm > 1) {
                Intent intentq = new Intent("mag.com.net.auto_bt.Message");
                try {
                    intentq.putExtra("btMessage", 20);
                    intentq.putExtra("intparametrs", 1);
                    context.sendBroadcast(intentq);
                    timeAlrm = 0;
                    savePreferences(context);
                } catch (Exception e) {
                }
            }
            // Message 7 goes out on every alarm while connecting, whatever the counter value.
            Intent intentq = new Intent("mag.com.net.auto_bt.Message");
            try {
                intentq.putExtra("btMessage", 7);
                intentq.putExtra("intparametrs", 0);
                intentq.putExtra("srtparametrs", "@tt");
                context.sendBroadcast(intentq);
            } catch (Exception e) {
            }
        } else {
            if (InfoWidget.startconnect) {
                InfoWidget.startconnect = false;
                InfoWidget.countConnect = 0;
                InfoWidget.showPrbar(context, InfoWidget.countConnect * 5, false);
                InfoWidget.updateWidget(context);
            }
            // System.exit(0) ends the process here, so the service restart below only runs when no
            // chat service is held.
            if (BTServise.mChatService != null) {
                BTServise.mChatService.stop();
                System.exit(0);
            }
            // Stops and then starts the service, keeping the new start intent in the static
            // BTServise.mservIntent.
            context.stopService(new Intent(context, BTServise.class));
            BTServise.mservIntent = new Intent(context, BTServise.class);
            context.startService(BTServise.mservIntent);
            // connectBTP reads the "btname" preference and requests profile proxies; older
            // releases only start discovery.
            if (Build.VERSION.SDK_INT > 10 ) {
                BTfunction btfun = new BTfunction(context);
                btfun.connectBTP();
            } else {
                try {
                    mBluetoothAdapter.startDiscovery();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads the counter with 0 as the default when the key was never written.
     */
    private void loadPreferences(Context mContext){
        final SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        timeAlrm=mySharedPreferences.getInt("timeconnect",0);
    }
    /**
     * commit writes synchronously, so the value is stored before onReceive continues.
     */
    protected void savePreferences(Context mContext){
        final SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("timeconnect", timeAlrm);
        editor.commit();
    }
}
