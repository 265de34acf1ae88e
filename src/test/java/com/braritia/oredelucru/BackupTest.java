/*
 * Drives the settings screen's backup buttons and checks the XML file at trackmywork/backup under
 * external storage, along with the Realm contents around it. The first test writes a backup, edits
 * the file, changes the stored data, cancels and then confirms a restore, and follows the restart
 * into MainActivity. The second runs both buttons while a permission rationale is due and answers
 * the write request by hand. The third restores when no file exists.
 */
package com.braritia.oredelucru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.braritia.oredelucru.Activities.MainActivity;
import com.braritia.oredelucru.Activities.SettingsActivity;
import com.braritia.oredelucru.Models.Jornada;
import com.braritia.oredelucru.Models.Trabajo;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The XML backup from the settings screen: create, restore, and the storage permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";

    private static File file() {
        return new File(Environment.getExternalStorageDirectory(), "trackmywork/backup");
    }

    private static Date at(int day, int hour) {
        return new GregorianCalendar(2026, Calendar.MARCH, day, hour, 0).getTime();
    }

    private static SettingsActivity settings() {
        return Ui.drawer(Ui.launch(), R.id.configuracion);
    }

    private static void restore(SettingsActivity activity) {
        activity.findViewById(R.id.btnImportarCopia).performClick();
        Ui.press(DialogInterface.BUTTON_POSITIVE);
    }

    private static String workday() {
        return Realm.getDefaultInstance().where(Jornada.class).findFirst().getJornada();
    }

    private static int records() {
        return Realm.getDefaultInstance().where(Trabajo.class).findAll().size();
    }

    @Test
    @Config(qualifiers = "fa")
    public void backupWrittenThenRestoredReplacesWorkdayAndRecords() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE, READ);
        SettingsActivity activity = settings();
        // Opens the workday time dialog, which pickTime sets to 7:30 and saves.
        activity.findViewById(R.id.btnCambioJornada).performClick();
        Ui.pickTime(7, 30);
        Ui.record(at(9, 8), at(9, 16), Calendar.MARCH, 30);
        Ui.record(at(10, 8), at(10, 15), Calendar.MARCH, -30);
        // An open record with no exit time; the count of two <registro> entries below shows it is
        // left out of the file.
        Ui.record(at(11, 8), null, Calendar.MARCH, 0);
        activity.findViewById(R.id.btnCrearCopia).performClick();
        String xml = new String(Files.readAllBytes(file().toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<jornada>7:30</jornada>"));
        assertTrue(xml, xml.contains("<dateEntrada>10/03/2026 08:00</dateEntrada>"));
        assertTrue(xml, xml.contains("<dateSalida>10/03/2026 15:00</dateSalida>"));
        // Calendar.MARCH is 2, so the file holds the month value passed to record.
        assertTrue(xml, xml.contains("<mes>2</mes>"));
        assertTrue(xml, xml.contains("<balanceHoras>-30</balanceHoras>"));
        assertEquals(2, xml.split("<registro>").length - 1);
        // String.replace turns every <id>0</id> into <id>4</id>, so the id 4 checked after restore
        // can only come from the file.
        Files.write(file().toPath(), xml.replace("<id>0</id>", "<id>4</id>").getBytes("UTF-8"));

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(Trabajo.class).findAll().deleteAllFromRealm();
        realm.where(Jornada.class).findFirst().setJornada("8:15");
        realm.commitTransaction();
        // Stored data now differs from the file in workday, id and records, so the restore below
        // must replace all three.
        Ui.record(at(12, 8), at(12, 9), Calendar.MARCH, -435);

        activity.findViewById(R.id.btnImportarCopia).performClick();
        // Cancelling the restore dialog leaves the workday and the one record untouched.
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("8:15", workday());
        assertEquals(1, records());
        restore(activity);
        assertEquals("7:30", workday());
        assertEquals(4, Realm.getDefaultInstance().where(Jornada.class).findFirst().getId());
        // Two, not three: the record added after the backup is gone, so restore replaces records
        // instead of adding to them.
        assertEquals(2, records());
        Intent main = shadowOf(activity).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Starts the requested MainActivity so its list and clock-in button work on the restored
        // data.
        Activity restarted = Ui.next(activity);
        Activity list = Ui.open(restarted, R.id.buttonRegistros);
        assertEquals(2, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());

        restarted.findViewById(R.id.buttonEntrar).performClick();
        // Clocking in on the restarted screen stores a third record next to the two restored.
        assertEquals(3, records());
    }

    @Test
    public void withoutPermissionEveryPressExplainsAndRequestsAndARefusalIsToasted() {
        // With a rationale due for both permissions, each press shows an explanation dialog before
        // any request is made.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        SettingsActivity activity = settings();
        String[] permissions = {WRITE, READ};
        int[] buttons = {R.id.btnCrearCopia, R.id.btnImportarCopia};
        int[] explanations = {R.string.permisos_explicacion, R.string.permisos_explicacion_read};
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                activity.findViewById(buttons[i]).performClick();
            } else {
                // Import goes through restore, which also presses the positive button of the
                // dialog the tap opens.
                restore(activity);
            }
            assertEquals(activity.getString(explanations[i]), ((TextView) Ui.dialog().findViewById(android.R.id.message)).getText().toString());
            Ui.press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(permissions[i], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        }

        // A refused write request shows the lipsesc_permise toast and writes no file.
        activity.onRequestPermissionsResult(SettingsActivity.REQUEST_PERMISSION_WRITE_EXTERNAL, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.lipsesc_permise), ShadowToast.getTextOfLatestToast());
        assertFalse(file().exists());
        // A grant for the same request code writes the backup without another tap.
        activity.onRequestPermissionsResult(SettingsActivity.REQUEST_PERMISSION_WRITE_EXTERNAL, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(file().exists());
    }

    @Test
    public void restoreWithoutAFileKeepsWorkdayAndRecords() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        SettingsActivity activity = settings();
        Ui.record(at(9, 8), at(9, 16), Calendar.MARCH, -15);
        // No backup file exists yet, so the restore has nothing to read.
        assertFalse(file().exists());
        restore(activity);
        // 8:15 is the workday stored at first start, as StartTest checks, and the one record
        // stays.
        assertEquals("8:15", workday());
        assertEquals(1, records());
    }
}
