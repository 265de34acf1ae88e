package com.braritia.oredelucru.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braritia.oredelucru.Adapters.AdapterPromedio;
import com.braritia.oredelucru.Models.Trabajo;
import com.braritia.oredelucru.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Groups records by month and year, splitting positive balances from zero or negative ones, for
 * the averages adapter.
 */
public class PromedioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promedio);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.media_orelor_lucrate));
        }

        Realm realm = Realm.getDefaultInstance();
        //Obtener los datos de Realm
        RealmResults<Trabajo> query = realm.where(Trabajo.class).findAll();

        HashMap<String, ArrayList<Long>> hashMap = new HashMap<>();
        //Por los balances negativos o nulos
        HashMap<String, ArrayList<Long>> hashMapBalanceMenos = new HashMap<>();

        //Obtener los nombres distinctos de los meses
        ArrayList<String> arrListMes = new ArrayList<>();

        if (query != null) {

            for (Trabajo trabajo : query) {
                //Separar los balances positivos de los demas
                String mes = parseMes(trabajo.getDateEntrada());

                // Months are listed in query order, once each, and not sorted. A month may appear
                // in only one of the two maps.
                if (!arrListMes.contains(mes)) {
                    arrListMes.add(mes);
                }

                // A zero balance goes with the negatives, so only balances above zero count as
                // positive.
                if (trabajo.getBalanceHoras() > 0) {
                    //balance +
                    if (hashMap.containsKey(mes)) {
                        //si ya esta insertado en el HashMap el mes --> agregar el balance
                        //asi queda un array de balances de horas en el mes
                        List<Long> dias = hashMap.get(mes);
                        dias.add(trabajo.getBalanceHoras());

                    } else {
                        //sino esta insertado en el HashMap el mes
                        ArrayList<Long> dias = new ArrayList<>();
                        dias.add(trabajo.getBalanceHoras());

                        hashMap.put(mes, dias);
                    }
                } else {
                    //balance -
                    if (hashMapBalanceMenos.containsKey(mes)) {
                        //si ya esta insertado en el HashMap el mes --> agregar el balance de horas
                        //asi queda un array de balances de horas en el mes
                        List<Long> dias = hashMapBalanceMenos.get(mes);
                        dias.add(trabajo.getBalanceHoras());

                    } else {
                        //sino esta insertado en el HashMap el mes
                        ArrayList<Long> dias = new ArrayList<>();
                        dias.add(trabajo.getBalanceHoras());

                        hashMapBalanceMenos.put(mes, dias);
                    }
                }
            }
        }
        realm.close();
        Log.e(MainActivity.tagLog, "balance+" + hashMap);
        Log.e(MainActivity.tagLog, "balance-" + hashMapBalanceMenos);
        Log.e(MainActivity.tagLog, "arrListMes" + arrListMes);

        ListView listView = findViewById(R.id.listViewPromedio);

        LinearLayout llNoData = findViewById(R.id.llNoData);

        AdapterPromedio adapter = new AdapterPromedio(this, R.layout.item_act_promedio, arrListMes, hashMap, hashMapBalanceMenos);
        listView.setAdapter(adapter);

        // With no records, the empty-state layout is shown instead of the list.
        if (arrListMes.size() == 0) {
            listView.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
        }
    }

    private String parseMes(Date mes) {
        SimpleDateFormat formatoMes = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

        return formatoMes.format(mes);
    }

}
