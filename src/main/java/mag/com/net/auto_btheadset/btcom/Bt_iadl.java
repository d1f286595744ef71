package mag.com.net.auto_btheadset.btcom;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

/**
 * The name the user sees for a device: its alias where one is set, else its name; never null.
 */
public class Bt_iadl {
	public static String getName(BluetoothDevice device) {
		String name = null;
		if (Build.VERSION.SDK_INT >= 30)
			name = device.getAlias();
		if (name == null)
			name = device.getName();
		return name == null ? "" : name;
	}
}
