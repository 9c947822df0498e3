/*
 * Request body for posting an app comment, filled only through setters; an int left unset stays 0,
 * and a String or BigDecimal left unset stays null.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Body of POST app/addcomment.
 */
public class AddCommentRequestDto implements Serializable {
    private int appid;
    private int clienttype;
    private String content;
    /**
     * BigDecimal keeps a rating such as 4.5 as an exact decimal rather than a binary float.
     */
    private BigDecimal starlevel;
    private String title;
    private int userid;

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setClienttype(int clienttype) {
        this.clienttype = clienttype;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStarlevel(BigDecimal starlevel) {
        this.starlevel = starlevel;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
