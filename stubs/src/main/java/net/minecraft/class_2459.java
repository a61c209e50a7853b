// Stand-in for Minecraft's RedstoneTorchBlock (class_2459): LIT, and the three callbacks declared here for the mixins.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.Map;

public class class_2459 extends class_2248 {
    public static final class_2746 field_11446 = new class_2746("lit");

    protected class_2459(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public MapCodec<? extends class_2459> method_53969() {
        return method_54094(class_2459::new);
    }

    @Override
    protected Map<class_2769<?>, Comparable<?>> defaultProperties() {
        return Map.of(field_11446, true);
    }

    @Override
    protected void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
        // These three overrides reach only empty base callbacks; the real torch updates neighbours
        // and toggles LIT when ticked.
        super.method_9615(state, world, pos, oldState, notify);
    }

    @Override
    protected void method_66388(class_2680 state, class_3218 world, class_2338 pos, boolean moved) {
        super.method_66388(state, world, pos, moved);
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        super.method_9588(state, world, pos, random);
    }
}
