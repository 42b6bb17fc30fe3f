package com.talteria.clorisapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talteria.clorisapp.mvp.splash.view.SplashActivity;
import com.talteria.clorisapp.util.common.CacheStore;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import stubs.server.CloudServer;

/**
 * Runs the app as its host would: the stand-in cloud server and an MQTT broker on this machine
 * (the ports of src/main/assets/settings.properties), the launcher activity, then every activity
 * and service the app starts.
 */
class AppHarness {
    final CloudServer server = new CloudServer(18080, "127.0.0.1", 18830);
    private final Server broker = new Server();
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    AppHarness start() throws Exception {
        server.start();
        Properties p = new Properties();
        p.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        p.setProperty(BrokerConstants.PORT_PROPERTY_NAME, "18830");
        p.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        p.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        p.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        broker.startServer(new MemoryConfig(p), Collections.emptyList());
        // Robolectric hands bindService a null binder unless the service is registered
        Application app = RuntimeEnvironment.getApplication();
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        IBinder binder = mqtt.onBind(new Intent(app, MqttService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), binder);
        return this;
    }

    void stop() {
        for (ActivityController<? extends Activity> c : screens) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        broker.stopServer();
        server.stop();
    }

    /** Saves a phone and password as a past login does, after the stand-in server holds the account. */
    void saveAccount(String phone, String password) {
        server.addAccount(phone, password);
        CacheStore store = new CacheStore();
        store.put("100", phone);
        store.put("101", password);
    }

    Activity launch() throws Exception {
        // started by the launcher, the splash screen is its task's root
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        shadowOf(splash.get()).setIsTaskRoot(true);
        screens.add(splash.setup());
        return splash.get();
    }

    /** Lets the app run (main looper, started activities and services) for ms. */
    void runFor(long ms) throws Exception {
        try {
            runUntil(null, ms);
        } catch (AssertionError timeUp) {
            // ran for the whole time
        }
    }

    /** Idles the main looper and starts what the app asked for, until cls is on top or time runs out. */
    Activity runUntil(Class<? extends Activity> cls, long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(c, next).setup());
            }
            if (cls != null && cls.isInstance(top())) {
                return top();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + cls + ", on top: " + top());
    }

    private void startService(Intent intent) throws Exception {
        Class<? extends Service> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Robolectric.buildService(c, intent).create().startCommand(0, 1);
    }

    Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** The texts a person sees on the screen, in layout order. */
    static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0) {
                t = ((TextView) v).getHint();
            }
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
