/*
 * Version record with both getters and setters, so code can build one field by field as well as
 * read it.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * A newer client version, as BaseActivity hands it to onCheckVersion (made from ClientVersionDto).
 */
public class CheckVersionResponseDto implements Serializable {
    private String desc;
    /**
     * replacetype is an int code whose values are not interpreted in this class.
     */
    private int replacetype;
    private String url;
    /**
     * version is kept as a String, so no comparison with another version is made here.
     */
    private String version;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getReplacetype() {
        return replacetype;
    }

    public void setReplacetype(int replacetype) {
        this.replacetype = replacetype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
