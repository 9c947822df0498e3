/*
 * Reply holding a list spelled conments and a separate int count, which is not taken from the
 * list's size.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET app/getcomment.
 */
public class AppCommentResponseDto implements Serializable {
    private List<AppCommentDto> conments;
    private int count;

    public List<AppCommentDto> getConments() {
        return conments;
    }

    public int getCount() {
        return count;
    }
}
