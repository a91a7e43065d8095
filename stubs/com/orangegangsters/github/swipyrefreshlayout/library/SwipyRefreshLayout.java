/*
 * Stand-in for com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout of the
 * SwipyRefreshLayout library (OrangeGangsters), whose served aar needs support-library methods
 * that no served jar has. It keeps the members the app calls and the pull handling: a layout
 * holding one scrollable child (the list), where a pull down at the child's top or up at its
 * bottom, past the trigger distance, starts a refresh in that direction.
 */
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipyRefreshLayout extends ViewGroup {

    /**
     * Told when a pull has started a refresh, with the edge it was pulled from (TOP or BOTTOM).
     */
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private OnRefreshListener listener;
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.BOTH;
    private boolean refreshing = false;
    private float distanceToTriggerSync;
    private final int touchSlop;

    private float downY;
    /** The edge of the pull under way, null while there is none. */
    private SwipyRefreshLayoutDirection pull;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp until setDistanceToTriggerSync is called.
        distanceToTriggerSync = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Which edges a pull refreshes from.
     */
    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    /**
     * The distance in pixels a pull must travel to start a refresh.
     */
    public void setDistanceToTriggerSync(int distance) {
        distanceToTriggerSync = distance;
    }

    /**
     * Marks a refresh as running or done. Calling it does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private View getTarget() {
        return getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getTarget().measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getTarget().layout(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }

    /**
     * Returns the edge a pull of dy pixels (positive downwards) starts from: TOP when pulling down
     * while the child cannot scroll up, BOTTOM when pulling up while it cannot scroll down, each
     * only if that edge is enabled. Null otherwise.
     */
    private SwipyRefreshLayoutDirection pullEdge(float dy) {
        if (dy > touchSlop && direction != SwipyRefreshLayoutDirection.BOTTOM
                && !getTarget().canScrollVertically(-1)) {
            return SwipyRefreshLayoutDirection.TOP;
        }
        if (dy < -touchSlop && direction != SwipyRefreshLayoutDirection.TOP
                && !getTarget().canScrollVertically(1)) {
            return SwipyRefreshLayoutDirection.BOTTOM;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No new pull while a refresh runs.
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            pull = null;
            break;
        case MotionEvent.ACTION_MOVE:
            pull = pullEdge(ev.getY() - downY);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            pull = null;
            break;
        }
        // Once a pull is under way the rest of the gesture comes to onTouchEvent.
        return pull != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Reached when the child does not take the touch, e.g. an empty list.
            downY = ev.getY();
            pull = null;
            break;
        case MotionEvent.ACTION_MOVE:
            if (pull == null) {
                pull = pullEdge(ev.getY() - downY);
            }
            break;
        case MotionEvent.ACTION_UP:
            SwipyRefreshLayoutDirection released = pull;
            float dy = ev.getY() - downY;
            pull = null;
            // The release must be past the distance on the side the pull started towards.
            if (released == SwipyRefreshLayoutDirection.TOP && dy > distanceToTriggerSync
                    || released == SwipyRefreshLayoutDirection.BOTTOM && -dy > distanceToTriggerSync) {
                // As in the library, the layout marks itself refreshing and then tells the
                // listener; the app calls setRefreshing(false) when done.
                setRefreshing(true);
                listener.onRefresh(released);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            pull = null;
            break;
        }
        return true;
    }
}
