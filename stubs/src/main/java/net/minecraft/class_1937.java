// Stand-in for Minecraft's World (class_1937): one dimension's loaded chunks, its darkness and ray casts.
package net.minecraft;

public abstract class class_1937 {
    public static final class_5321<class_2378<class_1937>> DIMENSION = class_5321.ofRegistry(class_2960.method_60656("dimension"));
    public static final class_5321<class_1937> OVERWORLD = class_5321.method_29179(DIMENSION, class_2960.method_60656("overworld"));

    private final class_5321<class_1937> key;
    private final class_2874 dimension;
    public int ambientDarkness;

    protected class_1937(class_5321<class_1937> key, class_2874 dimension) {
        this.key = key;
        this.dimension = dimension;
    }

    public abstract boolean method_8608();

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public class_2874 method_8597() {
        return dimension;
    }

    public int method_8594() {
        return ambientDarkness;
    }

    public abstract class_2680 method_8320(class_2338 pos);

    // Steps along the segment and stops at the first block with a collision shape.
    public class_3965 method_17742(class_3959 context) {
        class_243 delta = context.end.method_1020(context.start);
        int steps = (int) Math.ceil(Math.sqrt(delta.method_1025(new class_243(0, 0, 0))) * 16);
        for (int i = 0; i <= steps; i++) {
            class_243 at = context.start.method_1020(delta.method_1021(-(double) i / Math.max(steps, 1)));
            class_2338 pos = new class_2338(class_3532.method_15357(at.field_1352), class_3532.method_15357(at.field_1351), class_3532.method_15357(at.field_1350));
            if (method_8320(pos).blocksMotion()) {
                // The hit carries only its type, with no position, side or block as in the real
                // result, and any block that blocks motion counts as a full cube.
                return new class_3965(class_239.class_240.field_1332);
            }
        }
        return new class_3965(class_239.class_240.field_1333);
    }
}
