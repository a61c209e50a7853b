// Stand-in for Minecraft's ChunkSection (class_2826): 16x16x16 block states.
package net.minecraft;

import java.util.Arrays;
import java.util.function.Predicate;

public class class_2826 {
    private final class_2680[] states = new class_2680[4096];

    public class_2826() {
        Arrays.fill(states, class_2246.field_10124.defaultState());
    }

    public boolean method_19523(Predicate<class_2680> predicate) {
        return Arrays.stream(states).anyMatch(predicate);
    }

    public class_2680 method_12254(int x, int y, int z) {
        return states[y << 8 | z << 4 | x];
    }

    class_2680 set(int x, int y, int z, class_2680 state) {
        class_2680 old = states[y << 8 | z << 4 | x];
        states[y << 8 | z << 4 | x] = state;
        return old;
    }
}
