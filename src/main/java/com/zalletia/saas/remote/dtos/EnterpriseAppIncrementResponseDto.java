/*
 * Reply wrapping the list of enterprise apps; getApps returns the held list itself, or null if the
 * list is absent.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET user/enterpriseappincrement.
 */
public class EnterpriseAppIncrementResponseDto implements Serializable {
    private List<EnterpriseAppResponseDto> apps;

    public List<EnterpriseAppResponseDto> getApps() {
        return apps;
    }
}
