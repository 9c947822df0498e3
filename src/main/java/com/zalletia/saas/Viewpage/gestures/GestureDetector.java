/*
 * Callers feed MotionEvents to an implementation, poll its scale and drag state, and receive
 * recognized gestures through the registered listener.
 */
package com.zalletia.saas.Viewpage.gestures;

import android.view.MotionEvent;

/**
 *
 * 封装了手势识别功能，包括拖拽，缩放和fling效果
 * 它是一个接口，含有4个方法：isScaling, isDragging, setOnGestureListener和onTouchEvent。
 *
 */
public interface GestureDetector {


    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);


    boolean onTouchEvent(MotionEvent ev);
}
