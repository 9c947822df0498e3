/*
 * Read-only record of one department from the increment reply, with ids for itself, its enterprise
 * and its parent, plus name, path, order, status and text fields.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of DepartmentIncrementResponseDto.departments.
 */
public class DepartmentResponseDto implements Serializable {
    private String desc;
    private int enterpriseid;
    private int id;
    /**
     * Kept as raw text; no date parsing happens here.
     */
    private String lastupdatetime;
    private String name;
    private int order;
    /**
     * An int like id, so a parent with no value reads as 0.
     */
    private int parent;
    private String path;
    private int status;

    public String getDesc() {
        return desc;
    }

    public int getEnterpriseid() {
        return enterpriseid;
    }

    public int getId() {
        return id;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int getParent() {
        return parent;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }
}
