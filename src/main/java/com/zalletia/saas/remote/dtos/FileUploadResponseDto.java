/*
 * Reply of a file upload carrying one url string, null when absent.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST file/upload.
 */
public class FileUploadResponseDto implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
