/*
 * Turns horizontal flings into left or right callbacks. createGestureDetector wraps an internal
 * fling listener in a new GestureDetector and stores the caller's callback. The caller must feed
 * touch events to the returned detector. onFling passes each qualifying swipe through doResult to
 * the callback.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDetectorHelper {
    private static final int LEFT = 2;
    private static final int RIGHT = 1;
    private int verticalMinistance = 100;
    private int minVelocity = 50;
    private GestureDetector gestureDetector = null;
    private OnTouchListener onTouchListener = null;

    public GestureDetector createGestureDetector(Context context,
                                                 OnTouchListener onTounch) {
        gestureDetector = new GestureDetector(context,
                onGestureListener);
        onTouchListener = onTounch;
        return gestureDetector;

    }

    /**
     * 利用GestureDetector.OnGestureListener，加入要监听的手势事件
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            float y = e2.getY() - e1.getY();

            // 处理条件1：沿水平方向上，判断左右滑动距离必须大于100.
            if (Math.abs(y) < 200) {
                if (e1.getX() - e2.getX() > verticalMinistance
                        && Math.abs(velocityX) > minVelocity) {
                    doResult(LEFT);// 向左滑动
                } else if (e2.getX() - e1.getX() > verticalMinistance
                        && Math.abs(velocityX) > minVelocity) {
                    doResult(RIGHT);// 向右滑动
                }
            }

            // Returning false leaves the fling unconsumed, so other handling of the event still
            // runs.
            return false;
        }


    };

    /**
     * 手势结果处理：根据手势识别各种事件，处理后返回。
     *
     * @param action 手势（LEFT，RIGHT）
     */
    public void doResult(int action) {
        // Codes other than RIGHT (1) and LEFT (2) do nothing, and a null listener makes every call
        // a no-op.
        switch (action) {
            case RIGHT:
                if (onTouchListener != null) {
                    onTouchListener.OnRightTouch();
                }
                break;
            case LEFT:
                if (onTouchListener != null) {
                    onTouchListener.OnLeftTouch();
                }
                break;
        }
    }

    public interface OnTouchListener {
        void OnLeftTouch();

        void OnRightTouch();
    }
}
