/*
 * Request body for calendar/reservationresult with four int fields: action, agendaid, type and
 * userid. Each has its own setter and none is read back here, so any field that is never set stays
 * 0.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST calendar/reservationresult.
 */
public class SubmitAgendaRequestDto implements Serializable {
    private int action;
    private int agendaid;
    private int type;
    private int userid;

    public void setAction(int action) {
        this.action = action;
    }

    public void setAgendaid(int agendaid) {
        this.agendaid = agendaid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
