/*
 * Keeps the client's copy of the far lights the server reported as occluded for one dimension.
 * update replaces the set wholesale and clear empties it. isOccluded answers false for any other
 * dimension, and also answers false after clear.
 */
package dev.braneria.client;

import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public final class FarVisibilityClientData {
    private static volatile class_2960 dimension;
    // Positions of far lights the server reported as occluded.
    private static volatile Set<class_2338> occludedLights = Set.of();

    private FarVisibilityClientData() {
    }

    public static void update(class_2960 dim, List<class_2338> newOccludedLights) {
        dimension = dim;
        // Set.copyOf makes an immutable copy and rejects null elements.
        occludedLights = Set.copyOf(newOccludedLights);
    }

    public static void clear() {
        dimension = null;
        occludedLights = Set.of();
    }

    public static boolean isOccluded(class_2960 currentDimension, class_2338 pos) {
        return currentDimension.equals(dimension) && occludedLights.contains(pos);
    }
}
