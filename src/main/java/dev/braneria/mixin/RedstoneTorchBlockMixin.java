/*
 * Hooks three methods of class_2459 at their tail to keep RedstoneTorchLightTracker in step with
 * blocks class_2246.field_10523 and field_10301. method_9615 adds the position with its
 * field_11446 value, method_66388 removes it, and method_9588 reports the value stored after the
 * tick. Other blocks handled by class_2459 are filtered out by isVanillaRedstoneTorch.
 */
package dev.braneria.mixin;

import dev.braneria.RedstoneTorchLightTracker;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2459;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2459.class)
public abstract class RedstoneTorchBlockMixin {

	@Inject(method = "method_9615", at = @At("TAIL"))
	private void braneria$onPlace(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean movedByPiston, CallbackInfo ci) {
		// Adds only when the level is a class_3218 and method_8608 returns false.
		if (isVanillaRedstoneTorch(state) && !level.method_8608() && level instanceof class_3218 serverLevel) {
			// Skips the add when the old state is of the same block as the new one, so a state
			// change that keeps this block does not register it again.
			if (!state.method_27852(oldState.method_26204())) {
				RedstoneTorchLightTracker.add(serverLevel, pos, state.method_11654(class_2459.field_11446));
			}
		}
	}

	@Inject(method = "method_66388", at = @At("TAIL"))
	private void braneria$onRemove(class_2680 state, class_3218 level, class_2338 pos, boolean movedByPiston, CallbackInfo ci) {
		// There is no same-block check here, so the tracker is told to remove whenever
		// method_66388 finishes for these two blocks.
		if (isVanillaRedstoneTorch(state)) {
			RedstoneTorchLightTracker.remove(level, pos);
		}
	}

	@Inject(method = "method_9588", at = @At("TAIL"))
	private void braneria$onTick(class_2680 state, class_3218 level, class_2338 pos, class_5819 random, CallbackInfo ci) {
		if (!isVanillaRedstoneTorch(state)) {
			return;
		}
		// Reads the state now stored at pos rather than the state argument, since the tick may
		// have replaced it. If a different block is there, nothing is reported.
		class_2680 current = level.method_8320(pos);
		if (current.method_27852(state.method_26204())) {
			RedstoneTorchLightTracker.updateLitState(level, pos, current.method_11654(class_2459.field_11446));
		}
	}

	private static boolean isVanillaRedstoneTorch(class_2680 state) {
		return state.method_27852(class_2246.field_10523) || state.method_27852(class_2246.field_10301);
	}
}
