// Stand-in for Minecraft's PersistentStateType (class_10741).
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

public record class_10741<T extends class_18>(String comp_3641, Supplier<T> comp_3642, Codec<T> comp_3643, class_4284 comp_3644) {
}
