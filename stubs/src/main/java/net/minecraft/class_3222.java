// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player's world, position and look.
package net.minecraft;

import java.util.UUID;

public class class_3222 {
    private final UUID uuid;
    private final String name;
    public class_3218 world;
    public class_243 pos;
    public float yaw;
    public float pitch;
    public class_3244 networkHandler;

    public class_3222(class_3218 world, String name, UUID uuid) {
        this.world = world;
        this.name = name;
        this.uuid = uuid;
    }

    public class_3218 method_51469() {
        return world;
    }

    public class_243 method_73189() {
        return pos;
    }

    public class_243 method_33571() {
        // Eye height is fixed at 1.62; the real one changes with pose.
        return new class_243(pos.field_1352, pos.field_1351 + 1.62, pos.field_1350);
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return () -> name;
    }
}
