/*
 * Drives TempWatcher in Robolectric: each test posts a sticky battery temperature with battery(),
 * calls init() and advances the main looper with idle(), so the handler's loops run without real
 * waiting. The assertions fix the observable rules: -1 for any unset or unknown reading, whole
 * degrees from the watcher, a 2 s first history sample then 30 s samples, a history capped at 121
 * entries, and an average of the latest four samples for type 2 once the current watch stops.
 */
package com.alterel.cpu.temp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TempWatcher as the host calls it: setup and teardown, readings, both watches and the sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class TempWatcherTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TempWatcher watcher = new TempWatcher();

    /**
     * Tenths of a degree: the sensor turns 415 into 41.5, but the watcher is expected to report
     * 41.
     */
    private void battery(int tenths) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
    }

    private void init() {
        assertTrue(watcher.init(context, Looper.getMainLooper()));
        // Type 2 answers the current record only while the current watch is not paused.
        watcher.startWatchForCurrentTemperature();
    }

    /**
     * idleFor runs, in time order, every message due within the given span.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Before
    public void setDeviceClock() {
        // Robolectric's clock starts 100 ms after 1970; a device's shows a date.
        SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
    }

    @After
    public void clearConfig() {
        // System properties are shared by the whole JVM, so a value left here would reach init in
        // later tests.
        System.clearProperty("cpu_base_temperature");
    }

    @Test
    public void initNeedsContextAndLooperAndUninitEndsEveryCall() {
        battery(415);
        // init refuses a null context or looper, and both readings stay -1.
        assertFalse(watcher.init(null, Looper.getMainLooper()));
        assertFalse(watcher.init(context, null));
        assertEquals(-1, watcher.getTemperature(1), 0);
        assertEquals(-1, watcher.getTemperature(2), 0);

        init();
        assertEquals(41, watcher.getTemperature(1), 0);
        // Any type other than 1 or 2 reads -1.
        assertEquals(-1, watcher.getTemperature(3), 0);

        watcher.uninit();
        assertEquals(-1, watcher.getTemperature(1), 0);
        assertEquals(-1, watcher.getTemperature(2), 0);
    }

    @Test
    public void baseAndCurrentStartFromConfigElseFromLiveReading() {
        battery(415);
        // A numeric config value of 38 wins over the live 41.5 for both records. A value that is
        // not a number, such as "warm", falls back to the live reading on the next init.
        System.setProperty("cpu_base_temperature", "38");
        init();
        assertEquals(38, watcher.getTemperature(1), 0);
        assertEquals(38, watcher.getTemperature(2), 0);

        System.setProperty("cpu_base_temperature", "warm");
        init();
        assertEquals(41, watcher.getTemperature(1), 0);
        assertEquals(41, watcher.getTemperature(2), 0);
    }

    @Test
    public void sensorAnswersBatteryTemperatureInDegrees() {
        TempSensor sensor = new TempSensor();
        sensor.attach(context);
        // No battery status has been posted yet, so read() has nothing and returns null; the
        // watcher then reports -1 for both types.
        assertNull(sensor.read());

        init();
        assertEquals(-1, watcher.getTemperature(1), 0);
        assertEquals(-1, watcher.getTemperature(2), 0);

        battery(415);
        // 415 / 10f = 41.5; the sensor keeps the fraction.
        assertEquals(41.5f, sensor.read().temperature, 0);
    }

    @Test
    public void historyWatchSamplesEveryIntervalAndAveragesTheBase() {
        battery(400);
        init();
        watcher.startWatch();
        // The first history sample comes exactly 2000 ms after startWatch: none at 1999 ms, one at
        // 2000 ms.
        idle(1999);
        assertEquals(0, watcher.historyList.size());
        idle(1);
        assertEquals(1, watcher.historyList.size());
        battery(410);
        idle(30000);
        battery(420);
        idle(30000);
        assertEquals(3, watcher.historyList.size());
        // Samples of 40, 41 and 42 average 41.
        assertEquals(41, watcher.getTemperature(1), 0);

        // A reading that is not positive is not kept.
        battery(0);
        idle(30000);
        assertEquals(3, watcher.historyList.size());

        watcher.stopWatch();
        battery(430);
        // While stopped, no samples are taken, even across two intervals.
        idle(60000);
        assertEquals(3, watcher.historyList.size());

        watcher.startWatch();
        // After the restart there are 131 sample times, added to 3 kept samples, yet the history
        // is expected to stop at 121.
        idle(2000 + 130 * 30000);
        assertEquals(121, watcher.historyList.size());
    }

    @Test
    public void currentWatchFollowsReadingsUntilStoppedThenAveragesHistory() {
        battery(400);
        init();
        // A zero-length idle runs the message already due, so the current reading shows at once.
        idle(0);
        assertEquals(40, watcher.getTemperature(2), 0);
        battery(450);
        // A read needs more than 5 s since the last one, so a 5 s loop shows it within 10 s.
        idle(10000);
        assertEquals(45, watcher.getTemperature(2), 0);

        watcher.stopWatchForCurrentTemperature();
        assertEquals(-1, watcher.getTemperature(2), 0);

        // History, newest first: 44, 40, 40, 40, 30; the latest 4 average 41, all 5 would give 38.
        idle(10000);
        battery(300);
        // The first sample, taken 2 s later, still sees 300 and so records 30.
        watcher.startWatch();
        idle(2000);
        battery(400);
        idle(3 * 30000);
        battery(440);
        idle(30000);
        // With history present, the stopped current watch no longer reads -1.
        assertEquals(41, watcher.getTemperature(2), 0);
    }
}
