package com.cs.bd.subscribe;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cs.bd.subscribe.activity.SubscribeActivity;
import com.cs.bd.subscribe.client.param.ISubscribe;
import com.cs.bd.subscribe.client.param.Scene;
import com.cs.bd.subscribe.client.param.SubscribeParams;
import com.cs.bd.subscribe.client.param.SubscribeStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscribeLaunchTest {

    private Application app;
    private final List<SubscribeStatus> results = new ArrayList<>();
    private final ISubscribe listener = new ISubscribe() {
        @Override
        public void onSubscribeFinish(SubscribeStatus subscribeStatus) {
            results.add(subscribeStatus);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.initSdk(app, null);
    }

    private SubscribeActivity launchBuiltInPage(SubscribeParams.ConfigStrategy strategy) {
        SubscribeHelper.launchSubscribe(app, SubscribeParams.newBuilder().scene(new Scene(1))
                .setListener(listener).setConfigStrategy(strategy).build());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("showStyle", 0));
        assertEquals("2", intent.getStringExtra("cfgType"));
        ActivityController<SubscribeActivity> controller = Robolectric.buildActivity(SubscribeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void builtInPageFromLocalDataShowsItemsAndClosesWithUserClosed() {
        SubscribeActivity page = launchBuiltInPage(SubscribeParams.ConfigStrategy.LocalData);
        assertEquals("Go Premium", ((TextView) page.findViewById(R.id.subscribe_title)).getText().toString());
        View item1 = page.findViewById(R.id.subscribe_item_1);
        assertEquals("Weekly", ((TextView) item1.findViewById(R.id.subscribe_price_title)).getText().toString());
        assertTrue(((CheckBox) item1.findViewById(R.id.subscribe_price_check)).isChecked());
        assertEquals(View.VISIBLE, page.findViewById(R.id.subscribe_btn_close_right).getVisibility());

        page.findViewById(R.id.subscribe_btn_close_right).performClick();

        assertEquals(1, results.size());
        assertEquals(StatusCode.USER_CLOSED_SUBSCRIBE, results.get(0).getStatusCode());
        assertTrue(page.isFinishing());
    }
}
