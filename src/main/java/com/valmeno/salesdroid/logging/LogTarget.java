package com.valmeno.salesdroid.logging;

/**
 * Destination of a log entry:
 *   - LOCAL  : on-device log
 *   - REMOTE : server-side log
 *   - BOTH   : both local and remote logs
 */
public enum LogTarget {
    /**
     * The sync and boot receivers record their alarm events with LOCAL.
     */
    LOCAL,
    REMOTE,
    BOTH
}
