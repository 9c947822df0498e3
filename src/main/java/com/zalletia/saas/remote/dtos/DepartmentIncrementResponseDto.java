/*
 * Reply holding a list of department records and an int repeatsign; with no setters, both keep
 * their defaults (null and 0) unless filled reflectively.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET department/increment.
 */
public class DepartmentIncrementResponseDto implements Serializable {
    private List<DepartmentResponseDto> departments;
    private int repeatsign;

    public List<DepartmentResponseDto> getDepartments() {
        return departments;
    }

    public int getRepeatsign() {
        return repeatsign;
    }
}
