package com.galrebex.accounting;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Keeps MyApplication.arrayActivity in step with the activities that are alive: each one is added
 * when it is created and removed when it is destroyed, so the whole app can be closed at once
 * (Act_Main.AppBlocker). Registered once, from MyApplication.onCreate.
 */
public class LifeCycle implements Application.ActivityLifecycleCallbacks {

    private static LifeCycle instance;
    private final Application application;

    private LifeCycle(Application application) {
        this.application = application;
    }

    /**
     * A second call does nothing, so the callbacks are never registered twice.
     */
    public static void init(Context context) {
        if (instance != null)
            return;
        Application app = context instanceof Application ? (Application) context
                : (Application) context.getApplicationContext();
        instance = new LifeCycle(app);
        app.registerActivityLifecycleCallbacks(instance);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (application instanceof MyApplication) {
            MyApplication app = (MyApplication) application;
            if (app.arrayActivity != null && !app.arrayActivity.contains(activity))
                app.arrayActivity.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (application instanceof MyApplication) {
            MyApplication app = (MyApplication) application;
            if (app.arrayActivity != null)
                app.arrayActivity.remove(activity);
        }
    }
}
