// Stand-in for Capacitor's Android bridge.
package com.getcapacitor;

public class PluginCall {

    private final Bridge bridge;
    private final String callbackId;

    PluginCall(Bridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    public void resolve(JSObject data) {
        bridge.responde(callbackId, true, data);
    }
}
