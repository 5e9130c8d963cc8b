/*
 * Treats a user as logged in exactly when the application holds user info.
 */
package com.bravano.vvportal.util;

import com.bravano.vvportal.BaseApplication;

public class AccountUtil {
    public static boolean isLoggedIn() {
        return BaseApplication.instance.getUserInfo() != null;
    }
}
