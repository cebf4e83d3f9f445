/*
 * Preloads ads for each screen. Each time any Activity is created, it passes the application and
 * that Activity's fully qualified class name to SubscribeHelper.hanldeAdLoad. The other lifecycle
 * callbacks do nothing.
 */
package com.cs.bd.subscribe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 界面创建时预加载该界面对应配置的广告
 */
public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final Application mApplication;

    /**
     * Keeps the Application rather than any Activity, so the preload call always gets a long-lived
     * context.
     */
    public MyActivityLifecycleCallbacks(Application application) {
        mApplication = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SubscribeHelper.hanldeAdLoad(mApplication, activity.getClass().getName());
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
    }
}
