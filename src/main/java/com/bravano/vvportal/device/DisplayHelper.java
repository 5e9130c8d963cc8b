/*
 * Returns display metrics from the application's resources. It needs BaseApplication.instance to
 * be set.
 */
package com.bravano.vvportal.device;

import android.util.DisplayMetrics;

import com.bravano.vvportal.BaseApplication;

public class DisplayHelper {
    public static DisplayMetrics getDisplayMetrics() {
        return BaseApplication.instance.getResources().getDisplayMetrics();
    }
}
