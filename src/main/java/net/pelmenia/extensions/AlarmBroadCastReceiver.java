/*
 * Turns an alarm broadcast into a status-bar notification. It reads the message, sound flag and id
 * from the intent extras, builds a notification that opens XGameActivity when tapped, and posts it
 * under that id.
 */
package net.pelmenia.extensions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import channel.xiaomi.sdk.R;

import net.pelmenia.xgame.XGameActivity;

public class AlarmBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast must carry extras, since getExtras() returns null otherwise; a missing
        // "id" reads as 0, so all such alarms share one notification slot.
        Bundle t_bundle = intent.getExtras();
        String alarmMsg = t_bundle.getString("msg");
        boolean alarmSound = t_bundle.getBoolean("sound");
        int alarmId = t_bundle.getInt("id");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, XGameActivity.class);
        // The alarm id is also the request code, so each id gets its own PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, alarmId, notificationIntent, 0);
        Notification notification = new Notification.Builder(context).setAutoCancel(true).setContentTitle(context.getText(net.pelmenia.space.R.string.app_name)).setContentText(alarmMsg).setContentIntent(contentIntent).setSmallIcon(R.drawable.notify_icon).setWhen(System.currentTimeMillis()).setOngoing(true).getNotification();
        // Assigning flags replaces the ongoing flag that setOngoing(true) set, so only auto-cancel
        // remains.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (alarmSound) {
            // Sound is added to the defaults without clearing the others.
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        nm.notify(alarmId, notification);
    }
}
