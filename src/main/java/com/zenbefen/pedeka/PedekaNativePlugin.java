/*
 * Exposes one JavaScript method, "info", which reports platform facts to the web layer. Most
 * values are fixed; the rest are push readiness and the installed version. The helpers turn any
 * exception into false or an empty string, so their failures never stop the call from resolving.
 */
package com.zenbefen.pedeka;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "PedekaNative")
public class PedekaNativePlugin extends Plugin {

    @PluginMethod
    public void info(PluginCall call) {
        Context context = getContext();
        JSObject info = new JSObject();
        info.put("platform", "android");
        info.put("pushConfigured", pushConfigurado(context));
        info.put("pushTokenKind", "fcm");
        info.put("deepLinks", true);
        info.put("versionName", versao(context, false));
        info.put("versionCode", versao(context, true));
        call.resolve(info);
    }

    /**
     * Finds the resource by name at runtime, since getIdentifier returns 0 when it is absent; push
     * counts as configured only if it exists and is not blank.
     */
    static boolean pushConfigurado(Context context) {
        try {
            int id = context.getResources().getIdentifier(
                "google_app_id",
                "string",
                context.getPackageName()
            );
            return id != 0 && !context.getString(id).trim().isEmpty();
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Reads the installed package with no flags. The code is returned as a decimal string and the
     * name as is, which can be null; any failure gives "".
     */
    private static String versao(Context context, boolean versionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                context.getPackageName(),
                0
            );
            return versionCode
                ? String.valueOf(info.versionCode)
                : info.versionName;
        } catch (Exception ignore) {
            return "";
        }
    }
}
