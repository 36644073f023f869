// Stand-in for Capacitor's Android bridge.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {

    protected Bridge bridge;
    private final List<Class<? extends Plugin>> plugins = new ArrayList<>();

    public void registerPlugin(Class<? extends Plugin> plugin) {
        plugins.add(plugin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load();
    }

    protected void load() {
        WebView webView = new WebView(this);
        // Here the WebView is the content view itself; Capacitor inflates its own layout.
        setContentView(webView);
        try {
            bridge = new Bridge(this, webView, plugins);
        } catch (Exception error) {
            throw new IllegalStateException("bridge", error);
        }
    }
}
