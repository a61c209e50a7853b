/*
 * Network payload carrying a dimension identifier and a list of block positions, registered under
 * the id braneria:far_visibility.
 */
package dev.braneria.network;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ObstructionLightFarVisibilityPayload(class_2960 dimension, List<class_2338> occludedLights) implements class_8710 {
	public static final class_8710.class_9154<ObstructionLightFarVisibilityPayload> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("braneria", "far_visibility"));

	/**
	 * Encodes the dimension first, then the whole position list. The list codec comes from
	 * wrapping the single-position codec with method_56433 and class_9135.method_56363.
	 */
	public static final class_9139<class_9129, ObstructionLightFarVisibilityPayload> CODEC = class_9139.method_56435(
			class_2960.field_48267,
			ObstructionLightFarVisibilityPayload::dimension,
			class_2338.field_48404.method_56433(class_9135.method_56363()),
			ObstructionLightFarVisibilityPayload::occludedLights,
			ObstructionLightFarVisibilityPayload::new
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
