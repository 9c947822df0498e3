// Stand-in for the support library's android.support.v4.widget.SwipeRefreshLayout (not in support-v4 r7):
// a plain FrameLayout with the refresh listener type the callers implement.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * There is no pull gesture or spinner, so onRefresh is never called, unlike the library.
 */
public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
