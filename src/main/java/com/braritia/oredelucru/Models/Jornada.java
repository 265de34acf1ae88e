/*
 * Realm model for the single workday string, read as "H:mm" by the balance code; the id is set
 * only through setIdXML, so a Jornada built with the string constructor keeps id 0.
 */
package com.braritia.oredelucru.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The length of the workday as "H:mm"; balances are counted against it.
 */
public class Jornada extends RealmObject {

    @PrimaryKey
    private int id;
    private String jornada;

    public Jornada() {
    }

    public Jornada(String jornada) {
        this.jornada = jornada;
    }

    public int getId() {
        return id;
    }

    public void setIdXML(int id) {
        this.id = id;
    }

    public String getJornada() {
        return jornada;
    }

    public void setJornada(String jornada) {
        this.jornada = jornada;
    }
}
