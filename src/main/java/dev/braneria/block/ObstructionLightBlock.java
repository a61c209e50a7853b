/*
 * Ties each placement and removal of this block to ObstructionLightState, which tracks lights
 * server-side. When the block is added, its position and mode are recorded. When it is replaced,
 * the position is dropped. After either change, BraneRia.syncDimension pushes the dimension's
 * lights out. The mode is fixed in the constructor, and each of the three modes has its own codec,
 * so all modes share one block class.
 */
package dev.braneria.block;

import com.mojang.serialization.MapCodec;

import dev.braneria.BraneRia;
import dev.braneria.light.ObstructionLightMode;
import dev.braneria.state.ObstructionLightState;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2459;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4970;

/**
 * Obstruction light block with a fixed {@link ObstructionLightMode}. Placed and removed lights
 * are tracked server-side and synced to clients.
 */
public class ObstructionLightBlock extends class_2459 {
    /**
     * There is one codec per mode, because the block properties do not carry the mode. Each
     * factory rebuilds the block with its own constant mode, and method_53969 picks the codec that
     * matches this block's mode.
     */
    private static final MapCodec<ObstructionLightBlock> FLASH_CODEC =
            class_2459.method_54094(props -> new ObstructionLightBlock(props, ObstructionLightMode.FLASH));
    private static final MapCodec<ObstructionLightBlock> PULSE_CODEC =
            class_2459.method_54094(props -> new ObstructionLightBlock(props, ObstructionLightMode.PULSE));
    private static final MapCodec<ObstructionLightBlock> STEADY_CODEC =
            class_2459.method_54094(props -> new ObstructionLightBlock(props, ObstructionLightMode.STEADY));

    private final ObstructionLightMode mode;

    public ObstructionLightBlock(class_4970.class_2251 properties, ObstructionLightMode mode) {
        super(properties);
        this.mode = mode;
    }

    @Override
    public MapCodec<? extends class_2459> method_53969() {
        return switch (mode) {
            case FLASH -> FLASH_CODEC;
            case PULSE -> PULSE_CODEC;
            case STEADY -> STEADY_CODEC;
        };
    }

    @Override
    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean movedByPiston) {
        super.method_9615(state, level, pos, oldState, movedByPiston);
        // Checking against the old state's block skips the add when this same block was already
        // here, so a state-only change neither re-adds the light nor re-syncs.
        if (!level.method_8608() && level instanceof class_3218 serverLevel && !state.method_27852(oldState.method_26204())) {
            ObstructionLightState.get(serverLevel).add(pos, this.mode);
            BraneRia.syncDimension(serverLevel);
        }
    }

    @Override
    protected void method_66388(class_2680 state, class_3218 level, class_2338 pos, boolean movedByPiston) {
        super.method_66388(state, level, pos, movedByPiston);
        // remove reports whether the position was tracked, and the sync is sent only then.
        if (ObstructionLightState.get(level).remove(pos)) {
            BraneRia.syncDimension(level);
        }
    }
}
