package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JsBridge library: a WebView that carries messages between the page and the app.
 * The page calls AndroidBridge.send(handlerName, data, callbackId); the named handler (or the
 * default one) gets the data, and its answer goes back to window.AppBridge._answer(callbackId, data).
 * callHandler(name, data, callback) runs window.AppBridge._handle(name, data, callbackId) in the
 * page, which answers through AndroidBridge.answer(callbackId, data). Messages sent before the page
 * has loaded wait until BridgeWebViewClient has injected the script.
 */
public class BridgeWebView extends WebView {
    /**
     * The library's page script gives window.WebViewJavascriptBridge and a
     * WebViewJavascriptBridgeReady event. This one gives window.AppBridge and AppBridgeReady, so
     * page code written for the library finds no bridge here.
     */
    static final String SCRIPT = "(function(){if(window.AppBridge)return;var cbs={},hs={},n=0;"
            + "window.AppBridge={"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='js_'+(++n);cbs[id]=cb;}"
            + "AndroidBridge.send(name,typeof data==='string'?data:JSON.stringify(data),id);},"
            + "registerHandler:function(name,fn){hs[name]=fn;},"
            + "_handle:function(name,data,id){var fn=hs[name];var r=function(a){AndroidBridge.answer(id,a==null?'':String(a));};"
            + "if(fn){fn(data,r);}else{r('');}},"
            + "_answer:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);}};"
            + "document.dispatchEvent(new Event('AppBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private List<String> waiting = new ArrayList<>();
    private int counter;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library's BridgeWebView sets its own BridgeWebViewClient, but none is set here.
        // Unless the caller sets one, the script is never injected and callHandler calls wait
        // forever.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageInterface(), "AndroidBridge");
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void callHandler(String name, String data, CallBackFunction callback) {
        String id = "";
        if (callback != null) {
            id = "java_" + (++counter);
            callbacks.put(id, callback);
        }
        dispatch("window.AppBridge._handle(" + JSONObject.quote(name) + "," + JSONObject.quote(data) + ","
                + JSONObject.quote(id) + ");");
    }

    void onPageLoaded() {
        loadUrl("javascript:" + SCRIPT);
        List<String> pending = waiting;
        waiting = null;
        if (pending != null) {
            for (String js : pending) {
                dispatch(js);
            }
        }
    }

    private void dispatch(String js) {
        if (waiting != null) {
            waiting.add(js);
        } else {
            loadUrl("javascript:" + js);
        }
    }

    /** What the page calls; the WebView calls it on a thread of its own, so work moves to the main thread. */
    class PageInterface {

        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            if (callbackId != null && !callbackId.isEmpty()) {
                                dispatch("window.AppBridge._answer(" + JSONObject.quote(callbackId) + ","
                                        + JSONObject.quote(answer) + ");");
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void answer(final String callbackId, final String data) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callback = callbacks.remove(callbackId);
                    if (callback != null) {
                        callback.onCallBack(data);
                    }
                }
            });
        }
    }
}
