package com.alterel.cpu.temp.utils;

import com.alterel.cpu.temp.model.TempReading;

/**
 * A temperature that TempWatcher keeps: its base, its current value or a history sample.
 */
class TempRecord extends TempReading {
    /**
     * Sets the inherited field, so a record reads like any TempReading.
     */
    TempRecord(TempWatcher watcher, float temperature) {
        this.temperature = temperature;
    }
}
