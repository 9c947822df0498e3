/*
 * Write-only body of a feedback post: content, client type, version and build strings, and the
 * user id, each set through its own setter.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST common/feedback.
 */
public class FeedbackRequestDto implements Serializable {
    private String build;
    /**
     * An int code; if never set, it goes out as 0.
     */
    private int clienttype;
    private String content;
    private String version;
    private int userid;

    public void setBuild(String build) {
        this.build = build;
    }

    public void setClienttype(int clienttype) {
        this.clienttype = clienttype;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
