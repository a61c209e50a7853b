package dev.braneria.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Holds the FOV used for the current frame, so lights can be placed on screen with the same
 * field of view as the world.
 */
@Environment(EnvType.CLIENT)
public final class FovState {
    /**
     * Stays at 70 until setCurrentFov is first called. The field is volatile so the renderer sees
     * the latest value written.
     */
    private static volatile float currentFov = 70.0f;

    private FovState() {
    }

    public static float currentFov() {
        return currentFov;
    }

    public static void setCurrentFov(float fov) {
        currentFov = fov;
    }
}
