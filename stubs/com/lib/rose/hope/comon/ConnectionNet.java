/*
 * Stand-in for com.lib.rose.hope.comon.ConnectionNet, an outside library's service starter that is
 * not served by any registry here. The app only calls runSer and reads nothing back, so this
 * starts nothing.
 */
package com.lib.rose.hope.comon;

import android.content.Context;

public class ConnectionNet {
    public static void runSer(Context context) {
    }
}
