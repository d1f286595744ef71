/*
 * Handles presses on the call and SMS overlay buttons, acting on ACTION_DOWN only. Depending on
 * the view id, it sends a command string through the shared Bluetooth chat service, calls
 * BTServise.onRingStop and broadcasts a stop request to the speech component. The SMS close button
 * only resets ServiceWindow.flag_call and broadcasts. Returning false leaves the event unconsumed,
 * so the button still handles the rest of the gesture.
 */
package mag.com.net.auto_btheadset;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import mag.com.net.auto_btheadset.messag.BluetoothHeadsetService;

@SuppressLint("ClickableViewAccessibility")
public class MyOnTouchListener implements View.OnTouchListener {

	private Context mContext;
	/**
	 * The view that contains imageInCall; it is searched when that button is pressed so the button
	 * can be hidden.
	 */
	private View mview;
	public String lretSQLCountry;
	public String lstr_city;
	public String lstr_region;

	public MyOnTouchListener(Context mcontext, View view) {
		this.mContext = mcontext;
		this.mview = view;
	}

	/**
	 * BTServise.mChatService must be non-null here, since it is dereferenced without a check.
	 * Messages go out only while connected.
	 */
	private synchronized void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (BTServise.mChatService.getState() == BluetoothHeadsetService.STATE_CONNECTED) {

			if (message.length() > 0) {
				// Get the message bytes and tell the BluetoothChatService to
				// write
				byte[] send = message.getBytes();
				BTServise.mChatService.write(send);
			}
		}
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (v.getId() == R.id.imageInOff) {
				ServiceWindow.flag_call = 0;
				sendMessage("#1$");
				BTServise.onRingStop();
				// All three buttons send this same broadcast, with speechStop and parametrs both
				// set to 1; a failed send is ignored so touch handling carries on.
				Intent intent = new Intent("mag.com.net.auto_btheadset.ntspeak.Speech");
				try {
					intent.putExtra("speechStop", 1);
					intent.putExtra("parametrs", 1);
					mContext.sendBroadcast(intent);
				} catch (Exception e) {
				}

			}
			if (v.getId() == R.id.imageInCall) {

				// Hides this button after its first press; unlike the other two branches, this one
				// leaves ServiceWindow.flag_call unchanged.
				ImageButton imageInCall = (ImageButton) mview.findViewById(R.id.imageInCall);
				imageInCall.setVisibility(View.GONE);
				sendMessage("#2$");
				BTServise.onRingStop();
				Intent intent = new Intent("mag.com.net.auto_btheadset.ntspeak.Speech");
				try {
					intent.putExtra("speechStop", 1);
					intent.putExtra("parametrs", 1);
					mContext.sendBroadcast(intent);
				} catch (Exception e) {
				}
			}
			
			if (v.getId() == R.id.imagecloseSMS) {
				
				ServiceWindow.flag_call = 0;
				Intent intent = new Intent("mag.com.net.auto_btheadset.ntspeak.Speech");
				try {
					intent.putExtra("speechStop", 1);
					intent.putExtra("parametrs", 1);
					mContext.sendBroadcast(intent);
				} catch (Exception e) {
				}
			}
		}

		return false;
	}

}
