/*
 * Extends Capacitor's bridge client to change navigation handling. Http(s) requests from outside
 * the main frame are left to the WebView, and "intent:" URLs are launched as browsable intents.
 * Everything else goes to the bridge's default handling. When no activity takes an intent, an
 * https browser_fallback_url extra is passed to the bridge or loaded in the WebView.
 */
package com.zenbefen.pedeka;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

import java.net.URISyntaxException;
import java.util.Locale;

class PedekaWebViewClient extends BridgeWebViewClient {

    /**
     * Kept for launchIntent in the fallback path.
     */
    private final Bridge pedekaBridge;

    PedekaWebViewClient(Bridge bridge) {
        super(bridge);
        pedekaBridge = bridge;
    }

    @Override
    public boolean shouldOverrideUrlLoading(
        WebView view,
        WebResourceRequest request
    ) {
        Uri uri = request.getUrl();
        // A missing scheme becomes "" so the comparisons below cannot throw.
        String scheme = uri.getScheme() == null
            ? ""
            : uri.getScheme().toLowerCase(Locale.ROOT);

        // Redirects HTTP(S) de iframe/subrequests não devem sequestrar toda a WebView nativa.
        if (
            !request.isForMainFrame() &&
            ("https".equals(scheme) || "http".equals(scheme))
        ) {
            // False lets the WebView load the request itself.
            return false;
        }

        if ("intent".equals(scheme)) {
            return abrirIntentUri(view, uri.toString());
        }

        return super.shouldOverrideUrlLoading(view, request);
    }

    private boolean abrirIntentUri(WebView view, String value) {
        Intent intent;
        try {
            intent = Intent.parseUri(value, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException error) {
            // A malformed intent URL is consumed so the WebView does not try to load it.
            return true;
        }

        // With BROWSABLE added and component and selector cleared, only activities accepting
        // browsable implicit intents can receive it, not a class named in the URL.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);

        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException error) {
            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
            // Non-https fallbacks are ignored, leaving the link consumed with no navigation.
            if (fallbackUrl != null && fallbackUrl.startsWith("https://")) {
                Uri fallbackUri = Uri.parse(fallbackUrl);
                // The WebView loads the fallback only when launchIntent returns false.
                if (!pedekaBridge.launchIntent(fallbackUri)) {
                    view.loadUrl(fallbackUrl);
                }
            }
        }
        // Always true, so the WebView never navigates to the intent: URL itself.
        return true;
    }
}
