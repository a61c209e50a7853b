/*
 * Holds the light list last received for one dimension. lightsFor returns that list only while the
 * asked dimension matches, and an empty list otherwise or after clear.
 */
package dev.braneria.client;

import dev.braneria.light.ObstructionLight;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public final class ObstructionLightClientData {
    private static volatile class_2960 dimension;
    private static volatile List<ObstructionLight> lights = List.of();

    private ObstructionLightClientData() {
    }

    public static void update(class_2960 dim, List<ObstructionLight> newLights) {
        dimension = dim;
        // The passed list is kept as is, without a copy.
        lights = newLights;
    }

    public static void clear() {
        dimension = null;
        lights = List.of();
    }

    public static List<ObstructionLight> lightsFor(class_2960 currentDimension) {
        return currentDimension.equals(dimension) ? lights : List.of();
    }
}
