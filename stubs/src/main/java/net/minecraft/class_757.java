// Stand-in for Minecraft's GameRenderer (class_757): a frame asks for the FOV, then fires the world render event.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;

public class class_757 {
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() {
        return camera;
    }

    private float method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        // Returns the FOV option whatever the arguments; the real one also scales it by movement
        // and fluids.
        return class_310.method_1551().field_1690.fov.method_41753();
    }

    public void render(class_4597 consumers) {
        method_3196(camera, 1.0f, true);
        class_4587 matrices = new class_4587();
        WorldRenderContext context = new WorldRenderContext() {
            public class_4587 matrices() {
                return matrices;
            }

            public class_4597 consumers() {
                return consumers;
            }
        };
        for (WorldRenderEvents.AfterEntities listener : WorldRenderEvents.AFTER_ENTITIES.listeners()) {
            listener.afterEntities(context);
        }
    }
}
