/*
 * Checks the manual entry form: both dates and times are picked through dialogs, and the record is
 * saved with its balance. It also covers the refusals for an empty field and for an exit before
 * the entry. Each test opens the form from the main screen's button, then inspects the toast text,
 * the stored records and the screen started next.
 */
package com.braritia.oredelucru.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import com.braritia.oredelucru.Models.Trabajo;
import com.braritia.oredelucru.R;
import com.braritia.oredelucru.Ui;

import io.realm.Realm;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NuevoRegistroActivityTest {

    /**
     * Opens the picker dialog behind an image and moves its DatePicker when a date is given, then
     * confirms; with null the dialog is confirmed at its preset value.
     */
    private static void pick(NuevoRegistroActivity activity, int imageId, Calendar date) {
        activity.findViewById(imageId).performClick();
        if (date != null) {
            DatePicker picker = Ui.dialog().findViewById(R.id.datePicker);
            picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        }
        Ui.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks both dates; the time pickers are saved at their presets, 07:00 and 16:00. */
    private static void fill(NuevoRegistroActivity activity, Calendar entrada, Calendar salida) {
        pick(activity, R.id.ivEntradaFecha, entrada);
        pick(activity, R.id.ivEntradaHora, null);
        pick(activity, R.id.ivSalidaFecha, salida);
        pick(activity, R.id.ivSalidaHora, null);
    }

    private static String text(NuevoRegistroActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savedFormStoresAClosedRecordWithItsBalanceAndOpensTheList() {
        NuevoRegistroActivity activity = Ui.open(Ui.launch(), R.id.buttonCrearNuevoReg);
        Calendar dia = new GregorianCalendar(2026, Calendar.MARCH, 9);
        fill(activity, dia, dia);
        // The labels show the date as day, full month name and year in the test locale, and the
        // times as HH:mm.
        assertEquals("09 March 2026", text(activity, R.id.tvEntradaFecha));
        assertEquals("07:00", text(activity, R.id.tvEntradaHora));
        assertEquals("16:00", text(activity, R.id.tvSalidaHora));

        activity.findViewById(R.id.btnGuardar).performClick();
        Trabajo trabajo = Realm.getDefaultInstance().where(Trabajo.class).findFirst();
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 9, 7, 0).getTime(), trabajo.getDateEntrada());
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 9, 16, 0).getTime(), trabajo.getDateSalida());
        assertEquals(Calendar.MARCH, trabajo.getMes());
        // 07:00 to 16:00 is 540 minutes, less the 495 of the default 8:15 workday, giving 45.
        assertEquals(45, trabajo.getBalanceHoras());
        // A successful save opens the record list and finishes the form.
        assertEquals(VerRegistrosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingFieldAndExitNotAfterEntryAreRefused() {
        NuevoRegistroActivity activity = Ui.open(Ui.launch(), R.id.buttonCrearNuevoReg);
        // Only the entry time is set, so the save is refused as incomplete.
        pick(activity, R.id.ivEntradaHora, null);
        activity.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Trebuie sa completezi toate campurile!", ShadowToast.getTextOfLatestToast());

        // Exit at 16:00 the day before the entry at 07:00.
        fill(activity, new GregorianCalendar(2026, Calendar.MARCH, 9), new GregorianCalendar(2026, Calendar.MARCH, 8));
        activity.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Ora de iesire nu poate fi anterioara orei de intrare!", ShadowToast.getTextOfLatestToast());
        // Neither refused save may store a record.
        assertEquals(0, Realm.getDefaultInstance().where(Trabajo.class).findAll().size());

        // The exit button finishes the form without saving.
        activity.findViewById(R.id.btnSalir).performClick();
        assertTrue(activity.isFinishing());
    }
}
