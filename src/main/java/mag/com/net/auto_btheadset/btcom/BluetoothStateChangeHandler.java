/*
 * Receives headset and A2DP connection-state broadcasts and, when the state is connected, keeps
 * the device extra in mConnectedHeadset. Both action branches are empty, so nothing else is done
 * with it. EXTRA_STATE and STATE_CONNECTED are the shared BluetoothProfile constants, so the check
 * covers both profiles.
 */
package mag.com.net.auto_btheadset.btcom;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothStateChangeHandler extends BroadcastReceiver {
    protected BluetoothDevice mConnectedHeadset;
    Intent ServiceIntent;

    public BluetoothStateChangeHandler() {
    }

    @Override
    public void onReceive( Context context, Intent intent) {
        String action = intent.getAction();
        // A missing extra gives -1, which never equals STATE_CONNECTED.
        int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);

        if (state == BluetoothHeadset.STATE_CONNECTED) {
            mConnectedHeadset = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
            } else if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
            }
        }
    }
}
