// Stand-in for Minecraft's Blocks (class_2246): the vanilla blocks the host needs.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.method_9637()));
    public static final class_2248 field_10340 = register("stone", new class_2248(class_4970.class_2251.method_9637()));
    public static final class_2248 field_10523 = register("redstone_torch", new class_2459(class_4970.class_2251.method_9637()));
    /**
     * Plain redstone torch here; the game uses its own wall-torch subclass.
     */
    public static final class_2248 field_10301 = register("redstone_wall_torch", new class_2459(class_4970.class_2251.method_9637()));

    private static class_2248 register(String path, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path), block);
    }
}
