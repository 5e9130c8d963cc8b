/*
 * Click callbacks for SuperTitleBar: first is its back button, second its more button.
 */
package com.bravano.vvportal.customview.commontitlebar;

public interface TitleBarListener {
    void onFirstButtonClick();

    void onSecondButtonClick();
}
