/*
 * Runs the app from its launcher under Robolectric and checks where start-up leads. Each test
 * starts a fresh AppHarness and registers on the default EventBus, so every MqttConnectStatusEvent
 * posted lands in statuses in arrival order. Without a saved account the login screen must show
 * its login text. With one saved before launch, the app must reach HomeActivity, have reported
 * status 0 first, hold a connected MqttClient and finally show the default city's weather line.
 */
package com.talteria.clorisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talteria.clorisapp.data.event.MqttConnectStatusEvent;
import com.talteria.clorisapp.mqtt.MqttClient;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.login.view.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The program's start from its launcher, with the stand-in server and a broker on this machine. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private AppHarness harness;
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness().start();
        // Registered before either test launches the app, so status events posted during start-up
        // are not missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is shared across tests, so this instance is removed before the harness
        // stops.
        EventBus.getDefault().unregister(this);
        harness.stop();
    }

    @Subscribe
    public void onStatus(MqttConnectStatusEvent event) {
        statuses.add(event.getStatus());
    }

    @Test
    public void withoutSavedAccountTheLoginScreenShows() throws Exception {
        harness.launch();
        LoginActivity login = (LoginActivity) harness.runUntil(LoginActivity.class, 20000);
        assertTrue(AppHarness.visibleTexts(login).toString(), AppHarness.visibleTexts(login).contains("登录"));
    }

    @Test
    public void withSavedAccountItLogsInConnectsAndOpensHome() throws Exception {
        // Saved before launch, so start-up finds the account and logs in without showing the login
        // screen.
        harness.saveAccount("13800000002", "secret2");
        harness.launch();
        harness.runUntil(HomeActivity.class, 30000);
        assertEquals(0, (int) statuses.get(0));
        assertTrue(MqttClient.getInstance(RuntimeEnvironment.getApplication()).isConnected());
        // the default city's weather, which the stand-in holds
        String weather = "深圳 晴 | 22~30℃ | 室外空气 良";
        // Calls runFor(100) up to 100 times, because the weather line can appear only after home
        // has opened; the assertion below then prints whatever text was visible.
        for (int i = 0; i < 100 && !AppHarness.visibleTexts(harness.top()).contains(weather); i++) harness.runFor(100);
        assertTrue(AppHarness.visibleTexts(harness.top()).toString(), AppHarness.visibleTexts(harness.top()).contains(weather));
    }
}
