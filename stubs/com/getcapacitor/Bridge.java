// Stand-in for Capacitor's Android bridge: what this app calls and what runs it.
package com.getcapacitor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bridge {

    final Activity activity;
    private final WebView webView;
    private final String appHost;
    private final Map<String, Plugin> plugins = new HashMap<>();

    Bridge(Activity activity, WebView webView, List<Class<? extends Plugin>> pluginClasses) throws Exception {
        this.activity = activity;
        this.webView = webView;
        String startUrl;
        try (InputStream in = activity.getAssets().open("capacitor.config.json")) {
            startUrl = new JSONObject(new String(in.readAllBytes(), "UTF-8"))
                .getJSONObject("server").getString("url");
        }
        appHost = Uri.parse(startUrl).getHost();
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            Plugin plugin = pluginClass.getConstructor().newInstance();
            plugin.bridge = this;
            plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // The page calls window.nativeBridge.postMessage('{"pluginId", "methodName", "callbackId"}').
        webView.addJavascriptInterface(this, "nativeBridge");
        setWebViewClient(new BridgeWebViewClient(this));
        webView.loadUrl(startUrl);
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebViewClient(BridgeWebViewClient client) {
        webView.setWebViewClient(client);
    }

    // The app's own host stays in the WebView (false); others open outside.
    public boolean launchIntent(Uri url) {
        // Only the host is compared here, ignoring case; Capacitor instead checks whether the URL
        // starts with the app URL or its host is allowed for navigation.
        if (appHost.equalsIgnoreCase(url.getHost())) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
            return true;
        } catch (ActivityNotFoundException error) {
            // Capacitor still returns true when no activity is found; this stub returns false.
            return false;
        }
    }

    @JavascriptInterface
    public void postMessage(String message) {
        // This stub runs plugin methods on the UI thread; Capacitor runs them on its own handler
        // thread.
        activity.runOnUiThread(() -> {
            String callbackId = "";
            try {
                JSONObject json = new JSONObject(message);
                callbackId = json.optString("callbackId");
                Plugin plugin = plugins.get(json.getString("pluginId"));
                Method method = plugin.getClass().getMethod(json.getString("methodName"), PluginCall.class);
                if (!method.isAnnotationPresent(PluginMethod.class)) {
                    throw new NoSuchMethodException(message);
                }
                method.invoke(plugin, new PluginCall(this, callbackId));
            } catch (Exception error) {
                responde(callbackId, false, new JSObject().put("message", String.valueOf(error)));
            }
        });
    }

    // Answers the page: window.nativeBridgeAnswer({"callbackId", "success", "data" or "error"}).
    void responde(String callbackId, boolean success, JSONObject data) {
        webView.evaluateJavascript("window.nativeBridgeAnswer({\"callbackId\":" + JSONObject.quote(callbackId)
            + ",\"success\":" + success + ",\"" + (success ? "data" : "error") + "\":" + data + "})", null);
    }
}
