/*
 * Drives a home-screen widget that shows the app's speech, speakerphone, headset, connection and
 * battery state and turns taps on it into actions. updateWidget rebuilds the whole layout from
 * three stored preferences plus the public static fields, then attaches one broadcast
 * PendingIntent per button whose action comes back to this same class. onReceive matches that
 * action, toggles a stored preference, sends a command through the Bluetooth chat service or opens
 * an activity, and then calls updateWidget so the icons follow the new state. showPrbar stands
 * apart: it touches only the progress bar through a partial update.
 */
package mag.com.net.auto_btheadset;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import mag.com.net.auto_btheadset.btcom.BTfunction;
import mag.com.net.auto_btheadset.dialer.DialerActivity;
import mag.com.net.auto_btheadset.messag.BluetoothHeadsetService;
import mag.com.net.auto_btheadset.ntspeak.SpeeakSetting;

public class InfoWidget extends AppWidgetProvider {
	private static final int MAX_PROGRESS = 100;
	/**
	 * Custom actions for the widget's click broadcasts; onReceive compares the incoming action
	 * against these strings, so each value must stay distinct from the others.
	 */
	private static String ACTION_WIDGET_REFRESH = "ActionReceiverRefresh";
	private static String ACTION_WIDGET_SPEECH = "ActionReceiverSpeech";
	private static String ACTION_WIDGET_BLUETOOTH = "ActionReceiverBluetooth";
	private static String ACTION_WIDGET_HEADSET = "ActionReceiverHeadset";
	private static String ACTION_WIDGET_SPEAKPHONE = "ActionReceiverSpeakPhone";
	private static String ACTION_WIDGET_CALLPHONE = "ActionReceiverCallPhone";

	/**
	 * speechInfo, speakPhone and spHeadset are overwritten from preferences by loadPreferences on
	 * every updateWidget run, so assigning them directly does not last past the next redraw.
	 */
	static boolean speechInfo = true;
	static boolean smsSpeak = true;
	public static boolean speakPhone = false;
	public static boolean spHeadset = false;
	/**
	 * Connection label text and battery panel inputs; updateWidget reads these fields as they
	 * stand, so new values appear only on its next run.
	 */
	public static String connectWiget = " ";
	public static boolean batShow = false;
	public static boolean zarad = false;
	/**
	 * A percentage: values in 0..100 select an icon band, while values above 100 leave the battery
	 * image at whatever the layout itself defines.
	 */
	public static int procentBat = 100;
	public static int countConnect=0;
	public static boolean startconnect=false;
	/**
	 * Set to true when the dialer button on the widget is tapped, before the dialer activity is
	 * started.
	 */
	public static boolean outGong=false;

	/**
	 * Shows the progress bar out of MAX_PROGRESS when b is true and hides it otherwise. Only the
	 * progress view is set, so the views are applied as a partial update over the shown widget.
	 */
	public static void showPrbar(Context context, int mProgressStatus,
			boolean b) {
		ComponentName thisWidget = new ComponentName(context, InfoWidget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widgetmain);

		if (b) {
			views.setViewVisibility(R.id.ConnectProgress, View.VISIBLE);
			views.setProgressBar(R.id.ConnectProgress, MAX_PROGRESS,
					mProgressStatus, false);
		} else {
			views.setViewVisibility(R.id.ConnectProgress, View.GONE);
		}

		// Each id gets its own update with any exception ignored, then every id is updated again
		// in a single call.
		for (int appWidgetId : appWidgetIds)
			try {
				appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
			} catch (Exception e) {
			}
		appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);

	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Same as calling speakSetting.updateWidget(context, headsetStatus). A missing key counts
		// as false.
		SpeeakSetting speakSetting = new SpeeakSetting();
		boolean headsetStatus = mySharedPreferences.getBoolean(
				"headset_status", false);
		if (headsetStatus) {
			speakSetting.updateWidget(context, true);
		} else {
			speakSetting.updateWidget(context, false);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The ids passed in are not used; updateWidget looks up every instance of this provider
		// itself and redraws them all.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateWidget(context);

	}

	/**
	 * Writes message as bytes through the shared chat service. With no service it shows a toast;
	 * when the service exists but is not in STATE_CONNECTED, or the message is empty, nothing is
	 * sent and nothing is shown. Callers carry on either way, so a toggle is still saved when its
	 * command never went out.
	 */
	private synchronized void sendMessage(Context context, String message) {

		// Check that we're actually connected before trying anything
		if (BTServise.mChatService == null) {
			Toast.makeText(context, "Not connect", Toast.LENGTH_SHORT).show();
		} else if (BTServise.mChatService.getState() == BluetoothHeadsetService.STATE_CONNECTED) {
			if (message.length() > 0) {
				// Get the message bytes and tell the BluetoothChatService to
				// write
				byte[] send = message.getBytes();
				BTServise.mChatService.write(send);
			}
		}
	}

	/**
	 * Builds a fresh RemoteViews for the whole layout each time, so every view the widget needs
	 * must be set here; anything left unset falls back to the layout's own values.
	 */
	public static void updateWidget(Context context) {

		ComponentName thisWidget = new ComponentName(context, InfoWidget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widgetmain);
		// обновим информацию

		loadPreferences(context);

		if (speechInfo)
			views.setImageViewResource(R.id.imgspeak, R.drawable.speak_on);
		else
			views.setImageViewResource(R.id.imgspeak, R.drawable.speak_off);

		if (speakPhone)
			views.setImageViewResource(R.id.ImageSpPhone,
					R.drawable.speakerphone_on);
		else
			views.setImageViewResource(R.id.ImageSpPhone,
					R.drawable.speakerphone_off);

		if (spHeadset)
			views.setImageViewResource(R.id.ImageHeadset,
					R.drawable.headset_widget_on);
		else
			views.setImageViewResource(R.id.ImageHeadset,
					R.drawable.headset_widget_off);
		
		
		views.setTextViewText(R.id.textWigetConnect, connectWiget);
		
		if(batShow){
			views.setViewVisibility(R.id.battarPanel, View.VISIBLE);
			views.setTextViewText(R.id.text_stat_bat, String.valueOf(procentBat)+"%");
            // Charge state picks between two icon sets. Not charging uses six bands: 35% shows
            // stat_sys_battery_40 (over 20, at most 40). Charging uses five, with 61..100 sharing
            // the last frame, so 35% while charging shows charge_anim3. Anything 10 or below,
            // negatives included, takes the lowest icon.
            if(!zarad){
                    if(procentBat<=10){
                            views.setImageViewResource(R.id.imag_stat_bat, R.drawable.stat_sys_battery_10);
                    }else if(procentBat<=20&procentBat>10){
                            views.setImageViewResource(R.id.imag_stat_bat, R.drawable.stat_sys_battery_20);
                    }else if(procentBat<=40&procentBat>20){
                            views.setImageViewResource(R.id.imag_stat_bat, R.drawable.stat_sys_battery_40);
                    }else if(procentBat<=60&procentBat>40){
                            views.setImageViewResource(R.id.imag_stat_bat, R.drawable.stat_sys_battery_60);
                    }else if(procentBat<=80&procentBat>60){
                            views.setImageViewResource(R.id.imag_stat_bat, R.drawable.stat_sys_battery_80);
                    }else if(procentBat<=100&procentBat>80){
                            views.setImageViewResource(R.id.imag_stat_bat, R.drawable.stat_sys_battery_100);
                    }
            }else {                        
                    if(procentBat<=10){
                            views.setImageViewResource(R.id.imag_stat_bat, R.drawable.stat_sys_battery_charge_anim1);
                    }else if(procentBat<=20&procentBat>10){
                            views.setImageViewResource(R.id.imag_stat_bat, R.drawable.stat_sys_battery_charge_anim2);
                    }else if(procentBat<=40&procentBat>20){
                            views.setImageViewResource(R.id.imag_stat_bat, R.drawable.stat_sys_battery_charge_anim3);
                    }else if(procentBat<=60&procentBat>40){
                            views.setImageViewResource(R.id.imag_stat_bat, R.drawable.stat_sys_battery_charge_anim4);
                    }else if(procentBat<=100&procentBat>60){
                            views.setImageViewResource(R.id.imag_stat_bat, R.drawable.stat_sys_battery_charge_anim5);
                    }
            }                
    
		}else{ 
		   views.setViewVisibility(R.id.battarPanel, View.GONE);
		}
		                
		
		// This loop runs before the click intents are attached, so these per-id updates carry only
		// the display; the final call at the end of the method delivers the same views together
		// with the click handlers.
		for (int appWidgetId : appWidgetIds)
			try {
				appWidgetManager.updateAppWidget(appWidgetId, views);
			} catch (Exception e) {
			}
		Intent active = new Intent(context, InfoWidget.class);
		active.setAction(ACTION_WIDGET_REFRESH);
		// Every PendingIntent uses request code 0 but stays distinct because the intents differ by
		// action, which Intent.filterEquals compares; with flags 0 an existing matching
		// PendingIntent is reused as it is.
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
				0, active, 0);
		views.setOnClickPendingIntent(R.id.imgwidget, actionPendingIntent);

		Intent active1 = new Intent(context, InfoWidget.class);
		active1.setAction(ACTION_WIDGET_SPEECH);
		PendingIntent actionPendingIntentSpeech = PendingIntent.getBroadcast(
				context, 0, active1, 0);
		views.setOnClickPendingIntent(R.id.imgspeak, actionPendingIntentSpeech);

		Intent active2 = new Intent(context, InfoWidget.class);
		active2.setAction(ACTION_WIDGET_SPEAKPHONE);
		PendingIntent actionPendingIntent2 = PendingIntent.getBroadcast(
				context, 0, active2, 0);
		views.setOnClickPendingIntent(R.id.ImageSpPhone, actionPendingIntent2);

		Intent active3 = new Intent(context, InfoWidget.class);
		active3.setAction(ACTION_WIDGET_HEADSET);
		PendingIntent actionPendingIntent3 = PendingIntent.getBroadcast(
				context, 0, active3, 0);
		views.setOnClickPendingIntent(R.id.ImageHeadset, actionPendingIntent3);
		
		Intent active4 = new Intent(context, InfoWidget.class);
		active4.setAction(ACTION_WIDGET_BLUETOOTH);
		PendingIntent actionPendingIntent4 = PendingIntent.getBroadcast(
				context, 0, active4, 0);
		views.setOnClickPendingIntent(R.id.panelChekBT, actionPendingIntent4);

		Intent active5 = new Intent(context, InfoWidget.class);
		active5.setAction(ACTION_WIDGET_CALLPHONE);
		PendingIntent actionPendingIntent5 = PendingIntent.getBroadcast(
				context, 0, active5, 0);
		views.setOnClickPendingIntent(R.id.ImageDialer, actionPendingIntent5);
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Intent insetting;
		SharedPreferences.Editor editor;
		// Each action is tested in its own if rather than an else chain, but since the strings
		// differ at most one branch matches.
		if (intent.getAction().equals(ACTION_WIDGET_REFRESH)) {

			// widget selected
			insetting = new Intent();
			insetting.setClass(context, SelectPref.class);
			// A receiver has no activity task of its own, so starting an activity from its context
			// needs FLAG_ACTIVITY_NEW_TASK; every start in this method sets it.
			insetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(insetting);

		}
		if (intent.getAction().equals(ACTION_WIDGET_BLUETOOTH)) {

			insetting = new Intent();
			insetting.setClass(context, AutoBTActivity.class);
			insetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(insetting);
			
			Intent insetting3;
			insetting3 = new Intent();
			// NewAd is also started by the speech, call, speakerphone and headset branches, so
			// every tap except the one on the refresh area ends by opening it.
			insetting3.setClass(context, NewAd.class);
			insetting3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(insetting3);
		}
		
		
		if (intent.getAction().equals(ACTION_WIDGET_SPEECH)) {

			// Reads the stored flag with the same default, true, that loadPreferences uses, flips
			// it and commits synchronously, so the updateWidget call at the end of onReceive
			// already sees the new value.
			speechInfo = mySharedPreferences.getBoolean("speechInfo", true);
			speechInfo = !speechInfo;
			editor = mySharedPreferences.edit();
			editor.putBoolean("speechInfo", speechInfo);
			editor.commit();
			
			insetting = new Intent();
			insetting.setClass(context, NewAd.class);
			insetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(insetting);

		}

		if (intent.getAction().equals(ACTION_WIDGET_CALLPHONE)) {
			
			outGong=true;
			
			Intent intentp;
			intentp = new Intent();
			intentp.setClass(context, DialerActivity.class);
			intentp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentp);
			
			insetting = new Intent();
			insetting.setClass(context, NewAd.class);
			insetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(insetting);
			
			
		}
		
		if (intent.getAction().equals(ACTION_WIDGET_SPEAKPHONE)) {

			// Toggles the same way as speech, with default false. The command goes out before the
			// preference is written: turning on sends #3$ and turning off sends #4$. Example:
			// stored false becomes true, #3$ is sent if connected, then true is committed.
			speakPhone = mySharedPreferences.getBoolean("speakphone", false);
			speakPhone = !speakPhone;
			if (speakPhone) {
				sendMessage(context, "#3$");
			} else {
				sendMessage(context, "#4$");
			}
			SharedPreferences.Editor spedit = mySharedPreferences.edit();
			spedit.putBoolean("speakphone", speakPhone);
			spedit.commit();

			insetting = new Intent();
			insetting.setClass(context, NewAd.class);
			insetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(insetting);
		}
		if (intent.getAction().equals(ACTION_WIDGET_HEADSET)) {

			// Connect and disconnect run only on SDK 11 and above. Older versions get the toast
			// instead. The local spHeadset shadows the static field, and this branch never changes
			// the stored preference.
			if (Build.VERSION.SDK_INT > 10) {
				boolean spHeadset = mySharedPreferences.getBoolean(
						"spHeadset", false);
				BTfunction btfun = new BTfunction(context);

				if (spHeadset) {
					btfun.disconnectBT();
				} else {
					btfun.connectBT();
				}
			} else
				Toast.makeText(context, "Android3.0 and later", Toast.LENGTH_SHORT)
					.show();
			
			insetting = new Intent();
			insetting.setClass(context, NewAd.class);
			insetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(insetting);

		}

		// Runs for every broadcast, including framework ones that match no branch above; for
		// those, super.onReceive then hands update and enable broadcasts to onUpdate and
		// onEnabled.
		updateWidget(context);

		super.onReceive(context, intent);

	}

	/**
	 * These defaults match the ones used by the toggles in onReceive, so a missing key shows
	 * speech on, speakerphone off and headset off.
	 */
	private static void loadPreferences(Context context) {
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		speechInfo = mySharedPreferences.getBoolean("speechInfo", true);
		speakPhone = mySharedPreferences.getBoolean("speakphone", false);
		spHeadset = mySharedPreferences.getBoolean("spHeadset", false);
	}

}
