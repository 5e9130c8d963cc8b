/*
 * Null-tolerant text setters: a null view is skipped and null text shows as empty.
 */
package com.bravano.vvportal.helper;

import android.widget.TextView;

public class TextViewUtil {
    public static void setText(TextView textView, String text) {
        if (textView != null) textView.setText(text == null ? "" : text);
    }

    public static void setTextRes(TextView textView, int resId) {
        if (textView != null) textView.setText(resId);
    }
}
