/*
 * Schedules a repeating RTC_WAKEUP alarm that broadcasts ALARM_ACTION_BT, clearing any earlier one
 * first. alrmStart loops on cancelAlarm until getALRM no longer finds a matching PendingIntent,
 * then creates the new alarm. Every getALRM check sleeps 300 ms, so these calls block the calling
 * thread.
 */
package mag.com.net.auto_btheadset.alrm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

public class Manager_Servise {
    public static final String ALARM_ACTION_BT = "mag.com.net.auto_btheadset.ALRM_BT";
    /**
     * The same request code is used to look up, create and cancel the alarm; a PendingIntent
     * matches on action and request code, not on extras.
     */
    public static int id_ALRM = 554;
    Context alrm_context;
    public Manager_Servise(Context context) {
        alrm_context=context.getApplicationContext();
    }
    public void alrmStart(int delaylocat){
        while (getALRM())    { cancelAlarm(alrm_context,id_ALRM);  }
        cancelAlarm(alrm_context,id_ALRM);
        createAlarm(alrm_context,id_ALRM,delaylocat);
    }


    /**
     * With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
     * this serves as an existence test that never creates one.
     */
    private boolean getALRM() {
        try{ Thread.sleep(300); } catch (Exception e){}
        return PendingIntent.getBroadcast(alrm_context,id_ALRM,new Intent(ALARM_ACTION_BT), PendingIntent.FLAG_NO_CREATE) != null;
    }
    private void createAlarm(Context context,int m_alarmId,int dely) {
        // Raises the priority of the calling thread, and it stays raised after this method
        // returns.
        Process.setThreadPriority (-19);
        try	{
            AlarmManager m_alarmMgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(ALARM_ACTION_BT);
            alarmIntent.putExtra("AlarmMID",m_alarmId);
            PendingIntent alarmPI = PendingIntent.getBroadcast(context, m_alarmId, alarmIntent, 0);
            m_alarmMgr.cancel(alarmPI);
            // The first trigger is the current time, so the alarm fires at once and then every
            // dely milliseconds.
            m_alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,  System.currentTimeMillis(), dely,alarmPI);

        }
        catch	(Exception e) {}
    }
    /**
     * PendingIntent.cancel removes the intent itself, which is what lets getALRM turn false and
     * end the loop.
     */
    public void cancelAlarm(Context context, int m_alarmId)	{
        while (getALRM())    {
            try	{
                AlarmManager m_alarmMgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = new Intent(ALARM_ACTION_BT);
                alarmIntent.putExtra("AlarmMID",m_alarmId);
                PendingIntent alarmPI = PendingIntent.getBroadcast(context, m_alarmId, alarmIntent, 0);
                alarmPI.cancel();
                m_alarmMgr.cancel(alarmPI);
            }
            catch	(Exception e) {}
        }

    }

}
