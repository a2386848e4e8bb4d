/*
 * Schedules one-shot wake-up alarms that deliver an id, message and sound flag to
 * AlarmBroadCastReceiver. clearAll cancels the alarms for request codes 1 to maxID and removes
 * shown notifications.
 */
package net.pelmenia.extensions;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotifyAlarm
{
    private static int maxID = 25;
    private static int notifyID = 0;
    public static void setNotifyAlarm(Activity activity,long ms,String msg,boolean highPriority)
    {
        AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        
        // Ids count 1 to 25 and then stay at 25. From then on each new alarm reuses request code
        // 25 and, through FLAG_UPDATE_CURRENT, replaces the earlier one. clearAll does not reset
        // this counter.
        notifyID = notifyID + 1;
        if(notifyID > maxID)
        {
            notifyID  = maxID;
        }
        
        long currentTime = System.currentTimeMillis();
        long nextTriggerTime = currentTime + ms;
        
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putInt("id", notifyID);
        bd.putString("msg", msg);
        bd.putBoolean("sound",highPriority);
        intent.putExtras(bd);
        
        intent.setClass(activity,AlarmBroadCastReceiver.class);
        
        PendingIntent pi = PendingIntent.getBroadcast(activity,notifyID,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP,nextTriggerTime,pi);
        
    }
    public static void clearAll(Activity activity)
    {
      AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
      for(int id=1; id<=maxID; id++)
      {
         Intent intent = new Intent();
         intent.setClass(activity, AlarmBroadCastReceiver.class);
         // Extras do not count when intents are matched, so this intent and request code find the
         // PendingIntent built in setNotifyAlarm.
         PendingIntent pi = PendingIntent.getBroadcast(activity,id, intent,0);
         am.cancel(pi);
      }
      
      NotificationManager nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
      nm.cancelAll();
    }
    
}
