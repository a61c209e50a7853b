// Stand-in for Minecraft's Block (class_2248): a block with its default state.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.Map;

public class class_2248 extends class_4970 implements class_1935 {
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return method_54094(class_2248::new);
    }

    protected Map<class_2769<?>, Comparable<?>> defaultProperties() {
        return Map.of();
    }

    /**
     * Made lazily here; the game makes it in the block constructor.
     */
    public class_2680 defaultState() {
        if (defaultState == null) {
            defaultState = new class_2680(this, defaultProperties());
        }
        return defaultState;
    }
}
