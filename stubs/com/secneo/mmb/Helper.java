/*
 * Stand-in for China Mobile's MM billing SDK loader (com.secneo.mmb.Helper), which can't be had here.
 * SDKCore.registerEnvironment installs it on a China Mobile SIM; this records the call.
 */
package com.secneo.mmb;

import android.app.Application;

public class Helper {
    public static Application installed;

    public static void install(Application application) {
        installed = application;
    }
}
