/*
 * Seeds records through a helper that puts the exit a workday plus a chosen balance after an 08:00
 * entry. The tests then open the summary or month-deletion screen from the drawer and read rows
 * built straight from each list's adapter.
 */
package com.braritia.oredelucru.Activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braritia.oredelucru.Models.Trabajo;
import com.braritia.oredelucru.R;
import com.braritia.oredelucru.Ui;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The monthly summary and the deletion of a month, from the drawer of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PromedioYDeleteTest {

    private static void record(int month, int day, long balance) {
        Date entrada = new GregorianCalendar(2026, month, day, 8, 0).getTime();
        // 495 minutes is the default 8:15 workday, so balance 30 gives an exit 525 minutes after
        // entry, at 16:45; the same balance is handed to Ui.record.
        Ui.record(entrada, new Date(entrada.getTime() + (495 + balance) * 60000), month, balance);
    }

    private static TextView cell(ListView list, int position, int id) {
        // Builds a fresh row view with no recycled view, so the adapter's current data is read.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void summaryRowPerMonthWithPositiveNegativeAndNetSums() {
        record(Calendar.MARCH, 2, 30);
        record(Calendar.MARCH, 3, 90);
        record(Calendar.APRIL, 1, -90);
        record(Calendar.MARCH, 4, -20);
        record(Calendar.MARCH, 5, 0);

        Activity activity = Ui.drawer(Ui.launch(), R.id.ver_promedios);
        ListView list = activity.findViewById(R.id.listViewPromedio);
        // Five records over two months give one summary row per month, March first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("March 2026", cell(list, 0, R.id.tvPromedioMes).getText().toString());
        // March's positives 30 and 90 sum to 2:00 over 2 days; the minus column expects -20 over 2
        // days, so the zero-balance day is counted on that side.
        assertEquals("2:00(2 zile)", cell(list, 0, R.id.tvPromedioMas).getText().toString());
        assertEquals("-0:20(2 zile)", cell(list, 0, R.id.tvPromedioMenos).getText().toString());
        TextView total = cell(list, 0, R.id.tvPromedioTotal);
        // The net is 120 - 20 = 100 minutes, shown as +1:40 in green; April's only record, -90,
        // leaves the plus column as "-" and a net in the accent colour.
        assertEquals("+1:40", total.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorGreen), total.getCurrentTextColor());

        assertEquals("April 2026", cell(list, 1, R.id.tvPromedioMes).getText().toString());
        assertEquals("-", cell(list, 1, R.id.tvPromedioMas).getText().toString());
        assertEquals("-1:30(1 zile)", cell(list, 1, R.id.tvPromedioMenos).getText().toString());
        total = cell(list, 1, R.id.tvPromedioTotal);
        assertEquals("-1:30", total.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorAccent), total.getCurrentTextColor());
    }

    @Test
    public void deletingAMonthRemovesItsRecordsAndItsRow() {
        Activity empty = Ui.drawer(Ui.launch(), R.id.delete_reg);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.llNoData).getVisibility());

        record(Calendar.APRIL, 1, 0);
        record(Calendar.FEBRUARY, 1, 0);
        record(Calendar.APRIL, 2, 0);
        Activity activity = Ui.drawer(Ui.launch(), R.id.delete_reg);
        ListView list = activity.findViewById(R.id.listViewMeses);
        // Rows come out February then April, although an April record was stored first, and the
        // two April records share one row.
        assertEquals("February", cell(list, 0, R.id.tvNombreMes).getText().toString());
        assertEquals("April", cell(list, 1, R.id.tvNombreMes).getText().toString());

        list.performItemClick(null, 1, 1);
        // Cancelling the confirmation keeps all three records.
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, Realm.getDefaultInstance().where(Trabajo.class).findAll().size());

        list.performItemClick(null, 1, 1);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Confirming deletes both April records and drops their row from the same adapter, leaving
        // February.
        assertEquals(1, Realm.getDefaultInstance().where(Trabajo.class).findAll().size());
        assertEquals(Calendar.FEBRUARY, Realm.getDefaultInstance().where(Trabajo.class).findFirst().getMes());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("February", cell(list, 0, R.id.tvNombreMes).getText().toString());
    }
}
