package com.braritia.oredelucru.Utils;

import com.braritia.oredelucru.Adapters.AdapterPromedio;
import com.braritia.oredelucru.Models.Jornada;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * The zero-based month of the date, as Calendar counts.
     */
    public static int parseNumeroMes(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Whole minutes worked less the minutes of the stored workday, read as "H:mm".
     */
    public static long parseBalanceHoras(Date entrada, Date salida, Realm realm) {
        String[] jornada = realm.where(Jornada.class).findFirst().getJornada().split(":");
        long minutosJornada = Integer.parseInt(jornada[0]) * 60 + Integer.parseInt(jornada[1]);
        return (salida.getTime() - entrada.getTime()) / 60000 - minutosJornada;
    }

    public static String parseFechaRegistro(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Minutes as "h:mm" with no sign, e.g. -75 gives "1:15"; the caller adds the sign.
     */
    public static String parseBalance(long balance) {
        return AdapterPromedio.parseHoras(Math.abs(balance));
    }

    /**
     * The time from the entry until now, as "h:mm".
     */
    public static String parseHorasTrabajadasActualm(Date entrada) {
        return parseBalance((new Date().getTime() - entrada.getTime()) / 60000);
    }
}
