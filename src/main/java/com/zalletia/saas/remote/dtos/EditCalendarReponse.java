/*
 * Reply of the calendar edit; success reads false when the field is absent.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST calendar/edit.
 */
public class EditCalendarReponse implements Serializable {
    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
