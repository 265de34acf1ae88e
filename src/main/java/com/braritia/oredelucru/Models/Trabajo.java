package com.braritia.oredelucru.Models;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Calendar;
import java.util.Date;

/**
 * One work record: entry, exit (null while it is open), the zero-based month of the entry and the
 * balance in minutes against the workday.
 */
public class Trabajo extends RealmObject {

    @PrimaryKey
    private int id;
    private Date dateEntrada;
    private Date dateSalida;
    private int mes;
    private long balanceHoras;

    public int getId() {
        return id;
    }

    /**
     * Takes the next free id, one above the highest stored, so a new record never replaces one.
     */
    public void setId() {
        id = 1;
        Realm realm = Realm.getDefaultInstance();
        for (Trabajo trabajo : realm.where(Trabajo.class).findAll()) {
            id = Math.max(id, trabajo.getId() + 1);
        }
        realm.close();
    }

    public void setIdXML(int id) {
        this.id = id;
    }

    public Date getDateEntrada() {
        return dateEntrada;
    }

    public void setDateEntrada(Date dateEntrada) {
        this.dateEntrada = dateEntrada;
    }

    public Date getDateSalida() {
        return dateSalida;
    }

    public void setDateSalida(Date dateSalida) {
        this.dateSalida = dateSalida;
    }

    public int getMes() {
        return mes;
    }

    public void setMes(int mes) {
        this.mes = mes;
    }

    public long getBalanceHoras() {
        return balanceHoras;
    }

    public void setBalanceHoras(long balanceHoras) {
        this.balanceHoras = balanceHoras;
    }

    public int getAnyoDateEntrada() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateEntrada);
        return calendar.get(Calendar.YEAR);
    }
}
