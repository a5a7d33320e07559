package dev.norvitra;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player "last seen active" timestamps.
 */
public class AfkState {

    /**
     * Concurrent so marks and reads need no external lock.
     */
    private final Map<UUID, Long> lastActivity = new ConcurrentHashMap<>();

    /** Record that a player did something. */
    public void mark(UUID id) {
        lastActivity.put(id, System.currentTimeMillis());
    }

    public void remove(UUID id) {
        lastActivity.remove(id);
    }

    /** Milliseconds the player has been inactive, or -1 if untracked. */
    public long afkMillis(UUID id) {
        Long last = lastActivity.get(id);
        // -1 means untracked; callers must compare against it before treating the value as a
        // duration.
        return last == null ? -1 : System.currentTimeMillis() - last;
    }

    public int size() {
        return lastActivity.size();
    }
}
