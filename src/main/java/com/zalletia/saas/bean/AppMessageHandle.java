package com.zalletia.saas.bean;

/**
 * A url an app message opens.
 */
public class AppMessageHandle {
    /**
     * 1 Android url, 3 HTML5 url.
     */
    private int type;
    /**
     * The url is used as given; type decides how it is opened.
     */
    private String url;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
