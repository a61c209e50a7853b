/*
 * Keeps a map per dimension from redstone torch position to last known lit state, so lit torches
 * can be sent along with the stored obstruction lights as pulsing lights. Newly loaded chunks are
 * queued and scanned at most two per server tick, and finding a torch that was not tracked yet
 * triggers a sync of every dimension. add and remove change the map and sync the affected level
 * only when an entry was really added or removed. updateLitState changes only entries that already
 * exist, and lights refreshes entries in available chunks and drops those whose torch is gone.
 * Both structures are cleared on server stop.
 */
package dev.braneria;

import dev.braneria.light.ObstructionLight;
import dev.braneria.light.ObstructionLightMode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2459;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class RedstoneTorchLightTracker {
    /**
     * Caps scans per tick, so a burst of chunk loads is spread over later ticks.
     */
    private static final int CHUNK_SCAN_BUDGET_PER_TICK = 2;
    /**
     * Keyed by dimension and then by block position; each value is the torch's lit property as
     * last seen.
     */
    private static final Map<class_5321<class_1937>, Map<class_2338, Boolean>> tracked = new HashMap<>();
    /**
     * FIFO queue filled by chunk-load events and drained by onServerTick; it holds level and chunk
     * references until each chunk is scanned.
     */
    private static final Queue<PendingScan> scanQueue = new ArrayDeque<>();

    private static int diagnosticTickCounter;
    private static final int DIAGNOSTIC_INTERVAL_TICKS = 100;

    private RedstoneTorchLightTracker() {
    }

    private record PendingScan(class_3218 level, class_2818 chunk) {
    }

    public static void register() {
        // Scanning is deferred to the tick handler instead of running inside the load event.
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk) -> scanQueue.add(new PendingScan(level, chunk)));
        ServerTickEvents.END_SERVER_TICK.register(RedstoneTorchLightTracker::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            tracked.clear();
            scanQueue.clear();
        });
    }

    private static void onServerTick(MinecraftServer server) {
        boolean discoveredAny = false;
        // Stops early once the queue is empty.
        for (int i = 0; i < CHUNK_SCAN_BUDGET_PER_TICK; i++) {
            PendingScan pending = scanQueue.poll();
            if (pending == null) {
                break;
            }
            if (scanChunk(pending.level(), pending.chunk())) {
                discoveredAny = true;
            }
        }

        // Syncs every level, not only the scanned ones, and does so at most once per tick however
        // many torches were found.
        if (discoveredAny) {
            for (class_3218 level : server.method_3738()) {
                BraneRia.syncDimension(level);
            }
        }

        diagnosticTickCounter++;
        // Every 100 ticks, logs the total of tracked torches and the backlog of pending scans.
        if (diagnosticTickCounter % DIAGNOSTIC_INTERVAL_TICKS == 0) {
            int totalTracked = tracked.values().stream().mapToInt(Map::size).sum();
            BraneRia.LOGGER.info("[perf] tracked redstone torches: {} (across {} dimensions), pending chunk scans: {}",
                totalTracked, tracked.size(), scanQueue.size());
        }
    }

    // Records every redstone torch in the chunk; returns true if any was not tracked before.
    private static boolean scanChunk(class_3218 level, class_2818 chunk) {
        // Existing entries are overwritten with the current lit state, so rescanning a chunk
        // refreshes state without counting as a discovery.
        Map<class_2338, Boolean> map = tracked.computeIfAbsent(level.method_27983(), k -> new HashMap<>());
        class_1923 chunkPos = chunk.method_12004();
        int baseX = chunkPos.method_8326();
        int baseZ = chunkPos.method_8328();
        boolean discovered = false;

        class_2826[] sections = chunk.method_12006();
        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            if (section == null) {
                continue;
            }
            // Uses the section's predicate test to skip sections without any torch before looping
            // over all 4,096 positions.
            if (!section.method_19523(RedstoneTorchLightTracker::isRedstoneTorch)) {
                continue;
            }
            // The chunk maps the array index to a section coordinate, and shifting left by 4 gives
            // the block Y of that section's bottom; e.g. -4 gives -64.
            int sectionBaseY = chunk.method_31604(sectionIndex) << 4;
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    for (int y = 0; y < 16; y++) {
                        class_2680 state = section.method_12254(x, y, z);
                        if (!isRedstoneTorch(state)) {
                            continue;
                        }
                        mutable.method_10103(baseX + x, sectionBaseY + y, baseZ + z);
                        // The key comes from the reused mutable position rather than being the
                        // mutable object itself; a null from put marks a position that was not
                        // tracked before.
                        if (map.put(mutable.method_10062(), state.method_11654(class_2459.field_11446)) == null) {
                            discovered = true;
                        }
                    }
                }
            }
        }
        return discovered;
    }

    private static boolean isRedstoneTorch(class_2680 state) {
        return state.method_27852(class_2246.field_10523) || state.method_27852(class_2246.field_10301);
    }

    /**
     * Only a new position triggers a sync; adding an already tracked position just updates its lit
     * state.
     */
    public static void add(class_3218 level, class_2338 pos, boolean lit) {
        if (tracked.computeIfAbsent(level.method_27983(), k -> new HashMap<>()).put(pos.method_10062(), lit) == null) {
            BraneRia.syncDimension(level);
        }
    }

    /**
     * Syncs only when an entry was actually removed.
     */
    public static void remove(class_3218 level, class_2338 pos) {
        Map<class_2338, Boolean> map = tracked.get(level.method_27983());
        if (map != null && map.remove(pos) != null) {
            BraneRia.syncDimension(level);
        }
    }

    /**
     * Ignores positions that are not tracked and never syncs.
     */
    public static void updateLitState(class_3218 level, class_2338 pos, boolean lit) {
        Map<class_2338, Boolean> map = tracked.get(level.method_27983());
        if (map == null) {
            return;
        }
        map.computeIfPresent(pos, (k, oldLit) -> lit);
    }

    // Lit torches within range; entries in loaded chunks are refreshed and dropped
    // once the torch is gone, unloaded ones use the last known state.
    public static List<ObstructionLight> lights(class_3218 level, class_243 referencePos, double maxDistance) {
        // Returns an immutable empty list when nothing is tracked for the level.
        Map<class_2338, Boolean> map = tracked.get(level.method_27983());
        if (map == null || map.isEmpty()) {
            return List.of();
        }

        double maxDistSqr = maxDistance * maxDistance;
        List<ObstructionLight> result = new ArrayList<>();
        Iterator<Map.Entry<class_2338, Boolean>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_2338, Boolean> entry = iterator.next();
            class_2338 pos = entry.getKey();
            // Out-of-range entries are skipped but kept in the map.
            if (pos.method_19770(referencePos) > maxDistSqr) {
                continue;
            }

            boolean lit;
            // Only chunks that are already available are checked; the position shifted right by 4
            // picks the chunk.
            class_2818 chunk = level.method_14178().method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4);
            if (chunk != null) {
                class_2680 state = chunk.method_8320(pos);
                if (!isRedstoneTorch(state)) {
                    // Dropping the entry through the iterator is the only way to remove it while
                    // iterating the map.
                    iterator.remove();
                    continue;
                }
                lit = state.method_11654(class_2459.field_11446);
                entry.setValue(lit);
            } else {
                lit = entry.getValue();
            }

            if (!lit) {
                continue;
            }

            // Each lit torch becomes a PULSE light with one of three phase offsets.
            result.add(new ObstructionLight(pos, ObstructionLightMode.PULSE, phaseOffsetMs(pos)));
        }
        return result;
    }

    /**
     * Spreads torches over three phases using the position's hash: buckets 0, 1 and 2 give 0, 666
     * and 1,332 ms, and floorMod keeps negative hashes within 0 to 2.
     */
    private static long phaseOffsetMs(class_2338 pos) {
        int bucket = Math.floorMod(pos.hashCode(), 3);
        return bucket * 666L;
    }
}
