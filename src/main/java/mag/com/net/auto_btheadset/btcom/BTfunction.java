/*
 * Connects or disconnects a paired Bluetooth device chosen by its stored name, through Android
 * profile proxies. The entry methods read a name from preferences, set mIsConnect, and call callBt
 * or callBtP; those pick mDevice from the bonded devices and request proxies. mProfileListener
 * then acts asynchronously as each proxy arrives, invoking connect or disconnect by reflection and
 * closing the proxy. mDevice and application are static, so all instances share them; config lets
 * the user pick and store the device name.
 */
package mag.com.net.auto_btheadset.btcom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHealth;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothHeadset;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import mag.com.net.auto_btheadset.AutoBTActivity;
import mag.com.net.auto_btheadset.DoFreemem;
import mag.com.net.auto_btheadset.R;

public class BTfunction {
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothA2dp mBluetoothA2DP;
    private BluetoothHealth mBluetoothHealth;
    /**
     * Read later by mProfileListener, so it must be set before a proxy is requested.
     */
    private boolean mIsConnect = false;
    private static BluetoothDevice mDevice = null;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter = null;
    public static boolean fsoAp2;
    /**
     * Bonded-device index used as the fallback choice; it stays 0 unless a config dialog item is
     * picked, so by default the first bonded device is used when no name matches.
     */
    int selectdev=0;
    String dname;
    int mAppWidgetId;
    /**
     * Set by every constructor call; HSPConnection reads it, and it is null until some BTfunction
     * has been built.
     */
    static Context application;

    public BTfunction(Context context) {
        mContext = context;
        application = context.getApplicationContext();
    }

    /**
     * Calls enable only when the adapter is off, and disable only when it is on.
     */
    public static void enableBT() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) mBluetoothAdapter.enable();
    }

    public static void disableBT() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled()) mBluetoothAdapter.disable();
    }

    /**
     * Lists bonded devices as "name - address" in a dialog; the choice is saved and the app
     * restarts. Nothing happens when the adapter is off.
     */
    public void config(int id) {
        BluetoothAdapter mBTA = BluetoothAdapter.getDefaultAdapter();

        if (mBTA != null && mBTA.isEnabled()) {
            int i = 0;
            String[] lstring;
            final String[][] temp = new String[50][2];
            if (mBTA != null) {
                Set<BluetoothDevice> pairedDevices = mBTA.getBondedDevices();
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        // As a side effect, the scan also sets the shared mDevice to the device at
                        // index selectdev.
                        if (i == selectdev) mDevice = device;
                        temp[i][0] = (Bt_iadl.getName(device));
                        temp[i][1] = device.getAddress();
                        // The check comes before i++, so temp never gets more than 50 rows;
                        // lstring takes the first i of them.
                        if (i > 48) break; // limit device
                        i++;
                    }
                }
            }
            lstring = new String[i];
            for (int j = 0; j < i; j++) lstring[j] = temp[j][0] + " - " + temp[j][1];

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.h32); // set title message
            builder.setItems(lstring, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    final SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    // connectBT and disconnectBT read "bthname" later; the address is only stored.
                    editor.putString("bthadres", temp[item][1]); // save deviceID
                    editor.putString("bthname", temp[item][0]);// save name dev
                    editor.commit();
                    selectdev = item;

                    // Requests AutoBTActivity and then terminates the process with System.exit(0).
                    Intent mStartActivity = new Intent(mContext, AutoBTActivity.class);
                    mContext.startActivity(mStartActivity);
                    System.exit(0);
                    DoFreemem.onfreememory=true;
                    new DoFreemem(mContext,100,0);
                }
            });
            builder.show();

        }
    }

    @SuppressLint("NewApi")
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @SuppressLint("NewApi")
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2DP = (BluetoothA2dp) proxy;
                try {
			if (mIsConnect) {
                        // When connecting without a chosen device, it falls back to the first
                        // device that is currently playing A2DP.
                        if (mDevice == null) getDeviceadl();
                        Method connect = BluetoothA2dp.class.getDeclaredMethod("connect",BluetoothDevice.class);
                        connect.setAccessible(true); connect.invoke(mBluetoothA2DP, mDevice);
                    } else {
                        Method disconnect = BluetoothA2dp.class.getDeclaredMethod("disconnect",BluetoothDevice.class);
                        disconnect.setAccessible(true); disconnect.invoke(mBluetoothA2DP, mDevice);
                    }
                } catch (Exception e) {}
            } else if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                // With no chosen device, it falls back to a connected device whose headset audio
                // is up.
                if (mDevice == null) getDevice(); // if no select device
                try {
			if (mIsConnect) {
                        Method connect = BluetoothHeadset.class.getDeclaredMethod("connect",BluetoothDevice.class);
                        connect.setAccessible(true); connect.invoke(mBluetoothHeadset, mDevice);
                    } else {
                        Method disconnect = BluetoothHeadset.class.getDeclaredMethod("disconnect",BluetoothDevice.class);
                        disconnect.setAccessible(true); disconnect.invoke(mBluetoothHeadset, mDevice);
                    }
                } catch (Exception e) {}
            } else if (profile == BluetoothProfile.HEALTH) {
                mBluetoothHealth = (BluetoothHealth) proxy;
                try {
			if (mIsConnect) {
                        Method connect = BluetoothHeadset.class.getDeclaredMethod("connect",BluetoothDevice.class);
                        connect.setAccessible(true); connect.invoke(mBluetoothHealth, mDevice);
                    } else {
                        Method disconnect = BluetoothHeadset.class.getDeclaredMethod("disconnect",BluetoothDevice.class);
                        disconnect.setAccessible(true); disconnect.invoke(mBluetoothHealth, mDevice);
                    }
                } catch (Exception e) {}
            }
            // The proxy is closed after this one call, so each new request needs another
            // getProfileProxy.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }
        public void onServiceDisconnected(int profile) {}
    };



    @SuppressLint("NewApi")
    private void getDevice() {
        if (android.os.Build.VERSION.SDK_INT > 10) {
            if (mDevice == null) {
                List<BluetoothDevice> devices;
                devices = mBluetoothHeadset.getConnectedDevices();
                for (BluetoothDevice device : devices) {
                    if (mBluetoothHeadset.isAudioConnected(device)) { mDevice = device; break; }
                }
            }
        }
    }
    @SuppressLint("NewApi")
    private void getDeviceadl() {
        if (android.os.Build.VERSION.SDK_INT > 10) {
            List<BluetoothDevice> devices;
            devices = mBluetoothA2DP.getConnectedDevices();
            for (BluetoothDevice device : devices) {
                if (mBluetoothA2DP.isA2dpPlaying(device)) { mDevice = device; break; }
            }
        }
    }


    /**
     * Needs a name saved under "bthname". An empty value shows a toast and disconnects nothing.
     */
    public void disconnectBT() {
        String namebt;
        final SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        namebt = mySharedPreferences.getString("bthname", "");// default value
        if (namebt.equals("")) {
            Toast.makeText(mContext, R.string.h30, Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener reads this flag asynchronously, so it is set before callBt requests the
        // proxies.
        mIsConnect = false;
        callBt(namebt);
    }

    /**
     * Uses the name saved by config under "bthname" and shows toast h30 when it is empty.
     */
    public void connectBT() {
        String namebt;
        final SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        namebt = mySharedPreferences.getString("bthname", "");// default value
        if (namebt.equals("")) {
            Toast.makeText(mContext, R.string.h30, Toast.LENGTH_SHORT).show();
        } else {
            mIsConnect = true;
            callBt(namebt);
        }
    }	    public void connectBTC() {
        String namebt;
        // Unlike connectBT, it reads "btname" rather than "bthname" and sets mIsConnect before the
        // empty check.
        mIsConnect = true;
        final SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        namebt = mySharedPreferences.getString("btname", "");// default value
        if (namebt.equals("")) {
            Toast.makeText(mContext, R.string.h31, Toast.LENGTH_SHORT).show();
        } else {
            callBt(namebt);
        }
    }


    /**
     * Same lookup as connectBTC, but it goes through callBtP, so HEALTH and HEADSET proxies are
     * requested instead of HEADSET and A2DP.
     */
    public void connectBTP() {
        String namebt;
        mIsConnect = true;
        final SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        namebt = mySharedPreferences.getString("btname", "");// default value
        if (namebt.equals("")) {
            Toast.makeText(mContext, R.string.h31, Toast.LENGTH_SHORT).show();
        } else {
            callBtP(namebt);
        }

    }
    @SuppressLint("NewApi")
	public void callBtP(String name) {
        mDevice = null;
        final String namebt = name;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            int i = 0;
            if (mBluetoothAdapter != null) {
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                String btn;
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        if (i == selectdev) mDevice = device;
                        btn = Bt_iadl.getName(device);
						if (btn.equals(namebt)) {mDevice = device; break; }
                        if (i > 48) break; // limit device
                        i++;
                    }
                }
            }
        }

        // getProfileProxy is asynchronous; mProfileListener runs later, with mIsConnect and
        // mDevice as they are at that time.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.getProfileProxy(mContext.getApplicationContext(), mProfileListener, BluetoothProfile.HEALTH);
            mBluetoothAdapter.getProfileProxy(mContext.getApplicationContext(), mProfileListener, BluetoothProfile.HEADSET);
        }
    }

    @SuppressLint("NewApi")
    public void callBt(String name) {
        mDevice = null;
        final String namebt =name;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
            int i = 0;
            if (mBluetoothAdapter != null) {
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                String btn;
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        if (i == selectdev) mDevice = device;
                        btn = Bt_iadl.getName(device);
                        if (btn.equals(namebt)) {mDevice = device;break;}
                        if (i > 48) break; // limit device
                        i++;
                    }
                }
            }
        }


        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.getProfileProxy(mContext.getApplicationContext(), mProfileListener, BluetoothProfile.HEADSET);
            mBluetoothAdapter.getProfileProxy(mContext.getApplicationContext(), mProfileListener, BluetoothProfile.A2DP);
        }
    }

/**
 * Wraps the bound binder into ibth and then broadcasts "HEADSET_INTERFACE_CONNECTED" through the
 * application context the last BTfunction was made with.
 */
public static ServiceConnection HSPConnection = new ServiceConnection() {
    Context ctx;
    IBluetoothHeadset ibth;
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ibth = IBluetoothHeadset.Stub.asInterface(service);
        ctx = application;

        Intent intent = new Intent();
        intent.setAction("HEADSET_INTERFACE_CONNECTED");
        ctx.sendBroadcast(intent);
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
        ibth = null;
    }

};
}
