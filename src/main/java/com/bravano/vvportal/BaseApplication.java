/*
 * Application object for the whole process. onCreate stores itself in the static instance, then
 * builds the app config, the classroom title and one Volley request queue. Helpers elsewhere reach
 * these through instance. The cached thread pool runs background work such as book downloads.
 */
package com.bravano.vvportal;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.Utils;
import com.bravano.vvportal.model.AppConfig;
import com.bravano.vvportal.model.UserInfo;
import com.publish.arcM5f4.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseApplication extends Application {
    public static BaseApplication instance;

    public AppConfig appConfig;
    public String classroomTitle;
    public final ExecutorService executor = Executors.newCachedThreadPool();
    // null when signed out
    public UserInfo userInfo;
    public RequestQueue requestQueue;
    private final UserInfo guest = new UserInfo();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super, so code that reads instance before onCreate runs gets null.
        instance = this;
        Utils.init(this);
        appConfig = new AppConfig(getResources().getBoolean(R.bool.teacher_enabled));
        classroomTitle = getString(R.string.classroom_title);
        requestQueue = Volley.newRequestQueue(this);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    // Not getUser(): android-all exposes the platform's hidden Context.getUser().
    public UserInfo getAppUser() {
        // Never returns null, so callers can read id at once. Signed-out callers all share the one
        // guest object.
        return userInfo != null ? userInfo : guest;
    }

    public void cancelRequests(String tag) {
        // Cancels every request in the queue that carries this tag.
        requestQueue.cancelAll(tag);
    }
}
