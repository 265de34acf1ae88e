/*
 * Settings screen that edits data kept in the default Realm: the first Jornada row's hour:minute
 * value, a set of notification rows (one per day letter, all sharing one entry and one exit hour),
 * and a backup made or restored through Backup. Time pickers, confirmation dialogs and checkbox
 * clicks leave their results in fields (arrayListJornada, arrayListNotifDias, horaNotifEntrada,
 * horaNotifSalida), and the save methods read whatever those fields hold at that moment. The
 * activity is the click and checked-change listener for every control and routes clicks by view
 * id. Each backup action first checks the storage permission. When it is missing, an explanation
 * dialog leads to the runtime request, and onRequestPermissionsResult repeats the same backup
 * action once the permission is granted.
 */
package com.braritia.oredelucru.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.braritia.oredelucru.Alarm;
import com.braritia.oredelucru.Backup;
import com.braritia.oredelucru.Models.Jornada;
import com.braritia.oredelucru.Models.Notificacion;
import com.braritia.oredelucru.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult uses them to tell the
     * write request (create a backup) from the read request (import a backup).
     */
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL = 100;
    public static final int REQUEST_PERMISSION_READ_EXTERNAL = 200;
    private Realm realm;
    /**
     * Passed to alertTimePickerNotificacion to say whether the chosen time fills the entry hour or
     * the exit hour; any other value leaves both unchanged.
     */
    private final static int ESCOGER_ENTRADA = 1;
    private final static int ESCOGER_SALIDA = 2;
    /**
     * Stay null until loaded from a stored row or picked in a dialog; while days are selected,
     * guardarNotificaciones refuses to save if either is still null. Values picked here are
     * zero-padded HH:mm text.
     */
    private String horaNotifEntrada, horaNotifSalida;

    private final static String IDIOMA_RUMANO = "ro";
    private final static String IDIOMA_ESPANOL = "es";
    private final static String IDIOMA_INGLES = "en";

    /**
     * Holds the hour at index 0 and the minute at index 1 from the last work-time picker, as
     * strings. It carries the value from the picker into the confirmation dialog and then into
     * saveJornada.
     */
    private ArrayList<String> arrayListJornada = new ArrayList<>();
    /**
     * Day letters currently selected. estadoNotificaciones and the checkbox clicks keep it in step
     * with the checkboxes, and guardarNotificaciones writes one row per entry.
     */
    private ArrayList<String> arrayListNotifDias = new ArrayList<>();
    /**
     * Rebuilt with all seven letters on each save. Days that get saved are removed from it, so the
     * letters left over mark the rows to delete.
     */
    private ArrayList<String> arrayListDiasTotales;
    private LinearLayout llNotifContenedor;
    private Switch switchNotif;
    private Button btnHEntrada, btnHSalida, btnGuardarNotif, btnCambiarJornada, btnCrearCopiaSeg, btnImportarCopiaSeg;
    private TextView tvCambiarJornada, tvNotifIntrare, tvNotifIesire;
    private CheckBox ckLunes, ckMartes, ckMiercoles, ckJueves, ckViernes, ckSabado, ckDomingo;
    private SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(getString(R.string.setari));
        }

        // Opened here and closed in onDestroy. Every query and transaction in this activity runs
        // on this single instance, and Alarm is handed the same one.
        realm = Realm.getDefaultInstance();


        // bindUI must run before setClickListeners and estadoNotificaciones, because both use the
        // views it binds.
        bindUI();
        setClickListeners();


        sharedPref = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        // Expects at least one Jornada row to exist already. Only the first row is shown here, and
        // saveJornada later updates that same row.
        Jornada jornada = realm.where(Jornada.class).findFirst();
        tvCambiarJornada.setText(jornada.getJornada());


        // Runs after setClickListeners, so the switch listener is already registered when this
        // method changes the switch.
        estadoNotificaciones();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    private void bindUI() {
        llNotifContenedor = findViewById(R.id.llNotifContenedor);
        switchNotif = findViewById(R.id.switchNotif);
        btnCambiarJornada = findViewById(R.id.btnCambioJornada);
        btnHEntrada = findViewById(R.id.btnNotifIntrare);
        btnHSalida = findViewById(R.id.btnNotifIesire);
        btnGuardarNotif = findViewById(R.id.btnGuardarNotif);
        tvCambiarJornada = findViewById(R.id.tvCambioJornada);
        tvNotifIntrare = findViewById(R.id.tvNotifIntrare);
        tvNotifIesire = findViewById(R.id.tvNotifIesire);

        ckLunes = findViewById(R.id.notifLunes);
        ckMartes = findViewById(R.id.notifMartes);
        ckMiercoles = findViewById(R.id.notifMiercoles);
        ckJueves = findViewById(R.id.notifJueves);
        ckViernes = findViewById(R.id.notifViernes);
        ckSabado = findViewById(R.id.notifSabado);
        ckDomingo = findViewById(R.id.notifDomingo);

        btnCrearCopiaSeg = findViewById(R.id.btnCrearCopia);
        btnImportarCopiaSeg = findViewById(R.id.btnImportarCopia);

    }

    private void setClickListeners() {
        ckLunes.setOnClickListener(this);
        ckMartes.setOnClickListener(this);
        ckMiercoles.setOnClickListener(this);
        ckJueves.setOnClickListener(this);
        ckViernes.setOnClickListener(this);
        ckSabado.setOnClickListener(this);
        ckDomingo.setOnClickListener(this);

        btnGuardarNotif.setOnClickListener(this);
        btnCambiarJornada.setOnClickListener(this);
        switchNotif.setOnCheckedChangeListener(this);

        btnCrearCopiaSeg.setOnClickListener(this);
        btnImportarCopiaSeg.setOnClickListener(this);
    }


    /**
     * Restores the notification section from the stored rows. The hours come from the first row
     * only, because guardarNotificaciones writes the same pair to every row it saves. With no rows
     * the switch and the checkboxes are not touched.
     */
    private void estadoNotificaciones() {
        RealmResults<Notificacion> notificacions = realm.where(Notificacion.class).findAll();

        if (notificacions.size() > 0) {
            // As the listener is already registered, a change of state here also runs setNotifOn
            // through onCheckedChanged; the call below repeats it.
            switchNotif.setChecked(true);
            setNotifOn();

            horaNotifEntrada = notificacions.get(0).getHoraEntrada();
            horaNotifSalida = notificacions.get(0).getHoraSalida();
            tvNotifIntrare.setText(horaNotifEntrada);
            tvNotifIesire.setText(horaNotifSalida);

            // CheckBox.setChecked does not fire the click listener, so each loaded day is added to
            // arrayListNotifDias by hand here. A letter other than L, M, X, J, V, S or D matches
            // no case and is skipped.
            for (Notificacion notificacion : notificacions) {

                switch (notificacion.getDia()) {
                    case "L":
                        ckLunes.setChecked(true);
                        arrayListNotifDias.add("L");
                        break;

                    case "M":
                        ckMartes.setChecked(true);
                        arrayListNotifDias.add("M");
                        break;

                    case "X":
                        ckMiercoles.setChecked(true);
                        arrayListNotifDias.add("X");
                        break;

                    case "J":
                        ckJueves.setChecked(true);
                        arrayListNotifDias.add("J");
                        break;

                    case "V":
                        ckViernes.setChecked(true);
                        arrayListNotifDias.add("V");
                        break;
                    case "S":
                        ckSabado.setChecked(true);
                        arrayListNotifDias.add("S");
                        break;
                    case "D":
                        ckDomingo.setChecked(true);
                        arrayListNotifDias.add("D");
                        break;
                }

            }

        }

    }

    /**
     * Asks for a work time in 24-hour form, starting at 08:00. On save, the hour and minute go
     * into a fresh arrayListJornada without padding. An hour of 10 or more goes through
     * alertTwoButtons first, and a smaller hour is saved at once; for example 9 and 5 are saved as
     * 9:05, while 10 and 30 ask for confirmation.
     */
    public void alertTimePickerJornada() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.time_picker, null, false);
        final TimePicker myTimePicker = v.findViewById(R.id.myTimePicker);
        myTimePicker.setIs24HourView(true);
        final String title = getString(R.string.ore_lucratoare);
        myTimePicker.setCurrentHour(8);
        myTimePicker.setCurrentMinute(0);

        AlertDialog.Builder myAlertBuilder = new AlertDialog.Builder(this);

        myAlertBuilder.setView(v).setTitle(title).setPositiveButton(getString(R.string.salveaza), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                arrayListJornada = new ArrayList<>();

                String hora;
                String minuto;

                // getCurrentHour and getCurrentMinute are the getters available below API 23 (M);
                // from M on, getHour and getMinute replace them.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    hora = myTimePicker.getCurrentHour().toString();
                    minuto = myTimePicker.getCurrentMinute().toString();
                } else {
                    hora = "" + myTimePicker.getHour();
                    minuto = "" + myTimePicker.getMinute();
                }

                arrayListJornada.add(hora);
                arrayListJornada.add(minuto);


                // Always true after the two adds above. The hour at index 0 is compared as a
                // number, not as text, so "9" counts as less than 10.
                if (arrayListJornada.size() > 1) {
                    if (Integer.parseInt(arrayListJornada.get(0)) >= 10) {
                        alertTwoButtons();

                    } else {
                        saveJornada();
                    }

                }
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Confirmation for a work time of 10 hours or more. Yes saves the value still held in
     * arrayListJornada. No reopens the picker, whose next save replaces arrayListJornada.
     */
    public void alertTwoButtons() {

        new AlertDialog.Builder(this).setTitle(getString(R.string.ore_lucratoare))
                .setMessage(getString(R.string.esti_sigur_ca_lucrezi_mai_mult_de_10_h)).setIcon(R.mipmap.ic_dead)
                .setPositiveButton(getString(R.string.da), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        saveJornada();

                        dialog.cancel();

                    }
                }).setNegativeButton(getString(R.string.nu), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alertTimePickerJornada();
                dialog.cancel();

            }
        }).show();
    }

    /**
     * Pads the minute, shows the value as hour:minute, and writes it to the first Jornada row
     * inside a transaction. The hour keeps the form the picker gave it, so 7 and 45 become 7:45
     * and 7 and 5 become 7:05.
     */
    private void saveJornada() {

        formatJornada();

        String horas = arrayListJornada.get(0) + ":" + arrayListJornada.get(1);
        tvCambiarJornada.setText(horas);

        Jornada jornada = realm.where(Jornada.class).findFirst();

        // Setting a field on the managed object fetched above is only allowed between
        // beginTransaction and commitTransaction, which is why setJornada sits between them.
        realm.beginTransaction();
        jornada.setJornada(horas);
        realm.copyToRealmOrUpdate(jornada);
        realm.commitTransaction();
    }

    /**
     * Left-pads a one-digit minute with 0. Removing index 1 and then appending puts the new text
     * back at index 1 only because the list holds exactly the hour and the minute.
     */
    private void formatJornada() {
        if (arrayListJornada.get(1).length() == 1) {
            String minuto = "0" + arrayListJornada.get(1);
            arrayListJornada.remove(1);
            arrayListJornada.add(minuto);
        }

    }

    private void addDefaultDias() {
        arrayListDiasTotales = new ArrayList<>();
        arrayListDiasTotales.add("L");
        arrayListDiasTotales.add("M");
        arrayListDiasTotales.add("X");
        arrayListDiasTotales.add("J");
        arrayListDiasTotales.add("V");
        arrayListDiasTotales.add("S");
        arrayListDiasTotales.add("D");

    }

    /**
     * Turning the switch off deletes every stored notification row at once, without waiting for
     * the save button. Turning it on only reveals the section.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            setNotifOn();
        } else {
            setNotifOff();
        }
    }

    /**
     * The entry and exit hour buttons get this activity as their click listener only here, once
     * the switch is on.
     */
    private void setNotifOn() {
        llNotifContenedor.setVisibility(View.VISIBLE);

        btnHEntrada.setOnClickListener(this);
        btnHSalida.setOnClickListener(this);

    }

    /**
     * The in-memory day list, the checkboxes and the chosen hours are left as they are. Turning
     * the switch back on and saving therefore writes them again.
     */
    private void setNotifOff() {

        llNotifContenedor.setVisibility(View.GONE);
        eliminarNotif();
    }

    private void eliminarNotif() {
        realm.beginTransaction();
        realm.where(Notificacion.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Works like the work-time picker, but both parts are zero-padded, so 7 and 5 become 07:05.
     * escogerOra decides which hour field and label receive the result.
     */
    public void alertTimePickerNotificacion(final int escogerOra) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.time_picker, null, false);

        final TimePicker myTimePicker = v.findViewById(R.id.myTimePicker);
        myTimePicker.setIs24HourView(true);

        myTimePicker.setCurrentHour(8);
        myTimePicker.setCurrentMinute(0);

        AlertDialog.Builder myAlertBuilder = new AlertDialog.Builder(this);

        myAlertBuilder.setView(v).setPositiveButton(getString(R.string.salveaza), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                String horaElegida = "";
                String hora;
                String minuto;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    hora = myTimePicker.getCurrentHour().toString();
                    minuto = myTimePicker.getCurrentMinute().toString();
                } else {
                    hora = "" + myTimePicker.getHour();
                    minuto = "" + myTimePicker.getMinute();
                }

                horaElegida = formatNotifTime(hora) + ":" + formatNotifTime(minuto);

                if (escogerOra == ESCOGER_ENTRADA) {
                    setEntrada(horaElegida);
                } else if (escogerOra == ESCOGER_SALIDA) {
                    setSalida(horaElegida);
                }
                dialog.cancel();

            }
        }).show();
    }

    private void setEntrada(String horas) {
        tvNotifIntrare.setText(horas);
        horaNotifEntrada = horas;
    }

    private void setSalida(String salida) {
        tvNotifIesire.setText(salida);
        horaNotifSalida = salida;
    }

    /**
     * Pads only one-character input. Picker values have at most two digits, so 0 becomes 00 and 23
     * stays 23.
     */
    private String formatNotifTime(String hora) {
        if (hora.length() == 1) {
            hora = "0" + hora;
        }
        return hora;
    }

    /**
     * Saves the selected days inside one transaction, and every branch ends by committing it. With
     * no days selected it warns and deletes all rows. With an hour missing it warns and changes
     * nothing. Otherwise each selected day is inserted or updated with both hours, and the other
     * days lose their rows: selecting L and X keeps rows for L and X and deletes any for M, J, V,
     * S and D.
     */
    private void guardarNotificaciones() {
        addDefaultDias();

        realm.beginTransaction();
        if (arrayListNotifDias.size() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.huston_ne_lipsesc_date),
                    Toast.LENGTH_SHORT).show();
            realm.where(Notificacion.class).findAll().deleteAllFromRealm();
        } else if (horaNotifEntrada == null || horaNotifSalida == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.huston_lipsesc_orele),
                    Toast.LENGTH_SHORT).show();
        } else {


            // Each entry must be one of the seven letters for the remove below to take it off the
            // delete list. A day listed twice is simply updated twice.
            for (String dia : arrayListNotifDias) {

               Notificacion notificacion = realm.where(Notificacion.class).equalTo("dia", dia).findFirst(); // Verificar si existe notificacion con dia

                if (notificacion == null) {
                    notificacion = new Notificacion(horaNotifEntrada, horaNotifSalida, dia);
                } else { // GUARDAR NUEVO USANDO UN DIA YA GUARDADO,( CAMBIAR LA HORA )
                    notificacion.setHoraEntrada(horaNotifEntrada);
                    notificacion.setHoraSalida(horaNotifSalida);
                }
                realm.copyToRealmOrUpdate(notificacion);

                // Removes the first matching letter. Whatever is left after the loop is the set of
                // days that were not selected.
                arrayListDiasTotales.remove(dia);

            }

            for (String dia : arrayListDiasTotales) {
                Notificacion notificacion = realm.where(Notificacion.class).equalTo("dia", dia).findFirst();


                if (notificacion != null){
                   notificacion.deleteFromRealm();
                }
            }

            Toast.makeText(getApplicationContext(), getString(R.string.notificare_salvata), Toast.LENGTH_SHORT).show();

        }

        realm.commitTransaction();

        // set notification
        Alarm alarm = new Alarm(getApplicationContext(), realm);
        // Runs after the commit on every path, the two warning branches included.
        alarm.setNotification();

    }

    /**
     * Routes every click by view id. For the day checkboxes, isChecked already reflects the new
     * state, so a check adds the box's tag to arrayListNotifDias and an uncheck removes it. Those
     * tags serve as day letters, so they must be L, M, X, J, V, S or D for saves to line up with
     * stored rows and with the delete list.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnCambioJornada:
                alertTimePickerJornada();
                break;

            case R.id.btnNotifIntrare:

                alertTimePickerNotificacion(ESCOGER_ENTRADA);

                break;

            case R.id.btnNotifIesire:
                alertTimePickerNotificacion(ESCOGER_SALIDA);
                break;

            case R.id.btnGuardarNotif:
                guardarNotificaciones();
                break;

            case R.id.notifLunes:
                if (ckLunes.isChecked()) {
                    arrayListNotifDias.add(ckLunes.getTag().toString());
                } else if (!ckLunes.isChecked()) {
                    arrayListNotifDias.remove(ckLunes.getTag().toString());
                }
                break;

            case R.id.notifMartes:
                if (ckMartes.isChecked()) {
                    arrayListNotifDias.add(ckMartes.getTag().toString());

                } else if (!ckMartes.isChecked()) {
                    arrayListNotifDias.remove(ckMartes.getTag().toString());

                }
                break;

            case R.id.notifMiercoles:
                if (ckMiercoles.isChecked()) {
                    arrayListNotifDias.add(ckMiercoles.getTag().toString());

                } else if (!ckMiercoles.isChecked()) {
                    arrayListNotifDias.remove(ckMiercoles.getTag().toString());
                }
                break;

            case R.id.notifJueves:
                if (ckJueves.isChecked()) {
                    arrayListNotifDias.add(ckJueves.getTag().toString());

                } else if (!ckJueves.isChecked()) {
                    arrayListNotifDias.remove(ckJueves.getTag().toString());
                }
                break;

            case R.id.notifViernes:
                if (ckViernes.isChecked()) {
                    arrayListNotifDias.add(ckViernes.getTag().toString());

                } else if (!ckViernes.isChecked()) {
                    arrayListNotifDias.remove(ckViernes.getTag().toString());

                }
                break;

            case R.id.notifSabado:
                if (ckSabado.isChecked()) {
                    arrayListNotifDias.add(ckSabado.getTag().toString());

                } else if (!ckSabado.isChecked()) {
                    arrayListNotifDias.remove(ckSabado.getTag().toString());
                }

                break;
            case R.id.notifDomingo:
                if (ckDomingo.isChecked()) {
                    arrayListNotifDias.add(ckDomingo.getTag().toString());

                } else if (!ckDomingo.isChecked()) {
                    arrayListNotifDias.remove(ckDomingo.getTag().toString());
                }

                break;

            case R.id.btnCrearCopia:
                pedirPermisoWriteExternal();

                break;
            // Unlike backup creation, import goes through a confirmation dialog before the
            // permission check.
            case R.id.btnImportarCopia:
                alertRestaurarRegistros();
                break;
        }

    }

    /**
     * Only the Yes button moves on, to pedirPermisoReadExternal; No just closes the dialog.
     */
    public void alertRestaurarRegistros() {

        new AlertDialog.Builder(this).setTitle(getString(R.string.importa_copia))
                .setMessage(getString(R.string.atunci_cand_se_va_restaura_baza_de_date)).setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(getString(R.string.da), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        pedirPermisoReadExternal();
                        dialog.cancel();

                    }
                }).setNegativeButton(getString(R.string.nu), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

            }
        }).show();
    }

     // *******CREAR BACKUP ***********

    public void pedirPermisoWriteExternal() {
        // With the write permission already granted, the backup is created at once. Otherwise the
        // explanation dialog leads to the system request, and onRequestPermissionsResult creates
        // the backup if the permission is then granted.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {

            Backup backup = new Backup();

            backup.crear();

        } else {

            explicarUsoPermiso(this);
        }

    }

    private void explicarUsoPermiso(Context context) {

        // The explanation dialog, and so the permission request, appears on every press without
        // the permission, also after a refusal, when Android answers true to the rationale.
        alertDialogWriteExternal(context);
    }

    /**
     * Static, so it receives the activity as a Context and casts it back to Activity; every caller
     * passes this activity, which the cast needs.
     */
    private static void solicitarPermisoWriteExternal(Context context) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_PERMISSION_WRITE_EXTERNAL);

    }

    /**
     * The request is made only from the OK button, so the system prompt comes only after the
     * explanation dialog.
     */
    private void alertDialogWriteExternal(final Context context) {
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog).setTitle(getString(R.string.permisos)).setMessage(getString(R.string.permisos_explicacion))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        solicitarPermisoWriteExternal(context);
                    }
                }).show();
    }


    // *******IMPORTAR BACKUP ***********
    public void pedirPermisoReadExternal() {
        // Same flow as pedirPermisoWriteExternal, but for reading: an import that runs at once is
        // followed by a return to MainActivity.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {

            Backup backup = new Backup();

            backup.importar();

             // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in
             // the task, this one included. If MainActivity uses the standard launch mode, that
             // instance is also recreated, so it starts again after the import.
             Intent mainIntent = new Intent(this, MainActivity.class);
             mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             this.startActivity(mainIntent);

        } else {

            explicarUsoPermisoRead(this);
        }
    }

    private void explicarUsoPermisoRead(Context context) {

        alertDialogReadExternal(context);
    }

    private static void solicitarPermisoReadExternal(Context context) {
        // Same cast rule as solicitarPermisoWriteExternal; the request code routes the answer to
        // the import branch below.
        ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, REQUEST_PERMISSION_READ_EXTERNAL);

    }

    private void alertDialogReadExternal(final Context context) {
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog).setTitle(getString(R.string.permisos)).setMessage(getString(R.string.permisos_explicacion_read))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        solicitarPermisoReadExternal(context);
                    }
                }).show();
    }

    /**
     * Each request asks for a single permission, so only the first result is checked. An empty
     * result array, which is delivered when the request is interrupted, counts as refused and
     * shows a toast. A granted result repeats the action that the matching pedirPermiso method
     * takes when the permission is already held.
     */
    @Override
    public void onRequestPermissionsResult(int codRequest, @NonNull String[] permisos, @NonNull int[] resultado) {
        super.onRequestPermissionsResult(codRequest, permisos, resultado);

        switch (codRequest) {
            case REQUEST_PERMISSION_WRITE_EXTERNAL:
                if (resultado.length > 0 && resultado[0] == PackageManager.PERMISSION_GRANTED) {
                    Backup backup = new Backup();
                    backup.crear();

                } else {
                    Toast.makeText(this, getString(R.string.lipsesc_permise), Toast.LENGTH_SHORT).show();
                }

                break;

            case REQUEST_PERMISSION_READ_EXTERNAL:

                if (resultado.length > 0 && resultado[0] == PackageManager.PERMISSION_GRANTED) {
                    Backup backup = new Backup();
                    backup.importar();

                    Intent mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(mainIntent);

                } else {
                    Toast.makeText(this, getString(R.string.lipsesc_permise), Toast.LENGTH_SHORT).show();
                }

                break;


        }

    }

}
