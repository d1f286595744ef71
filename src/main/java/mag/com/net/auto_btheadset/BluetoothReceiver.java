/*
 * Switches the phone's audio mode and its Bluetooth SCO/A2DP routing in response to Bluetooth
 * broadcasts, and keeps the related flags in the default shared preferences. Each onReceive first
 * calls loadsetting, which refreshes namehbt and address from the preferences. The stored headset
 * name then decides the path: an ACL connect calls startHeadset and starts SCO, and an ACL
 * disconnect calls stopHeadset and stops SCO. Audio-state broadcasts re-arm or consume the
 * "enableshow" flag and can restart SCO. A disconnect from the stored "btpanel" address asks
 * BTServise to reconnect. Most branches end by refreshing InfoWidget.
 */
package mag.com.net.auto_btheadset;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

public class BluetoothReceiver extends WakefulBroadcastReceiver {

	boolean bluetooth = true;
	boolean checkbuetooth;
	/**
	 * Headset name from preference "bthname". It is compared with the device name in every branch
	 * to decide whether a broadcast concerns the headset.
	 */
	String namehbt;
	/**
	 * Address from preference "btpanel". A disconnect from this address triggers connectDevice.
	 */
	String address;
	/**
	 * Name and address of a device not yet stored as the headset. They are staged here for
	 * saveheadset, which persists them.
	 */
	private String namenew;
	private String btadressnew;
	/**
	 * Set by the ACL-connect branch for a device that is not the stored headset. The next
	 * audio-state broadcast delivered to this same instance then adopts that device as the
	 * headset.
	 */
	private boolean uncomheadset = false;
	private AudioManager localAudioManager;
	private int ibclass = BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET;
	Context thisContext;
	boolean yesCheckCall;

	/**
	 * Writes the "enableshow" flag with commit, so the value is on disk before the next broadcast
	 * reads it through loadHeadsetClick. A missing key reads as false.
	 */
	protected void saveHeadsetClick(Context context, boolean flagHeadset) {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = mySharedPreferences.edit();
		prefEditor.putBoolean("enableshow", flagHeadset);
		prefEditor.commit();
	}

	private boolean loadHeadsetClick(Context context) {

		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		boolean flagHeadset = mySharedPreferences.getBoolean("enableshow", false);
		return flagHeadset;
	}

	@SuppressLint("NewApi") @Override
	public void onReceive(Context context, Intent intent) {

		thisContext = context;
		// Called for its side effect of refreshing namehbt and address; the returned "btname" is
		// not needed here.
		loadsetting(context);
		if (localAudioManager == null) {
			localAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		}

		String action = intent.getAction();

		if (action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")) {
			try {
				// Adopts the device staged by the ACL-connect branch as the headset and enters
				// communication mode. Routing keeps A2DP if it is already on and otherwise
				// switches to SCO. The early return skips the state handling below.
				if (uncomheadset) {
					uncomheadset = false;
					saveheadset(context);
					saveHeadsetStatus(context, true);
					startHeadset(thisContext);
					if (localAudioManager.isBluetoothA2dpOn())  {
						localAudioManager.setBluetoothScoOn(false);
						localAudioManager.setBluetoothA2dpOn(true);
					} else {
						localAudioManager.setBluetoothScoOn(true);
						localAudioManager.setBluetoothA2dpOn(false);
					}
					InfoWidget.updateWidget(context);
					return;
				}
				// A missing extra yields 1, which is neither STATE_AUDIO_CONNECTED nor
				// STATE_AUDIO_DISCONNECTED, so nothing happens.
				int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 1);
						// The flag works as a one-shot: it is cleared here and re-armed when the
						// state is STATE_AUDIO_DISCONNECTED. The non-short-circuit & reads it even
						// when the state does not match.
						if ((state == BluetoothHeadset.STATE_AUDIO_CONNECTED) & (loadHeadsetClick(thisContext))) {
							saveHeadsetClick(thisContext, false);
							Toast.makeText(context, "Click BT headset  " + state, Toast.LENGTH_SHORT).show();
						} else if (state  == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
							saveHeadsetClick(thisContext, true);
							BluetoothDevice device2 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							if (device2 != null) {
								String name = device2.getName();
								// When SCO audio drops for the stored headset, the mode is set
								// again and SCO is restarted after a 1 s sleep. The sleep blocks
								// the thread running onReceive.
								if (namehbt.equals(name)) {
									saveHeadsetStatus(context, true);
									startHeadset(thisContext);
									try { Thread.sleep(1000);} 
									catch (Exception ignored) {}
									localAudioManager.startBluetoothSco(); 
								}
							} 	  
						} 
			} catch (Exception e) {}
		}

		// SCO state updates only refresh the widget; they change no routing.
		if (action.equals("android.media.ACTION_SCO_AUDIO_STATE_UPDATED")) {
			InfoWidget.updateWidget(context);
		}

		if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
			try {
				BluetoothDevice device0 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A missing device extra makes device0 null, and the resulting exception is
				// swallowed by the catch below, so the broadcast is ignored.
				String name = device0.getName();
				String btadress = device0.getAddress();
				String btname = loadsetting(context);
				
				// A match with the "btname" device only advances the widget's progress bar and
				// returns. For example, with countConnect at 2 the bar gets 10, and the counter
				// then becomes 3.
				if (btname.equals(name)) {
					InfoWidget.startconnect = true;
					InfoWidget.showPrbar(thisContext, InfoWidget.countConnect * 5, true);
					InfoWidget.countConnect++; 
					InfoWidget.updateWidget(thisContext);
					return;
				}
				
				// With no headset stored, this device's name and address are saved as the headset.
				// namehbt still holds "" during this broadcast, so, unless the name is empty, the
				// test below fails and the else branch starts SCO and arms uncomheadset.
				if (namehbt.equals("")) {
					namenew = name;
					btadressnew = btadress;
					saveheadset(context);
				}
				if (namehbt.equals(name)) {
					// A null class makes the next line throw, and the catch skips all routing for
					// this device.
					BluetoothClass btclass = device0.getBluetoothClass();
					// The device class selects timing and routing. AUDIO_VIDEO_MICROPHONE waits 1 s
					// and prefers A2DP; any other class waits 0.5 s and prefers SCO.
					ibclass = btclass.getDeviceClass(); 
					saveHeadsetStatus(context, true);
					startHeadset(thisContext);
					// stream 6 is the Bluetooth SCO stream
					if (ibclass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE) {
		 				localAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		 				localAudioManager.adjustStreamVolume(6, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI); 
		 				try { Thread.sleep(1000);} 
		 				catch (Exception ignored) {}
						localAudioManager.setBluetoothScoOn(false);
		 				localAudioManager.setBluetoothA2dpOn(true); 
 						localAudioManager.startBluetoothSco(); 
					} else {
		 				localAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		 				localAudioManager.adjustStreamVolume(6, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI); 
		 				try { Thread.sleep(500);} 
		 				catch (Exception ignored) {}
						localAudioManager.setBluetoothScoOn(true);
		 				localAudioManager.setBluetoothA2dpOn(false); 
 						localAudioManager.startBluetoothSco(); 
					} 
				} else {
					BluetoothDevice device1 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device1 != null) {
						namenew = device1.getName();
						btadressnew = device1.getAddress();
						localAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
						try { Thread.sleep(500);} 
						catch (Exception ignored) {}
						localAudioManager.startBluetoothSco(); 
						// Arms the one-shot adoption handled at the top of the audio-state branch.
						uncomheadset = true;
					} 	  
				} 
				InfoWidget.updateWidget(context);
			} catch (Exception e) {}
		}

		if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
			try {
				BluetoothDevice device3 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = device3.getName();
				String btadress = device3.getAddress();

				// On a headset disconnect: restore the saved mode, clear the status and click
				// flags, and stop SCO.
				if (namehbt.equals(name)) {
					stopHeadset(thisContext);
					saveHeadsetStatus(context, false);
					saveHeadsetClick(thisContext, false);
					localAudioManager.stopBluetoothSco();
				}
				// Reconnects only on API 11 or later, only for the stored panel address, and only
				// while BTServise is not already connecting. The non-short-circuit & evaluates
				// every operand.
				if (Build.VERSION.SDK_INT >= 11 & (btadress.contentEquals(address) & !(BTServise.setconnecting))) {
					connectDevice(context, true);
				}
				InfoWidget.updateWidget(context);
			} catch (Exception e) {}
		}
		
	}

	/**
	 * Returns 0 when no "btpanel" address is stored and 2 when BTServise.mChatService is null. It
	 * returns 1 after the device has been passed to that service's connect.
	 */
	public int connectDevice(Context context, boolean secure) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String adress = sp.getString("btpanel","");
		if (adress.equals("")) return 0;
			// Get the device MAC address
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(adress);
			// Attempt to connect to the device
			if (BTServise.mChatService != null) {
				BTServise.mChatService.connect(device, secure);
			} else return 2;
		return 1;
	}


	/**
	 * Saves the current mode to "def_mode" before switching, so stopHeadset can restore it. A
	 * call while already in MODE_IN_COMMUNICATION keeps the mode saved before.
	 */
	@SuppressLint("InlinedApi")
	public void startHeadset(Context context)  {

		AudioManager localAudioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
		int default_mode = localAudioManager.getMode();
		if (default_mode != AudioManager.MODE_IN_COMMUNICATION)
 			savevolum(context, default_mode);
 		localAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	public void stopHeadset(Context context) { 

		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		AudioManager localAudioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
		
		// Puts back the mode that startHeadset saved. If nothing was saved, the value 1 is passed
		// to setMode.
		int s = mySharedPreferences.getInt("def_mode", 1);
   		localAudioManager.setMode(s);
	}

	/**
	 * Returns preference "btname" and, as a side effect, fills namehbt and address. All three
	 * default to "".
	 */
	private String loadsetting(Context context) {

		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String namebt = mySharedPreferences.getString("btname","");
		namehbt = mySharedPreferences.getString("bthname","");
		address = mySharedPreferences.getString("btpanel","");

		return namebt;
	}

	/**
	 * Despite its name, it stores the previous audio mode under "def_mode" for stopHeadset.
	 */
	protected void savevolum(Context context, int def_mode) {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = mySharedPreferences.edit();
		prefEditor.putInt("def_mode",def_mode );

		prefEditor.commit();
	}

	/**
	 * Records under "spHeadset" whether the headset is considered active.
	 */
	protected void saveHeadsetStatus(Context contextreceivehs, boolean st) {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(contextreceivehs);
		SharedPreferences.Editor prefEditor = mySharedPreferences.edit();
		prefEditor.putBoolean("spHeadset", st);
		prefEditor.commit();
	}

	/**
	 * Persists the staged namenew and btadressnew. The name becomes namehbt at the next
	 * loadsetting.
	 */
	protected void saveheadset(Context context) {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = mySharedPreferences.edit();
		prefEditor.putString("bthname",namenew );
		prefEditor.putString("bthadres",btadressnew );
		prefEditor.commit();
	}
}
