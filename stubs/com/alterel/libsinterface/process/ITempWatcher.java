/*
 * Stand-in for the host app's interface library, which no package registry serves: the interface
 * through which the host loads this plug-in, with the methods that TempWatcher implements.
 */
package com.alterel.libsinterface.process;

import android.content.Context;
import android.os.Looper;

public interface ITempWatcher {
    boolean init(Context appContext, Looper looper);

    void uninit();

    float getTemperature(int type);

    void startWatch();

    void stopWatch();

    void startWatchForCurrentTemperature();

    void stopWatchForCurrentTemperature();
}
