/*
 * Shows a list of month names in a ListView, one TextView per row. getView inflates the row layout
 * only when no recycled view is offered. It keeps that row's TextView in a ViewHolder stored as
 * the view's tag, and it refills the text from the list on every call. notifyDataChange swaps the
 * list the adapter reads and asks the view to redraw.
 */
package com.braritia.oredelucru.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritia.oredelucru.R;

import java.util.List;

/**
 * One row per month name, in the order of the given list.
 */
public class AdapterEliminarRegistros extends BaseAdapter {

    private Context context;
    private int layout;
    /**
     * Held by reference and read by getCount, getItem and getView, so rows drawn before the list
     * changes stay stale until notifyDataChange is called.
     */
    private List<String> listaMeses;

    public AdapterEliminarRegistros(Context context, int layout, List<String> listaMeses) {
        this.context = context;
        this.layout = layout;
        this.listaMeses = listaMeses;
    }

    @Override
    public int getCount() {
        return listaMeses.size();
    }

    @Override
    public String getItem(int position) {
        return listaMeses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different month once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        View v = contentView;
        ViewHolder holder;
        if (contentView == null) {

            v = LayoutInflater.from(context).inflate(layout, null);

            holder = new ViewHolder();
            holder.mes = v.findViewById(R.id.tvNombreMes);
            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.mes.setText(getItem(position));

        return v;
    }

    /**
     * Takes the new list of month names and redraws the rows.
     */
    public void notifyDataChange(List<String> listaMeses) {
        this.listaMeses = listaMeses;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's view so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView mes;
    }
}
