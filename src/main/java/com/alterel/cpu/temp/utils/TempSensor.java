package com.alterel.cpu.temp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.alterel.cpu.temp.model.TempReading;

/**
 * Reads the device temperature that Android reports with the battery status.
 */
class TempSensor {
    private Context context;

    void attach(Context context) {
        this.context = context;
    }

    /**
     * The sticky battery status gives the temperature in tenths of a degree; null without a status.
     */
    TempReading read() {
        // With a null receiver this only fetches the last sticky battery status; nothing stays
        // registered.
        Intent status = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null == status)
            return null;
        TempReading reading = new TempReading();
        // A status without the extra gives 0; 415 tenths gives 41.5.
        reading.temperature = status.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
        return reading;
    }
}
