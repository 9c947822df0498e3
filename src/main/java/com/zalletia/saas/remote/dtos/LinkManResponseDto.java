/*
 * Wraps a list of LinkManDto entries in a serializable holder whose serialVersionUID is pinned to
 * 1, so adding fields keeps older streams readable.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class LinkManResponseDto implements Serializable{
    private static final long serialVersionUID = 1L;
    private List<LinkManDto> users;

    public List<LinkManDto> getUsers() {
        return users;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setUsers(List<LinkManDto> users) {
        this.users = users;
    }


}
