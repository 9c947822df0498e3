/*
 * Wraps one list of Agenda items; getAgendas returns the field itself, which is null until
 * something fills it.
 */
package com.zalletia.saas.remote.dtos;

import com.zalletia.saas.bean.Agenda;
import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET calendar/agenda, GET calendar/reservation.
 */
public class Agendas implements Serializable {
    private List<Agenda> agendas;

    public List<Agenda> getAgendas() {
        return agendas;
    }
}
