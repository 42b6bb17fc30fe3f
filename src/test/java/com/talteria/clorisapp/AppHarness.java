package com.talteria.clorisapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import stubs.server.CloudServer;
import stubs.server.Hub;

/**
 * Runs the app as its host would: the stand-in cloud server and an MQTT broker on this machine
 * (the ports of src/main/assets/settings.properties), the launcher activity, then every activity
 * and service the app starts.
 */
class AppHarness {
    final CloudServer server = new CloudServer(18080, "127.0.0.1", 18830);
    private final Server broker = new Server();
    final Hub hub = new Hub(server, "tcp://127.0.0.1:18830");
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** screen → the screen that started it (for results) */
    private final Map<Activity, Activity> callers = new HashMap<>();
    /** Implicit intents the app started (another app's screens), in order. */
    final List<Intent> outside = new ArrayList<>();
    /** Hand each started screen a parcelled copy of its intent, as Android does across processes (extras are not shared objects). */
    boolean parcelIntents;
    /** Services started and not stopped yet, by class (one instance each, as Android keeps them). */
    final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<>();

    AppHarness start() throws Exception {
        server.start();
        try {
            Properties p = new Properties();
            p.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
            p.setProperty(BrokerConstants.PORT_PROPERTY_NAME, "18830");
            p.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
            p.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
            p.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
            p.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false");   // no call home from the test broker
            broker.startServer(new MemoryConfig(p), Collections.singletonList(hub.connections));
            hub.start();
        } catch (Exception e) {   // a start that fails stops what it had started, so the next test finds its ports free
            hub.stop();
            broker.stopServer();
            server.stop();
            throw e;
        }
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
        for (ServiceController<? extends Service> c : new ArrayList<>(services.values())) {
            try {
                c.destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        services.clear();
        hub.stop();
        broker.stopServer();
        server.stop();
    }

    /** Saves a phone and password as a past login does, after the stand-in server holds the account. */
    String saveAccount(String phone, String password) {
        String id = server.addAccount(phone, password);
        CacheStore store = new CacheStore();
        store.put("100", phone);
        store.put("101", password);
        return id;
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
            // the clock moves as the time does, so delayed posts (re-enabled buttons, animations) run
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
            }
            stopServices();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && parcelIntents) {
                android.os.Parcel parcel = android.os.Parcel.obtain();
                next.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                next = Intent.CREATOR.createFromParcel(parcel);
                parcel.recycle();
            }
            if (next != null && next.getComponent() == null) {
                outside.add(next);   // for another app (camera, gallery, crop): the test answers it
            } else if (next != null) {
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> running = runningSingleTask(c);
                if (running != null) {
                    running.newIntent(next);
                } else {
                    Activity caller = top();
                    ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, next);
                    // known before setup: a screen may finish while it comes up (a scanner that reads a code at once)
                    callers.put(screen.get(), caller);
                    screens.add(screen.setup());
                    // the services the new screen started come up right after it, as on the main thread
                    for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                        startService(started);
                    }
                }
            }
            deliverResults();
            if (cls != null && cls.isInstance(top())) {
                return top();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + cls + ", on top: " + top());
    }

    /** A screen that finished goes away; one started for a result hands it to the screen that started it. */
    private void deliverResults() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
            Activity a = c.get();
            if (!a.isFinishing() || a.isDestroyed()) {
                continue;
            }
            c.pause().stop().destroy();
            Activity caller = callers.remove(a);
            if (caller != null && !caller.isDestroyed()) {
                try {
                    shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started with startActivity: no result goes back
                }
            }
        }
    }

    /** A singleTask activity (manifest) that is running comes to the top: the screens above it close. */
    private ActivityController<? extends Activity> runningSingleTask(Class<? extends Activity> c) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app.getPackageManager().getActivityInfo(new ComponentName(app, c), 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
            return null;
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (c.isInstance(screens.get(i).get()) && !screens.get(i).get().isDestroyed()) {
                for (int j = screens.size() - 1; j > i; j--) {
                    if (!screens.get(j).get().isDestroyed()) {
                        screens.get(j).pause().stop().destroy();
                    }
                }
                return screens.get(i);
            }
        }
        return null;
    }

    private void startService(Intent intent) throws Exception {
        Class<? extends Service> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> running = services.get(c);
        if (running == null) {
            running = Robolectric.buildService(c, intent).create();
            services.put(c, running);
        }
        running.withIntent(intent).startCommand(0, 1);
    }

    /** A service stopped by stopService or by itself is destroyed, as Android does. */
    private void stopServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> c = services.remove(Class.forName(stopped.getComponent().getClassName()));
            if (c != null) {
                c.destroy();
            }
        }
        for (ServiceController<? extends Service> c : new ArrayList<>(services.values())) {
            if (shadowOf(c.get()).isStoppedBySelf()) {
                services.values().remove(c);
                c.destroy();
            }
        }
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
