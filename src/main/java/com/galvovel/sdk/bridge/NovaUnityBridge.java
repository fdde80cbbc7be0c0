/*
 * Forwards SDK events to a Unity scene by reflectively invoking `UnityPlayer.UnitySendMessage`
 * with the fixed receiver and method names, and routes calls from C# through NovaBridge. The sink
 * is registered once, either through `call` or through `register`. If the Unity player class is
 * unavailable, events are dropped after a single warning.
 */
package com.galvovel.sdk.bridge;

import android.util.Log;

import java.lang.reflect.Method;

public final class NovaUnityBridge {
    public static final String RECEIVER = "NovaSDKReceiver";
    public static final String METHOD = "OnNovaEvent";
    private static Method sendMessage;
    private static boolean warned;
    private static volatile boolean registered;
    private static final NovaBridge.EventSink SINK = new NovaBridge.EventSink() {
        @Override
        public void onEvent(String json) {
            send(json);
        }
    };

    private NovaUnityBridge() {
    }

    public static String call(String method, String argsJson) {
        ensureRegistered();
        return NovaBridge.call(method, argsJson);
    }

    /**
     * Lets the host subscribe to events before issuing any call.
     */
    public static void register() {
        ensureRegistered();
    }

    private static void ensureRegistered() {
        if (!registered) {
            synchronized (NovaUnityBridge.class) {
                if (!registered) {
                    NovaBridge.addSink(SINK);
                    registered = true;
                }
            }
        }
    }

    public static synchronized void send(String json) {
        try {
            // The reflective lookup is cached only on success; after a failure it is retried on
            // every send.
            if (sendMessage == null) {
                sendMessage = Class.forName("com.unity3d.player.UnityPlayer").getMethod("UnitySendMessage", String.class, String.class, String.class);
            }
            sendMessage.invoke(null, RECEIVER, METHOD, json);
        } catch (Throwable t) {
            // The warning is logged once, but every event that fails is still dropped.
            if (!warned) {
                warned = true;
                Log.w("NovaSDK", "UnitySendMessage unavailable: " + t);
            }
        }
    }
}
