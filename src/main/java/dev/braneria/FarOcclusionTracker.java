/*
 * Every 20 server ticks, works out for each online player which of the nearby lights are hidden
 * behind terrain and sends that list as a far-visibility payload. In the same pass it resends the
 * full light sync when a player has moved at least 1,000 blocks since their last sync or has
 * changed dimension; this is tracked per player UUID. Occlusion is tested by sampling surface
 * height along the horizontal line from the player's eyes to each light. The samples use an LRU
 * chunk cache shared across players and dimensions, plus a small per-cycle budget for loading
 * chunks. Per-player state is dropped on disconnect, and the chunk cache is cleared on server
 * stop.
 */
package dev.braneria;

import dev.braneria.light.ObstructionLight;
import dev.braneria.network.ObstructionLightFarVisibilityPayload;
import dev.braneria.state.ObstructionLightState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class FarOcclusionTracker {
    /**
     * Occlusion runs only on every 20th tick, which spreads its cost.
     */
    private static final int UPDATE_INTERVAL_TICKS = 20;
    /**
     * Minimum horizontal step between terrain samples, the width of one chunk.
     */
    private static final double SAMPLE_SPACING = 16.0;
    /**
     * Caps samples per line; on long lines the spacing grows instead, e.g. a 2,048-block line gets
     * 32-block steps.
     */
    private static final int MAX_SAMPLES = 64;
    /**
     * Terrain must rise more than one block above the sightline to count as blocking.
     */
    private static final double SIGHTLINE_MARGIN = 1.0;
    /**
     * Number of chunks that may be loaded per cycle; all players in that cycle share this budget.
     */
    private static final int CHUNK_LOAD_BUDGET_PER_CYCLE = 4;
    /**
     * Only samples within 512 horizontal blocks of the player may load a chunk; farther samples
     * use only chunks that are already available.
     */
    private static final double FORCE_LOAD_MAX_DISTANCE_FROM_PLAYER = 512.0;
    /**
     * After clustering, only the 200 nearest lights are tested per player per cycle.
     */
    private static final int MAX_CHECKED_PER_PLAYER = 200;
    private static final double RESYNC_MOVE_THRESHOLD = 1_000.0;
    private static final int CHUNK_CACHE_MAX_SIZE = 4096;

    private static final int DIAGNOSTIC_LOG_INTERVAL_TICKS = 100;

    /**
     * Counts every server tick and also decides when the diagnostic log runs.
     */
    private static int tickCounter;

    private record CacheKey(class_5321<class_1937> dimension, long chunkPos) {
    }

    // Access-ordered LRU cache of chunks used for terrain sampling.
    private static final Map<CacheKey, class_2791> chunkCache = new LinkedHashMap<CacheKey, class_2791>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<CacheKey, class_2791> eldest) {
            // Checked after each insertion, so the map holds at most 4,096 chunks once a put
            // returns.
            return size() > CHUNK_CACHE_MAX_SIZE;
        }
    };

    /**
     * Eye position and dimension at each player's last full sync, keyed by UUID; each cycle
     * compares against them to decide whether to resync.
     */
    private static final Map<UUID, class_243> lastSyncPos = new HashMap<>();
    private static final Map<UUID, class_5321<class_1937>> lastSyncDimension = new HashMap<>();

    private FarOcclusionTracker() {
    }

    /**
     * Hooks the per-tick check and the cleanups; the stop hook empties the cache so cached chunks
     * don't outlive the server.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(FarOcclusionTracker::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> chunkCache.clear());
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            lastSyncPos.remove(handler.method_32311().method_5667());
            lastSyncDimension.remove(handler.method_32311().method_5667());
        });
    }

    private static void onServerTick(MinecraftServer server) {
        tickCounter++;
        // With an interval of 20, the body runs on ticks 20, 40, 60 and so on.
        if (tickCounter % UPDATE_INTERVAL_TICKS != 0) {
            return;
        }

        // The one-element array lets getChunkCached decrement a single budget shared by all
        // players; it is created once per cycle, so players later in the list may find nothing
        // left.
        int[] loadBudget = {CHUNK_LOAD_BUDGET_PER_CYCLE};
        for (class_3222 player : server.method_3760().method_14571()) {
            long startNanos = System.nanoTime();
            class_3218 level = player.method_51469();
            class_243 eyePos = player.method_33571();

            class_243 previousSyncPos = lastSyncPos.get(player.method_5667());
            // A missing entry (first cycle after joining), a move of at least 1,000 blocks
            // (squared compare against 1,000,000) or a dimension that differs from the stored one
            // triggers a full resync; equals against a missing dimension is false, so that also
            // resyncs.
            if (previousSyncPos == null || previousSyncPos.method_1025(eyePos) >= RESYNC_MOVE_THRESHOLD * RESYNC_MOVE_THRESHOLD
                    || !level.method_27983().equals(lastSyncDimension.get(player.method_5667()))) {
                BraneRia.sendSync(player);
                lastSyncPos.put(player.method_5667(), eyePos);
                lastSyncDimension.put(player.method_5667(), level.method_27983());
            }

            long afterSyncNanos = System.nanoTime();

            // Builds the clustered light list around the eye position again each cycle.
            List<ObstructionLight> lights = allLights(level, eyePos);
            long afterAllLightsNanos = System.nanoTime();
            // With more than 200 lights, sorts by squared distance and keeps the nearest; at or
            // under the cap the clustered order is kept.
            if (lights.size() > MAX_CHECKED_PER_PLAYER) {
                lights = lights.stream()
                    .sorted(Comparator.comparingDouble(l -> l.pos().method_19770(eyePos)))
                    .limit(MAX_CHECKED_PER_PLAYER)
                    .toList();
            }
            List<class_2338> occluded = new ArrayList<>();
            for (ObstructionLight light : lights) {
                class_2338 pos = light.pos();
                // Tests against the centre of the light's block.
                class_243 lightPos = new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
                if (isFarOccluded(level, eyePos, lightPos, loadBudget)) {
                    occluded.add(pos);
                }
            }
            // Nothing is sent when there are no lights; if there are lights but none is occluded,
            // an empty occluded list is still sent.
            if (!lights.isEmpty()) {
                ServerPlayNetworking.send(player, new ObstructionLightFarVisibilityPayload(level.method_27983().method_29177(), occluded));
            }

            long endNanos = System.nanoTime();
            // Logs only on ticks that are multiples of 100, i.e. every fifth cycle, once per
            // player; all times are in microseconds.
            if (tickCounter % DIAGNOSTIC_LOG_INTERVAL_TICKS == 0) {
                BraneRia.LOGGER.info("[perf] cycle for {}: sync={}us allLights={}us({} lights) occlusionLoop={}us total={}us chunkCache={}",
                    player.method_5477().getString(),
                    (afterSyncNanos - startNanos) / 1_000,
                    (afterAllLightsNanos - afterSyncNanos) / 1_000,
                    lights.size(),
                    (endNanos - afterAllLightsNanos) / 1_000,
                    (endNanos - startNanos) / 1_000,
                    chunkCache.size());
            }
        }
    }

    /**
     * Starts from every stored light of the level with no distance filter, adds torches within
     * sync range and then clusters; the new ArrayList keeps the state's own list unchanged.
     */
    private static List<ObstructionLight> allLights(class_3218 level, class_243 eyePos) {
        List<ObstructionLight> lights = new ArrayList<>(ObstructionLightState.get(level).lights());
        lights.addAll(RedstoneTorchLightTracker.lights(level, eyePos, BraneRia.MAX_SYNC_DISTANCE));
        return BraneRia.clusterFar(lights, eyePos);
    }

    // Samples terrain height along the horizontal line to the light and reports
    // whether the terrain rises above the sightline anywhere in between.
    private static boolean isFarOccluded(class_3218 level, class_243 from, class_243 to, int[] loadBudget) {
        double dx = to.field_1352 - from.field_1352;
        double dz = to.field_1350 - from.field_1350;
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        // Lights less than one step away horizontally, including lights straight above or below,
        // are never occluded.
        if (horizontalDistance < SAMPLE_SPACING) {
            return false;
        }

        // Example: a light 400 blocks away gives spacing 16 and 25 samples; one 3,200 blocks away
        // gives spacing 50 and 64 samples.
        double spacing = Math.max(SAMPLE_SPACING, horizontalDistance / MAX_SAMPLES);
        int sampleCount = (int) Math.floor(horizontalDistance / spacing);

        // Starts at 1 and stops before sampleCount, so neither the player's own spot nor the
        // light's end of the line is sampled.
        for (int i = 1; i < sampleCount; i++) {
            double sampleDistanceFromPlayer = i * spacing;
            double t = sampleDistanceFromPlayer / horizontalDistance;
            double sampleX = from.field_1352 + dx * t;
            double sampleZ = from.field_1350 + dz * t;

            // Flooring and then shifting by 4 maps a block coordinate to its 16-block chunk, also
            // for negative values: -1 gives chunk -1.
            int chunkX = class_3532.method_15357(sampleX) >> 4;
            int chunkZ = class_3532.method_15357(sampleZ) >> 4;

            boolean allowForceLoad = sampleDistanceFromPlayer <= FORCE_LOAD_MAX_DISTANCE_FROM_PLAYER;
            class_2791 chunk = getChunkCached(level, chunkX, chunkZ, loadBudget, allowForceLoad);
            // Chunks that are unavailable are skipped, so the line counts as clear at that point.
            if (chunk == null) {
                continue;
            }

            // Reads the surface height from the chunk's heightmap at the sample's block column.
            int terrainHeight = chunk.method_12005(
                class_2902.class_2903.field_13197,
                class_3532.method_15357(sampleX),
                class_3532.method_15357(sampleZ)
            );

            // The sightline height is interpolated linearly with the same fraction t that was used
            // for x and z.
            double sightlineHeight = from.field_1351 + (to.field_1351 - from.field_1351) * t;
            if (terrainHeight > sightlineHeight + SIGHTLINE_MARGIN) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tries the cache first, then a chunk that is already available, and only then loads one,
     * which costs one unit of budget. Chunks found either way are cached, so later lines and
     * players reuse them until they are evicted or the server stops.
     */
    private static class_2791 getChunkCached(class_3218 level, int chunkX, int chunkZ, int[] loadBudget, boolean allowForceLoad) {
        CacheKey key = new CacheKey(level.method_27983(), class_1923.method_8331(chunkX, chunkZ));
        class_2791 cached = chunkCache.get(key);
        if (cached != null) {
            return cached;
        }

        class_2818 loaded = level.method_14178().method_21730(chunkX, chunkZ);
        if (loaded != null) {
            // A chunk that is already available goes into the cache without using any budget.
            chunkCache.put(key, loaded);
            return loaded;
        }

        if (!allowForceLoad || loadBudget[0] <= 0) {
            return null;
        }
        // The budget is spent before the load call, whatever that call returns.
        loadBudget[0]--;

        class_2791 forced = level.method_14178().method_12121(chunkX, chunkZ, class_2806.field_12803, true);
        chunkCache.put(key, forced);
        return forced;
    }
}
