/*
 * Shows a dose reminder notification whose title is the "dose" extra and whose text is a
 * ready-made "msg" extra, such as the message AlarmSetDoseReciver builds.
 */
package com.telrorio.meditake.Activities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.telrorio.meditake.R;

public class AlarmReciverDose extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String dosenm = intent.getStringExtra("dose");
        String msg = intent.getStringExtra("msg");
        String id = intent.getStringExtra("id");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The default alarm sound is attached, and setAutoCancel removes the notification once it
        // is tapped.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notifications)
                        .setContentTitle(dosenm)
                        .setContentText(msg)
                        .setAutoCancel(true).setSound(soundUri);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means a tap on any dose notification opens
        // MainActivity through one shared PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setLights(Color.RED, 3000, 3000);
        // The dose id, parsed as an int, is the notification id, so a repeat alarm for the same
        // dose replaces the earlier notice. A missing or non-numeric id throws.
        notificationManager.notify(Integer.parseInt(id), mBuilder.build());

    }
}
