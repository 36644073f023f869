// Stand-in for Capacitor's Android bridge.
package com.getcapacitor;

import android.content.Context;

public class Plugin {

    Bridge bridge;

    public Context getContext() {
        return bridge.activity;
    }
}
