/*
 * Exercises the settings screen: the workday picker, which asks for confirmation above ten hours,
 * and the weekly reminder schedule, stored as one Notificacion row per checked day. Tests open the
 * screen from the main drawer and set times through Ui.pickTime. They then check the labels, the
 * stored rows and the toasts. rows() flattens the stored rows into a string such as "L
 * 08:05-16:30;" so a whole schedule compares in one assertion.
 */
package com.braritia.oredelucru.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.braritia.oredelucru.Models.Jornada;
import com.braritia.oredelucru.Models.Notificacion;
import com.braritia.oredelucru.R;
import com.braritia.oredelucru.Ui;
import com.braritia.oredelucru.Utils.Utils;

import io.realm.Realm;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity open() {
        return Ui.drawer(Ui.launch(), R.id.configuracion);
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(SettingsActivity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private static String rows() {
        StringBuilder rows = new StringBuilder();
        // The expected strings assume the query returns the L row before the X row.
        for (Notificacion row : Realm.getDefaultInstance().where(Notificacion.class).findAll()) {
            rows.append(row.getDia()).append(' ').append(row.getHoraEntrada()).append('-').append(row.getHoraSalida()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void workdayIsSavedAndTenHoursOrMoreAsksFirst() {
        SettingsActivity activity = open();
        // 8:15 is the workday shown before any change.
        assertEquals("8:15", text(activity, R.id.tvCambioJornada));
        tap(activity, R.id.btnCambioJornada);
        // A time below ten hours is saved at once, with no confirmation.
        Ui.pickTime(7, 5);
        assertEquals("7:05", text(activity, R.id.tvCambioJornada));
        // The picked workday is written to the stored Jornada straight away, not only shown.
        assertEquals("7:05", Realm.getDefaultInstance().where(Jornada.class).findFirst().getJornada());

        tap(activity, R.id.btnCambioJornada);
        // 10:30 is over ten hours, so a confirmation dialog appears before anything is saved.
        Ui.pickTime(10, 30);
        assertEquals(activity.getString(R.string.esti_sigur_ca_lucrezi_mai_mult_de_10_h),
                ((TextView) Ui.dialog().findViewById(android.R.id.message)).getText().toString());
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("7:05", Realm.getDefaultInstance().where(Jornada.class).findFirst().getJornada());
        // Declining discards the choice, so the time is picked again before confirming.
        Ui.pickTime(10, 30);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("10:30", Realm.getDefaultInstance().where(Jornada.class).findFirst().getJornada());
        assertEquals("10:30", text(activity, R.id.tvCambioJornada));
        // A record closed now counts against the new length.
        assertEquals(0, Utils.parseBalanceHoras(new Date(0), new Date(630 * 60000L), Realm.getDefaultInstance()));
    }

    @Test
    public void scheduleIsSavedSetsTheAlarmAndIsShownAgain() {
        SettingsActivity activity = open();
        tap(activity, R.id.switchNotif);
        // Switching reminders on reveals the container of times and days.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNotifContenedor).getVisibility());
        tap(activity, R.id.btnNotifIntrare);
        Ui.pickTime(8, 5);
        tap(activity, R.id.btnNotifIesire);
        Ui.pickTime(16, 30);
        assertEquals("08:05", text(activity, R.id.tvNotifIntrare));
        // notifViernes is tapped twice and ends unchecked, so only Monday (L) and Wednesday (X)
        // are saved.
        tap(activity, R.id.notifLunes, R.id.notifMiercoles, R.id.notifViernes, R.id.notifViernes, R.id.btnGuardarNotif);
        assertEquals(activity.getString(R.string.notificare_salvata), ShadowToast.getTextOfLatestToast());
        assertEquals("L 08:05-16:30;X 08:05-16:30;", rows());
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Saving also schedules an alarm.
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());

        // Reopening restores the switch, the times and the checked days from the stored rows.
        SettingsActivity again = open();
        assertTrue(((Switch) again.findViewById(R.id.switchNotif)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.llNotifContenedor).getVisibility());
        assertEquals("08:05", text(again, R.id.tvNotifIntrare));
        assertEquals("16:30", text(again, R.id.tvNotifIesire));
        assertTrue(((CheckBox) again.findViewById(R.id.notifLunes)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.notifMiercoles)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.notifViernes)).isChecked());
        tap(again, R.id.btnGuardarNotif);
        // Saving an unchanged form leaves the rows as they were; unchecking Monday and saving then
        // removes its row.
        assertEquals("L 08:05-16:30;X 08:05-16:30;", rows());
        tap(again, R.id.notifLunes, R.id.btnGuardarNotif);
        assertEquals("X 08:05-16:30;", rows());
    }

    @Test
    public void missingTimeOrDayIsRefusedAndSwitchingOffClearsTheSchedule() {
        SettingsActivity activity = open();
        // Saving with a day checked but no times is refused and stores nothing.
        tap(activity, R.id.switchNotif, R.id.notifLunes, R.id.btnGuardarNotif);
        assertEquals(activity.getString(R.string.huston_lipsesc_orele), ShadowToast.getTextOfLatestToast());
        assertEquals("", rows());

        tap(activity, R.id.btnNotifIntrare);
        Ui.pickTime(8, 0);
        tap(activity, R.id.btnNotifIesire);
        Ui.pickTime(16, 0);
        tap(activity, R.id.btnGuardarNotif);
        assertEquals("L 08:00-16:00;", rows());
        tap(activity, R.id.notifLunes, R.id.btnGuardarNotif);
        // With no day checked the save is refused, and the earlier L row is no longer stored
        // either.
        assertEquals(activity.getString(R.string.huston_ne_lipsesc_date), ShadowToast.getTextOfLatestToast());
        assertEquals("", rows());

        tap(activity, R.id.notifLunes, R.id.btnGuardarNotif);
        assertEquals("L 08:00-16:00;", rows());
        // Turning the switch off hides the container and clears every stored row.
        tap(activity, R.id.switchNotif);
        assertEquals(View.GONE, activity.findViewById(R.id.llNotifContenedor).getVisibility());
        assertEquals("", rows());
    }
}
