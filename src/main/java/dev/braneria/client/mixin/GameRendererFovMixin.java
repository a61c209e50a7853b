/*
 * Copies the float returned by class_757's method_3196 into FovState each time that method
 * returns, but only on calls whose boolean argument is true.
 */
package dev.braneria.client.mixin;

import dev.braneria.client.FovState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererFovMixin {

	@Inject(method = "method_3196", at = @At("RETURN"))
	private void braneria$captureFov(class_4184 camera, float partialTick, boolean useFovSetting, CallbackInfoReturnable<Float> cir) {
		// Calls with the flag false leave the stored value as it was, so FovState keeps the last
		// result computed with the flag set.
		if (useFovSetting) {
			FovState.setCurrentFov(cir.getReturnValue());
		}
	}
}
