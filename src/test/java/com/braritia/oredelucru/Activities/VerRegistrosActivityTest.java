/*
 * Checks the record list: entries ordered newest first, a header with this month's balance, and
 * how each row shows open, positive, negative and zero balances. It also covers deletion and
 * editing entry and exit times through the option list a row tap opens. Each test reads rows from
 * freshly built adapter views and checks both the stored record and the shown text.
 */
package com.braritia.oredelucru.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braritia.oredelucru.Models.Trabajo;
import com.braritia.oredelucru.R;
import com.braritia.oredelucru.Ui;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerRegistrosActivityTest {

    /**
     * Positions of the options in the dialog a row tap opens, as passed to Ui.choose.
     */
    private static final int STERGE = 0, EDITEAZA_INTRAREA = 1, EDITEAZA_IESIREA = 2;

    /** The first day of this month at the given hour, moved by the given days and years. */
    private static Date day(int days, int years, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Days are added after the time is fixed, so day(-10, 0, 8, 0) lands ten days before the
        // 1st, in the previous month, at 08:00; years then shift that same day.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }

    private static int mes() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    private static VerRegistrosActivity openList() {
        return Ui.open(Ui.launch(), R.id.buttonRegistros);
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    private static View row(Activity activity, int position) {
        ListView list = list(activity);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tapRow(Activity activity, int position, int item) {
        // The click gets a newly built view for that position, with the position as both index and
        // id.
        list(activity).performItemClick(row(activity, position), position, position);
        Ui.choose(item);
    }

    @Test
    public void listShowsRecordsNewestFirstUnderThisMonthsBalance() {
        Date previousMonth = day(-10, 0, 8, 0);
        // 8:00 to 17:45 is 585 minutes, +90 against the 495-minute default workday; the next
        // record, 8:00 to 16:15, is exactly 0.
        Ui.record(day(1, 0, 8, 0), day(1, 0, 17, 45), mes(), 90);
        Ui.record(day(0, 0, 8, 0), day(0, 0, 16, 15), mes(), 0);
        // Same day a year earlier: it carries this month's number but must stay out of the
        // header's balance.
        Ui.record(day(0, -1, 8, 0), day(0, -1, 18, 15), mes(), 600);
        // 8:00 to 14:35 is 395 minutes, -100, and falls in the previous month.
        Ui.record(previousMonth, day(-10, 0, 14, 35), previousMonth.getMonth(), -100);
        Trabajo abierto = Ui.record(new Date(System.currentTimeMillis() - 65 * 60000L), null, mes(), 0);

        VerRegistrosActivity activity = openList();
        ListView list = list(activity);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llNoData).getVisibility());
        assertEquals(5, list.getAdapter().getCount());
        // Neighbouring items must have non-increasing entry times, so the newest comes first.
        for (int i = 1; i < 5; i++) {
            Trabajo newer = (Trabajo) list.getAdapter().getItem(i - 1);
            Trabajo older = (Trabajo) list.getAdapter().getItem(i);
            assertTrue(!newer.getDateEntrada().before(older.getDateEntrada()));
        }
        String mesActual = new SimpleDateFormat("MMMM").format(new Date());
        // The header names the current month with a capital first letter.
        assertEquals(mesActual.substring(0, 1).toUpperCase() + mesActual.substring(1), text(activity.getWindow().getDecorView(), R.id.tvMesActual));
        // +1:30 is 90 + 0 from this month's records, with the open one adding 0; the year-old 600
        // and last month's -100 are left out.
        assertEquals("+1:30", text(activity.getWindow().getDecorView(), R.id.tvBalanceMesActual));

        for (int i = 0; i < 5; i++) {
            Trabajo trabajo = (Trabajo) list.getAdapter().getItem(i);
            View view = row(activity, i);
            TextView balance = view.findViewById(R.id.tvInsertBalance);
            // The open row shows the still-at-work text in place of an exit, plus the 65 minutes
            // worked so far as 1:05, with no sign.
            if (trabajo == abierto) {
                assertEquals(activity.getString(R.string.esti_inca_la_lucru), text(view, R.id.tvInsertSalida));
                assertEquals("1:05", balance.getText().toString());
                assertEquals(View.VISIBLE, view.findViewById(R.id.tvMensajeHorasTrabajadas).getVisibility());
            } else if (trabajo.getBalanceHoras() == 90) {
                assertEquals("+1:30", balance.getText().toString());
                assertEquals(Color.parseColor("#43A047"), balance.getCurrentTextColor());
            } else if (trabajo.getBalanceHoras() == -100) {
                assertEquals("-1:40", balance.getText().toString());
                assertEquals(Color.parseColor("#C33C54"), balance.getCurrentTextColor());
            } else if (trabajo.getBalanceHoras() == 0) {
                assertEquals("0:00", balance.getText().toString());
            }
        }

        // The floating button opens the new-record form.
        activity.findViewById(R.id.fabNuevoRegistro).performClick();
        assertEquals(NuevoRegistroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerShowsMinusForAMonthUnderAnHourShortAndEmptyListShowsNoData() {
        VerRegistrosActivity empty = Ui.drawer(Ui.launch(), R.id.ver_registros);
        // With nothing stored, the list is hidden and the no-data panel is shown.
        assertEquals(View.GONE, list(empty).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.llNoData).getVisibility());

        // 8:00 to 15:45 is 465 minutes, -30; a month under an hour short still gets a minus sign
        // and the accent colour.
        Ui.record(day(0, 0, 8, 0), day(0, 0, 15, 45), mes(), -30);
        VerRegistrosActivity activity = openList();
        TextView header = activity.findViewById(R.id.tvBalanceMesActual);
        assertEquals("-0:30", header.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorAccent), header.getCurrentTextColor());
    }

    @Test
    public void deleteRemovesTheRecordFromStoreAndList() {
        Ui.record(day(0, 0, 8, 0), day(0, 0, 16, 15), mes(), 0);
        Ui.record(day(1, 0, 8, 0), day(1, 0, 16, 15), mes(), 0);
        VerRegistrosActivity activity = openList();
        // Item 0 is the newest, the day-1 record, which the delete removes.
        Trabajo primero = (Trabajo) list(activity).getAdapter().getItem(0);

        tapRow(activity, 0, STERGE);
        // The record leaves both the store and the adapter, and the item left is the other one.
        assertEquals(1, Realm.getDefaultInstance().where(Trabajo.class).findAll().size());
        assertEquals(1, list(activity).getAdapter().getCount());
        assertTrue(list(activity).getAdapter().getItem(0) != primero);
    }

    @Test
    public void editingEntryOrExitKeepsTheDateAndRecomputesTheBalance() {
        Trabajo trabajo = Ui.record(day(0, 0, 8, 0), day(0, 0, 16, 15), mes(), 0);
        VerRegistrosActivity activity = openList();

        tapRow(activity, 0, EDITEAZA_INTRAREA);
        // Only the time changes while the entry keeps its day: 16:15 - 7:00 = 555 minutes, giving
        // 555 - 495 = 60.
        Ui.pickTime(7, 0);
        assertEquals(day(0, 0, 7, 0), trabajo.getDateEntrada());
        assertEquals(60, trabajo.getBalanceHoras());

        tapRow(activity, 0, EDITEAZA_IESIREA);
        // 17:05 - 7:00 = 605 minutes, giving 110, shown as +1:50 on the redrawn row.
        Ui.pickTime(17, 5);
        assertEquals(day(0, 0, 17, 5), trabajo.getDateSalida());
        assertEquals(110, trabajo.getBalanceHoras());
        assertEquals("+1:50", text(row(activity, 0), R.id.tvInsertBalance));
    }

    @Test
    public void refusedEditsChangeNothingAndOpenRecordsHaveNoExitToEdit() {
        Trabajo trabajo = Ui.record(day(0, 0, 8, 0), day(0, 0, 16, 15), mes(), 0);
        VerRegistrosActivity activity = openList();

        tapRow(activity, 0, EDITEAZA_INTRAREA);
        // An entry of 17:00, after the 16:15 exit, is refused with a toast, as is an exit of 7:00
        // before the 8:00 entry; neither changes the times or the balance.
        Ui.pickTime(17, 0);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.ora_de_intrare_nu_poate_fi_posterioara)));
        tapRow(activity, 0, EDITEAZA_IESIREA);
        Ui.pickTime(7, 0);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.ora_de_iesire_nu_poate_fi_anterioara)));
        assertEquals(day(0, 0, 8, 0), trabajo.getDateEntrada());
        assertEquals(day(0, 0, 16, 15), trabajo.getDateSalida());
        assertEquals(0, trabajo.getBalanceHoras());

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(Trabajo.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        Trabajo abierto = Ui.record(day(0, 0, 8, 0), null, mes(), 0);
        activity = openList();
        // Editing the exit of an open record is refused, since there is no exit to change.
        tapRow(activity, 0, EDITEAZA_IESIREA);
        assertEquals(activity.getString(R.string.huston_trebuie_sa_stim_cand_pleci), ShadowToast.getTextOfLatestToast());
        tapRow(activity, 0, EDITEAZA_INTRAREA);
        // The entry of an open record can still move, while the exit stays null and the balance
        // stays 0.
        Ui.pickTime(6, 30);
        assertEquals(day(0, 0, 6, 30), abierto.getDateEntrada());
        assertNull(abierto.getDateSalida());
        assertEquals(0, abierto.getBalanceHoras());
    }
}
