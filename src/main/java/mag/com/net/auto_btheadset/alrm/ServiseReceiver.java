/*
 * Starts BluetoothHeadsetService on the action "BTRestartService" and stops it on "BTStopService";
 * any other action does nothing.
 */
package mag.com.net.auto_btheadset.alrm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mag.com.net.auto_btheadset.messag.BluetoothHeadsetService;

public class ServiseReceiver extends BroadcastReceiver {
    String phoneNumber="";
    int brflag_call;
    int brflag_outcall;
    private  Context thisContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used so the service calls do not depend on the receiver's own
        // context.
        thisContext=context.getApplicationContext() ;
        if(intent.getAction().equals("BTRestartService")){
            thisContext.startService(new Intent(thisContext, BluetoothHeadsetService.class));
        }
        if(intent.getAction().equals("BTStopService")){
            thisContext.stopService(new Intent(thisContext, BluetoothHeadsetService.class));
        }
    }

}
