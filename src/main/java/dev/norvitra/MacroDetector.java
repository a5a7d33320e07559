package dev.norvitra;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Flags a player when the same action key repeats at least minRepeat times
 * within a sliding time window.
 */
public final class MacroDetector {

    private final Settings settings;

    public static final class Settings {
        public final int minRepeat;
        public final long windowMs;
        public Settings(int minRepeat, long windowMs) {
            this.minRepeat = minRepeat;
            this.windowMs = windowMs;
        }
    }

    /**
     * One deque per player, oldest first, since actions are appended at the tail.
     */
    private final Map<UUID, Deque<Action>> history = new HashMap<>();

    private record Action(long timeMs, String key) {}

    public MacroDetector(Settings settings) {
        this.settings = settings;
    }

    /** Records an action; returns true if it now looks like a macro. */
    public boolean record(UUID player, String key, long nowMs) {
        Deque<Action> queue = history.computeIfAbsent(player, k -> new ArrayDeque<>());
        queue.addLast(new Action(nowMs, key));

        // Drop actions that fell out of the window (oldest first).
        long cutoff = nowMs - settings.windowMs;
        Iterator<Action> it = queue.iterator();
        // Stops at the first action inside the window, so this relies on timestamps arriving in
        // non-decreasing order.
        while (it.hasNext() && it.next().timeMs() < cutoff) {
            it.remove();
        }

        // Counts only the key just recorded, including this one. With minRepeat 4 and a 60000 ms
        // window, the fourth identical action within a minute flags. minRepeat 1 flags every
        // action.
        int same = 0;
        for (Action action : queue) {
            if (action.key().equals(key)) same++;
        }
        return same >= settings.minRepeat;
    }

    public void remove(UUID player) {
        history.remove(player);
    }

    public int trackedPlayers() {
        return history.size();
    }
}
