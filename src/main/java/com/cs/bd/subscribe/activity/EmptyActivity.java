/*
 * Transparent placeholder activity that sits under an ad or subscription page. startEmptyActivity
 * stores the caller's action and mode in static fields before launching it. onPause records that
 * the activity has been covered. The next onResume runs the action, unless in subscribe mode, and
 * then finishes. A receiver for ACTION_EXIT, registered in onCreate and removed in onDestroy, also
 * finishes it.
 */
package com.cs.bd.subscribe.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.cs.bd.subscribe.ad.IHandleIntent;

/**
 * 展示广告或订阅页时垫在下面的透明界面: 广告关闭回到前台后执行跳转并关闭;
 * 订阅页之后只关闭(跳转由订阅结果执行); 收到EXIT_APP广播时关闭
 */
public class EmptyActivity extends Activity {

    public static final String ACTION_EXIT = "com.cs.bd.subscribe.activity.EXIT_APP";

    /**
     * Static so that onResume can read values set before the activity exists; each
     * startEmptyActivity call overwrites both.
     */
    private static IHandleIntent sAction;
    private static boolean sIsSubscribe;

    private boolean mHasPaused;
    private BroadcastReceiver mExitReceiver;

    public static void startEmptyActivity(Context context, IHandleIntent action, boolean isSubscribe) {
        sAction = action;
        sIsSubscribe = isSubscribe;
        Intent intent = new Intent(context, EmptyActivity.class);
        // A context that is not an Activity, such as the application or a service, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The exit broadcast finishes this screen whether or not it has been paused.
                finish();
            }
        };
        registerReceiver(mExitReceiver, new IntentFilter(ACTION_EXIT));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 被广告或订阅页盖住后再回到前台
        if (mHasPaused) {
            // The first onResume after onCreate sees mHasPaused false and does nothing. A null
            // sAction simply skips the jump, and the activity still finishes.
            if (!sIsSubscribe && sAction != null) {
                sAction.hanldeIntent();
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is dropped together with the
        // activity.
        unregisterReceiver(mExitReceiver);
    }
}
