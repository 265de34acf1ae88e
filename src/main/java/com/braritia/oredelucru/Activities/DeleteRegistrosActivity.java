/*
 * Lists the months that have stored work records, shown by name in month-number order, and deletes
 * every record of a month after the user confirms. onCreate reads all records once and builds two
 * parallel lists: listaMeses holds the distinct month numbers and listaNombresMes holds their
 * names at the same indexes. A tap passes both entries at that position to the confirmation
 * dialog. Its positive button calls eliminarRegistros, which deletes the month from Realm, removes
 * it from both lists and refreshes the adapter. The Realm instance opened in onCreate is shared by
 * these steps and closed in onDestroy.
 */
package com.braritia.oredelucru.Activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braritia.oredelucru.Adapters.AdapterEliminarRegistros;
import com.braritia.oredelucru.Models.Trabajo;
import com.braritia.oredelucru.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeleteRegistrosActivity extends AppCompatActivity {

    private Realm realm;
    private AdapterEliminarRegistros adapter;
    /**
     * Distinct month numbers kept index-aligned with the adapter's name list, so a list position
     * maps to the month to delete.
     */
    private List<Integer> listaMeses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_reg);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.sterge_registre));
        }

        realm = Realm.getDefaultInstance();
        ListView listView = findViewById(R.id.listViewMeses);
        LinearLayout llNoData = findViewById(R.id.llNoData);

        //Obtener los datos de Realm
        RealmResults<Trabajo> query = realm.where(Trabajo.class).findAll();

        //Lista con los números de meses
        listaMeses = new ArrayList<>();
        if (query != null) {
            for (Trabajo trabajo: query) {
                int numMes = trabajo.getMes();
                // Deduplicates by a linear scan, so each month number appears once however many
                // records it has.
                if (!listaMeses.contains(numMes)) {
                    listaMeses.add(trabajo.getMes());
                }
            }
        }

        //Ordenar por el mes + convertir en nombre
        Collections.sort(listaMeses);
        final List<String> listaNombresMes = new ArrayList<>();
        for (int mes : listaMeses) {
            listaNombresMes.add(getNombreMes(mes));
        }

        adapter = new AdapterEliminarRegistros(this, R.layout.item_eliminar_registros, listaNombresMes);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, final int position, long arg3) {
                // The same position indexes both lists, which is only correct while they stay
                // aligned.
                alertEliminarRegistros(listaNombresMes.get(position), listaMeses.get(position), listaNombresMes, realm);
            }
        });

        // With no records the list is hidden and the no-data layout is shown instead.
        if (listaNombresMes.size() == 0) {
            listView.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Turns a stored month number into the month's name in the default locale.
     */
    private String getNombreMes(int mes) {

        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();

        // The number is used directly as an index into getMonths(), so 0 gives the first month
        // name and 11 the twelfth.
        return months[mes];

    }

    /**
     * Muestra un AlertDialog para seleccionar si quiere borrar los registros
     */
    public void alertEliminarRegistros(final String nombreMes, final int mes, final List<String> listaNombres, final Realm realm) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.sterge_registre))
                .setMessage(getString(R.string.se_vor_elimina_registrele_din_luna) + " " + nombreMes)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(getString(R.string.da), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Runs only on the positive button; the negative button just closes the
                        // dialog.
                        eliminarRegistros(realm, mes, nombreMes, listaNombres);

                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.nu), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Elimina los registros seleccionados de Realm y actualiza el adapter
     */
    private void eliminarRegistros(Realm realm, int mes, String nombreMes, List<String> listaNombres) {
        // Deleting Realm objects requires an open write transaction, so the query and delete sit
        // between begin and commit.
        realm.beginTransaction();
        realm.where(Trabajo.class).equalTo("mes", mes).findAll().deleteAllFromRealm();  //Lista de meses elegido, eliminar de BD
        realm.commitTransaction();

        // Removes the name by value, and it drops the first match; names are distinct here because
        // the month numbers are distinct.
        listaNombres.remove(nombreMes); //eliminar de la listaNombres (para el adapter)
        // Integer.valueOf selects remove(Object); passing the raw int would call remove(int) and
        // drop the entry at that index instead.
        listaMeses.remove(Integer.valueOf(mes)); //mantener los meses alineados con los nombres
        adapter.notifyDataChange(listaNombres);
    }

}
