// Stand-in for Minecraft's Chunk (class_2791): sections of block states from y = -64 up to 319.
package net.minecraft;

public abstract class class_2791 {
    private static final int BOTTOM_SECTION = -4;
    private final class_1923 pos;
    private final class_2826[] sections = new class_2826[24];

    protected class_2791(class_1923 pos) {
        this.pos = pos;
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new class_2826();
        }
    }

    public class_1923 method_12004() {
        return pos;
    }

    public class_2826[] method_12006() {
        return sections;
    }

    public int method_31604(int index) {
        return BOTTOM_SECTION + index;
    }

    public class_2680 method_8320(class_2338 pos) {
        return section(pos.method_10264()).method_12254(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15);
    }

    public class_2680 setBlockState(class_2338 pos, class_2680 state) {
        return section(pos.method_10264()).set(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15, state);
    }

    // The highest block in the column that blocks motion.
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        // The heightmap type is ignored and every type uses blocksMotion, while each real type has
        // its own rule for which blocks count.
        for (int y = (BOTTOM_SECTION + sections.length) * 16 - 1; y >= BOTTOM_SECTION * 16; y--) {
            if (method_8320(new class_2338(x, y, z)).blocksMotion()) {
                return y;
            }
        }
        return BOTTOM_SECTION * 16 - 1;
    }

    private class_2826 section(int y) {
        return sections[(y >> 4) - BOTTOM_SECTION];
    }
}
