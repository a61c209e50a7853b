/*
 * Keeps a level's obstruction lights as a map from position to mode, stored through class_18 under
 * the name braneria_obstruction_lights and saved as a list of ObstructionLight. get fetches the
 * instance from the level's method_17983 store. add and remove change the map and call method_80
 * only when something changed. Phase offsets are not kept: toList rebuilds every record with the
 * two-argument constructor, so every saved or returned light has phase 0.
 */
package dev.braneria.state;

import com.mojang.serialization.Codec;

import dev.braneria.light.ObstructionLight;
import dev.braneria.light.ObstructionLightMode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_4284;

public class ObstructionLightState extends class_18 {
	/**
	 * xmap converts between the list form and the map. A loaded list that repeats a position ends
	 * with the later entry's mode.
	 */
	private static final Codec<ObstructionLightState> CODEC = ObstructionLight.CODEC.listOf()
			.xmap(ObstructionLightState::fromList, ObstructionLightState::toList);

	public static final class_10741<ObstructionLightState> TYPE = new class_10741<>(
			"braneria_obstruction_lights",
			ObstructionLightState::new,
			CODEC,
			class_4284.field_19212
	);

	/**
	 * LinkedHashMap keeps insertion order, so lights() and saving list positions in the order
	 * first added. Re-adding an existing key keeps its place.
	 */
	private final Map<class_2338, ObstructionLightMode> lights = new LinkedHashMap<>();

	private static ObstructionLightState fromList(List<ObstructionLight> list) {
		ObstructionLightState state = new ObstructionLightState();
		for (ObstructionLight light : list) {
			state.lights.put(light.pos().method_10062(), light.mode());
		}
		return state;
	}

	private static List<ObstructionLight> toList(ObstructionLightState state) {
		return state.lights.entrySet().stream()
				.map(entry -> new ObstructionLight(entry.getKey(), entry.getValue()))
				.toList();
	}

	public static ObstructionLightState get(class_3218 level) {
		return level.method_17983().method_17924(TYPE);
	}

	public boolean add(class_2338 pos, ObstructionLightMode mode) {
		ObstructionLightMode previous = lights.put(pos.method_10062(), mode);
		// put returns the previous mode or null, so a new position or a changed mode counts as a
		// change. For example, adding STEADY twice returns true, then false.
		boolean changed = previous != mode;
		if (changed) this.method_80();
		return changed;
	}

	public boolean remove(class_2338 pos) {
		// Only a position that was present marks the state through method_80.
		boolean changed = lights.remove(pos) != null;
		if (changed) this.method_80();
		return changed;
	}

	public List<ObstructionLight> lights() {
		// Builds a fresh list on each call, with every entry at phase 0.
		return toList(this);
	}
}
