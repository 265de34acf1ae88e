package com.braritia.oredelucru.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The reminder times ("HH:mm") of one day of the week, keyed by its day code (L, M, X, J, V, S, D).
 */
public class Notificacion extends RealmObject {

    @PrimaryKey
    private String dia;
    private String horaEntrada;
    private String horaSalida;

    public Notificacion(String horaEntrada, String horaSalida, String dia) {
        this.horaEntrada = horaEntrada;
        this.horaSalida = horaSalida;
        this.dia = dia;
    }

    public String getDia() {
        return dia;
    }

    public String getHoraEntrada() {
        return horaEntrada;
    }

    public void setHoraEntrada(String horaEntrada) {
        this.horaEntrada = horaEntrada;
    }

    public String getHoraSalida() {
        return horaSalida;
    }

    public void setHoraSalida(String horaSalida) {
        this.horaSalida = horaSalida;
    }
}
