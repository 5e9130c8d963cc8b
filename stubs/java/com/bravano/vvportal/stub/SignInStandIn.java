package com.bravano.vvportal.stub;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastTool;
import com.bravano.vvportal.model.UserInfo;

/**
 * Stand-in for the sign-in service, which this app can't have: it signs a user in or out on this
 * device alone and tells the app as the service would.
 */
public class SignInStandIn {
    public static void signIn(int userId, boolean vip) {
        UserInfo user = new UserInfo();
        user.id = userId;
        user.vip = vip;
        BaseApplication.instance.userInfo = user;
        BroadcastTool.send(new Intent("global_login_notify"));
    }

    public static void signOut() {
        BaseApplication.instance.userInfo = null;
        BroadcastTool.send(new Intent("logout_success"));
    }
}
