/*
 * Enumerates three light modes, each with a lowercase string id. The map codec uses those ids,
 * while the stream codec sends only the ordinal.
 */
package dev.braneria.light;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_3542;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public enum ObstructionLightMode implements class_3542 {
	FLASH("flash"),
	PULSE("pulse"),
	STEADY("steady");

	public static final Codec<ObstructionLightMode> CODEC = class_3542.method_28140(ObstructionLightMode::values);
	/**
	 * Decoding indexes values() by the received number, so reordering constants changes what
	 * existing ordinals mean. A number outside 0 to 2 makes values()[id] throw.
	 */
	public static final class_9139<ByteBuf, ObstructionLightMode> STREAM_CODEC = class_9135.method_56375(
		id -> values()[id], ObstructionLightMode::ordinal
	);

	private final String id;

	ObstructionLightMode(String id) {
		this.id = id;
	}

	@Override
	public String method_15434() {
		return id;
	}
}
