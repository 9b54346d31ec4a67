/*
 * Turns an alarm broadcast into a medicine reminder notification, taking the medicine name, user
 * name, tablet count and notification id from the intent's extras.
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

public class AlarmReciver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String medicine = intent.getStringExtra("medicine");
        String user = intent.getStringExtra("user");
        // The tablet count defaults to 1 when the extra is missing. As a float it prints with a
        // decimal, so the text reads like "<user>: Take 1.0 Tablets".
        float tablets = intent.getFloatExtra("tablets",1);
        String id = intent.getStringExtra("id");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notifications)
                        .setContentTitle(medicine)
                        .setContentText(user+": Take "+tablets +" Tablets")
                        .setAutoCancel(true).setSound(soundUri);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Tapping opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT means all reminders
        // share one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setLights(Color.RED, 3000, 3000);
        // The parsed id is the notification id, so a later alarm with the same id replaces the
        // earlier notice. A missing or non-numeric id throws NumberFormatException.
        notificationManager.notify(Integer.parseInt(id), mBuilder.build());

    }
}
