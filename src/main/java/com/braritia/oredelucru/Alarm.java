/*
 * Schedules a single system alarm for the next work time stored in Realm Notificacion rows, each
 * keyed by a one-letter day code and holding entry and exit times as text. setNotification looks
 * up today's row through buscarNotificacion, which walks forward day by day until a row exists and
 * counts its steps in the shared intAvanceDia field. setNotification reads and resets that count
 * between its two lookups, so that order must be kept. The chosen time goes to setRecurringAlarm,
 * which always targets AlarmReciver with the same request code.
 */
package com.braritia.oredelucru;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.braritia.oredelucru.Models.Notificacion;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;
import java.util.Date;

public class Alarm {

    private Context context;
    private Realm realm;
    /**
     * Starts at 1, which means the first day searched had a row. buscarNotificacion adds one for
     * each day it skips, and setNotification sets it back to 1 after reading it, so every lookup
     * counts from 1.
     */
    private int intAvanceDia = 1;

    public Alarm(Context context, Realm realm){
        this.context = context;
        this.realm = realm;
    }

    /**
     * The alarm goes to today's entry time if that is still ahead, otherwise to today's exit time,
     * otherwise to the entry time of the next day that has a row. Today's times count only when
     * today has a row; the next day is searched from tomorrow with a fresh day count. Nothing is
     * scheduled when there are no rows.
     */
    public void setNotification(){

        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        Date dateEntrada = new Date();
        int dayNumber = calendar.get(Calendar.DAY_OF_WEEK);

        RealmResults<Notificacion> notifList = this.realm.where(Notificacion.class).findAll();

        if (notifList.size() > 0) {

            Notificacion notificacion = buscarNotificacion(dayNumber);
            // If the lookup had to skip any day, the row belongs to a later day and its times
            // cannot be compared with now, so both time branches are turned off. The reset makes
            // the next-day lookup count from tomorrow.
            boolean hoyTieneFila = this.intAvanceDia == 1;
            this.intAvanceDia = 1;

            // Times are stored as two hour digits, one separator character, then the minutes:
            // 08:30 gives hour 8 and minute 30 on today's date.
            dateEntrada.setHours(Integer.parseInt(notificacion.getHoraEntrada().substring(0, 2)));
            dateEntrada.setMinutes(Integer.parseInt(notificacion.getHoraEntrada().substring(3)));
            dateEntrada.setSeconds(0);

            Date dateSalida = new Date();
            dateSalida.setHours(Integer.parseInt(notificacion.getHoraSalida().substring(0, 2)));
            dateSalida.setMinutes(Integer.parseInt(notificacion.getHoraSalida().substring(3)));
            dateSalida.setSeconds(0);

            if (hoyTieneFila && currentDate.before(dateEntrada)) {
                setRecurringAlarm(dateEntrada, this.context);
            } else if (hoyTieneFila && currentDate.before(dateSalida)) {
                setRecurringAlarm(dateSalida, this.context);
            } else {

                Log.e("Notificacion", "para mañana");

                // Example: on day 6 (Friday), with rows only for days 2 to 6, days 7 and 1 have no
                // row. The counter rises from 1 to 3, and the row for day 2 (Monday) comes back.
                Notificacion notiSiguiente = buscarNotificacion(dayNumber + this.intAvanceDia);
                Log.e("buscarNotif", notiSiguiente + "");
                Date fecha;
                Date dateEntradaSigDia = new Date();
                Calendar calSigDia = Calendar.getInstance();
                dateEntradaSigDia.setHours(Integer.parseInt(notiSiguiente.getHoraEntrada().substring(0, 2)));
                dateEntradaSigDia.setMinutes(Integer.parseInt(notiSiguiente.getHoraEntrada().substring(3)));
                dateEntradaSigDia.setSeconds(0);
                calSigDia.setTime(dateEntradaSigDia);
                // The entry time is first set on today's date and then moved forward by the
                // counter, so Friday plus 3 days gives Monday at the entry time.
                calSigDia.add(Calendar.DAY_OF_MONTH, this.intAvanceDia);
                fecha = calSigDia.getTime();

                Log.e("fecha", fecha + "");

                setRecurringAlarm(fecha, this.context);

            }

        }

    }

    /**
     * Returns the row for day diaAc, or for the first later day that has one, wrapping from 7 to 1
     * and adding one to intAvanceDia for each day moved. The loop ends only when some row carries
     * one of the seven codes that getDiaActual produces.
     */
    private Notificacion buscarNotificacion(int diaAc){

        // Keep the day of week within 1..7 so that Saturday + 1 becomes Sunday
        if (diaAc > 7) {
            diaAc = (diaAc - 1) % 7 + 1;
        }

        String currentDay = "";

        currentDay = getDiaActual(diaAc);
        Log.e("diaSIG", currentDay);
        Notificacion notificacion = this.realm.where(Notificacion.class).equalTo("dia", currentDay).findFirst();
        Log.e("diaSIG", "Notificacion/" + notificacion);
        if (notificacion == null){

            while (notificacion == null){
                if(diaAc < 7){
                    diaAc++;
                }
                else{
                    diaAc = 1;
                }
                this.intAvanceDia++;
                Log.e("dia", "dia actual " + diaAc);
                String dia = getDiaActual(diaAc);
                Log.e("dia", "dia actual " + dia);
                notificacion = this.realm.where(Notificacion.class).equalTo("dia", dia).findFirst();
                Log.e("notif en dia", "Notifi//" + notificacion);
            }

        }


        return notificacion;

    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any alarm this class set before, so only
     * one is pending at a time. Where the API offers it, a one-shot exact alarm is used, and
     * AlarmReciver schedules the next one when it fires. Below KitKat the alarm also repeats daily
     * at the same time.
     */
    private static void setRecurringAlarm(Date fecha, Context context) {
        Log.e("LOG", "In recurring alarm");
        Intent alarmIntent = new Intent(context, AlarmReciver.class);
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context,
                0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(fecha.getTime(), alarmPendingIntent), alarmPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            alarms.setExact(AlarmManager.RTC_WAKEUP, fecha.getTime(), alarmPendingIntent);
        } else {
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, fecha.getTime(), AlarmManager.INTERVAL_DAY, alarmPendingIntent);
        }
    }

    private Date parseHoraForNotif(String hora){
        Date date = new Date();
        date.setHours(Integer.parseInt(hora.substring(0, 2)));
        date.setMinutes(Integer.parseInt(hora.substring(3)));
        date.setSeconds(0);
        return date;
    }

    /**
     * Maps Calendar day numbers, 1 for Sunday through 7 for Saturday, to the codes stored in the
     * dia field. Any other number gives an empty string.
     */
    private String getDiaActual(int diaAc){

        String currentDay = "";

        switch (diaAc){
            case 1:
                currentDay = "D";
                break;
            case 2:
                currentDay = "L";
                break;
            case 3:
                currentDay = "M";
                break;
            case 4:
                currentDay = "X";
                break;
            case 5:
                currentDay = "J";
                break;
            case 6:
                currentDay = "V";
                break;
            case 7:
                currentDay = "S";
                break;
        }

        return currentDay;

    }



}
