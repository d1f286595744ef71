package mag.com.net.auto_btheadset.btcom;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * A simple Activity that displays a Toast message and immediately returns.
 */
public class VoiceCommandActivity extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A duration of 0 is the value of Toast.LENGTH_SHORT. The toast stays visible after
        // finish().
        Toast.makeText(this, "VoiceCommandActivity!", Toast.LENGTH_SHORT).show();
        finish();
    }

}
