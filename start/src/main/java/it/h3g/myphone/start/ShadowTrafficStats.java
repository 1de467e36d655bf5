package it.h3g.myphone.start;

import android.net.TrafficStats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's per-app traffic counters, as TrafficStats reads them: the bytes that each app received, handed in by
 * `app ... data MB` (see Processes) for its uid; an app that was given none received nothing. Named in Start's @Config.
 */
@Implements(TrafficStats.class)
public class ShadowTrafficStats extends org.robolectric.shadows.ShadowTrafficStats {

    static final Map<Integer, Long> received = new ConcurrentHashMap<>();

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return received.getOrDefault(uid, 0L);
    }
}
