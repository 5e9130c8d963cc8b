/*
 * Title bar that builds its back and more text buttons in code and sends both buttons' clicks to
 * one TitleBarListener.
 */
package com.bravano.vvportal.customview.commontitlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.publish.arcM5f4.R;

/** A title bar with two buttons: return and more. */
public class SuperTitleBar extends LinearLayout {
    private final TextView firstButton;
    private final TextView secondButton;

    public SuperTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        firstButton = addButton(R.string.back);
        secondButton = addButton(R.string.more);
    }

    private TextView addButton(int textRes) {
        TextView button = new TextView(getContext());
        button.setText(textRes);
        // Padding is in pixels; buttons are added left to right in call order.
        button.setPadding(32, 24, 32, 24);
        addView(button);
        return button;
    }

    /**
     * Replaces any earlier listener on both buttons. The listener must be non-null, since the
     * lambdas call it on every click.
     */
    public void setTitleClickListener(TitleBarListener listener) {
        firstButton.setOnClickListener(v -> listener.onFirstButtonClick());
        secondButton.setOnClickListener(v -> listener.onSecondButtonClick());
    }
}
