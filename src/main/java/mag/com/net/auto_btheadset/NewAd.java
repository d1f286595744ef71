package mag.com.net.auto_btheadset;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ad screen the widget opens after each button: ads are not part of this build,
 * so it closes at once.
 */
public class NewAd extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
