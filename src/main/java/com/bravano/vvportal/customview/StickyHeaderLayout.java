/*
 * Scroll container that, on every scroll change, measures how far the header has scrolled out of
 * view and passes that to its listener. It fires stick or unstick only when the header becomes
 * fully hidden or stops being fully hidden. The stuck flag holds the last state sent, so each
 * callback comes once per crossing, not on every scroll.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

/**
 * Reports how far its header (the first view of its content) has scrolled away, from 0 to 1,
 * and sticks the title once it is gone.
 */
public class StickyHeaderLayout extends NestedScrollView {

    public interface ContentScrollListener {
        void onScroll(float fraction);
    }

    public interface StickyCallback {
        void onStick();

        void onUnstick();
    }

    private ContentScrollListener scrollListener;
    private StickyCallback callback;
    private boolean stuck;

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentScrollListener(ContentScrollListener listener) {
        scrollListener = listener;
    }

    public void setCallback(StickyCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The header is the first child of the single content child. Nothing is reported with no
        // content, with a content child that is not a ViewGroup, or before the header has a
        // height.
        View header = getChildCount() > 0 && getChildAt(0) instanceof ViewGroup ? ((ViewGroup) getChildAt(0)).getChildAt(0) : null;
        if (header == null || header.getHeight() == 0) return;
        // For example, a header 400 px high scrolled by 100 gives 0.25, and any scroll of 400 or
        // more gives 1.
        float fraction = Math.min(1f, (float) t / header.getHeight());
        if (scrollListener != null) scrollListener.onScroll(fraction);
        // stuck changes only while a callback is set. A callback set after the header is already
        // gone therefore hears onStick at the next scroll.
        if ((fraction == 1f) != stuck && callback != null) {
            stuck = fraction == 1f;
            if (stuck) callback.onStick();
            else callback.onUnstick();
        }
    }
}
