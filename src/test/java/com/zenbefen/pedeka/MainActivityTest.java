/*
 * Robolectric tests that launch MainActivity and check, through the WebView it shows, which
 * addresses it loads, how it handles incoming view links, what the native info call answers the
 * page, and how link clicks are routed. Each test starts from a fresh activity built by
 * launcher(). idle() drains the main looper, and navega() fakes a WebResourceRequest to drive the
 * WebView client directly. Results are read back from Robolectric's WebView shadow as the last
 * loaded URL or the last evaluated JavaScript.
 */
package com.zenbefen.pedeka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.Bridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private WebView webView;

    @Before
    public void launcher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Assumes the WebView is the first child of the content view, which is where
        // BridgeActivity.load puts it.
        webView = (WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private void idle() {
        // The main looper is paused under Robolectric, so this runs the queued tasks before the
        // assertions read the WebView.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean navega(String url, boolean mainFrame) {
        // Every method other than getUrl answers with the mainFrame Boolean, so isForMainFrame
        // works; a non-boolean getter such as getRequestHeaders would fail with a cast error.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {WebResourceRequest.class},
            (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
        // True means the client handled the URL itself and the WebView does not load it.
        return webView.getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    @Test
    public void launcherMostraOApp() {
        assertEquals("https://loja.example/pedeka", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getWebViewClient() instanceof PedekaWebViewClient);
    }

    @Test
    public void linkReabreOAppUmaVez() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://WWW.Loja.Example/pedeka/p/1?x=2"))
            .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must route a browsable https link of the app to MainActivity, or
        // resolveActivity gives null and this line throws.
        assertEquals(MainActivity.class.getName(),
            controller.get().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        controller.newIntent(link);
        idle();
        assertEquals("https://loja.example/pedeka/p/1?x=2", shadowOf(webView).getLastLoadedUrl());

        webView.loadUrl("https://loja.example/pedeka/outra");
        controller.newIntent(link);
        idle();
        assertEquals("https://loja.example/pedeka/outra", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void urlDoPedekaSoAceitaLinksDoApp() {
        // Rejected: null, plain http, another host, and a path outside /pedeka.
        for (String fora : new String[] {null, "http://loja.example", "https://outra.example", "https://loja.example/x"}) {
            assertNull(MainActivity.urlDoPedeka(fora == null ? null : Uri.parse(fora)));
        }
        for (String path : new String[] {"", "/", "/pedeka"}) {
            assertEquals("https://loja.example" + path, MainActivity.urlDoPedeka(Uri.parse("https://www.loja.example" + path)));
        }
    }

    @Test
    public void infoRespondeAPagina() throws Exception {
        ((Bridge) shadowOf(webView).getJavascriptInterface("nativeBridge")).postMessage(
            "{\"pluginId\":\"PedekaNative\",\"methodName\":\"info\",\"callbackId\":\"7\"}");
        idle();

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The answer looks like window.nativeBridgeAnswer({...}), so the text between the first
        // '(' and the last ')' is the JSON, and its data member holds the info. The string
        // comparison below depends on key insertion order, which Android's JSONObject keeps.
        JSONObject info = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSONObject("data");
        assertEquals("{\"platform\":\"android\",\"pushConfigured\":false,\"pushTokenKind\":\"fcm\",\"deepLinks\":true,"
            + "\"versionName\":\"1.0\",\"versionCode\":\"1\"}", info.toString());
    }

    @Test
    public void pushConfiguradoSoComGoogleAppIdPreenchido() {
        // A filled app id counts as configured, while a whitespace-only one does not.
        assertTrue(PedekaNativePlugin.pushConfigurado(comGoogleAppId("1:2:android:3")));
        assertFalse(PedekaNativePlugin.pushConfigurado(comGoogleAppId(" ")));
    }

    /**
     * Returns a context whose resources give id 1 for google_app_id, 0 for any other name, and
     * valor for every getString(int).
     */
    private ContextWrapper comGoogleAppId(String valor) {
        Resources r = controller.get().getResources();
        Resources resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            public int getIdentifier(String name, String type, String pkg) {
                return name.equals("google_app_id") ? 1 : 0;
            }

            public String getString(int id) {
                return valor;
            }
        };
        return new ContextWrapper(controller.get()) {
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void httpFicaNaWebView() {
        // Both a subframe request to another host and a main-frame app page are expected to stay
        // in the WebView.
        assertFalse(navega("https://outra.example/banner", false));
        assertFalse(navega("https://loja.example/pedeka/p/2", true));
    }

    @Test
    public void intentSoAbreAtividadeNavegavel() {
        // The intent: URL names an explicit component and a selector; the started Intent must keep
        // only what a browsable link may carry.
        assertTrue(navega("intent://scan/#Intent;scheme=zxing;component=com.outro/.Tela;SEL;action=x;end", true));
        Intent iniciada = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(iniciada.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(iniciada.getComponent());
        assertNull(iniciada.getSelector());

        // This one is still claimed (true) but starts no activity.
        assertTrue(navega("intent://x#Intent;action=VIEW", true));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void intentSemAtividadeUsaSoFallbackHttps() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent, so the fallback path runs.
        shadowOf(controller.get().getApplication()).checkActivities(true);
        assertTrue(navega("intent://p#Intent;scheme=pk;S.browser_fallback_url=http%3A%2F%2Floja.example%2Fh;end", true));
        // An http fallback is ignored, so the launch page stays loaded.
        assertEquals("https://loja.example/pedeka", shadowOf(webView).getLastLoadedUrl());

        assertTrue(navega("intent://p#Intent;scheme=pk;S.browser_fallback_url=https%3A%2F%2Floja.example%2Fp;end", true));
        // An https fallback is loaded in the WebView.
        assertEquals("https://loja.example/p", shadowOf(webView).getLastLoadedUrl());
    }
}
