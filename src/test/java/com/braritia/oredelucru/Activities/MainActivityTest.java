/*
 * Drives the main screen under Robolectric: the clock-in button opening and closing a work record,
 * what a relaunch keeps, and the drawer items and buttons that start other screens. Each test
 * launches through Ui.launch and reads stored records through the default Realm. It also checks
 * the state flag the screen keeps in shared preferences.
 */
package com.braritia.oredelucru.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.Button;

import com.braritia.oredelucru.Models.Jornada;
import com.braritia.oredelucru.Models.Trabajo;
import com.braritia.oredelucru.R;
import com.braritia.oredelucru.Ui;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Button button(Activity activity) {
        return activity.findViewById(R.id.buttonEntrar);
    }

    private static int estado(Activity activity) {
        // The stored clock state, or -1 when it was never written; the tests expect 1 while a
        // record is open and 0 otherwise.
        return activity.getSharedPreferences("Preferences", 0).getInt("intEstadoReg", -1);
    }

    @Test
    public void clockInThenOutStoresRecordBalanceAndBackup() throws Exception {
        Activity activity = Ui.launch();
        Realm realm = Realm.getDefaultInstance();

        button(activity).performClick();
        // An open record is one whose exit is still null.
        Trabajo abierto = realm.where(Trabajo.class).isNull("dateSalida").findFirst();
        assertNotNull(abierto);
        assertTrue(System.currentTimeMillis() - abierto.getDateEntrada().getTime() < 60000);
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), abierto.getMes());
        assertEquals(activity.getString(R.string.pleaca), button(activity).getText().toString());
        assertEquals(1, estado(activity));

        // 8 h 30 min worked on the default "8:15" workday.
        abierto.setDateEntrada(new Date(System.currentTimeMillis() - (8 * 60 + 30) * 60000L));
        // An entry 510 minutes ago closes at a balance of 510 - 495 = 15 minutes, 495 being the
        // default 8:15 workday.
        button(activity).performClick();
        // findFirst is enough because this test stored only one record.
        Trabajo cerrado = realm.where(Trabajo.class).findFirst();
        assertNotNull(cerrado.getDateSalida());
        assertEquals(15, cerrado.getBalanceHoras());
        assertEquals(activity.getString(R.string.intra), button(activity).getText().toString());
        assertEquals(0, estado(activity));

        // Closing a record also writes the backup XML to external storage, and it must carry both
        // the new balance and the workday.
        File backup = new File(Environment.getExternalStorageDirectory(), "trackmywork/backup");
        String xml = new String(Files.readAllBytes(backup.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<balanceHoras>15</balanceHoras>"));
        assertTrue(xml, xml.contains("<jornada>8:15</jornada>"));
    }

    @Test
    public void startKeepsSavedWorkdayAndOpenRecordAndResetsStaleState() {
        Activity activity = Ui.launch();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(Jornada.class).findFirst().setJornada("7:00");
        realm.commitTransaction();
        // Clocks in with the 7:00 workday stored, leaving an open record for the relaunch below.
        button(activity).performClick();

        // A relaunch must keep the saved workday rather than add or reset one, and the open record
        // brings back the leave label.
        Activity reiniciada = Ui.launch();
        assertEquals("7:00", realm.where(Jornada.class).findFirst().getJornada());
        assertEquals(1, realm.where(Jornada.class).findAll().size());
        assertEquals(activity.getString(R.string.pleaca), button(reiniciada).getText().toString());

        // State 1 with no open record left, as after a restore.
        realm.beginTransaction();
        realm.where(Trabajo.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        // With no open record but state still 1, the relaunch shows the enter label and writes
        // state 0.
        Activity sinAbierto = Ui.launch();
        assertEquals(activity.getString(R.string.intra), button(sinAbierto).getText().toString());
        assertEquals(0, estado(sinAbierto));
    }

    @Test
    public void drawerAndButtonsOpenTheirScreensAndBackClosesTheDrawer() {
        Activity activity = Ui.launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.ver_registros, R.id.ver_promedios, R.id.crear_nuevo, R.id.delete_reg, R.id.configuracion};
        Class<?>[] pantallas = {VerRegistrosActivity.class, PromedioActivity.class, NuevoRegistroActivity.class,
                DeleteRegistrosActivity.class, SettingsActivity.class};
        // getNextStartedActivity pops the oldest started intent, so each pass checks only the
        // screen its own item opened.
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(pantallas[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // Clocks in first, then checks that the records button and the new-record button each
        // start their screen.
        activity.findViewById(R.id.buttonEntrar).performClick();
        activity.findViewById(R.id.buttonRegistros).performClick();
        assertEquals(VerRegistrosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.buttonCrearNuevoReg).performClick();
        assertEquals(NuevoRegistroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open must close the drawer instead of leaving the screen.
        activity.onBackPressed();
        // Closing animates, so the loop advances the main looper by 50 ms at most 40 times (2 s)
        // and calls computeScroll to move the drawer between steps.
        for (int i = 0; i < 40 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // Null shows that back started nothing, since every earlier intent has already been
        // popped.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
