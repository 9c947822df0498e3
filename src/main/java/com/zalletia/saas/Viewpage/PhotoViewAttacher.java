/*
 * Adds pinch zoom, drag and long press to an ImageView by holding two matrices: a base matrix that
 * fits the picture to the view and a supplementary one for the user's zoom and pan. Every touch
 * goes to Android's GestureDetector, which only reports long presses, and to the inner
 * ScaleDragDetector. That detector calls back onDrag and onScale, which change mSuppMatrix.
 * checkAndDisplayMatrix then clamps the result and sets base followed by supp as the image matrix.
 * A change of view size rebuilds the base matrix and drops the zoom.
 */
package com.zalletia.saas.Viewpage;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

import com.zalletia.saas.Viewpage.gestures.GestureDetector;
import com.zalletia.saas.Viewpage.gestures.OnGestureListener;

/**
 * Adds zoom and pan to an ImageView: pinch to zoom between 1x and 3x, drag to move a zoomed
 * picture, long press reported to the listener. The picture is first fitted to the view's
 * centre. While the picture's edge is reached, a drag is left to the parent (the pager) so it can
 * turn the page.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener, View.OnLayoutChangeListener {

    /**
     * Bounds for the scale of mSuppMatrix alone, relative to the fitted size, so 1.0 means exactly
     * the fitted picture.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView mImageView;
    /** Fits the drawable into the view. */
    private final Matrix mBaseMatrix = new Matrix();
    /** The user's zoom and pan on top of the base matrix. */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch matrix that getDrawMatrix overwrites on each call; it is reused so no Matrix is
     * allocated per touch event.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Shared result of getDisplayRect; each call overwrites it, so a caller must read it before
     * calling again.
     */
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    /**
     * The inner ScaleDragDetector, typed by its interface; it is the only source of onDrag and
     * onScale calls.
     */
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mGestureDetector;
    private View.OnLongClickListener mLongClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        // setImageMatrix only takes effect with the MATRIX scale type; under any other type the
        // view computes its own matrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        mScaleDragDetector = new ScaleDragDetector(imageView);
        mScaleDragDetector.setOnGestureListener(this);
        mGestureDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (mLongClickListener != null) {
                            mLongClickListener.onLongClick(mImageView);
                        }
                    }
                });
        // The view may not be laid out yet, so width and height can be 0 and the base matrix stays
        // identity; onLayoutChange fits it once a real size arrives.
        updateBaseMatrix();
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Reads only the x scale of the supplementary matrix, which equals the zoom because onScale
     * always scales both axes by the same factor; after pinching from 1x by a factor of 2 it
     * returns 2, whatever the base fit is.
     */
    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        // Only a change of size refits; a move with the same width and height keeps the user's
        // zoom, while a refit resets it through updateBaseMatrix.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ViewParent parent = v.getParent();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Keep the pager from taking the gesture until a drag reaches the picture's edge.
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        mGestureDetector.onTouchEvent(ev);
        mScaleDragDetector.onTouchEvent(ev);
        // Returning true claims every event, so the view keeps receiving the MOVE and UP events
        // that the detectors need.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // During a pinch the fingers' movement drives the scale, so panning is skipped to keep the
        // two from fighting.
        if (mScaleDragDetector.isScaling()) {
            return;
        }
        // The translation is applied first and then clamped, so part of dx or dy can be undone at
        // an edge.
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        RectF rect = getDisplayRect();
        ViewParent parent = mImageView.getParent();
        if (parent != null && rect != null) {
            // Read after clamping: left at 0 or more means the picture cannot move further right,
            // so a rightward drag goes to the parent. An unzoomed picture fitted to the width has
            // left 0 and releases the pager on any rightward drag.
            boolean atLeft = rect.left >= 0 && dx > 0;
            boolean atRight = rect.right <= mImageView.getWidth() && dx < 0;
            if (atLeft || atRight) {
                // After this the parent may intercept the rest of the gesture; the next
                // ACTION_DOWN in onTouch disallows interception again.
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Skips zooming in at the maximum and zooming out at the minimum. For example, at scale
        // 2.5 a factor of 1.5 gives 3.75, which is clamped to the target 3, so the factor actually
        // posted is 3 / 2.5 = 1.2.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE || scaleFactor > 1f)) {
            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
            float factor = target / scale;
            // Scaling about the focus keeps the point between the fingers still on screen.
            mSuppMatrix.postScale(factor, factor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the full matrix to get where the picture
        // lies in view pixels.
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private Matrix getDrawMatrix() {
        // The base matrix is applied first and supp after it, so supp works in view pixels; that
        // is why raw drag deltas and focus points can be posted to it directly.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * Keeps the picture from leaving gaps: a side smaller than the view is centred, a larger side
     * is pulled back to cover the view.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = mImageView.getWidth();
            int viewHeight = mImageView.getHeight();
            float deltaX = 0, deltaY = 0;
            if (rect.height() <= viewHeight) {
                // A side that fits is centred: with a view height of 1000, a picture height of 600
                // and top 100, deltaY = (1000 − 600) / 2 − 100 = 100, moving the top to 200.
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
            if (rect.width() <= viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
            // The correction goes into mSuppMatrix so it persists into later gestures instead of
            // being applied only for drawing.
            mSuppMatrix.postTranslate(deltaX, deltaY);
        }
        // Runs even with no drawable, so the view always gets the current combined matrix.
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /** Fits the drawable into the view, centred, and drops any zoom. */
    private void updateBaseMatrix() {
        Drawable d = mImageView.getDrawable();
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        // The reset comes first so that with no drawable, an unmeasured view or an unsized
        // drawable the base is identity.
        mBaseMatrix.reset();
        if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER keeps the aspect ratio and fits the whole picture: a 2000×1000 drawable in a
            // 1000×1000 view is scaled by 0.5 to 1000×500, with 250 px left above and below.
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // Dropping the user's zoom and pan keeps mSuppMatrix consistent with the new base.
        mSuppMatrix.reset();
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Turns raw touches into drags and pinch scales for the attacher.
     */
    private static class ScaleDragDetector implements GestureDetector {
        private final ScaleGestureDetector mScaleDetector;
        /**
         * How far in pixels the finger must move before movement counts as a drag.
         */
        private final float mTouchSlop;
        private OnGestureListener mListener;
        /**
         * The last averaged finger position; deltas are measured from it.
         */
        private float mLastTouchX, mLastTouchY;
        /**
         * Set once the movement passes the slop and cleared on UP or CANCEL.
         */
        private boolean mIsDragging;

        ScaleDragDetector(View view) {
            ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
            mTouchSlop = configuration.getScaledTouchSlop();
            mScaleDetector = new ScaleGestureDetector(view.getContext(),
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            // Forwards each incremental scale factor together with the gesture's
                            // focus point.
                            mListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                            return true;
                        }
                    });
        }

        @Override
        public boolean isScaling() {
            return mScaleDetector.isInProgress();
        }

        @Override
        public boolean isDragging() {
            return mIsDragging;
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            mListener = listener;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees each event first, so isScaling is already current when
            // onDrag runs for the same event.
            mScaleDetector.onTouchEvent(ev);
            // With several fingers down, the drag follows their average position.
            float x = 0, y = 0;
            int pointers = ev.getPointerCount();
            // On POINTER_UP the lifting finger is still in the event; skipping it stops the
            // average from jumping. This needs at least two pointers, so count stays at least 1.
            int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
            for (int i = 0; i < pointers; i++) {
                if (i == skip) {
                    continue;
                }
                x += ev.getX(i);
                y += ev.getY(i);
            }
            int count = skip >= 0 ? pointers - 1 : pointers;
            x /= count;
            y /= count;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchX = x;
                    mLastTouchY = y;
                    mIsDragging = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // Re-anchoring when a finger is added or lifted keeps the change in the
                    // average from being reported as a drag.
                    mLastTouchX = x;
                    mLastTouchY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - mLastTouchX, dy = y - mLastTouchY;
                    if (!mIsDragging) {
                        // Once past the slop the gesture stays a drag until UP or CANCEL. The
                        // first delta includes the slop distance: with a slop of 8, a 10 px move
                        // right gives onDrag(10, 0).
                        mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                    }
                    if (mIsDragging) {
                        mListener.onDrag(dx, dy);
                        // The anchor moves only while dragging, so small movements keep adding up
                        // toward the slop.
                        mLastTouchX = x;
                        mLastTouchY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIsDragging = false;
                    break;
            }
            return true;
        }
    }
}
