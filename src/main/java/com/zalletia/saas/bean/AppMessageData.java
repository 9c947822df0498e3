package com.zalletia.saas.bean;

/**
 * One key/value entry of an app message's data; entries sort by key.
 */
public class AppMessageData implements Comparable<AppMessageData> {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int compareTo(AppMessageData another) {
        // A null key on either side throws; equal keys compare 0 whatever the values.
        return key.compareTo(another.key);
    }
}
