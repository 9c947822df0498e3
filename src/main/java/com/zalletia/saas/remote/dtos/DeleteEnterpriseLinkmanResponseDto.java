/*
 * Reply with a result flag, an errmsg text and a users list of DeleteResultDto entries, each
 * holding only a name.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of POST user/deletelinkman.
 */
public class DeleteEnterpriseLinkmanResponseDto implements Serializable {
    private String errmsg;
    private List<DeleteResultDto> users;
    private boolean result;

    public String getErrmsg() {
        return errmsg;
    }

    public List<DeleteResultDto> getUsers() {
        return users;
    }

    public boolean isResult() {
        return result;
    }
}
