/*
 * Binds each Trabajo of a RealmResults list to a row showing its entry date, then its exit date
 * and signed balance, or, while it has no exit date, a bold layout with the
 * R.string.esti_inca_la_lucru text. getCount and getItem read the results directly, so
 * notifyDataSetChanged after a Realm change redraws from current data. Rows recycle through a
 * ViewHolder, so each branch sets the same views the other one changes.
 */
package com.braritia.oredelucru.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braritia.oredelucru.Models.Trabajo;
import com.braritia.oredelucru.R;
import com.braritia.oredelucru.Utils.Utils;

import io.realm.RealmResults;

public class AdapterRegistros extends BaseAdapter {

    private Context context;
    /**
     * Results owned by the activity; the adapter neither closes nor copies them, and positions
     * index them directly.
     */
    private RealmResults<Trabajo> lista;
    private int layout;

    public AdapterRegistros(Context context, int layout, RealmResults<Trabajo> lista) {
        this.context = context;
        this.lista = lista;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Trabajo getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        View v = contentView;
        ViewHolder holder;

        // Views are looked up only for a newly inflated row; recycled rows take the holder from
        // their tag.
        if(contentView == null) {

            v = LayoutInflater.from(context).inflate(layout, null);

            holder = new ViewHolder();
            holder.tvEntrada = v.findViewById(R.id.tvInsertEntrada);
            holder.tvSalida = v.findViewById(R.id.tvInsertSalida);
            holder.tvBalance = v.findViewById(R.id.tvInsertBalance);
            holder.tvMensajeHorasActuales = v.findViewById(R.id.tvMensajeHorasTrabajadas);
            holder.llRegistros = v.findViewById(R.id.llRegistros);
            v.setTag(holder);

        } else {
            holder = (ViewHolder)v.getTag();
        }

        Trabajo trabajo = getItem(position);
        String balanceHoras;
        String signo ="";

        holder.tvEntrada.setText(Utils.parseFechaRegistro(trabajo.getDateEntrada()));
        // A zero or running balance takes the entry's colour, not the one a recycled row had.
        holder.tvBalance.setTextColor(holder.tvEntrada.getTextColors());
        // A null exit marks an open record; only records with an exit date have a stored balance
        // to show.
        if(trabajo.getDateSalida() != null) {
            holder.llRegistros.setBackgroundColor(context.getResources().getColor(R.color.colorGreyClear));
            holder.tvSalida.setText(Utils.parseFechaRegistro(trabajo.getDateSalida()));
            // Positive balances get "+" and green, negative ones "-" and the accent colour; a zero
            // balance gets no sign and keeps the default colour.
            if( trabajo.getBalanceHoras() > 0) {
                holder.tvBalance.setTextColor(context.getResources().getColor(R.color.colorGreen));
                signo ="+";
            } else if (trabajo.getBalanceHoras() < 0) {
                holder.tvBalance.setTextColor(context.getResources().getColor(R.color.colorAccent));
                signo ="-";
            }
            holder.llRegistros.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            holder.tvBalance.setText(signo+ Utils.parseBalance(trabajo.getBalanceHoras()));
            // A recycled row may come from an open record, so the bold typefaces and the message
            // view are reset here.
            holder.tvSalida.setTypeface(null, Typeface.NORMAL);
            holder.tvEntrada.setTypeface(null, Typeface.NORMAL);
            holder.tvBalance.setTypeface(null, Typeface.NORMAL);
            holder.tvMensajeHorasActuales.setVisibility(View.GONE);
        } else {
            holder.llRegistros.setBackgroundColor(context.getResources().getColor(R.color.colorAccentClear));
            holder.tvSalida.setText(context.getResources().getString(R.string.esti_inca_la_lucru));
            holder.tvSalida.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvEntrada.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvMensajeHorasActuales.setVisibility(View.VISIBLE);
            holder.tvBalance.setTypeface(Typeface.DEFAULT_BOLD);
            // This text is computed from the entry date at bind time, so it changes only when the
            // row is redrawn.
            balanceHoras = Utils.parseHorasTrabajadasActualm(trabajo.getDateEntrada());
            holder.tvBalance.setText(balanceHoras);
        }

        return v;
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        private TextView tvEntrada, tvSalida, tvBalance, tvMensajeHorasActuales;
        private LinearLayout llRegistros;
    }
}
