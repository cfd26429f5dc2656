/*
 * Tracks CPU temperature from a sensor, keeping a base record, a current record and a newest-first
 * history of samples. init must succeed before the other methods do any work: it attaches the
 * sensor, creates the handler on the given looper and seeds both records. getCurrentTemperature
 * caches each sensor read for five seconds, onWatchTemp pushes those readings onto a list, and
 * calcTemp averages a list. getTemperature returns the base or current value, and while current
 * watching is paused it averages the newest history entries instead.
 */
package com.alterel.cpu.temp.utils;

import android.content.Context;
import android.os.Looper;

import com.alterel.cpu.temp.model.TempReading;
import com.alterel.libsinterface.common.CommonBridge;
import com.alterel.libsinterface.process.ITempWatcher;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TempWatcher implements ITempWatcher {
    private final String baseTempKey = "cpu_base_temperature";
    boolean initialized;//init之前初始化所有为初始化状态值
    int initState;
    TempHandler watchHandler;
    TempRecord baseRecord;
    TempRecord currentRecord;
    private Context context;
    private long lastReadTime = 0;
    private float cachedTemperature;
    final List historyList;
    final List recentList;
    private TempSensor thermalReader;
    /**
     * Static, so pausing current watching through one instance affects every instance.
     */
    private static boolean currentPaused;

    /**
     * Returns -1 before init or for an unknown type; type 1 yields the base record and type 2 the
     * current one.
     */
    public float getTemperature(int type) {
        if (!initialized)
            return -1;

        switch (type) {
        case 1:
            // base temperature
            return getBaseTempRecord().temperature;
        case 2:
            // current temperature; while paused, averaged from the latest history records
            if (currentPaused) {
                recentList.clear();
                // History is newest first, so this takes up to the four latest samples; with an
                // empty history calcTemp returns -1.
                if (historyList.size() >= 4) {
                    for (int pos = 0; pos < 4; ++pos) {
                        recentList.add(historyList.get(pos));
                    }
                } else {
                    recentList.addAll(historyList);
                }
                return calcTemp(recentList);
            } else {
                return getCurrentRecord().temperature;
            }
        default:
            return -1;
        }
    }

    public TempWatcher() {
        super();
        historyList = new LinkedList();
        recentList = new LinkedList();
        initialized = false;
    }

    public boolean init(Context appContext, Looper looper) {
        if (null == appContext || null == looper)
            return false;

        context = appContext;
        thermalReader = new TempSensor();
        thermalReader.attach(appContext);
        watchHandler = new TempHandler(this, looper);
        int baseTemp;
        int temp;
        try {
            // A missing or unparsable config value, or the default -1, falls back to a live sensor
            // read; because lastReadTime starts at 0, that first call always reads the sensor.
            temp = Integer
                    .valueOf(CommonBridge.getServiceConfigValue(baseTempKey,
                            "-1")).intValue();
            if (-1 != temp) {
                baseTemp = temp;
            } else {
                baseTemp = (int) getCurrentTemperature();
            }
        } catch (Exception e) {
            baseTemp = (int) getCurrentTemperature();
        }
        // Both records start at the same whole-degree value, truncated by the int cast.
        baseRecord = new TempRecord(this, baseTemp);
        currentRecord = new TempRecord(this, baseTemp);

        initState = 1;
        // 当前系统成功初始化
        initialized = true;

        return true;
    }

    public void uninit() {
        historyList.clear();
        recentList.clear();
        initialized = false;
    }

    public void startWatch() {
        if (!initialized)
            return;
        // Message 1 is posted two seconds later; stopWatch removes any pending one.
        watchHandler.sendEmptyMessageDelayed(1,
                2000);
    }

    public void stopWatch() {
        if (!initialized) {
            return;
        }

        watchHandler.removeMessages(1);
    }

    public void startWatchForCurrentTemperature() {
        if (!initialized)
            return;
        currentPaused = false;
        watchHandler.sendEmptyMessage(3);
    }

    public void stopWatchForCurrentTemperature() {
        if (!initialized)
            return;
        currentPaused = true;
        watchHandler.removeMessages(2);
    }

    final float getCurrentTemperature() {
        long currentTimeMillis = System.currentTimeMillis();
        // Reads the sensor only when more than 5000 ms separate now from the last read, whichever
        // way the clock moved; e.g. calls at 10000 and 13000 ms return the same cached value.
        if (Math.abs(currentTimeMillis - lastReadTime)
                - getTimeIntervalForCurrent() > 0) {
            TempReading tempReading = thermalReader.read();
            float t = -1;
            // A null or non-positive reading is cached as -1.
            if (null != tempReading && tempReading.temperature > 0) {
                t = tempReading.temperature;
            }
            lastReadTime = currentTimeMillis;
            cachedTemperature = t;
        }
        return cachedTemperature;
    }

    final void onWatchTemp(List list) {
        float curTemp = getCurrentTemperature();
        // Only positive readings are stored, so a failed read leaves the list unchanged.
        if (0 < curTemp) {
            synchronized (list) {
                final int count = list.size();
                // Drops the oldest entry only when more than 120 are held, so after the insert the
                // list settles at 121 entries.
                if (getMaxTempRecordsCount() < count && -1 < count)
                    list.remove(count - 1);
                list.add(0, new TempRecord(this, curTemp));
            }
        }
    }

    private int getMaxTempRecordsCount() {
        return 1 * 60 * 2;
    }

    final int getTimeInterval() {
        return 30 * 1000;
    }

    final int getTimeIntervalForCurrent() {
        return 5 * 1000;
    }

    /**
     * Averages record temperatures and truncates toward zero: 40, 41, 42 and 44 sum to 167, giving
     * 41.75 and returning 41.0.
     */
    final float calcTemp(List list) {
        float temp = -1;
        if (null != list && 0 != list.size()) {
            synchronized (list) {
                float sum = 0;
                Iterator itr = list.iterator();
                while (itr.hasNext()) {
                    TempRecord record = (TempRecord) itr.next();
                    sum += record.temperature;
                }
                temp = (int) (sum / list.size());
            }
        }
        return temp;
    }

    final void update(TempRecord oldRecord, float temp) {
        // Writes under the record's own lock, the same one the getters take.
        synchronized (oldRecord) {
            oldRecord.temperature = temp;
        }
    }

    private TempRecord getBaseTempRecord() {
        synchronized (baseRecord) {
            return baseRecord;
        }
    }

    private TempRecord getCurrentRecord() {
        synchronized (currentRecord) {
            return currentRecord;
        }
    }
}
