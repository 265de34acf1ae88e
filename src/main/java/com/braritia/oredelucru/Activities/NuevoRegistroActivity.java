/*
 * Form for entering a complete work record by hand. Four icons open date or time picker dialogs.
 * FLAG_ENTRADA and FLAG_SALIDA tell each dialog whether to fill the entry or the exit fields, and
 * each chosen value is both shown in a TextView and kept in a field. Saving requires all four
 * values. It merges each date with its time by formatting the date to text and parsing it back
 * together with the "HH:mm" time. It accepts only an exit strictly after the entry and writes a
 * Trabajo with its month and hour balance in one Realm transaction. It then opens the records list
 * and finishes.
 */
package com.braritia.oredelucru.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.braritia.oredelucru.Models.Trabajo;
import com.braritia.oredelucru.R;
import com.braritia.oredelucru.Utils.Utils;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NuevoRegistroActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Selects which pair of fields a picker dialog writes to; any other value leaves both pairs
     * unchanged.
     */
    private static final int FLAG_ENTRADA = 0;
    private static final int FLAG_SALIDA = 1;

    private Realm realm;

    //UI
    private ImageView ivEntradaFecha, ivEntradaHora, ivSalidaFecha, ivSalidaHora;
    private Button btnGuardar, btnSalir;

    /**
     * Scratch values from the last time picker, zero-padded to two digits before being joined into
     * "HH:mm".
     */
    private String horaRegistro, minutosRegistro;
    /**
     * Null until the matching picker is confirmed; guardarRegistro refuses to save while any of
     * these four fields is still null.
     */
    private String horaEntrada, horaSalida;
    private Date fechaEntrada, fechaSalida;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_reg);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.creaza_registru));
        }

        bindUI();
        bindClickListeners();

        //Realm
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    private void bindUI() {
        ivEntradaFecha = findViewById(R.id.ivEntradaFecha);
        ivEntradaHora = findViewById(R.id.ivEntradaHora);
        ivSalidaFecha = findViewById(R.id.ivSalidaFecha);
        ivSalidaHora = findViewById(R.id.ivSalidaHora);

        btnGuardar = findViewById(R.id.btnGuardar);
        btnSalir = findViewById(R.id.btnSalir);
    }

    private void bindClickListeners() {
        ivEntradaHora.setOnClickListener(this);
        ivSalidaHora.setOnClickListener(this);
        ivEntradaFecha.setOnClickListener(this);
        ivSalidaFecha.setOnClickListener(this);
        btnSalir.setOnClickListener(this);
        btnGuardar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes each clickable view by id; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.ivEntradaHora:
                alertTimePicker(FLAG_ENTRADA);
                break;

            case R.id.ivSalidaHora:
                alertTimePicker(FLAG_SALIDA);
                break;

            case R.id.ivEntradaFecha:
                alertDatePicker(FLAG_ENTRADA);
                break;

            case R.id.ivSalidaFecha:
                alertDatePicker(FLAG_SALIDA);
                break;

            case R.id.btnGuardar:
                guardarRegistro();
                break;

            case R.id.btnSalir:
                finish();
                break;
        }
    }

    private void guardarRegistro() {

        //Validar de que no es vacio
        if (horaEntrada == null || horaSalida == null || fechaEntrada == null || fechaSalida == null) {
            Toast.makeText(this, "Trebuie sa completezi toate campurile!", Toast.LENGTH_SHORT).show();
            return;
        }

        //Juntar la fecha + hora
        Date dateEntrada = formatDate(horaEntrada, fechaEntrada);
        Date dateSalida = formatDate(horaSalida, fechaSalida);

        // An exit equal to the entry is rejected as well, because after() is strictly later.
        if (dateSalida.after(dateEntrada)) {

            realm.beginTransaction();

            //Crear el nuevo Registro
            Trabajo trabajo = new Trabajo();
            trabajo.setId();
            trabajo.setDateEntrada(dateEntrada);
            trabajo.setMes(Utils.parseNumeroMes(dateEntrada));

            trabajo.setDateSalida(dateSalida);

            //Calcular BALANCE DE HORAS
            long balanceHoras = Utils.parseBalanceHoras(dateEntrada, dateSalida, realm);
            trabajo.setBalanceHoras(balanceHoras);

            realm.copyToRealm(trabajo);
            realm.commitTransaction();

            Intent intent = new Intent(this, VerRegistrosActivity.class);
            startActivity(intent);

            // Finishing the form keeps Back on the records list from returning to an already saved
            // form.
            finish();

        } else {
            Toast.makeText(this, "Ora de iesire nu poate fi anterioara orei de intrare!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds one Date from an "HH:mm" time and the day of fecha. The date is first formatted as
     * "dd MMMM yyyy", which drops the clock time that the date picker's Calendar carried. The time
     * is then prefixed and the result parsed with "HH:mm dd MMMM yyyy". For example, "07:30" plus
     * the day's text parses to that day at 07:30 with zero seconds. Both formats use the default
     * locale, so month names round-trip. On a ParseException the stack trace is printed and null
     * is returned.
     */
    private Date formatDate(String hora, Date fecha) {

        //Tener fecha completa
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        String fechaCompleta = format.format(fecha);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd MMMM yyyy", Locale.getDefault());

        //juntar los 2 en uno para parsarlo nuevo en format de Date
        fechaCompleta = hora +  " " + fechaCompleta;

        Date date = null;
        try {
            date = sdf.parse(fechaCompleta);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /********************************************
     *            Time Picker
     ********************************************/

    public void alertTimePicker(final int flag) {
        String titulo = null;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View openTimePicker = inflater.inflate(R.layout.time_picker, null, false);

        final TimePicker myTimePicker = openTimePicker.findViewById(R.id.myTimePicker);
        myTimePicker.setIs24HourView(true);

        Integer hora = 0;
        Integer minuto = 0;

        if (flag == FLAG_ENTRADA) {
            titulo = getString(R.string.ora_intrare);

            hora = 7;
            myTimePicker.setCurrentHour(hora);
            myTimePicker.setCurrentMinute(minuto);
        } else if (flag == FLAG_SALIDA) {
            titulo = getString(R.string.ora_iesire);

            hora = 16;
            myTimePicker.setCurrentHour(hora);
            myTimePicker.setCurrentMinute(minuto);
        }

        AlertDialog.Builder timePickerAlert = new AlertDialog.Builder(this)
                .setView(openTimePicker)
                .setTitle(titulo)
                .setPositiveButton(getString(R.string.salveaza), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // getHour and getMinute exist only from API 23, so older devices use the
                        // deprecated getCurrentHour and getCurrentMinute.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {   //para api < 23 medoto actual esta deprecado
                            horaRegistro = myTimePicker.getCurrentHour().toString();
                            minutosRegistro = myTimePicker.getCurrentMinute().toString();
                        } else {    //certificamos si el SDK >= 23 (marshmallow)
                            horaRegistro = "" + myTimePicker.getHour();
                            minutosRegistro = "" + myTimePicker.getMinute();
                        }

                        // Pads single digits so the text matches the "HH:mm" pattern formatDate
                        // parses; for example hour 7 and minute 5 become "07:05".
                        horaRegistro = formatHoraRegistro(horaRegistro);
                        minutosRegistro = formatMinutosRegistro(minutosRegistro);

                        if (flag == FLAG_ENTRADA) {
                            setHoraEntrada(horaRegistro + ":" + minutosRegistro);

                        } else if (flag == FLAG_SALIDA) {
                            setHoraSalida(horaRegistro + ":" + minutosRegistro);
                        }

                        dialog.cancel();
                    }
                });

        timePickerAlert.show();
    }

    /**
     * Prefixes "0" only to a one-character value, so "9" becomes "09" and "14" is returned
     * unchanged.
     */
    private String formatHoraRegistro(String horaRegistro) {
        int i = horaRegistro.length();
        String strFinal = "";

        if (i == 1) {
            strFinal = "0" + horaRegistro;
        } else {
            strFinal = horaRegistro;
        }

        return strFinal;
    }

    /**
     * Same padding rule as formatHoraRegistro, applied to minutes: "5" becomes "05".
     */
    private String formatMinutosRegistro(String minutosRegistro) {
        int i = minutosRegistro.length();
        String strFinal = "";

        if (i == 1) {
            strFinal = "0" + minutosRegistro;
        } else {
            strFinal = minutosRegistro;
        }

        return strFinal;
    }

    private void setHoraEntrada(String hora) {

        TextView tvEntradaHora = findViewById(R.id.tvEntradaHora);
        tvEntradaHora.setText(hora);

        horaEntrada = hora;
    }

    private void setHoraSalida(String hora) {

        TextView tvSalidaHora = findViewById(R.id.tvSalidaHora);
        tvSalidaHora.setText(hora);

        horaSalida = hora;
    }

    /********************************************
     *            Date Picker
     ********************************************/

    public void alertDatePicker(final int flag) {
        String titulo = null;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View openDatePicker = inflater.inflate(R.layout.date_picker, null, false);

        final DatePicker myDatePicker = openDatePicker.findViewById(R.id.datePicker);

        if (flag == FLAG_ENTRADA) {
            titulo = getString(R.string.data_intrare);
        } else {
            titulo = getString(R.string.data_iesire);
        }

        AlertDialog.Builder datePickerAlert = new AlertDialog.Builder(this)
                .setView(openDatePicker)
                .setTitle(titulo)
                .setPositiveButton(getString(R.string.salveaza), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        int dia = myDatePicker.getDayOfMonth();
                        // DatePicker's month is zero-based like Calendar's, so it goes straight
                        // into Calendar.set without adjustment.
                        int mes = myDatePicker.getMonth();
                        int ano = myDatePicker.getYear();

                        Calendar mCalendar = Calendar.getInstance();
                        // set(year, month, day) keeps the current time of day from getInstance();
                        // formatDate later drops it.
                        mCalendar.set(ano, mes, dia);

                        Date date = mCalendar.getTime();

                        if (flag == FLAG_ENTRADA) {
                            setFechaEntrada(date);

                        } else if (flag == FLAG_SALIDA) {
                            setFechaSalida(date);
                        }

                        dialog.cancel();
                    }
                });

        datePickerAlert.show();
    }

    /**
     * Shows the entry date as "dd MMMM yyyy" and keeps the full Date for the merge in formatDate.
     */
    private void setFechaEntrada(Date date) {
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        String fechaEntrada = formatoFecha.format(date);

        TextView tvEntradaFecha = findViewById(R.id.tvEntradaFecha);
        tvEntradaFecha.setText(fechaEntrada);

        this.fechaEntrada = date;
    }

    /**
     * Same as setFechaEntrada, but for the exit date field and its TextView.
     */
    private void setFechaSalida(Date date) {
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        String fechaSalida = formatoFecha.format(date);

        TextView tvSalidaFecha = findViewById(R.id.tvSalidaFecha);
        tvSalidaFecha.setText(fechaSalida);

        this.fechaSalida = date;
    }

}
