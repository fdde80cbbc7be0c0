/*
 * Connects WebViews to the bridge in both directions. `attach` enables JavaScript and exposes
 * JsApi under the `NovaNative` name for calls into NovaBridge. It also registers one event sink
 * per WebView, which evaluates `toNativeCall(json)` on the main thread. Both `attach` and `detach`
 * do their work on the main thread. The WeakHashMap and the sink's WeakReference keep the bridge
 * from holding a WebView alive; a sink unregisters itself once its WebView has been collected.
 */
package com.galvovel.sdk.bridge;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galvovel.sdk.internal.JsStringEncoder;
import com.galvovel.sdk.internal.MainThread;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public final class NovaWebViewBridge {
    public static final String JS_NAME = "NovaNative";
    private static final Map<WebView, NovaBridge.EventSink> SINKS = new WeakHashMap<>();

    private NovaWebViewBridge() {
    }

    public static void attach(final WebView webView) {
        if (webView == null) return;
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                webView.getSettings().setJavaScriptEnabled(true);

                // The JS interface is added on every attach, even a repeated one; only the event
                // sink below is deduplicated.
                webView.addJavascriptInterface(new JsApi(), JS_NAME);

                synchronized (SINKS) {
                    // A second attach of the same WebView does not register a second sink, so
                    // events are not evaluated twice.
                    if (SINKS.containsKey(webView)) return;
                    final WeakReference<WebView> ref = new WeakReference<WebView>(webView);
                    NovaBridge.EventSink sink = new NovaBridge.EventSink() {
                        @Override
                        public void onEvent(final String json) {
                            final WebView w = ref.get();
                            // When the WebView has been garbage-collected, the sink removes
                            // itself. Its WeakHashMap entry also goes away with the key.
                            if (w == null) {
                                NovaBridge.removeSink(this);
                                return;
                            }
                            // Sinks can be invoked on any thread, and `evaluateJavascript` must
                            // run on the WebView's UI thread.
                            MainThread.runOnMainThread(new Runnable() {
                                public void run() {
                                    try {
                                        w.evaluateJavascript(JsStringEncoder.toNativeCall(json), null);
                                    } catch (Throwable t) {
                                        Log.w("NovaSDK", "evaluateJavascript failed: " + t);
                                    }
                                }
                            });
                        }
                    };
                    SINKS.put(webView, sink);
                    NovaBridge.addSink(sink);
                }
            }
        });
    }

    public static void detach(final WebView webView) {
        if (webView == null) return;
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure while removing the JS interface is ignored, so the sink below is
                    // still unregistered.
                    webView.removeJavascriptInterface(JS_NAME);
                } catch (Throwable t) {

                }
                synchronized (SINKS) {
                    NovaBridge.EventSink s = SINKS.remove(webView);
                    if (s != null) NovaBridge.removeSink(s);
                }
            }
        });
    }

    public static final class JsApi {
        @JavascriptInterface
        public String call(String method, String argsJson) {
            return NovaBridge.call(method, argsJson);
        }
    }
}
