/*
 * Network payload pairing a dimension identifier with a list of ObstructionLight records under the
 * id braneria:sync. Each light goes through ObstructionLight.STREAM_CODEC, so its phase offset is
 * sent along with position and mode.
 */
package dev.braneria.network;

import dev.braneria.light.ObstructionLight;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ObstructionLightSyncPayload(class_2960 dimension, List<ObstructionLight> lights) implements class_8710 {
	public static final class_8710.class_9154<ObstructionLightSyncPayload> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("braneria", "sync"));

	/**
	 * Same order as the far-visibility payload, dimension then list. Here the list elements use
	 * the full light codec rather than bare positions.
	 */
	public static final class_9139<class_9129, ObstructionLightSyncPayload> CODEC = class_9139.method_56435(
			class_2960.field_48267,
			ObstructionLightSyncPayload::dimension,
			ObstructionLight.STREAM_CODEC.method_56433(class_9135.method_56363()),
			ObstructionLightSyncPayload::lights,
			ObstructionLightSyncPayload::new
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
