/*
 * Runs TempWatcher the way the host does, through ITempWatcher on Robolectric's main looper, and
 * prints the base (type 1) and current (type 2) temperatures. The sticky battery status is set to
 * the first given value before init. The looper's clock then moves on 30 s per given value,
 * printing after each step before posting the next value. Both watches are stopped before uninit,
 * so the last lines show the readings after teardown.
 */
package com.alterel.cpu.temp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alterel.cpu.temp.utils.TempWatcher;
import com.alterel.libsinterface.process.ITempWatcher;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, run by Robolectric: -Dexample.temps=415,430,452 gives the device's battery
 * temperatures in tenths of a degree, one each 30 s; -Dcpu_base_temperature=N the host config.
 */
@RunWith(RobolectricTestRunner.class)
public class TempWatcherExample {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call replaces the sticky battery status, which TempSensor reads back by registering a
     * null receiver. A value that is not a number throws NumberFormatException.
     */
    private void battery(String tenths) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.parseInt(tenths.trim())));
    }

    private void print(String when, ITempWatcher watcher) {
        System.out.println(when + ": base " + watcher.getTemperature(1) + ", current "
                + watcher.getTemperature(2));
    }

    @Test
    public void run() {
        // The device: its clock shows a date, and its battery status reports the given temperatures.
        SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
        String given = System.getProperty("example.temps", "").trim();
        // With no property there are no temperatures, so no battery status is posted and the loop
        // is skipped. "415,430,452" gives three steps, printed at 30, 60 and 90 s.
        String[] temps = given.isEmpty() ? new String[0] : given.split(",");
        if (temps.length > 0)
            battery(temps[0]);

        ITempWatcher watcher = new TempWatcher();
        watcher.init(context, Looper.getMainLooper());
        watcher.startWatch();
        watcher.startWatchForCurrentTemperature();
        print("after init", watcher);
        for (int step = 1; step <= temps.length; step++) {
            // The paused main looper runs every message due within these 30 s, so history samples
            // and current reads happen without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            print("after " + (30 * step) + " s", watcher);
            // During step k the status shows temps[k-1]; the next value is posted only after that
            // step is printed.
            if (step < temps.length)
                battery(temps[step]);
        }

        // TempWatcherTest expects type 2 to read -1 once the current watch stops and there is no
        // history yet.
        watcher.stopWatchForCurrentTemperature();
        System.out.println("current watch stopped: current " + watcher.getTemperature(2));
        watcher.stopWatch();
        watcher.uninit();
        print("after uninit", watcher);
    }
}
