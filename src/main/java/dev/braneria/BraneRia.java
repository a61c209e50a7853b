/*
 * Registers three obstruction-light blocks with their items and adds them to the functional blocks
 * creative tab. It also sends each player the lights of their level that lie near them. A sync
 * payload combines the stored light state with lit redstone torches from
 * RedstoneTorchLightTracker, keeps what lies within MAX_SYNC_DISTANCE of the player and then thins
 * it with clusterFar. A sync is sent when a player joins, for every player of a level through
 * syncDimension, and from FarOcclusionTracker, which also reuses clusterFar and the range
 * constant. The block and item fields are built when the class loads, so onInitialize only
 * registers objects that already exist.
 */
package dev.braneria;

import dev.braneria.block.ObstructionLightBlock;
import dev.braneria.light.ObstructionLight;
import dev.braneria.light.ObstructionLightMode;
import dev.braneria.network.ObstructionLightFarVisibilityPayload;
import dev.braneria.network.ObstructionLightSyncPayload;
import dev.braneria.state.ObstructionLightState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BraneRia implements ModInitializer {
    public static final String MOD_ID = "braneria";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Radius in blocks around a player within which lights are sent; it is compared squared
     * (24,500² ≈ 6.0e8), so no square root is taken per light.
     */
    public static final double MAX_SYNC_DISTANCE = 24_500.0;

    /**
     * Lights within this radius of the reference point are never merged by clusterFar; beyond it
     * they fall into grid cells.
     */
    private static final double CLUSTER_DISTANCE = 512.0;

    /**
     * Up to this distance, far lights share 90-block cells; between this and the tier 3 distance
     * they share 128-block cells.
     */
    private static final double CLUSTER_TIER_2_DISTANCE = 3_500.0;

    /**
     * Beyond this distance cells are 256 blocks wide, so at most one light survives per 256-block
     * cube.
     */
    private static final double CLUSTER_TIER_3_DISTANCE = 7_000.0;

    /**
     * Cell edge lengths for the three bands; larger cells merge more lights, so detail drops with
     * distance.
     */
    private static final int CLUSTER_GRID_SIZE_TIER_1 = 90;
    private static final int CLUSTER_GRID_SIZE_TIER_2 = 128;
    private static final int CLUSTER_GRID_SIZE_TIER_3 = 256;

    /**
     * Pairs MOD_ID with the given path, so each registered id shares this mod's namespace.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    /**
     * Key of the functional_blocks tab in the default namespace; onInitialize appends the three
     * items to it.
     */
    private static final class_5321<class_1761> FUNCTIONAL_BLOCKS_TAB =
        class_5321.method_29179(class_7924.field_44688, class_2960.method_60656("functional_blocks"));

    /**
     * Static fields initialise in textual order, so each block exists before the item field after
     * it passes it to newBlockItem.
     */
    public static final ObstructionLightBlock OBSTRUCTION_LIGHT_FLASH =
        newBlock("obstruction_light_flash", ObstructionLightMode.FLASH);
    public static final class_1747 OBSTRUCTION_LIGHT_FLASH_ITEM =
        newBlockItem("obstruction_light_flash", OBSTRUCTION_LIGHT_FLASH);

    public static final ObstructionLightBlock OBSTRUCTION_LIGHT_PULSE =
        newBlock("obstruction_light_pulse", ObstructionLightMode.PULSE);
    public static final class_1747 OBSTRUCTION_LIGHT_PULSE_ITEM =
        newBlockItem("obstruction_light_pulse", OBSTRUCTION_LIGHT_PULSE);

    public static final ObstructionLightBlock OBSTRUCTION_LIGHT_STEADY =
        newBlock("obstruction_light_steady", ObstructionLightMode.STEADY);
    public static final class_1747 OBSTRUCTION_LIGHT_STEADY_ITEM =
        newBlockItem("obstruction_light_steady", OBSTRUCTION_LIGHT_STEADY);

    /**
     * The settings carry the block's registry key under the same path that onInitialize registers,
     * and every block state gets the fixed value 15.
     */
    private static ObstructionLightBlock newBlock(String path, ObstructionLightMode mode) {
        class_5321<class_2248> key = class_5321.method_29179(class_7924.field_41254, id(path));
        return new ObstructionLightBlock(
            class_4970.class_2251.method_9637()
                .method_63500(key)
                .method_9632(1.0f)
                .method_9631(state -> 15)
                .method_22488(),
            mode
        );
    }

    /**
     * The item's settings get a key in the item registry under the same path as its block, so
     * block and item share one id.
     */
    private static class_1747 newBlockItem(String path, ObstructionLightBlock block) {
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, id(path));
        return new class_1747(block, new class_1792.class_1793().method_63686(key));
    }

    @Override
    public void onInitialize() {
        // Each id here must equal the path given to newBlock and newBlockItem, because the
        // settings already carry that key.
        class_2378.method_10230(class_7923.field_41175, id("obstruction_light_flash"), OBSTRUCTION_LIGHT_FLASH);
        class_2378.method_10230(class_7923.field_41178, id("obstruction_light_flash"), OBSTRUCTION_LIGHT_FLASH_ITEM);
        class_2378.method_10230(class_7923.field_41175, id("obstruction_light_pulse"), OBSTRUCTION_LIGHT_PULSE);
        class_2378.method_10230(class_7923.field_41178, id("obstruction_light_pulse"), OBSTRUCTION_LIGHT_PULSE_ITEM);
        class_2378.method_10230(class_7923.field_41175, id("obstruction_light_steady"), OBSTRUCTION_LIGHT_STEADY);
        class_2378.method_10230(class_7923.field_41178, id("obstruction_light_steady"), OBSTRUCTION_LIGHT_STEADY_ITEM);

        // Appends the three items to the end of the tab in flash, pulse, steady order.
        ItemGroupEvents.modifyEntriesEvent(FUNCTIONAL_BLOCKS_TAB).register(entries -> {
            entries.method_45421(OBSTRUCTION_LIGHT_FLASH_ITEM);
            entries.method_45421(OBSTRUCTION_LIGHT_PULSE_ITEM);
            entries.method_45421(OBSTRUCTION_LIGHT_STEADY_ITEM);
        });

        // Both payload types are registered for server-to-client play so that sendSync and
        // FarOcclusionTracker can send them.
        PayloadTypeRegistry.playS2C().register(ObstructionLightSyncPayload.TYPE, ObstructionLightSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ObstructionLightFarVisibilityPayload.TYPE, ObstructionLightFarVisibilityPayload.CODEC);

        // A joining player gets a full sync for their current level right away, without waiting
        // for the periodic tracker.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sendSync(handler.method_32311()));

        FarOcclusionTracker.register();
        RedstoneTorchLightTracker.register();

        LOGGER.info("[braneria] initialized");
    }

    /**
     * Sends to every player in the level; each payload is computed from that player's own
     * position, so the contents differ per player.
     */
    public static void syncDimension(class_3218 level) {
        for (class_3222 player : PlayerLookup.world(level)) {
            sendSync(player);
        }
    }

    /**
     * Uses the player's current level and position, so callers pass only the player.
     */
    public static void sendSync(class_3222 player) {
        class_3218 level = player.method_51469();
        ServerPlayNetworking.send(player, syncPayload(level, player.method_73189()));
    }

    /**
     * Collects stored lights within range, then adds torch lights, which the tracker already
     * filters by the same distance. The combined list is clustered around referencePos and tagged
     * with the level's dimension id.
     */
    private static ObstructionLightSyncPayload syncPayload(class_3218 level, class_243 referencePos) {
        double maxDistSqr = MAX_SYNC_DISTANCE * MAX_SYNC_DISTANCE;
        List<ObstructionLight> lights = new ArrayList<>();
        for (ObstructionLight light : ObstructionLightState.get(level).lights()) {
            if (withinSyncRange(light.pos(), referencePos, maxDistSqr)) {
                lights.add(light);
            }
        }
        lights.addAll(RedstoneTorchLightTracker.lights(level, referencePos, MAX_SYNC_DISTANCE));
        return new ObstructionLightSyncPayload(level.method_27983().method_29177(), clusterFar(lights, referencePos));
    }

    /**
     * Compares squared distances; a light exactly at MAX_SYNC_DISTANCE is still included.
     */
    private static boolean withinSyncRange(class_2338 pos, class_243 referencePos, double maxDistSqr) {
        return pos.method_19770(referencePos) <= maxDistSqr;
    }

    /**
     * Key for one cluster cell; gridSize is part of the key, so cells from different bands with
     * equal indices stay distinct.
     */
    private record GridCell(int gridSize, int x, int y, int z) {
    }

    // Nearby lights are kept as-is; farther ones are reduced to one light per grid cell,
    // with coarser cells the farther away they are.
    public static List<ObstructionLight> clusterFar(List<ObstructionLight> lights, class_243 referencePos) {
        // Thresholds are squared once, so each light needs a single squared distance. Example: a
        // light 600 blocks away gives 360,000, above 262,144, so it falls in the 90-block band.
        double clusterDistSqr = CLUSTER_DISTANCE * CLUSTER_DISTANCE;
        double tier2DistSqr = CLUSTER_TIER_2_DISTANCE * CLUSTER_TIER_2_DISTANCE;
        double tier3DistSqr = CLUSTER_TIER_3_DISTANCE * CLUSTER_TIER_3_DISTANCE;
        List<ObstructionLight> result = new ArrayList<>();
        Map<GridCell, ObstructionLight> farClusters = new LinkedHashMap<>();

        for (ObstructionLight light : lights) {
            double distSqr = light.pos().method_19770(referencePos);
            // Lights within 512 blocks are kept one-for-one, in input order, ahead of all cluster
            // representatives.
            if (distSqr <= clusterDistSqr) {
                result.add(light);
                continue;
            }

            // Example: a squared distance of 4,000² exceeds 3,500² but not 7,000², so gridSize is
            // 128.
            int gridSize = distSqr <= tier2DistSqr
                ? CLUSTER_GRID_SIZE_TIER_1
                : distSqr <= tier3DistSqr
                    ? CLUSTER_GRID_SIZE_TIER_2
                    : CLUSTER_GRID_SIZE_TIER_3;
            // floorDiv keeps negative coordinates in the correct cell: x = -1 with size 90 gives
            // cell -1, where plain division would give 0.
            GridCell cell = new GridCell(
                gridSize,
                Math.floorDiv(light.pos().method_10263(), gridSize),
                Math.floorDiv(light.pos().method_10264(), gridSize),
                Math.floorDiv(light.pos().method_10260(), gridSize)
            );
            // The first light that reaches a cell stands for it and later ones in the same cell
            // are dropped, so which light survives depends on input order; the survivor keeps its
            // own position and mode.
            farClusters.putIfAbsent(cell, light);
        }

        // The LinkedHashMap returns representatives in the order their cells were first seen.
        result.addAll(farClusters.values());

        return result;
    }
}
