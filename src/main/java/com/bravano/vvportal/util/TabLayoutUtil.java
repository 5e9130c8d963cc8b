/*
 * Sets one view's visibility from a tab count, using GONE so that a hidden strip takes no space.
 */
package com.bravano.vvportal.util;

import android.view.View;

public class TabLayoutUtil {
    /** The tab strip shows only when there are two tabs or more. */
    public static void setupTabs(int count, View tabLayout) {
        tabLayout.setVisibility(count >= 2 ? View.VISIBLE : View.GONE);
    }
}
