/*
 * Throttles repeats of the same error code: the first report of a code passes, and any report
 * within 500 ms of the last accepted one is flagged. A single static map of last-accepted times,
 * guarded by its own lock, is shared by all callers until reset clears it.
 */
package com.sylavik.games.sdk.core;

import java.util.HashMap;
import java.util.Map;

public class RequestThrottle {

    private static int throttleIntervalMs = 500;
    private static final Map<String, Long> timestamps = new HashMap<String, Long>();

    /**
     * Example: code 20004 at t=0 returns false and is recorded; at t=300 it returns true; at t=600
     * it returns false again.
     */
    public static boolean isThrottled(int errorCode) {
        String key = String.valueOf(errorCode);
        return checkAndRecord(key, throttleIntervalMs);
    }

    // Returns true when the key was recorded less than intervalMs ago; otherwise records it now.
    private static boolean checkAndRecord(String key, int intervalMs) {
        // Unreachable from isThrottled, since String.valueOf of an int is never empty.
        if (key == null || key.length() <= 0) {
            return true;
        }
        synchronized (timestamps) {
            Long last = timestamps.get(key);

            // A throttled call leaves the stored time unchanged, so the window is measured from
            // the last accepted call.
            if (last != null && System.currentTimeMillis() - last < intervalMs) {
                return true;
            }
            timestamps.put(key, System.currentTimeMillis());
            return false;
        }
    }

    public static void reset() {
        synchronized (timestamps) {
            timestamps.clear();
        }
    }
}
