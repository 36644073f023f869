/*
 * Hosts the Capacitor web app: it registers the native plugin, then swaps in a custom WebView
 * client once the bridge has loaded. When the running activity gets a new VIEW intent, the link is
 * checked against one host and path prefix. The intent is marked so the link is applied only once,
 * and the rewritten URL is loaded on the WebView's thread.
 */
package com.zenbefen.pedeka;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

import java.util.Locale;

public class MainActivity extends BridgeActivity {

    private static final String EXTRA_LINK_APLICADO =
        "pedeka.link_aplicado";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which builds the bridge from the plugins registered so
        // far.
        registerPlugin(PedekaNativePlugin.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void load() {
        super.load();
        if (bridge != null) {
            // The bridge and its WebView exist only after super.load, so the client is replaced
            // here and skipped when there is no bridge.
            bridge.setWebViewClient(new PedekaWebViewClient(bridge));
        }
    }

    @Override
    protected void onNewIntent(Intent startingIntent) {
        super.onNewIntent(startingIntent);
        if (startingIntent != null && bridge != null) {
            // Makes later getIntent calls return this link instead of the launch intent.
            setIntent(startingIntent);
            abrirLinkDoPedeka(startingIntent);
        }
    }

    private void abrirLinkDoPedeka(Intent intent) {
        if (
            !Intent.ACTION_VIEW.equals(intent.getAction()) ||
            intent.getBooleanExtra(EXTRA_LINK_APLICADO, false)
        ) {
            return;
        }

        String url = urlDoPedeka(intent.getData());
        if (url == null) {
            return;
        }

        // The flag is set before the WebView check, so delivering the same Intent object again
        // does nothing.
        intent.putExtra(EXTRA_LINK_APLICADO, true);
        WebView webView = bridge.getWebView();
        if (webView == null) {
            return;
        }

        webView.post(() -> {
            // Avoids reloading a page the WebView already shows at exactly this URL.
            if (!url.equals(webView.getUrl())) {
                webView.loadUrl(url);
            }
        });
    }

    // Aceita só links https do domínio do app e normaliza o host.
    static String urlDoPedeka(Uri uri) {
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return null;
        }
        if (!"https".equals(scheme.toLowerCase(Locale.ROOT))) {
            return null;
        }

        String hostNormalizado = host.toLowerCase(Locale.ROOT);
        if (
            !hostNormalizado.equals("loja.example") &&
            !hostNormalizado.equals("www.loja.example")
        ) {
            return null;
        }

        String path = uri.getPath() == null ? "" : uri.getPath();
        // Accepts an empty path, "/", "/pedeka" or anything under "/pedeka/"; "/pedekax" is
        // rejected.
        if (
            !path.isEmpty() &&
            !path.equals("/") &&
            !path.equals("/pedeka") &&
            !path.startsWith("/pedeka/")
        ) {
            return null;
        }

        return uri
            .buildUpon()
            .scheme("https")
            .encodedAuthority("loja.example")
            .build()
            .toString();
    }
}
