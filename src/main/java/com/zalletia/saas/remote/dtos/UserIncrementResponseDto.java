/*
 * Incremental user list reply holding a repeatsign int with the list of UserResponseDto entries,
 * both exposed through getters only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET user/increment.
 */
public class UserIncrementResponseDto implements Serializable {
    private int repeatsign;
    private List<UserResponseDto> users;

    public int getRepeatsign() {
        return repeatsign;
    }

    public List<UserResponseDto> getUsers() {
        return users;
    }
}
