/*
 * Read-only record of one app: int appid and target, name, package name, version, and two address
 * strings, url and downloadurl. Only getters exist, so values come in from outside; what target's
 * values mean is not decided here.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * An app kept in preferences under its appcode (App2.value); EduworkDetailActivity opens it.
 */
public class App implements Serializable {
    private int appid;
    private String downloadurl;
    private String name;
    private String packagename;
    private int target;
    private String url;
    private String version;

    public int getAppid() {
        return appid;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getName() {
        return name;
    }

    public String getPackagename() {
        return packagename;
    }

    public int getTarget() {
        return target;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }
}
