/*
 * Frame layout that watches every touch gesture passing through it and tells one callback when the
 * gesture begins and ends, without consuming or changing the events.
 */
package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Reports touch down as a start, and up or cancel as an end. */
public class TouchHelperView extends FrameLayout {

    public interface TouchCallback {
        void onTouchStart();

        void onTouchEnd();
    }

    private TouchCallback callback;

    public TouchHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get each event first, and the callback fires after them whatever they returned;
        // moves and extra pointers are ignored, because only the masked DOWN, UP and CANCEL
        // actions are checked.
        boolean handled = super.dispatchTouchEvent(ev);
        if (callback != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                callback.onTouchStart();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                callback.onTouchEnd();
            }
        }
        return handled;
    }
}
