/*
 * Checks which time the alarm is set to and what firing it does. Each check clears the stored
 * reminder rows and stores rows whose day letters come from offsets to today. It then runs
 * Alarm.setNotification and reads the next alarm from Robolectric's shadow AlarmManager, cut to
 * whole seconds so it matches times built by at.
 */
package com.braritia.oredelucru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.braritia.oredelucru.Activities.MainActivity;
import com.braritia.oredelucru.Models.Notificacion;

import io.realm.Realm;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The alarm time from the reminder rows, with row days chosen relative to today, and the
 * reminder that the alarm fires.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: Calendar.SUNDAY (1) gives index 0, "D", and
     * Calendar.SATURDAY (7) gives index 6, "S".
     */
    private static final String[] DIAS = {"D", "L", "M", "X", "J", "V", "S"};

    private static Calendar day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    private static Notificacion row(int days, String entrada, String salida) {
        // The letter is that of the date days ahead of today, so if today is a Monday (DAY_OF_WEEK
        // 2), row(2, ...) gets index 3, "X".
        return new Notificacion(entrada, salida, DIAS[day(days).get(Calendar.DAY_OF_WEEK) - 1]);
    }

    private static long at(int days, int hour, int minute) {
        Calendar calendar = day(days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Stores only these rows, schedules and returns the alarm time to the second. */
    private static long schedule(Notificacion... rows) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Clears rows left by earlier calls, so only the given rows decide the alarm.
        realm.where(Notificacion.class).findAll().deleteAllFromRealm();
        for (Notificacion row : rows) {
            realm.copyToRealm(row);
        }
        realm.commitTransaction();
        new Alarm(RuntimeEnvironment.getApplication(), realm).setNotification();
        // getNextScheduledAlarm removes the alarm it returns; dividing and multiplying by 1000
        // drops milliseconds, e.g. 1234567 becomes 1234000.
        return alarms().getNextScheduledAlarm().getTriggerAtMs() / 1000 * 1000;
    }

    @Test
    public void alarmGoesToTodaysEntryOrExitAheadElseTheNextDayWithARow() {
        Ui.launch();
        assertEquals(at(0, 23, 58), schedule(row(0, "23:58", "23:59")));
        // Entry at 00:00 is already past, so the later exit time today is chosen.
        assertEquals(at(0, 23, 59), schedule(row(0, "00:00", "23:59")));
        // Both of today's times are past, so the row two days ahead gives its entry time.
        assertEquals(at(2, 9, 0), schedule(row(0, "00:00", "00:00"), row(2, "09:00", "17:00")));
        // With today's only row past, the same weekday a week later is used, at its entry time.
        assertEquals(at(7, 0, 0), schedule(row(0, "00:00", "00:00")));
        // Today has no row: the next row's entry time on its own day.
        assertEquals(at(2, 9, 0), schedule(row(2, "09:00", "17:00")));
        assertEquals(at(1, 9, 0), schedule(row(1, "09:00", "17:00"), row(4, "08:00", "17:00")));
    }

    @Test
    public void firedAlarmPostsTheReminderThatOpensMainAndSchedulesTheNext() {
        Application app = RuntimeEnvironment.getApplication();
        Ui.launch();
        schedule(row(2, "09:00", "17:00"));
        // schedule took its alarm off the shadow list, so setting it again leaves one for
        // peekNextScheduledAlarm to fire.
        new Alarm(app, Realm.getDefaultInstance()).setNotification();

        // Firing sends the alarm's intent; idle lets the main looper run what it started before
        // notification 1 is read.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        Ui.idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.huston_trebuie_sa_lansam_o_racheta), shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(at(2, 9, 0), alarms().getNextScheduledAlarm().getTriggerAtMs() / 1000 * 1000);
    }
}
