/*
 * Backs a list with one row per key in arrListMes, showing the sums and counts of that key's list
 * in each of the two maps plus their combined total, coloured by sign. getView sums both lists for
 * the row's key on every bind and formats minutes with parseHoras, which VerRegistrosActivity also
 * calls. Rows recycle their views through a ViewHolder kept in the view tag.
 */
package com.braritia.oredelucru.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritia.oredelucru.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterPromedio extends BaseAdapter {

    private int layout;
    private ArrayList<String> arrListMes;
    private Context context;
    /**
     * Per-key lists of balance minutes; a key missing from either map counts as an empty list.
     */
    private HashMap<String, ArrayList<Long>> hashBalancePos;
    private HashMap<String, ArrayList<Long>> hashBalanceNeg;

    public AdapterPromedio(Context context, int layout, ArrayList<String> arrListMes, HashMap<String, ArrayList<Long>> hashPos, HashMap<String, ArrayList<Long>> hashNeg) {
        this.context = context;
        this.layout = layout;
        this.arrListMes = arrListMes;
        this.hashBalanceNeg = hashNeg;
        this.hashBalancePos = hashPos;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        View v = contentView;
        ViewHolder holder;
        // Inflates and caches the four TextViews only for a new row; recycled rows reuse the
        // holder stored in their tag.
        if (contentView == null) {

            v = LayoutInflater.from(context).inflate(layout, null);

            holder = new ViewHolder();
            holder.mes = v.findViewById(R.id.tvPromedioMes);
            holder.total = v.findViewById(R.id.tvPromedioTotal);
            holder.orePlus = v.findViewById(R.id.tvPromedioMas);
            holder.oreMinus = v.findViewById(R.id.tvPromedioMenos);
            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();

        }

        String clave = getItem(position);

        ArrayList<Long> listaPos = hashBalancePos.get(clave);
        ArrayList<Long> listaNeg = hashBalanceNeg.get(clave);

        int sizePos = 0;
        int sizeNeg = 0;

        // A key missing from a map gives null, which counts as zero days and a zero sum, so that
        // column shows "-".
        sizePos = (listaPos != null) ? listaPos.size() : 0;
        sizeNeg = (listaNeg != null) ? listaNeg.size() : 0;
        long balHorasPos = 0;
        long balHorasNeg = 0;

        if (sizePos > 0) {
            for (Long pos : listaPos) {
                balHorasPos += pos;
            }
        }
        if (sizeNeg > 0) {
            for (Long neg : listaNeg) {
                balHorasNeg += neg;
            }
        }
        // Example: lists [120, 30] and [-45] give "2:30(2 …)" and "-0:45(1 …)", each count
        // followed by the R.string.zile text, and a total of 105 shown green as "+1:45".
        long total = balHorasPos + balHorasNeg;

        holder.mes.setText(clave);
        if (balHorasPos != 0) {
            holder.orePlus.setText(parseHoras(balHorasPos) + "(" + sizePos + " " + context.getString(R.string.zile) + ")");
        } else {
            holder.orePlus.setText("-");
        }
        if (balHorasNeg != 0) {
            holder.oreMinus.setText(parseHoras(balHorasNeg) + "(" + sizeNeg + " " + context.getString(R.string.zile) + ")");
        } else {
            holder.oreMinus.setText("-");
        }

        String signo = "";
        // A zero total takes the month's colour, not the one a recycled row had.
        holder.total.setTextColor(holder.mes.getTextColors());
        // Only a positive total gets a "+" prefix; a negative total takes its minus from
        // parseHoras and the accent colour.
        if (total != 0) {
            if (total > 0) {
                holder.total.setTextColor(context.getResources().getColor(R.color.colorGreen));
                signo = "+";
            } else {
                holder.total.setTextColor(context.getResources().getColor(R.color.colorAccent));
            }
        }
        String horas = parseHoras(total);
        holder.total.setText(signo + horas);

        return v;
    }

    /**
     * Turns minutes into "h:mm". Hours come from integer division, minutes from the absolute
     * value, e.g. 135 gives "2:15", -90 gives "-1:30" and -30 gives "-0:30"; the minus is added
     * where the division leaves no hours to carry it.
     */
    public static String parseHoras(long minutosTotales) {
        float minutos = Math.abs(minutosTotales);
        int horas = Math.round(minutosTotales / 60);
        String minFormat = "" + Math.round(minutos % 60);
        // Pads the minutes to two digits, e.g. 5 becomes "05".
        minFormat = minFormat.length() == 1 ? "0" + minFormat : minFormat;
        return (minutosTotales < 0 && horas == 0 ? "-" : "") + horas + ":" + minFormat;
    }


    private static class ViewHolder {
        private TextView mes;
        private TextView total;
        private TextView orePlus;
        private TextView oreMinus;
    }

    @Override
    public int getCount() {
        return arrListMes.size();
    }

    /**
     * Returns the row's key, which getView uses to look up both maps.
     */
    @Override
    public String getItem(int position) {
        return arrListMes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
