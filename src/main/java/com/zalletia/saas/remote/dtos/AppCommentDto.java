/*
 * Read-only comment entry: title, content, name and time as Strings, a BigDecimal starlevel and an
 * int isScreen.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Item of AppCommentResponseDto.conments.
 */
public class AppCommentDto implements Serializable {
    private String content;
    /**
     * isScreen is an int rather than a boolean, so any value the reply holds passes through
     * unchanged.
     */
    private int isScreen;
    private String name;
    private BigDecimal starlevel;
    private String time;
    private String title;

    public String getContent() {
        return content;
    }

    public int getIsScreen() {
        return isScreen;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getStarlevel() {
        return starlevel;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
