/*
 * Reply to a reservation answer; success reads false when absent.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST calendar/reservationresult.
 */
public class ReservationresultReponse implements Serializable {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
