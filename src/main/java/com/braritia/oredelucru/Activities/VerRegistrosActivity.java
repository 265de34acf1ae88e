/*
 * Lists every stored Trabajo record, newest entry first, and lets the user delete a record or
 * change its entry or exit time. onCreate opens the default Realm, runs the sorted query and hands
 * the live results to AdapterRegistros. The dialogs then use list positions to index those same
 * results. Tapping a row opens a three-option menu. Its edit options lead to a time-picker dialog
 * that rewrites the chosen date inside a Realm transaction and recomputes the balance through
 * Utils.parseBalanceHoras, while the header shows the current month's name and its summed balance.
 */
package com.braritia.oredelucru.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.braritia.oredelucru.Adapters.AdapterPromedio;
import com.braritia.oredelucru.Adapters.AdapterRegistros;
import com.braritia.oredelucru.Models.Trabajo;
import com.braritia.oredelucru.R;
import com.braritia.oredelucru.Utils.Utils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VerRegistrosActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy; every query, transaction and the adapter's
     * results need it open.
     */
    Realm realm;
    /**
     * Live query results sorted by dateEntrada descending and shared with the adapter, so a
     * position passed to the dialogs indexes the record its row shows.
     */
    private RealmResults<Trabajo> listaRegistros;
    private AdapterRegistros adapter;
    /**
     * Hour and minute picked in the time dialog, kept as strings and padded to two digits before
     * parsing.
     */
    private String minutosRegistro, horaRegistro;
    /**
     * Sign prefix for the header balance: starts as "+" and is cleared by getBalanceMesActual when
     * the month total is negative, because parseHoras already writes the minus.
     */
    private String signo = "+";
    /**
     * Flag values telling alertTimePicker whether to rewrite the entry date or the exit date.
     */
    private static final int EDITAR_ENTRADA = 0;
    private static final int EDITAR_SALIDA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registros);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setTitle(getString(R.string.registre));
        }
        realm = Realm.getDefaultInstance();
        listaRegistros = realm.where(Trabajo.class).findAll().sort("dateEntrada", Sort.DESCENDING);
        ListView lview = findViewById(R.id.listView);
        LinearLayout llNoData = findViewById(R.id.llNoData);
        FloatingActionButton fab = findViewById(R.id.fabNuevoRegistro);
        TextView tvMesActual = findViewById(R.id.tvMesActual);
        TextView tvBalanceMesActual = findViewById(R.id.tvBalanceMesActual);
        tvMesActual.setText(getMesActual());
        tvBalanceMesActual.setText(getBalanceMesActual());

        // Relies on getBalanceMesActual having run on the line above: signo is empty only when the
        // month total was negative, and the balance is then drawn in the accent colour.
        if (signo.equals("")) {
            tvBalanceMesActual.setTextColor(getResources().getColor(R.color.colorAccent));
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the new-record screen and finishes this one, so the list and its query
                // are rebuilt by onCreate the next time this screen starts.
                Intent intent = new Intent(VerRegistrosActivity.this, NuevoRegistroActivity.class);
                startActivity(intent);
                finish();
            }
        });

        adapter = new AdapterRegistros(this, R.layout.item_registros_list_view, listaRegistros);

        lview.setAdapter(adapter);


        // Shows the no-data panel instead of the list when the query found no records; this is
        // checked once, at creation.
        if (listaRegistros.size() == 0) {
            lview.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        } else {
            lview.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
        }

        lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                alertSimpleListView(position);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the Realm invalidates listaRegistros, so nothing may read the results after
        // this.
        realm.close();
    }

    /**
     * Returns the current month's full name in the device locale with its first letter
     * upper-cased, e.g. a formatted "march" becomes "March".
     */
    private String getMesActual() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("MMMM", Locale.getDefault());
        String objDateFormat = format.format(date);
        return objDateFormat.substring(0, 1).toUpperCase() + objDateFormat.substring(1);
    }

    /**
     * Sums getBalanceHoras over records whose mes equals today's zero-based Calendar.MONTH and
     * whose entry year is the current year, then formats the sum with parseHoras. Sums of 60 and
     * -150 give -90, clear signo and return "-1:30"; 135 gives "+2:15"; no matching records give
     * "+0:00".
     */
    private String getBalanceMesActual() {

        Date date = new Date();
        long total = 0;
        Calendar calCurrentDate = Calendar.getInstance();
        calCurrentDate.setTime(date);
        int mes = calCurrentDate.get(Calendar.MONTH);
        int anyo = calCurrentDate.get(Calendar.YEAR);

        RealmResults<Trabajo> results;
        results = realm.where(Trabajo.class)
                .equalTo("mes", mes)
                .findAll();
        // The query filters by month only, so records from the same month of other years are
        // dropped here by their entry year.
        for (Trabajo trabajo : results) {
            if (trabajo.getAnyoDateEntrada() == anyo) {
                total = total + trabajo.getBalanceHoras();
                System.out.println("DEBUG->" + trabajo.getDateEntrada() + " - " + trabajo.getDateSalida() + " - " + trabajo.getBalanceHoras());
            }
        }
        if (total < 0)
            signo = "";
        System.out.println("DEBUG->" + total);
        return signo + AdapterPromedio.parseHoras(total);
    }

    public void alertSimpleListView(final int listPosition) {

        // The click handler matches these labels by text, so their order here sets only the menu
        // order.
        final CharSequence[] items = {getString(R.string.sterge), getString(R.string.editeaza_intrarea),getString(R.string.editeaza_iesirea)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectedText = items[which].toString();
                if (selectedText.equals(getString(R.string.sterge))) {
                    borrarRegistro(listPosition);
                } else if (selectedText.equals(getString(R.string.editeaza_intrarea))) {
                    alertTimePicker(listPosition, EDITAR_ENTRADA);
                } else if (selectedText.equals(getString(R.string.editeaza_iesirea))) {
                    // An exit time can be edited only once the record has one; a record with no
                    // exit date gets a toast instead.
                    if (listaRegistros.get(listPosition).getDateSalida() != null) {
                        alertTimePicker(listPosition, EDITAR_SALIDA);
                    } else {
                        Toast.makeText(VerRegistrosActivity.this, getString(R.string.huston_trebuie_sa_stim_cand_pleci), Toast.LENGTH_SHORT).show();
                    }
                }
                dialog.dismiss();
            }
        }).show();
    }

    private void borrarRegistro(int listPosition) {
        // The delete has to run inside a transaction; the live results then drop the record and
        // notifyDataSetChanged redraws the rows from them.
        realm.beginTransaction();
        listaRegistros.get(listPosition).deleteFromRealm();
        realm.commitTransaction();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a 24-hour time picker and, on save, replaces only the hour and minute of the date
     * chosen by flagEdit, keeping its day.
     */
    public void alertTimePicker(final int listPosition, final int flagEdit) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View timePicker = inflater.inflate(R.layout.time_picker, null, false);
        final TimePicker myTimePicker = timePicker.findViewById(R.id.myTimePicker);
        myTimePicker.setIs24HourView(true);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setView(timePicker)
                .setTitle(getString(R.string.editeza_registrul))
                .setPositiveButton(getString(R.string.salveaza), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getHour and getMinute exist only from API 23; older versions use
                        // getCurrentHour and getCurrentMinute.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            horaRegistro = myTimePicker.getCurrentHour().toString();
                            minutosRegistro = myTimePicker.getCurrentMinute().toString();
                        } else {
                            horaRegistro = myTimePicker.getHour() + "";
                            minutosRegistro = myTimePicker.getMinute() + "";
                        }
                        // The transaction opens before either branch and commits after both, so a
                        // refused edit still commits, with no field changed.
                        realm.beginTransaction();
                        // Pads single digits to fit the HH:mm pattern, e.g. hour 7 and minute 5
                        // become "07" and "05".
                        horaRegistro = formatHora(horaRegistro);
                        minutosRegistro = formatMinutos(minutosRegistro);
                        Log.e("aaa", "Estoy en el alert certero");

                        Trabajo trabajo = listaRegistros.get(listPosition);
                        // A refused edit shows its own message instead of the update message.
                        boolean rechazada = false;
                        if (flagEdit == EDITAR_ENTRADA) {
                            Date fechaEditada;
                            // Keeps the entry's own day and swaps in the picked time; the result
                            // is null only when the built text fails to parse.
                            fechaEditada = parseDateEditadaCompleta(horaRegistro, minutosRegistro, trabajo.getDateEntrada());
                            if (fechaEditada != null) {
                                try {
                                    Log.e("aaa", "fecha editada " + fechaEditada);
                                    // With no exit there is no order to check and no balance to
                                    // recompute, so the new entry is stored as it is.
                                    if (trabajo.getDateSalida() == null) {
                                        trabajo.setDateEntrada(fechaEditada);
                                        Log.e("aaa", "fecha salida no hay " + fechaEditada);
                                    } else if (fechaEditada.before(trabajo.getDateSalida())) {
                                        trabajo.setDateEntrada(fechaEditada);
                                        trabajo.setBalanceHoras(Utils.parseBalanceHoras(fechaEditada, trabajo.getDateSalida(), realm));
                                    } else {
                                        Toast.makeText(VerRegistrosActivity.this, getString(R.string.ora_de_intrare_nu_poate_fi_posterioara), Toast.LENGTH_SHORT).show();
                                        rechazada = true;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (flagEdit == EDITAR_SALIDA) {

                            Date fechaEditada;
                            fechaEditada = parseDateEditadaCompleta(horaRegistro, minutosRegistro, trabajo.getDateSalida());
                            try {
                                // Accepted only when strictly after the entry, and the balance is
                                // then recomputed from the entry and the new exit.
                                if (fechaEditada.after(trabajo.getDateEntrada())) {
                                    trabajo.setDateSalida(fechaEditada);
                                    trabajo.setBalanceHoras(Utils.parseBalanceHoras(trabajo.getDateEntrada(), fechaEditada, realm));

                                } else {
                                    Toast.makeText(VerRegistrosActivity.this, getString(R.string.ora_de_iesire_nu_poate_fi_anterioara), Toast.LENGTH_SHORT).show();
                                    rechazada = true;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        realm.commitTransaction();
                        // Redraws the rows from the live results after the commit; the update
                        // toast shows only when neither branch refused the edit.
                        adapter.notifyDataSetChanged();
                        dialog.cancel();
                        if (!rechazada) {
                            Toast.makeText(VerRegistrosActivity.this, getString(R.string.actualizarea_orelor_actuale), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    /**
     * Left-pads a one-character value with a zero; longer strings pass through unchanged.
     */
    private String formatHora(String horaNoFormat) {
        return horaNoFormat.length() == 1 ? "0" + horaNoFormat : horaNoFormat;
    }

    private String formatMinutos(String minutosNoFormat) {
        return minutosNoFormat.length() == 1 ? "0" + minutosNoFormat : minutosNoFormat;
    }

    /**
     * Joins hour, minute and date's day as "HH:mm dd/MMMM/yyyy", with the month name in the
     * default locale, then parses it back with the same pattern and locale. The result keeps
     * date's day, takes the new time and has zero seconds, and a parse failure is printed and
     * returns null.
     */
    private static Date parseDateEditadaCompleta(String hora, String minutos, Date date) {
        String horaEditada = hora + ":" + minutos;
        String fechaEditadaHora = horaEditada + " " + getFecha(date);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd/MMMM/yyyy", Locale.getDefault());
        Date fechaEditada = null;
        try {
            fechaEditada = formatter.parse(fechaEditadaHora);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        return fechaEditada;
    }


    /**
     * Formats with the same locale and month-name pattern that parseDateEditadaCompleta parses
     * with, so the round trip matches.
     */
    private static String getFecha(Date date) {
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("dd/MMMM/yyyy", Locale.getDefault());
        return simpleFormatter.format(date);
    }

}
