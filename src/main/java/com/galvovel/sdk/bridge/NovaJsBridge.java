/*
 * Pushes SDK events into an embedded JS runtime found by reflection, and forwards JS-side calls to
 * NovaBridge. `call` and `setEvaluator` register SINK with NovaBridge once; each event then
 * reaches `deliver`, which looks for an evaluator the first time it is needed. If no evaluator is
 * present, events wait in a bounded queue until `setEvaluator` supplies one and replays them in
 * arrival order. The class monitor guards `QUEUE`, `evaluator` and the `detectTried` and `warned`
 * flags, but JS evaluation always runs outside that lock.
 */
package com.galvovel.sdk.bridge;

import android.util.Log;

import com.galvovel.sdk.internal.DebugLog;
import com.galvovel.sdk.internal.JsStringEncoder;

import java.lang.reflect.Method;
import java.util.ArrayDeque;

public final class NovaJsBridge {
    /**
     * Queue cap: with 50 events already waiting, a 51st drops the oldest, so at most 50 are
     * replayed later.
     */
    public static final int MAX_QUEUE = 50;
    private static final ArrayDeque<String> QUEUE = new ArrayDeque<>();
    private static JsEvaluator evaluator;
    /**
     * `detectTried` limits reflection probing to a single attempt, even when it finds nothing;
     * `warned` limits the missing-evaluator warning to one log line.
     */
    private static boolean detectTried, warned;
    private static volatile boolean registered;
    private static final NovaBridge.EventSink SINK = new NovaBridge.EventSink() {
        @Override
        public void onEvent(String json) {
            deliver(json);
        }
    };

    private NovaJsBridge() {
    }

    public static String call(String method, String argsJson) {
        // Registering before dispatch lets events raised by this very call reach JS.
        ensureRegistered();
        return NovaBridge.call(method, argsJson);
    }

    public static void deliver(String json) {
        JsEvaluator ev;
        synchronized (NovaJsBridge.class) {
            // Detection happens only when no evaluator was set and none was tried; after
            // `setEvaluator(null)`, later events queue silently because both flags are already
            // set.
            if (evaluator == null && !detectTried) {
                detectTried = true;
                evaluator = detect();
            }
            ev = evaluator;
            if (ev == null) {
                if (!warned) {
                    warned = true;
                    Log.w("NovaSDK", "NovaJsBridge: no JS evaluator detected (Cocos/Laya). " +
                            "Call NovaJsBridge.setEvaluator(); queueing up to " + MAX_QUEUE + " events.");
                }
                enqueue(QUEUE, json, MAX_QUEUE);
                return;
            }
        }
        // Evaluation runs after the lock is released, so a slow or re-entrant engine call does not
        // block other deliveries.
        evalSafe(ev, json);
    }

    public static void setEvaluator(JsEvaluator ev) {
        ensureRegistered();
        String[] drained;
        synchronized (NovaJsBridge.class) {
            evaluator = ev;
            // A null evaluator only clears the current one; queued events stay in the queue.
            if (ev == null) return;
            // Snapshot and clear under the lock, then replay outside it, in FIFO order.
            drained = QUEUE.toArray(new String[0]);
            QUEUE.clear();
        }
        for (String json : drained) evalSafe(ev, json);
    }

    public static JsEvaluator detect() {
        // Probes in a fixed order: Cocos Creator 3.x classes, then 2.x, then LayaAir's
        // `ConchJNI.RunJS`. Returns null when none are loadable.
        JsEvaluator creator3 = threaded("com.cocos.lib.CocosHelper", "runOnGameThread",
                "com.cocos.lib.CocosJavascriptJavaBridge", "evalString");
        if (creator3 != null) {
            DebugLog.log("JS evaluator: Cocos Creator 3.x");
            return creator3;
        }
        JsEvaluator creator2 = threaded("org.cocos2dx.lib.Cocos2dxHelper", "runOnGLThread",
                "org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge", "evalString");
        if (creator2 != null) {
            DebugLog.log("JS evaluator: Cocos Creator 2.x");
            return creator2;
        }
        try {
            // Unlike the threaded variants, `RunJS` is invoked statically on whatever thread
            // delivers the event.
            final Method runJs = Class.forName("layaair.game.browser.ConchJNI").getMethod("RunJS", String.class);
            DebugLog.log("JS evaluator: LayaAir Conch");
            return new JsEvaluator() {
                @Override
                public void evaluate(String encodedJs) {
                    try {
                        runJs.invoke(null, encodedJs);
                    } catch (Exception e) {
                        Log.e("NovaSDK", "ConchJNI.RunJS failed", e);
                    }
                }
            };
        } catch (Throwable ignored) {
        }

        return null;
    }

    public static void enqueue(ArrayDeque<String> q, String json, int max) {
        while (q.size() >= max) q.pollFirst();
        q.addLast(json);
    }

    private static void ensureRegistered() {
        if (!registered) {
            synchronized (NovaJsBridge.class) {
                if (!registered) {
                    NovaBridge.addSink(SINK);
                    registered = true;
                }
            }
        }
    }

    private static void evalSafe(JsEvaluator ev, String json) {
        try {
            // The raw event JSON is wrapped by `toNativeCall` before evaluation; engine failures
            // are logged, never thrown to the sink caller.
            ev.evaluate(JsStringEncoder.toNativeCall(json));
        } catch (Throwable t) {
            Log.e("NovaSDK", "JS evaluate failed", t);
        }
    }

    /**
     * Both the run-method and the eval-method are resolved as static reflective methods. The
     * returned evaluator posts a Runnable through the run-method, and that Runnable calls the
     * eval-method, so evaluation happens on the engine's own thread. A missing class or method
     * yields null.
     */
    private static JsEvaluator threaded(String helperClass, String runMethod,
                                        String bridgeClass, String evalMethod) {

        try {
            final Method run = Class.forName(helperClass).getMethod(runMethod, Runnable.class);
            final Method eval = Class.forName(bridgeClass).getMethod(evalMethod, String.class);
            return new JsEvaluator() {
                public void evaluate(final String encodedJs) {
                    try {
                        run.invoke(null, new Runnable() {
                            public void run() {
                                try {
                                    eval.invoke(null, encodedJs);
                                } catch (Exception e) {
                                    Log.e("NovaSDK", "evalString failed", e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e("NovaSDK", "runOnGameThread failed", e);
                    }
                }
            };
        } catch (Throwable ignored) {
        }

        return null;

    }
}
