package com.alterel.cpu.temp.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs TempWatcher's loops: message 1 samples the history, message 2 reads the current temperature
 * and message 3 starts the current loop afresh.
 */
class TempHandler extends Handler {
    private final TempWatcher watcher;

    TempHandler(TempWatcher watcher, Looper looper) {
        super(looper);
        this.watcher = watcher;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            watcher.onWatchTemp(watcher.historyList);
            // An empty history leaves the base record as it was, so calcTemp never sees an empty
            // list.
            if (!watcher.historyList.isEmpty())
                watcher.update(watcher.baseRecord, watcher.calcTemp(watcher.historyList));
            // Each sample posts the next one, so a single message keeps the history loop going.
            sendEmptyMessageDelayed(1, watcher.getTimeInterval());
            break;
        case 3:
            // A second start drops the pending read, so only one loop runs.
            removeMessages(2);
            // fall through
        case 2:
            watcher.update(watcher.currentRecord, watcher.getCurrentTemperature());
            // Reposts itself, so the current loop keeps reading until its messages go.
            sendEmptyMessageDelayed(2, watcher.getTimeIntervalForCurrent());
            break;
        default:
            break;
        }
    }
}
