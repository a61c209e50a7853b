// Stand-in for Minecraft's WorldChunk (class_2818): generated flat, stone up to y = 63 and air above.
package net.minecraft;

public class class_2818 extends class_2791 {
    public class_2818(class_1923 pos) {
        super(pos);
        class_2680 stone = class_2246.field_10340.defaultState();
        for (int y = -64; y <= 63; y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    setBlockState(new class_2338(pos.method_8326() + x, y, pos.method_8328() + z), stone);
                }
            }
        }
    }
}
