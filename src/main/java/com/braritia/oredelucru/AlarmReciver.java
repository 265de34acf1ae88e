/*
 * Runs when the alarm set by Alarm fires: it posts a notification that opens MainActivity and then
 * schedules the next alarm, so each delivery sets up the one after it. It opens its own Realm for
 * the rescheduling and closes it once that is done.
 */
package com.braritia.oredelucru;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.braritia.oredelucru.Activities.MainActivity;

import io.realm.Realm;

public class AlarmReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Realm realm = Realm.getDefaultInstance();

        Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getResources().getString(R.string.huston_trebuie_sa_lansam_o_racheta))
                .setSound(sonido)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        Intent resultIntent = new Intent(context, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // Tapping the notification opens MainActivity with its declared parent activities beneath
        // it. FLAG_UPDATE_CURRENT refreshes any earlier intent that used request code 0.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 1, each alarm's notification replaces the previous one instead of
        // stacking.
        mNotificationManager.notify(1, mBuilder.build());
        Alarm alarm = new Alarm(context, realm);
        alarm.setNotification();
        // Closed only after setNotification, since Alarm uses this instance but leaves closing it
        // to its caller.
        realm.close();

    }
}
