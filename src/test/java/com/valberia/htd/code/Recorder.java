/*
 * Passes as both search and communicate callback and records every call as one text line. Tests
 * then compare the event list or poll it with await. The fields are written on SDK callback
 * threads and read on the test thread.
 */
package com.valberia.htd.code;

import com.valberia.htd.code.base.ValberiaDevice;
import com.valberia.htd.code.callback.BluetoothSearchCallback;
import com.valberia.htd.code.callback.CommunicateCallback;
import com.valberia.htd.code.device.ResultData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: keeps what the SDK reports through its two callbacks, in order, as text such as
 * "found HC-08", "complete", "searchError 1", "progress 3", "failed 7" or
 * "result number=01 state=1 temp=365 error=null".
 */
public class Recorder implements BluetoothSearchCallback, CommunicateCallback {
    /**
     * CopyOnWriteArrayList lets callback threads add events while a test iterates. Each loop works
     * on a snapshot and cannot throw ConcurrentModificationException.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * volatile makes a device found on a callback thread visible to the test thread. Only the
     * latest find is kept.
     */
    public volatile ValberiaDevice lastFound;

    @Override
    public void onValberiaDeviceFound(ValberiaDevice device) {
        lastFound = device;
        events.add("found " + device.getName());
    }

    @Override
    public void onSearchComplete() {
        events.add("complete");
    }

    @Override
    public void onSearchError(int errorCode) {
        events.add("searchError " + errorCode);
    }

    @Override
    public void onCommunicateSuccess(ResultData result) {
        events.add("result number=" + result.number + " state=" + result.retValState
                + " temp=" + result.temp + " error=" + result.error);
    }

    @Override
    public void onCommunicateFailed(int code) {
        events.add("failed " + code);
    }

    @Override
    public void onCommunicateProgress(int progress) {
        events.add("progress " + progress);
    }

    /** Waits until an event starting with the given text arrives; false after millis without it. */
    public boolean await(String prefix, long millis) throws InterruptedException {
        // The deadline is on wall-clock time and is polled every 10 ms. With millis of zero or
        // less the loop never runs and the method returns false without looking at the events.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Every event so far is searched, not only new ones. A prefix such as "failed" matches
            // "failed 3" and "failed 9" alike.
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }
}
