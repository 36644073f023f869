// Stand-in for Capacitor's Android bridge.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    @Override
    public JSObject put(String key, boolean value) {
        return guarda(key, value);
    }

    public JSObject put(String key, String value) {
        return guarda(key, value);
    }

    private JSObject guarda(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException error) {
            // Capacitor's JSObject swallows this error; this stub rethrows it.
            throw new IllegalArgumentException(error);
        }
        return this;
    }
}
