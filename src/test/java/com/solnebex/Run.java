package com.solnebex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.solnebex.connections.ChatConnection;
import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: lets the app's threads, main looper and started services run as on a device. */
public final class Run {
    /** One instance a service class, as the system keeps it. */
    public static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Call in @After: what the app keeps in static fields would otherwise reach the next test. */
    public static void reset() throws Exception {
        if (ChatConnection.mConnection != null) ChatConnection.mConnection.instantShutdown();
        ChatConnection.mConnection = null;
        ChatConnection.mRoster = null;
        ChatConnection.isConnecting = true;
        services.clear();
        for (Class<?> owner : new Class<?>[]{EventBus.class, DatabaseInstance.class}) {
            for (Field field : owner.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == (owner == EventBus.class ? EventBus.class : DatabaseHelper.class)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The app logged in as its auto log-in does: the stored account, then ChatConnection started. */
    public static void logIn(String username, String password) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("shared", 0).edit().putString("username", username).putString("password", password)
                .putString("kapchatresource", "Kapchat-test-" + UUID.randomUUID()).commit();
        app.startService(new Intent(app, ChatConnection.class));
        until(username + " logged in", 30000, () -> ChatConnection.mConnection != null && ChatConnection.mConnection.isAuthenticated());
    }

    /** Another user's plain XMPP client, the app's peer; the test disconnects it. */
    public static XMPPTCPConnection peer(String username, String password) throws Exception {
        XMPPTCPConnection peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(username, password).setXmppDomain("localhost").setHost("localhost").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        peer.connect().login();
        return peer;
    }

    /** Runs the main looper and every service the app starts until the condition holds. */
    public static void until(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            step();
        }
    }

    /** Runs for the given time whatever happens, for things that must not happen. */
    public static void during(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) step();
    }

    private static void step() {
        ShadowLooper.idleMainLooper();
        startServices();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> controller = services.get(name);
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
