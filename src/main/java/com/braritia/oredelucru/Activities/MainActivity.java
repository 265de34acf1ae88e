/*
 * Main screen that clocks work in and out with one button and opens the other screens from buttons
 * or a navigation drawer. A flag in the "Preferences" SharedPreferences under "intEstadoReg"
 * records whether the user is in (1) or out (0). A tap reads that flag. When out, it stores a new
 * Trabajo stamped with the current time and sets the flag to 1. When in, it closes the record that
 * has no dateSalida, stores its hour balance, sets the flag to 0 and creates a backup.
 * setButtonEntrada reconciles the flag with the records on create and on every resume. On first
 * launch onCreate also stores a default Jornada of "8:15" when none exists.
 */
package com.braritia.oredelucru.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.braritia.oredelucru.Backup;
import com.braritia.oredelucru.Models.Jornada;
import com.braritia.oredelucru.Models.Trabajo;
import com.braritia.oredelucru.R;
import com.braritia.oredelucru.Utils.Utils;

import io.realm.Realm;

import java.util.Date;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Public tag that other screens use for their log calls.
     */
    public static String tagLog = "TrackMyWork";

    private Button btnNuevoRegistro, btnVerRegistros, btnCrearRegistro;

    private Realm realm;
    private int intEstadoReg;   // 0 - fuera, 1 - entrado

    /**
     * Holds the in/out flag, so the state survives the activity being destroyed or the app being
     * killed.
     */
    private SharedPreferences sharedPref;
    private String idiomaActual;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);

        sharedPref = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Mostrar iconito de menu lat
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        //Que se vea el icono
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        bindUI();

        //Realm
        realm = Realm.getDefaultInstance();

        //Para primera inicio de app crear Jornada
        Jornada jornada = realm.where(Jornada.class).findFirst();
        // Runs only when no Jornada is stored, which is the first launch or after the store was
        // emptied.
        if (jornada == null) {
            //Crear la jornada normal por default = 8:15
            realm.beginTransaction();
            Jornada jornadaDefault = new Jornada("8:15");
            realm.copyToRealmOrUpdate(jornadaDefault);
            realm.commitTransaction();
        }

        //Set text button
        setButtonEntrada();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Sets the button label from the stored flag and from whether an open record, one with a null
     * dateSalida, exists.
     */
    private void setButtonEntrada() {
        //Obtener instancia de sesion

        intEstadoReg = getEstadoRegistro(sharedPref);
        Log.e("SharedPRef", "" + intEstadoReg);

        Trabajo trabajo = realm.where(Trabajo.class).isNull("dateSalida").findFirst();

        // Flag 1 with an open record means the user is clocked in, so the button offers to leave.
        if (intEstadoReg == 1 && trabajo != null) {
            //ha entrado y nu ha salido --> CERRAR TRABAJO
            btnNuevoRegistro.setText(R.string.pleaca);
        } else if (intEstadoReg == 1){  //case app killed + dateSalida ya completado
            btnNuevoRegistro.setText(this.getString(R.string.intra));
            setIntEstadoReg(0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-run on every resume so the label reflects records changed while other screens were in
        // front.
        setButtonEntrada();

        btnNuevoRegistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is read again from preferences on each tap rather than taken from the
                // field, so it matches what was last saved.
                intEstadoReg = getEstadoRegistro(sharedPref);

                if (intEstadoReg == 0) {
                    //nunca ha entrado --> NUEVO TRABAJO
                    crearRegistroNuevo();
                } else if (intEstadoReg == 1) {
                    //ha entrado y nu ha salido --> CERRAR TRABAJO
                    cerrarRegistro();
                }

            }
        });

        btnVerRegistros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store always holds the workday, so records are what is looked for.
                if (realm.where(Trabajo.class).findFirst() != null) {
                    Intent intent = new Intent(MainActivity.this, VerRegistrosActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, "Nu ai nici un registru salvat!", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCrearRegistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, NuevoRegistroActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Starts a record: it is created unmanaged with the current time and its month number, then
     * copied into Realm inside the transaction.
     */
    private void crearRegistroNuevo() {
        realm.beginTransaction();

        Date date = new Date();

        Trabajo trabajo = new Trabajo();
        trabajo.setId();
        trabajo.setDateEntrada(date);
        trabajo.setMes(Utils.parseNumeroMes(date));
        realm.copyToRealm(trabajo);
        realm.commitTransaction();

        btnNuevoRegistro.setText(this.getString(R.string.pleaca));
        // The flag switches to 1 only after the commit, so the next tap closes this record.
        setIntEstadoReg(1);
    }

    /**
     * Closes the open record by setting its exit time to now and storing the hour balance Utils
     * computes from the entry and exit times.
     */
    private void cerrarRegistro() {
        Date date = new Date();
        //Update dateSalida
        realm.beginTransaction();
        // The query runs after beginTransaction because setters on a managed Realm object are only
        // allowed inside a write transaction.
        Trabajo trabajo = realm.where(Trabajo.class).isNull("dateSalida").findFirst();
        trabajo.setDateSalida(date);

        Date entrada = trabajo.getDateEntrada();

        long balance = Utils.parseBalanceHoras(entrada, date, realm);

        //Setear el balance de horas
        trabajo.setBalanceHoras(balance);

        realm.copyToRealmOrUpdate(trabajo);
        realm.commitTransaction();

        btnNuevoRegistro.setText(this.getString(R.string.intra));
        // After the commit the flag goes back to 0, and a backup is made each time a record is
        // closed.
        setIntEstadoReg(0);

        //Crear backup
        Backup backup = new Backup();
        backup.crear();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * an immediate getEstadoRegistro already sees the new value.
     */
    private void setIntEstadoReg(int intEstado) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("intEstadoReg", intEstado);
        editor.apply();

        Log.e("SharedPRef - valor", "" + intEstado);
    }

    private int getEstadoRegistro(SharedPreferences sharedPref) {
        // Defaults to 0 when the key was never written, so a fresh install counts as clocked out.
        return sharedPref.getInt("intEstadoReg", 0);
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Back first closes an open drawer and only leaves the activity when the drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts the screen for the chosen drawer item, closes the drawer and returns true to mark the
     * item as handled. Unknown ids only close the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.ver_registros) {
            startActivity(new Intent(this, VerRegistrosActivity.class));

        } else if (id == R.id.ver_promedios) {
            startActivity(new Intent(this, PromedioActivity.class));

        } else if (id == R.id.crear_nuevo) {
            startActivity(new Intent(this, NuevoRegistroActivity.class));

        } else if (id == R.id.delete_reg) {
            startActivity(new Intent(this, DeleteRegistrosActivity.class));

        } else if (id == R.id.configuracion) {
            startActivity(new Intent(this, SettingsActivity.class));

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void bindUI() {
        btnNuevoRegistro = findViewById(R.id.buttonEntrar);
        btnVerRegistros = findViewById(R.id.buttonRegistros);
        btnCrearRegistro = findViewById(R.id.buttonCrearNuevoReg);
    }
}
