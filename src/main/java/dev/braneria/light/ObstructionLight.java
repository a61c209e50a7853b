/*
 * Immutable record that pairs a block position with a light mode and a phase offset in
 * milliseconds. It provides one codec for saved data and one for network byte buffers.
 */
package dev.braneria.light;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2338;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ObstructionLight(class_2338 pos, ObstructionLightMode mode, long phaseOffsetMs) {

	/**
	 * Fixes the phase offset at zero, the same default the map codec uses when the phase key is
	 * absent.
	 */
	public ObstructionLight(class_2338 pos, ObstructionLightMode mode) {
		this(pos, mode, 0L);
	}

	public static final Codec<ObstructionLight> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		class_2338.field_25064.fieldOf("pos").forGetter(ObstructionLight::pos),
		ObstructionLightMode.CODEC.fieldOf("mode").forGetter(ObstructionLight::mode),
		Codec.LONG.optionalFieldOf("phase", 0L).forGetter(ObstructionLight::phaseOffsetMs)
	).apply(instance, ObstructionLight::new));

	/**
	 * Writes and reads pos, then mode, then phase, in that order. Unlike CODEC, phase is always
	 * written here.
	 */
	public static final class_9139<ByteBuf, ObstructionLight> STREAM_CODEC = class_9139.method_56436(
		class_2338.field_48404, ObstructionLight::pos,
		ObstructionLightMode.STREAM_CODEC, ObstructionLight::mode,
		class_9135.field_48551, ObstructionLight::phaseOffsetMs,
		ObstructionLight::new
	);
}
